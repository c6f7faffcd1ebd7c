/*
 * Lays out up to eight recommended videos as a grid of two per row inside a FrameLayout, placing
 * each cell by absolute margins. Assigning videoList groups the cards into rows and rebuilds the
 * grid at once, with one VideoDetailViewHolder per card. Cell sizes come from the screen width, so
 * each cell spans half the screen. itemClickAction must be set before videoList, since it is
 * copied into each holder only when the grid is built.
 */
package com.ss.android.evvidex.detail.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.model.bean.VideoCard

import platform.android.extension.findViewByIdCompat
import platform.http.PageLifecycle
import platform.util.action.Action1

class VideoDetailRecomListView(val pageLifecycle: PageLifecycle, context: Context) : FrameLayout(context) {
    private lateinit var videoRecomLayout: View
    private lateinit var flContainer: FrameLayout

    var itemClickAction: Action1<VideoCard>? = null
    /**
     * Setting null keeps the current grid; an empty list clears it.
     */
    var videoList: ArrayList<VideoCard>? = null
        set(value) {
            field = value
            setPostValue(value)
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.video_detail_head_recomm_view, this)
        bindViews()
    }

    private fun bindViews() {
        videoRecomLayout = findViewById(R.id.video_recom_layout)
        flContainer = findViewByIdCompat(R.id.fl_container) as FrameLayout
    }

    /**
     * Changes the inner layout only; the visibility of this view itself stays as it was.
     */
    fun setRootViewVisible(visible: Boolean) {
        videoRecomLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setPostValue(plist: ArrayList<VideoCard>?) {
        if (plist != null) {
            val recomTwoList = ArrayList<ArrayList<VideoCard>>()
            for (i in plist.indices) {
                // Indices 0, 2, 4 and 6 start a row and odd indices join the last one; 5 cards
                // give [[0,1],[2,3],[4]], and cards from index 8 on are dropped.
                if (i < 8) {
                    if (i % 2 == 0) {
                        val temp = ArrayList<VideoCard>()
                        temp.add(plist[i])
                        recomTwoList.add(temp)
                    } else {
                        if (recomTwoList.isNotEmpty()) {
                            recomTwoList[recomTwoList.size - 1].add(plist[i])
                        }
                    }
                } else {
                    break
                }
            }
            layoutRows(recomTwoList)
        }
    }

    /**
     * 动态测量LayoutParams填充流列表
     */
    private fun layoutRows(rowList: ArrayList<ArrayList<VideoCard>>) {
        // Existing cells are removed first so that repeated assignments do not stack new cells on
        // the old ones.
        flContainer.removeAllViews()
        val density = resources.displayMetrics.density
        val horSpacing = Math.round(1 * density)
        val vSpacing = Math.round(56 * density)
        val half = resources.displayMetrics.widthPixels / 2

        // Keeps a 16:9 ratio of the half width, and vSpacing is added to it for each cell. On a
        // 1080px-wide screen at density 3, half is 540, height is 303, vSpacing is 168 and
        // horSpacing is 3. Each cell is then 540 by 471, the second cell starts at left 543 and
        // the next row starts at top 474.
        val height = resources.displayMetrics.widthPixels / 2 * 9 / 16

        var top = 0
        for (rowItem in rowList) {
            var left = 0
            for ((index2, item) in rowItem.withIndex()) {
                val viewHolder: VideoDetailViewHolder  = VideoDetailViewHolder.make(pageLifecycle)
                viewHolder.setItem(item)
                val lp = FrameLayout.LayoutParams(half, height + vSpacing)
                lp.leftMargin = left
                lp.topMargin = top
                viewHolder.itemView.layoutParams = lp
                viewHolder.videoClickAction = itemClickAction
                flContainer.addView(viewHolder.itemView)
                left += half + horSpacing
                if (index2 == rowItem.size -1) {
                    break
                }
            }
            // Each row moves down by the full cell height plus horSpacing.
            top += height + vSpacing + horSpacing
        }
    }

}
