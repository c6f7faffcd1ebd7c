/*
 * Arranges child views in rows from left to right and starts a new row whenever the running width
 * would pass the space left after two side margins. onMeasure and onLayout walk the children the
 * same way, so the row breaks found while sizing match those used for placing. needFillLine is the
 * shared rule that can stretch the last child of a row over the leftover space. A row cap set
 * through MAX_LINES stops the walk early. addViewList adds a list of children, and under one
 * condition it measures them first and stops adding once the cap is reached.
 */
package com.ss.android.evvidex.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.application.EvviDexApplication;
import com.ss.android.evvidex.common.util.LogcatUtils;

import java.util.ArrayList;

public class WordWrapView extends ViewGroup {

    /**
     * Padding applied to every child in onMeasure and addViewList, replacing whatever padding the
     * child had. These fields hold pixel values once the constructor has read the dimension
     * attributes.
     */
    private int PADDING_HOR = 10;   //文字背景水平padding
    private int PADDING_VERTICAL = 5;   //文字背景竖直padding
    /**
     * Gap added after each child when a row is summed, and taken twice off the group width: a 320
     * px group with a 10 px margin leaves 300 px of row space.
     */
    private int SIDE_MARGIN = 10;   //文字背景边距
    /**
     * Vertical gap between rows, counted (rows − 1) times in the height.
     */
    private int TEXT_MARGIN = 10;   //行间距
    /**
     * 0 means child backgrounds are left untouched.
     */
    private int BACKGROUND_COLOR = 0;
    /**
     * Row cap, where -1 means no cap. The two-argument constructor falls back to -1 when the
     * attribute is absent.
     */
    private int MAX_LINES = 0;
    /**
     * When true, a child that would overflow its row may be stretched to fill the rest of the row
     * instead of wrapping.
     */
    private boolean FILL_LINES = false;
    /**
     * Smallest leftover row space, in pixels, that needFillLine will stretch a child into.
     */
    private int minWidth = (int)UIUtils.dip2Px(EvviDexApplication.instance(), 50);

    public WordWrapView(Context context) {
        this(context, null);
    }

