/*
 * A FrameLayout that swallows a touch release when the layout itself has moved vertically in the
 * window by more than 5 pixels since the press. On press it records its window position, and on
 * release it measures the position again and compares the vertical coordinate. When the release is
 * consumed here, children never receive it, so a click they would fire on release does not happen
 * while the container is being scrolled.
 */
package com.ss.android.evvidex.photomovie.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FilterDistanceFrameLayout extends FrameLayout {
    /**
     * Reused buffer for getLocationInWindow: index 0 is x and index 1 is y. Between press and
     * release it holds the position recorded at the press.
     */
    int[] windowLocation = new int[2];

    public FilterDistanceFrameLayout(@NonNull Context context) {
        super(context);
    }

    public FilterDistanceFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterDistanceFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FilterDistanceFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int eventAction = ev.getAction();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                getLocationInWindow(windowLocation);
                break;
            case MotionEvent.ACTION_UP:
                // swallow the release if the layout moved vertically since the press
                int top = windowLocation[1];
                getLocationInWindow(windowLocation);
                // For example, y = 200 at the press and 210 at the release gives a difference of
                // 10, which is more than 5, so the release is consumed. A release at 204 differs
                // by only 4 and is dispatched normally.
                if (Math.abs(windowLocation[1] - top) > 5) {
                    return true;
                }
                break;
        }
        // Moves, cancels and releases within the tolerance are dispatched unchanged.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
