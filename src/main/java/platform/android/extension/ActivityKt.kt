/*
 * Extensions on Activity, Fragment and View that set status bar and window flags and look up
 * views. setStatusBarMode picks a path by manufacturer: on Xiaomi devices whose MIUI version name
 * is missing or below 9 it sets a MIUI flag through reflection, otherwise it writes system UI
 * visibility flags. fillStatusBarColor ends by calling setStatusBarMode. Several functions assign
 * decorView.systemUiVisibility outright instead of adding bits, so the last call decides which
 * flags remain. The bind helpers return lazies with no locking, so they suit single-thread use.
 */
@file:JvmName("ActivityKt")

package platform.android.extension

import android.annotation.TargetApi
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import kotlin.LazyThreadSafetyMode
import platform.android.util.MiuiUtils

fun Activity.setStatusBarMode(isLight: Boolean = false) {
    val manufacturer = Build.MANUFACTURER
    if (!TextUtils.isEmpty(manufacturer) && manufacturer.equals("Xiaomi", true)) {
        val miUIVersionName = miuiVersionName
        try {
            if (!TextUtils.isEmpty(miUIVersionName)) {
                // This drops the first character and parses the rest, so a name like V12 gives 12,
                // which is not below 9 and falls through to the default path. A remainder that is
                // not a number throws and is caught below.
                val miUIVersion = miUIVersionName!!.substring(1).toInt()
                if (miUIVersion < 9) {
                    setStatusBarModeForMiui(this, isLight)
                    return
                }
            } else {
                // With no version name at all, the MIUI reflection path is tried.
                setStatusBarModeForMiui(this, isLight)
                return
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        // This is reached for MIUI 9 or later, or when parsing the version failed.
        defaultSetStatusBarMode(isLight)
    } else {
        defaultSetStatusBarMode(isLight)
    }
}

/**
 * 默认方式：根据isLight设置状态栏图标颜色，并让布局延伸到状态栏下方。
 */
private fun Activity.defaultSetStatusBarMode(isLight: Boolean = false) {
    val uiVisibility = if (isLight) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0
    // The assignment replaces all earlier visibility flags, leaving only the layout-fullscreen bit
    // and possibly the light-status-bar bit.
    window.decorView.systemUiVisibility = uiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
}

/**
 * @param isLight 是否背景为浅色
 * 背景为浅色，就把状态栏"黑化"，反之就把状态栏"白化"。
 */
private fun setStatusBarModeForMiui(activity: Activity, isLight: Boolean) {
    val darkModeFlag: Int
    val windowClazz = activity.window.javaClass
    try {
        val layoutParamsExCls = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
        val darkModeFlagField = layoutParamsExCls.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
        darkModeFlag = darkModeFlagField.getInt(layoutParamsExCls)
        val extraFlagField = windowClazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
        // setExtraFlags takes a value and a mask. Passing darkModeFlag as the mask changes only
        // that bit: isLight sets it and false clears it.
        extraFlagField.invoke(activity.window, if (isLight) darkModeFlag else 0, darkModeFlag)
    } catch (e: Exception) {
        // Only a missing MIUI class falls back to the default mode. Other reflection failures are
        // swallowed and leave the status bar as it was.
        if (e is ClassNotFoundException) {
            activity.defaultSetStatusBarMode(isLight)
        }
    }
}

/**
 * Android4.4及以上设置状态栏半透明
 * @param on true则为透明 false则恢复原色
 */
@TargetApi(19)
fun setTranslucentStatus(activity: Activity, on: Boolean) {
    // Below KitKat this does nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        val win = activity.window
        val winParams = win.attributes
        if (on) {
            winParams.flags = winParams.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        } else {
            // This clears only the translucent bit and keeps the other window flags.
            winParams.flags = winParams.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS.inv()
        }
        // The attributes are assigned back so the window applies the changed flags.
        win.attributes = winParams
    }
}

/**
 * 全屏模式
 */
fun Activity.fullScreen() {
    // This replaces every visibility flag with FULLSCREEN alone, dropping bits such as
    // LIGHT_STATUS_BAR set before.
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
}

/**
 * 判断是否全屏
 */
fun Activity.isFullScreen() = ((window?.attributes?.flags ?: 0) and WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN

fun Activity.noStatusBar() {
    // Passing the same value and mask sets only FLAG_FULLSCREEN and leaves the other window flags
    // as they are.
    window.setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN
    )
}

fun Activity.fillStatusBarTransparent(colorResId: Int, lightColor: Boolean) {
    // 5.0
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // On Lollipop and later the layout extends under the status bar, which is painted with the
        // resource color. On KitKat only the translucent flag is added.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        window.statusBarColor = ContextCompat.getColor(this, colorResId)
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
    //更改状态栏图标、文字颜色
    if (!lightColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // When lightColor is false, this assignment replaces the flags set above, so LAYOUT_STABLE
        // is dropped and LIGHT_STATUS_BAR is set.
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
    }
}

/**
 * 改变状态栏的颜色并可设置状态栏字体颜色，仅Android6.0及以上生效
 * @param colorResId
 * @param isLight 浅色状态栏，true显示深色字体
 * @param alphaPercent 状态栏颜色的透明度
 */
fun Activity.fillStatusBarColor(colorResId: Int, isLight: Boolean = false, alphaPercent: Float = 1f) {
    // Below Android 6.0 the call has no effect at all.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        //添加FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS，由窗口绘制状态栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val color = findColor(colorResId)
        if (alphaPercent != 1f) {
            // The alpha is alphaPercent scaled to 0–255 and truncated, for example 0.5 × 255 =
            // 127.5, which becomes 127. The RGB parts of the color are kept.
            val colorWithAlpha = Color.argb(
                (alphaPercent * 0xFF).toInt(), Color.red(color),
                Color.green(color), Color.blue(color)
            )
            window.statusBarColor = colorWithAlpha
        } else {
            window.statusBarColor = color
        }
        // setStatusBarMode runs last and overwrites systemUiVisibility, so any visibility flags
        // set earlier are replaced.
        setStatusBarMode(isLight)
    }
}