    public WordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Attributes that are missing keep the defaults above. The TypedArray is recycled once
        // every value has been read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WordWrapView);
        PADDING_HOR = ta.getDimensionPixelSize(R.styleable.WordWrapView_wr_padding_hor, PADDING_HOR);
        PADDING_VERTICAL = ta.getDimensionPixelSize(R.styleable.WordWrapView_wr_padding_vertical, PADDING_VERTICAL);
        SIDE_MARGIN = ta.getDimensionPixelSize(R.styleable.WordWrapView_wr_side_margin, SIDE_MARGIN);
        TEXT_MARGIN = ta.getDimensionPixelSize(R.styleable.WordWrapView_wr_text_margin, TEXT_MARGIN);
        BACKGROUND_COLOR =  ta.getColor(R.styleable.WordWrapView_wr_background_color, BACKGROUND_COLOR);
        MAX_LINES = ta.getInteger(R.styleable.WordWrapView_wr_max_lines, -1);
        FILL_LINES = ta.getBoolean(R.styleable.WordWrapView_wr_fill_lines, false);
        ta.recycle();
    }

    public WordWrapView(Context context, AttributeSet attrs, int defAttr) {
        super(context, attrs, defAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int lineCount = 1, currentWidth = 0;
        final int childCount = getChildCount();
        final int width = r - l - 2 * SIDE_MARGIN;
        LogcatUtils.v(getClass().getSimpleName() + " onLayout " + width);
        View childView;
        for(int i = 0; i < childCount; i++){
            childView = getChildAt(i);
            if (BACKGROUND_COLOR != 0) {
                childView.setBackgroundColor(BACKGROUND_COLOR);
            }

            int chilWidth = childView.getMeasuredWidth(), childHeight = childView.getMeasuredHeight();
            // Decided before this child's width is added and with the same inputs as in onMeasure,
            // so a child stretched there, whose measured width now equals the leftover space,
            // stays on the current row here too.
            boolean filled = needFillLine(currentWidth, chilWidth, width);
            // currentWidth now marks this child's right edge plus one margin, and the layout call
            // subtracts that margin back out.
            currentWidth += chilWidth + SIDE_MARGIN;

            // Example with 300 px of space and 100 px children: the running widths are 110 and
            // 220, the third child would make 330, so it wraps and currentWidth restarts at 110.
            if(!filled && currentWidth > width){
                //换行操作
                currentWidth = SIDE_MARGIN + chilWidth;
                // When the cap is reached the loop stops, so this child and every later one are
                // not laid out in this pass.
                if(MAX_LINES != -1 && lineCount == MAX_LINES)
                {
                    break;
                }
                lineCount++;
            }

            // Bottom of the current row, built from this child's height. With 40 px children and a
            // 10 px gap, row 2 ends at 2·40 + 10 = 90.
            int totalHeight = lineCount * childHeight + (lineCount - 1) * TEXT_MARGIN;
            if(i == 0){
                // The left edge is currentWidth − child width − margin. With a 10 px margin and
                // 100 px children, the first child spans 0–100 and the second spans 110–210.
                childView.layout(currentWidth - chilWidth - SIDE_MARGIN, totalHeight - childHeight, currentWidth - SIDE_MARGIN, totalHeight);
            }else{
                childView.layout(currentWidth - chilWidth - SIDE_MARGIN, totalHeight - childHeight, currentWidth - SIDE_MARGIN, totalHeight);
            }

        }
    }

    /**
     * Adds the given views in order. When the measured width is usable and the SDK level is 19, it
     * first runs the onMeasure row walk and stops adding at the point where the row cap would be
     * passed.
     */
    public void addViewList(ArrayList<View> viewList)
    {
        int width = getMeasuredWidth() - SIDE_MARGIN * 2;
        // If nothing has been measured yet (a negative width) or the SDK level is any other value,
        // every view is added without the row walk.
        if (width < 0 || Build.VERSION.SDK_INT != 19)
        {
            for (View childView : viewList)
            {
                addView(childView);
            }
            return;
        }

        int totalHeight = 0, lineCount = 1, currentWidth = 0;
        childView:
        for (View childView : viewList)
        {
            childView.setPadding(PADDING_HOR, PADDING_VERTICAL, PADDING_HOR, PADDING_VERTICAL);
            // A spec of 0 is UNSPECIFIED, so the child reports the size it wants.
            childView.measure(0, 0);
            int chilWidth = childView.getMeasuredWidth(), childHeight = childView.getMeasuredHeight();

            // Same stretch rule as onMeasure: the child is remeasured to exactly the leftover
            // width, and that row is then full.
            if (needFillLine(currentWidth, chilWidth, width))
            {
                currentWidth = width - currentWidth;
                chilWidth = currentWidth;
                int widthSpec = MeasureSpec.makeMeasureSpec(currentWidth, MeasureSpec.EXACTLY);
                childView.measure(widthSpec, 0);
                currentWidth = width;
            } else
            {
                currentWidth += chilWidth + SIDE_MARGIN;
            }
            if (currentWidth > width)
            {
                currentWidth = chilWidth + SIDE_MARGIN;
                if (MAX_LINES != -1 && lineCount == MAX_LINES)
                {
                    break childView;
                }
                lineCount++;
            }

            totalHeight = lineCount * childHeight + (lineCount - 1) * TEXT_MARGIN;
            addView(childView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size of the width spec is used, and it is also the width this group reports.
        int size = MeasureSpec.getSize(widthMeasureSpec);

        int width = size - 2 * SIDE_MARGIN;
        int totalHeight = 0;
        int lineCount = 1, currentWidth = 0;
        final int childCount = getChildCount();
        childView:
        for(int i = 0; i < childCount; i++){
            View childView = getChildAt(i);
            childView.setPadding(PADDING_HOR, PADDING_VERTICAL, PADDING_HOR, PADDING_VERTICAL);
            // Remeasured on every pass because the stretch branch may have fixed its width on an
            // earlier pass.
            childView.measure(0, 0);
            int chilWidth = childView.getMeasuredWidth(), childHeight = childView.getMeasuredHeight();

            // Example with 300 px of space and 220 px already used: a 100 px child would make 330.
            // If more than minWidth of the 80 px remains, the child is measured at exactly 80 and
            // currentWidth becomes 300, so it does not wrap and the next child does.
            if (needFillLine(currentWidth, chilWidth, width)) {
                currentWidth = width - currentWidth;
                chilWidth = currentWidth;
                int widthSpec = MeasureSpec.makeMeasureSpec(currentWidth, MeasureSpec.EXACTLY);
                childView.measure(widthSpec, 0);
                currentWidth = width;
            } else {
                currentWidth += chilWidth + SIDE_MARGIN;
            }

            // Overflow wraps: the new row starts with this child's width plus a margin.
            if(currentWidth > width){
                //换行操作
                currentWidth = chilWidth + SIDE_MARGIN;
                if(MAX_LINES != -1 && lineCount == MAX_LINES)
                {
                    break childView;
                }
                lineCount++;
            }

            // The height uses the row count and the height of the most recently measured child.
            // With no children it stays 0.
            totalHeight = lineCount * childHeight + (lineCount - 1) * TEXT_MARGIN;
        }

        LogcatUtils.v(getClass().getSimpleName() + " onMeasure width:" + size + " height:" + totalHeight);
        setMeasuredDimension(size, totalHeight);
    }

    private boolean needFillLine(int currentWidth, int chilWidth, int width) {
        // True only when filling is on, this child would overflow the row, and the leftover space
        // (width − currentWidth) is larger than minWidth.
        return FILL_LINES && chilWidth + currentWidth + SIDE_MARGIN > width && (width - currentWidth > minWidth);
    }

}
