/*
 * Animation evaluator that moves a PointF along a cubic Bezier curve from the animated start value
 * to the end value, bent by two fixed control points given at construction.
 */
package com.bytedance.bdtracker;

import android.graphics.PointF;

import com.nineoldandroids.animation.TypeEvaluator;

public class BezierEvaluator implements TypeEvaluator {
    private PointF controlPoint1;
    private PointF controlPoint2;

    public BezierEvaluator(PointF controlPoint1, PointF controlPoint2) {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return bezierPoint(fraction, (PointF) startValue, (PointF) endValue);
    }

    /**
     * Cubic Bezier with weights (1-t)^3, 3(1-t)^2 t, 3(1-t) t^2 and t^3; t = 0 gives start and t =
     * 1 gives end. For t = 0.5 the weights are 0.125, 0.375, 0.375, 0.125, so start (0,0),
     * controls (0,100) and (100,100) and end (100,0) give (50, 75).
     */
    public PointF bezierPoint(float t, PointF start, PointF end) {
        float currentT = 1 - t;

        PointF point = new PointF();//结果

        point.x = currentT * currentT * currentT * (start.x)
                + 3 * currentT * currentT * t * (controlPoint1.x)
                + 3 * currentT * t * t * (controlPoint2.x)
                + t * t * t * (end.x);

        point.y = currentT * currentT * currentT * (start.y)
                + 3 * currentT * currentT * t * (controlPoint1.y)
                + 3 * currentT * t * t * (controlPoint2.y)
                + t * t * t * (end.y);

        return point;
    }

}
