/*
 * Kotlin extensions on View that shorten resource lookups and add common UI behaviour: throttled
 * click handling, a visibility flag, a typeface setter, alpha-based touch feedback and
 * findViewById wrappers. The resource lookups forward to Resources extensions of the same name, so
 * the id must exist in the view's resources. None of the functions keep state of their own, but
 * noDoubleClick leaves an Rx subscription on the view's click stream.
 */
package platform.android.extension

import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.jakewharton.rxbinding.view.RxView
import platform.android.util.TypefaceUtil
import rx.functions.Action1
import java.util.concurrent.TimeUnit

fun View.findDrawable(id: Int): Drawable {
    return resources.findDrawable(id)
}

fun View.findColor(id: Int): Int {
    return resources.findColor(id)
}

fun View.findString(id: Int): String {
    return resources.findString(id)
}

fun View.findString(id: Int, vararg formatArgs: Any): String {
    return resources.findString(id, *formatArgs)
}

val View.density: Float
    get() = resources.density

// Errors from the click stream are ignored
fun View.noDoubleClick(action: Action1<in Void>) {
    // 400 ms is the default window between accepted clicks.
    noDoubleClick(action, 400)
}

fun View.noDoubleClick(action: Action1<in Void>, duration: Long) {
    // throttleFirst passes the first click and drops every later one until the window closes; with
    // 400 ms, clicks at 0, 150 and 450 ms run the action at 0 and 450. Exceptions thrown by the
    // action are swallowed so the subscription keeps running after a failure.
    RxView.clicks(this).throttleFirst(duration, TimeUnit.MILLISECONDS).subscribe(Action1<Void> {
        try { action.call(it) } catch (e: Exception) { }
    }, Action1<Throwable> { })
}

var View.visible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        // false gives GONE, so the view also frees its layout space; an INVISIBLE view reads back
        // as false.
        visibility = if (value) View.VISIBLE else View.GONE
    }


fun View.fontTypeface() {
    // Views that are not text views are left unchanged.
    when (this) {
        is TextView -> typeface = TypefaceUtil.getGothamLightTypeface(context)
        is CheckBox -> typeface = TypefaceUtil.getGothamLightTypeface(context)
        is EditText -> typeface = TypefaceUtil.getGothamLightTypeface(context)
    }
}

fun View.clickStatus(event: MotionEvent?) {
    // A null event does nothing, and other action masks such as move leave the alpha as it is.
    event?.run {
        when (actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                alpha = 0.5f
            }
            MotionEvent.ACTION_UP -> {
                // Up fires the click and restores full opacity; cancel only restores it, so a
                // cancelled gesture never clicks.
                performClick()
                alpha = 1.0f
            }
            MotionEvent.ACTION_CANCEL -> {
                alpha = 1.0f
            }
        }
    }
}

fun View.findViewByIdCompat(id: Int): View? {
    // Returns null when neither this view nor any descendant has the id.
    return findViewById(id)
}

/**
 * The typed form, findViewByIdCompat<TextView>(id); without a type argument the View form above
 * is taken.
 */
@JvmName("findTypedViewByIdCompat")
fun <T : View> View.findViewByIdCompat(id: Int): T? {
    // T is inferred at the call site; both overloads erase to the same JVM signature, which is why
    // this one carries a distinct JvmName.
    return findViewById(id)
}
