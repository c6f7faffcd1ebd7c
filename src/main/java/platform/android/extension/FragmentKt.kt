/*
 * Fragment versions of the resource helpers, which go through the fragment's resources, plus
 * setStatusBar, which hands off to the host activity.
 */
@file:JvmName("FragmentKt")

package platform.android.extension

import android.os.Build
import androidx.fragment.app.Fragment

/**
 * getDrawable(id)被弃用，所以在21以上使用带了两个参数的，21以下使用一个参数的
 */
fun Fragment.findDrawable(id: Int) = this.resources.findDrawable(id)

fun Fragment.findColor(id: Int) = this.resources.findColor(id)

fun Fragment.findString(id: Int) = this.resources.findString(id)

fun Fragment.findString(id: Int, vararg formatArgs: Any) = this.resources.findString(id, *formatArgs)

val Fragment.density: Float
    get() = this.resources.density

/**
 * 仅Android6.0及以上生效
 * @param isLight colorResId是否一种浅色，为true字色为黑。
 */
fun Fragment.setStatusBar(colorResId: Int, isLight: Boolean = false) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // With no attached activity the safe call does nothing. alphaPercent stays at its default
        // of 1, so the color is fully opaque.
        activity?.fillStatusBarColor(colorResId, isLight)
    }
}
