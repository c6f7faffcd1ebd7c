/*
 * Draws the text first, then a light grey line across the full width at the bottom unless
 * setBorderBottom turned it off; the setter invalidates so the change shows at once.
 */
package com.ss.android.evvidex.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text view with a thin line along its bottom edge, which can be turned off. */
public class BorderTextView extends AppCompatTextView {

    private final Paint mPaint = new Paint();
    private boolean mBorderBottom = true;

    public BorderTextView(Context context) {
        this(context, null);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.rgb(0xe5, 0xe5, 0xe5));
        // Half a dp but never under one pixel: 1.5 px at density 3, 1 px at density 1.5.
        mPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density / 2f));
    }

    public void setBorderBottom(boolean borderBottom) {
        mBorderBottom = borderBottom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBorderBottom) {
            // The line's centre sits half a stroke above the bottom edge, so the whole stroke
            // stays inside the view.
            float y = getHeight() - mPaint.getStrokeWidth() / 2f;
            canvas.drawLine(0, y, getWidth(), y, mPaint);
        }
    }
}
