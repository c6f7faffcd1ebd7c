@file:JvmName("HelpersKt")

package platform.android.extension

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import rx.functions.Action1

/*
 * The same helpers called as plain functions, with the receiver as first argument; they live in
 * their own file so their JVM names don't clash with the extensions'.
 */

fun <T : View> bind(view: View, @IdRes idRes: Int): Lazy<T> = view.bind(idRes)

fun <T : View> bind(fragment: Fragment, @IdRes idRes: Int): Lazy<T> = fragment.bind(idRes)

/**
 * The owner (a view holder) only names who holds the field; the view is searched.
 */
fun <T : View> bind(owner: Any, view: View, @IdRes idRes: Int): Lazy<T> = view.bind(idRes)

fun noDoubleClick(view: View, action: Action1<in Void>) = view.noDoubleClick(action)

fun findColor(context: Context, id: Int) = context.findColor(id)

fun getDensity(context: Context) = context.density

fun fillStatusBarColor(activity: Activity, colorResId: Int, isLight: Boolean = false, alphaPercent: Float = 1f) =
    activity.fillStatusBarColor(colorResId, isLight, alphaPercent)

fun View.getVisible() = visible

fun View.setVisible(visible: Boolean) {
    this.visible = visible
}
