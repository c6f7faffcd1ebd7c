/*
 * Reserves space after each qualifying item through getItemOffsets and paints the drawable into
 * that space in onDraw; both ask hasDivider, so they agree on which items get one. In a vertical
 * list the gap is below the item and spans the list's inner width; otherwise it is to the right
 * and spans the inner height.
 */
package com.ss.android.evvidex.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider between the items of a linear list, drawn with a drawable whose intrinsic size (or
 * 1px) is its thickness. Items before firstDividerIndex get none, nor does the last item unless
 * showLastDivider (the default).
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private final int mOrientation;
    private final Drawable mDivider;
    private final int mSize;
    private int mFirstDividerIndex;
    private boolean mShowLastDivider = true;

    public RecycleViewDivider(Context context, int orientation) {
        this(context, orientation, 0);
    }

    public RecycleViewDivider(Context context, int orientation, int drawableId) {
        mOrientation = orientation;
        // A plain colour drawable has no intrinsic size and reports -1, so the Math.max below
        // makes it 1px thick.
        mDivider = drawableId != 0 ? ContextCompat.getDrawable(context, drawableId) : new ColorDrawable(0x1f000000);
        int size = mDivider == null ? 1
                : (orientation == LinearLayoutManager.VERTICAL ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth());
        mSize = Math.max(1, size);
    }

    public void setFirstDividerIndex(int index) {
        mFirstDividerIndex = index;
    }

    public void setShowLastDivider(boolean show) {
        mShowLastDivider = show;
    }

    private boolean hasDivider(RecyclerView parent, int position) {
        // A view with no adapter position, reported as -1, gets no divider whenever the first
        // index is 0 or more.
        if (position < mFirstDividerIndex) {
            return false;
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Without an adapter the last item cannot be found, so every position from the first index
        // on qualifies.
        return mShowLastDivider || adapter == null || position != adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (!hasDivider(parent, position)) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mSize);
        } else {
            outRect.set(0, 0, mSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, parent.getChildAdapterPosition(child))) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // The reserved gap begins after the item's bottom margin, so the divider is drawn
                // there rather than over the margin.
                int top = child.getBottom() + lp.bottomMargin;
                mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mSize);
            } else {
                int left = child.getRight() + lp.rightMargin;
                mDivider.setBounds(left, parent.getPaddingTop(), left + mSize, parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }
}
