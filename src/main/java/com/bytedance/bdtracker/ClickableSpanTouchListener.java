/*
 * Routes taps on a TextView to the ClickableSpan under the finger, through one shared listener
 * instance. Down and up events over a span are consumed. The span's onClick fires only on up, and
 * only when the touch falls within the measured width of its line; otherwise the view's own click
 * runs. Touches away from spans, and every other action, return false so the view handles them as
 * usual.
 */
package com.bytedance.bdtracker;

import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ss.android.evvidex.common.util.LogcatUtils;

public class ClickableSpanTouchListener implements View.OnTouchListener {
    private static ClickableSpanTouchListener instance = new ClickableSpanTouchListener();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Because of this cast, the listener must only be attached to TextViews.
        TextView widget = (TextView) v;
        CharSequence text = widget.getText();
        if (text instanceof Spanned) {
            Spanned buffer = (Spanned) text;

            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Touch coordinates become layout coordinates: padding is subtracted and scroll
                // added. For example, x 50 with left padding 10 and no scroll gives 40.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-length range returns the spans covering that offset, and only the first
                // one found is used.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        int linestart = layout.getLineStart(line);
                        float lineStartX = 0;
                        try {
                            TextPaint textPaint = widget.getPaint();
                            // Width of the text from this line's start to the end of this line.
                            // If measuring throws, it stays 0, and only x <= 0 reaches the span.
                            lineStartX = textPaint.measureText(buffer.toString(), linestart, layout.getLineVisibleEnd(line));
                        } catch (Throwable e) {
                            LogcatUtils.logException(e);
                        }
                        //触摸X超出文本宽度时，交给控件自身处理点击
                        if (x <= lineStartX) {
                            link[0].onClick(widget);
                        } else {
                            widget.performClick();
                        }
                    }
                    // Consuming the down event as well keeps the matching up event coming to this
                    // listener.
                    return true;
                }
            }
        }

        return false;
    }

    public static ClickableSpanTouchListener getInstance() {
        return instance;
    }
}
