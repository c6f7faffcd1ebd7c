/*
 * A ScrollView that reports how the user's drag ended and every scroll change, and can animate to
 * a target offset in fixed steps. dispatchTouchEvent records the scroll offset and finger position
 * at touch-down, and onTouchEvent tracks whether the finger moved. On release after a move,
 * touchFinishedListener receives the starting offset and the total drag distance. onScrollChanged
 * forwards each offset change through one reused ScrollState. animateScrollTo schedules a
 * ScrollTask on a background Timer, and each tick posts a target offset to a main-looper
 * WeakHandler, whose handleMsg scrolls on the UI thread.
 */
package com.ss.android.evvidex.detail.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.evvidex.common.util.LogcatUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import platform.util.action.Action1;
import platform.util.action.Action2;

public class PicViewScrollViewEx extends ScrollView implements WeakHandler.IHandler {

    private boolean initialized = false;

    private boolean collapsed = false;

    /**
     * 是否滑动
     */
    private boolean moved = false;

    /**
     * Finger Y of the previous event; each ACTION_MOVE measures its step from here and then
     * overwrites it.
     */
    private float lastTouchY = 0.0f;

    private float touchDownY;
    /**
     * Scroll offset when the finger went down; it is passed, rounded, to touchFinishedListener as
     * the starting position.
     */
    private float downScrollY;
    private View contentView;

    private final static int MSG_SCROLL = 1001;
    private Timer scrollTimer = null;

    /**
     * After a touch that moved, receives the scroll offset at touch-down and the up Y minus the
     * down Y; a positive delta means the finger moved down the screen.
     */
    public Action2<Integer, Integer> touchFinishedListener = null;

    private WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);

    public class ScrollState{
        public int scrollY;

        public int oldScrollY;
    }
    /**
     * One instance is reused for every callback and its fields are overwritten on the next scroll,
     * so a listener that keeps values must copy them.
     */
    private ScrollState scrollState = new ScrollState();

    public Action1<ScrollState> scrollListener = null;

    static class ScrollTask extends TimerTask {
        float startY = 0;
        float endY = 0;
        int stepCount = 0;
        int currentStep = 0;
        Handler handler;

        public ScrollTask(Handler handler, float startY, float endY, int duration, int interval) {
            this.startY = startY;
            this.endY = endY;
            // Integer division: 200 ms over 15 ms gives 13 steps. If duration is shorter than
            // interval, stepCount is 0 and the first run sends endY directly.
            this.stepCount = duration / interval;
            this.currentStep = 0;
            this.handler = handler;
        }

        @Override
        public void run() {

            Message msg = new Message();
            msg.what = MSG_SCROLL;
            // Example: start 0, end 130, 13 steps gives a step of 10. Runs 0 to 12 send 0, 10,
            // ..., 120, and run 13 sends 130 and stops. Each message carries an absolute offset,
            // not a delta.
            if (currentStep < stepCount) {
                float step = (endY - startY) / stepCount;
                msg.arg1 = Math.round(startY + step * currentStep);

                handler.sendMessage(msg);
            } else {
                // cancel stops later runs, but this run still sends the final position.
                this.cancel();
                msg.arg1 = (int)endY;
                handler.sendMessage(msg);
            }

            LogcatUtils.v("MyTimerTask " + currentStep + "/" + stepCount + " endY:" + endY);

            currentStep++;
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_SCROLL:

                int y = msg.arg1;

                // Runs on the main looper, so the view can be scrolled here although the ticks
                // come from the Timer thread.
                smoothScrollTo(0, y);
                break;
            default:
                break;
        }
    }

    public PicViewScrollViewEx(Context context) {
        super(context);
    }

    public PicViewScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Only the first child is kept; without one, onTouchEvent skips all drag tracking.
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops pending ticks so no scroll messages arrive after detach. A cancelled Timer cannot
        // schedule again, so it is cleared for animateScrollTo to recreate.
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            // Recorded here rather than in onTouchEvent because dispatch sees the down even when a
            // child consumes it and onTouchEvent never gets it.
            case MotionEvent.ACTION_DOWN:
                downScrollY = getScrollY();
                touchDownY = ev.getY();
                lastTouchY = touchDownY;
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (contentView == null) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // Example: down at y 300, up at y 180 gives delta -120, so the finger moved up 120
                // px. A tap without movement reports nothing.
                if (moved) {
                    int delta = (int) (ev.getY() - touchDownY);

                    if (touchFinishedListener != null) {
                        Logger.i("touchFinishedAction");
                        touchFinishedListener.action(Math.round(downScrollY), delta);
                    }
                }
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.i(" MotionEvent.ACTION_MOVE");
                float nowY = ev.getY();
                int dY = Math.round(nowY - lastTouchY);
                Logger.i(String.format(Locale.ENGLISH, " MotionEvent.ACTION_MOVE dY %d", dY));
                // Any move that rounds to at least one pixel marks the gesture as a drag.
                if (Math.abs(dY) > 0) {
                    moved = true;
                }
                lastTouchY = nowY;
                break;
            case MotionEvent.ACTION_CANCEL:
                moved = false;
                break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            scrollState.oldScrollY = oldt;
            scrollState.scrollY = t;

            scrollListener.action(scrollState);
        }
    }

    public void animateScrollTo(int y) {

        float start = getScrollY();

        // Starts from the current offset. Calling again while an animation runs adds a second task
        // on the same Timer, and both post positions.
        ScrollTask task = new ScrollTask(handler, start, y, 200, 15);

        if (scrollTimer == null) {
            scrollTimer = new Timer();
        }
        scrollTimer.schedule(task, 0, 15);
    }
}
