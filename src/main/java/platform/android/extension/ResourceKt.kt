/*
 * Resource helpers that choose the API-level form of each lookup, so callers never touch
 * deprecated overloads directly.
 */
@file:JvmName("ResourceKt")

package platform.android.extension

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build

/**
 * getDrawable(id)被弃用，所以在21以上使用带了两个参数的，21以下使用一个参数的
 */
fun Resources.findDrawable(id: Int): Drawable {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Passing a null theme means theme attributes in the drawable are not resolved against any
        // theme.
        this.getDrawable(id, null)
    } else {
        this.getDrawable(id)
    }
}

fun Resources.findColor(id: Int): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // The two-argument getColor exists from Android 6.0, and the null theme matches the
        // drawable lookup above.
        this.getColor(id, null)
    } else {
        this.getColor(id)
    }
}

fun Resources.findString(id: Int) = this.getString(id)

fun Resources.findString(id: Int, vararg formatArgs: Any) = this.getString(id, *formatArgs)

val Resources.density: Float
    get() = displayMetrics.density
