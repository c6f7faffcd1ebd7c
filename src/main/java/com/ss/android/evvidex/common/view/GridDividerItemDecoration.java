/*
 * Spaces grid cells by splitting each horizontal gap between neighbouring cells and putting a
 * vertical gap above every cell past the first row; the column count comes from a
 * GridLayoutManager or StaggeredGridLayoutManager, else 1. onDraw paints rectangles above and to
 * the right of each visible child in the given colour.
 */
package com.ss.android.evvidex.common.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Gaps between the cells of a grid (none at its outer edges), painted in a colour.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHorizontalSpace;
    private final int mVerticalSpace;
    private final Paint mPaint = new Paint();

    public GridDividerItemDecoration(int horizontalSpace, int verticalSpace, int color) {
        mHorizontalSpace = horizontalSpace;
        mVerticalSpace = verticalSpace;
        mPaint.setColor(color);
    }

    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).getSpanCount();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) lm).getSpanCount();
        }
        return 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanCount = spanCount(parent);
        // A child with no adapter position, such as one being removed, gets no offsets set here.
        if (position < 0) {
            return;
        }
        // Assumes every item takes one span in order; e.g. position 7 with 3 columns is column 1.
        int column = position % spanCount;
        // Each cell gives up the same width: column c keeps c/n of the gap on its left and
        // (n-1-c)/n on its right.
        outRect.left = column * mHorizontalSpace / spanCount;
        // With a gap of 30 and 3 columns, columns 0, 1, 2 get left/right of 0/20, 10/10 and 20/0,
        // so each cell loses 20 and each right-plus-next-left pair sums to 30.
        outRect.right = mHorizontalSpace - (column + 1) * mHorizontalSpace / spanCount;
        outRect.top = position >= spanCount ? mVerticalSpace : 0;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(child.getLeft() - mHorizontalSpace, child.getTop() - mVerticalSpace,
                    child.getRight() + mHorizontalSpace, child.getTop(), mPaint);
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + mHorizontalSpace, child.getBottom(), mPaint);
        }
    }
}
