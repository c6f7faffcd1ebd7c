/*
 * Reserves a fixed gap after every child, below it in VERTICAL mode and to its right otherwise,
 * and paints the divider drawable into that gap for each visible child. The gap is fixed in the
 * constructor, from the drawable's intrinsic size or a given pixel count, and getItemOffsets and
 * onDraw both use it, so the painted area matches the reserved space.
 */
package com.ss.android.evvidex.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Space after each item in one direction, filled with a drawable or a colour: VERTICAL puts it
 * under the items, HORIZONTAL to their right.
 */
public class DecorationDividerItem extends RecyclerView.ItemDecoration {

    private final int mOrientation;
    private final Drawable mDivider;
    private final int mSize;

    /** The drawable's own size is the space. */
    public DecorationDividerItem(Context context, int orientation, int drawableId) {
        mOrientation = orientation;
        mDivider = ContextCompat.getDrawable(context, drawableId);
        // A missing drawable or one without intrinsic size (colour drawables report -1) is raised
        // to 1 pixel by the max below, e.g. an intrinsic height of -1 gives 1.
        int size = mDivider == null ? 0
                : (orientation == RecyclerView.VERTICAL ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth());
        mSize = Math.max(1, size);
    }

    /** A space of size pixels in the colour colorId. */
    public DecorationDividerItem(Context context, int orientation, int size, int colorId) {
        mOrientation = orientation;
        mDivider = new ColorDrawable(ContextCompat.getColor(context, colorId));
        mSize = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation value other than VERTICAL is handled as horizontal.
        if (mOrientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, mSize);
        } else {
            outRect.set(0, 0, mSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only the resource constructor can leave this null; the gap is still reserved, just not
        // painted.
        if (mDivider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == RecyclerView.VERTICAL) {
                mDivider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mSize);
            } else {
                mDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + mSize, child.getBottom());
            }
            mDivider.draw(c);
        }
    }
}
