/*
 * Draws a pill-shaped on/off switch and flips it on each click. The click handler first calls
 * setOpened, which stores the state and redraws, and only then calls the listener, so the listener
 * sees the new state. setOpened itself never calls the listener, so setting a state from code does
 * not loop back into it.
 */
package com.ss.android.evvidex.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a track and a thumb. A tap turns it over, then tells the listener
 * which way it went; isOpened already gives the new state, and a page that refuses the change
 * sets the old one back with setOpened.
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mOpened;
    private OnStateChangedListener mListener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // The state is flipped before the listener runs; with no listener set, a click only
        // redraws.
        setOnClickListener(v -> {
            setOpened(!mOpened);
            if (mListener == null) {
                return;
            }
            if (mOpened) {
                mListener.toggleToOn(this);
            } else {
                mListener.toggleToOff(this);
            }
        });
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void setOpened(boolean opened) {
        mOpened = opened;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 by 30 dp. resolveSize trims this to an AT_MOST limit or replaces it with an
        // EXACTLY size; at density 2 the request is 100 by 60 pixels.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Half the height is both the corner radius of the track, so its ends are round, and the
        // thumb's radius before its inset.
        float r = h / 2f;
        mRect.set(0, 0, w, h);
        mPaint.setColor(mOpened ? Color.rgb(0x2e, 0xb3, 0x4f) : Color.rgb(0xdd, 0xdd, 0xdd));
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        // The thumb's centre sits r in from the left when off and r in from the right when on. At
        // 100 by 60 that is x 30 or 70, with a radius of 30 minus 2 dp, which is 26 at density 2.
        float cx = mOpened ? w - r : r;
        canvas.drawCircle(cx, r, r - 2 * getResources().getDisplayMetrics().density, mPaint);
    }
}