fun isDarkThemeInQ(activity: Activity): Boolean {
    val currentNightMode = activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
    // Values other than NO and YES, such as UNDEFINED, fall through to false.
    when (currentNightMode) {
        Configuration.UI_MODE_NIGHT_NO -> return false
        Configuration.UI_MODE_NIGHT_YES -> return true
    }
    return false
}

/**
 * The system property is read again on each access and is not cached.
 */
val miuiVersionName: String?
    get() = MiuiUtils.getSystemPropertyByReflect("ro.miui.ui.version.name")

fun Activity.findViewByIdCompat(id: Int) = this.findViewById<View>(id)

fun AppCompatActivity.findViewByIdCompat(id: Int) = this.findViewById<View>(id)

/**
 * The typed form, findViewByIdCompat<TextView>(id); without a type argument the View form above
 * is taken.
 */
@JvmName("findTypedViewByIdCompat")
fun <T : View> Activity.findViewByIdCompat(id: Int): T? = this.findViewById<T>(id)

/**
 * The lookup waits until the first value access and is then cached, so the view must exist by
 * then, and a layout set later is not seen.
 */
fun <T : View> Activity.bind(@IdRes idRes: Int): Lazy<T> {
    return unsafeLazy {
        findViewById<T>(idRes) as T
    }
}

fun <T : View> Fragment.bind(@IdRes idRes: Int): Lazy<T> {
    return unsafeLazy {
        // If the fragment's view has not been created yet, view is null and no lookup happens.
        // Whatever the first access yields stays cached.
        view?.findViewById<T>(idRes) as T
    }
}

fun <T : View> View.bind(@IdRes idRes: Int): Lazy<T> {
    return unsafeLazy {
        findViewById<T>(idRes) as T
    }
}

// 不做线程同步的lazy
private fun <T> unsafeLazy(initializer: () -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE, initializer)
