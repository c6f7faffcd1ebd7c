/*
 * Gives layout code axis-neutral sizes for a RecyclerView.LayoutManager. One subclass maps the
 * main axis to width and the other to height, with "Other" methods measuring the cross axis.
 * Callers get one through createHelper or a direct factory, so the same layout logic works in both
 * orientations.
 */
package com.bytedance.bdtracker;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class OrientationHelper {
    private int cachedStart = Integer.MIN_VALUE;
    protected final RecyclerView.LayoutManager layoutManager;
    final Rect tempRect = new Rect();

    /**
     * Child size along the main axis, including item decorations and margins.
     */
    public abstract int getDecoratedMeasurement(View view);

    public abstract int getDecoratedMeasurementOther(View view);

    public abstract int getTotalSpace();

    public abstract int getTotalSpaceOther();

    public abstract int getStartPadding();

    /**
     * Private, so instances exist only as the anonymous subclasses made by the factory methods
     * below.
     */
    private OrientationHelper(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * 0 and 1 are the values of RecyclerView.HORIZONTAL and VERTICAL; any other value throws
     * IllegalArgumentException.
     */
    public static OrientationHelper createHelper(RecyclerView.LayoutManager layoutManager, int orientation) {
        switch(orientation) {
            case 0:
                return createHorizontalHelper(layoutManager);
            case 1:
                return createVerticalHelper(layoutManager);
            default:
                throw new IllegalArgumentException("invalid orientation");
        }
    }

    public static OrientationHelper createHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        return new OrientationHelper(layoutManager) {
            @Override
            public int getStartPadding() {
                return this.layoutManager.getPaddingLeft();
            }

            @Override
            public int getDecoratedMeasurement(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
                // The cast needs RecyclerView.LayoutParams. A child 200 wide with decorations and
                // margins of 8 + 8 measures 216.
                return this.layoutManager.getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
            }

            @Override
            public int getDecoratedMeasurementOther(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
                return this.layoutManager.getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
            }

            @Override
            public int getTotalSpace() {
                // Width inside the padding, e.g. 1080 − 24 − 24 = 1032.
                return this.layoutManager.getWidth() - this.layoutManager.getPaddingLeft() - this.layoutManager.getPaddingRight();
            }

            @Override
            public int getTotalSpaceOther() {
                return this.layoutManager.getHeight() - this.layoutManager.getPaddingTop() - this.layoutManager.getPaddingBottom();
            }
        };
    }

    public static OrientationHelper createVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        return new OrientationHelper(layoutManager) {
            // In the vertical helper, the main axis is height, so start padding is the top padding
            // and "Other" measurements use width.
            @Override
            public int getStartPadding() {
                return this.layoutManager.getPaddingTop();
            }

            @Override
            public int getDecoratedMeasurement(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
                return this.layoutManager.getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
            }

            @Override
            public int getDecoratedMeasurementOther(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
                return this.layoutManager.getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
            }

            @Override
            public int getTotalSpace() {
                return this.layoutManager.getHeight() - this.layoutManager.getPaddingTop() - this.layoutManager.getPaddingBottom();
            }

            @Override
            public int getTotalSpaceOther() {
                return this.layoutManager.getWidth() - this.layoutManager.getPaddingLeft() - this.layoutManager.getPaddingRight();
            }
        };
    }
}
