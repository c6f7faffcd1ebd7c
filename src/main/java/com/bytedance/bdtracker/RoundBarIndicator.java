/*
 * Draws four rounded bars side by side, each standing on the bottom edge and stretched vertically
 * by its entry in barScales. Subclasses animate by changing those entries.
 */
package com.bytedance.bdtracker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ss.android.evvidex.common.view.loading.BaseIndicatorController;

public abstract class RoundBarIndicator extends BaseIndicatorController {
    private float barWidth = 0;
    private float barSpacing = 0;


    /**
     * Four entries to match the fixed loop in draw; 1 is full height.
     */
    float[] barScales = {1, 1, 1, 1};

    public RoundBarIndicator(float barWidth, float barSpacing) {
        this.barWidth = barWidth;
        this.barSpacing = barSpacing;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float translateY = getHeight();
        for (int i = 0; i < 4; i++) {
            canvas.save();
            // With width 10 and spacing 5, the right edges fall at 10, 25, 40 and 55, and the rect
            // extends barWidth to the left of each.
            float translateX = barWidth * (i + 1) + barSpacing * i;
            canvas.translate(translateX, translateY);
            // The origin sits on the bottom edge, so scaling shrinks each bar toward the bottom.
            canvas.scale(1, barScales[i]);
            RectF rectF = new RectF(-barWidth, -getHeight(), 0, 0);

            canvas.drawRoundRect(rectF, 6, 6, paint);
            canvas.restore();
        }
    }
}
