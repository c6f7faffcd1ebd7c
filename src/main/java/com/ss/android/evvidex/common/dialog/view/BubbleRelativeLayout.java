/*
 * Draws a white filled bubble behind its children: a rounded rectangle inset by the leg size at
 * top and bottom, plus an optional triangle whose tip touches the top or bottom edge.
 * setBubbleParams picks the side and the horizontal offset and triggers a redraw. The constructor
 * reserves the leg's height as padding so children stay clear of the leg area.
 */
package com.ss.android.evvidex.common.dialog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

/**
 * A white rounded bubble with a small triangular leg on its top or bottom edge, pointing at
 * legOffset pixels from the left; the content sits inside the bubble.
 */
public class BubbleRelativeLayout extends RelativeLayout {

    public enum BubbleLegOrientation {
        TOP, BOTTOM, NONE
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final float mLegSize;
    private final float mCornerRadius;
    private BubbleLegOrientation mOrientation = BubbleLegOrientation.NONE;
    private float mLegOffset;

    public BubbleRelativeLayout(Context context) {
        this(context, null);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLegSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        mCornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        // ViewGroups skip onDraw by default; without this the bubble would never be painted.
        setWillNotDraw(false);
        int pad = (int) mLegSize;
        // Adds the leg height at both top and bottom whatever the orientation, which keeps
        // children inside the rectangle drawn in onDraw.
        setPadding(getPaddingLeft(), getPaddingTop() + pad, getPaddingRight(), getPaddingBottom() + pad);
    }

    public void setBubbleParams(BubbleLegOrientation orientation, float legOffset) {
        mOrientation = orientation;
        mLegOffset = legOffset;
        invalidate();
    }

    public BubbleLegOrientation getBubbleOrientation() {
        return mOrientation;
    }

    public float getLegOffset() {
        return mLegOffset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        mRect.set(0, mLegSize, width, height - mLegSize);
        mPath.reset();
        mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        // Clamps the leg's tip between cornerRadius+legSize and width-cornerRadius-legSize, so the
        // triangle's base stays on the straight part of the edge. Example at density 2 (leg 16px,
        // radius 12px) with width 200: legOffset 5 gives 28, 300 gives 172 and 100 stays 100.
        float x = Math.max(mCornerRadius + mLegSize, Math.min(width - mCornerRadius - mLegSize, mLegOffset));
        if (mOrientation == BubbleLegOrientation.TOP) {
            mPath.moveTo(x - mLegSize, mLegSize);
            mPath.lineTo(x, 0);
            mPath.lineTo(x + mLegSize, mLegSize);
            mPath.close();
        } else if (mOrientation == BubbleLegOrientation.BOTTOM) {
            mPath.moveTo(x - mLegSize, height - mLegSize);
            mPath.lineTo(x, height);
            mPath.lineTo(x + mLegSize, height - mLegSize);
            mPath.close();
        }
        canvas.drawPath(mPath, mPaint);
        super.onDraw(canvas);
    }
}
