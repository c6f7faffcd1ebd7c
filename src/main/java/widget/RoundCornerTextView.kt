/*
 * Turns the view's solid background into a pill each time its size changes, because the radius is
 * tied to the height. A plain colour background is replaced by a gradient drawable of the same
 * colour, and a gradient background is mutated first so that other drawables sharing its state are
 * not changed. Any other background is left as it is.
 */
package widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view whose solid background has fully rounded ends (radius of half its height).
 */
class RoundCornerTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val bg = background
        when (bg) {
            is ColorDrawable -> background = GradientDrawable().apply {
                setColor(bg.color)
                // Half the height gives fully round ends: a view 40 px tall gets a 20 px radius.
                cornerRadius = h / 2f
            }
            is GradientDrawable -> (bg.mutate() as GradientDrawable).cornerRadius = h / 2f
        }
    }
}
