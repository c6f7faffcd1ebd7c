package com.ss.android.evvidex.common.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid view that lays out all of its rows at full height, so it can sit inside a scrolling
 * parent.
 */
public class BaseGridView extends GridView {

    /**
     * Instantiates a new grid view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public BaseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new grid view.
     *
     * @param context the context
     */
    public BaseGridView(Context context) {
        super(context);
    }


    /**
     * Instantiates a new grid view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public BaseGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    // Measures with a very large AT_MOST height so that all rows are laid out.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // MeasureSpec stores the mode in the top two bits, so the size must fit in the low 30.
        // Integer.MAX_VALUE >> 2 is 536870911, well inside that range.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
