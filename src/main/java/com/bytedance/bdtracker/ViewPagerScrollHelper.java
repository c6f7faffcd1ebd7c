/*
 * Smooth-scrolls a RecyclerView to a position by asking ViewPagerLayoutManager for the pixel
 * distance, then scrolling along the manager's orientation.
 */
package com.bytedance.bdtracker;

import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.evvidex.publish.view.manager.ViewPagerLayoutManager;

public class ViewPagerScrollHelper {
    public static void smoothScrollToItem(final RecyclerView rv, final ViewPagerLayoutManager layoutManager, int position) {
        //计算一下两个item之间的距离，然后滚动
        int dis = layoutManager.getScrollDistance(position);
        // The same distance goes to the y axis for vertical managers and to the x axis for any
        // other orientation.
        if (layoutManager.getOrientation() == RecyclerView.VERTICAL) {
            //竖向滑动
            rv.smoothScrollBy(0, dis);
        } else {
            //横向滑动
            rv.smoothScrollBy(dis, 0);
        }
    }

}
