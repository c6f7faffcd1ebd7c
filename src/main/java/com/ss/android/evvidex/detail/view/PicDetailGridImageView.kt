/*
 * A ViewGroup that shows up to nine square post thumbnails, three per row. Assigning posts removes
 * all children and rebuilds them through populateGrid, which drops text posts and posts without
 * images, loads each kept post's first image with Glide and attaches a click callback. onMeasure
 * sizes every child to a third of the width less two gaps and sets the height from the row count.
 * onLayout then places children left to right, starting a new row once the next left edge nears
 * the measured width.
 */
package com.ss.android.evvidex.detail.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import com.ss.android.glide.GlideApp
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.DataTools
import platform.android.extension.noDoubleClick
import platform.util.action.Action2
import rx.functions.Action1

class PicDetailGridImageView : ViewGroup {

    private val maxImageCount = 9
    private val spacing: Int
    var posts: List<PostCard>? = null
        set(value) {
            // Every assignment rebuilds the grid from scratch, and null leaves it empty.
            field = value
            removeAllViews()
            populateGrid()
        }
    var postClickAction: Action2<Int, PostCard>? = null

    constructor(context: Context) : super(context) {
        // Five dp converted to pixels; used both to shrink child size and as the gap between
        // cells.
        spacing = DataTools.dip2px(getContext().applicationContext, 5f)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        spacing = DataTools.dip2px(getContext().applicationContext, 5f)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        spacing = DataTools.dip2px(getContext().applicationContext, 5f)
    }

    private fun populateGrid() {
        posts?.let {
            // keep only non-text posts that carry at least one image
            val postGroup = it.filter {
                !(TextUtils.equals("text", it.type) || it.images == null || it.images.size <= 0)
            }
            // Only the first filtered post is inspected, so an empty filtered list adds no views.
            if (!hasValidImages(postGroup)) {
                return
            }

            for (i in 0 until postGroup.size) {
                val image = ImageView(getContext())
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                val url = Urls.API_IMAGE_SERVER_URL +
                        context.getString(R.string.image_url, postGroup[i].images[0].user_id, "g", postGroup[i].images[0].img_id)
                GlideApp.with(context).load(url).centerCrop().into(image)
                addView(image)
                image.noDoubleClick(object : Action1<Void?> {
                    override fun call(t: Void?) {
                        // i is fixed per iteration, so the callback gets the index within the
                        // filtered list rather than within the original posts.
                        postClickAction?.action(i, postGroup[i])
                    }
                })
                // Stops after index 8, so twelve qualifying posts still yield nine views.
                if(i >= maxImageCount - 1){
                    break
                }
            }
        }
    }

    private fun hasValidImages(list: List<PostCard>): Boolean {
        if (list.isEmpty()) {
            return false
        }
        if (list[0].images == null) {
            return false
        }
        if (list[0].images.isEmpty()) {
            return false
        }
        if (list[0].images[0] == null) {
            return false
        }
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        val width = MeasureSpec.getSize(widthMeasureSpec)
        widthMeasureSpec = width
        // Height is width/3 per row, e.g. width 300 with four children gives (3/3+1)=2 rows, so
        // 200.
        setMeasuredDimension(
            widthMeasureSpec,
            if (childCount <= 0) 0 else (width / 3) * ((childCount - 1) / 3 + 1)
        )

        // Width 300 and spacing 10 gives (300-20)/3 = 93 per child.
        val childSize: Int = (width - spacing * 2) / 3
        for (i in 0 until childCount) {
            getChildAt(i).measure(
                MeasureSpec.makeMeasureSpec(
                    childSize,
                    MeasureSpec.EXACTLY
                ), MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY)
            )
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        var childLeft = 0
        var childTop = 0

        for (i in 0 until childCount) {
            val childView = getChildAt(i)
            childView.layout(
                childLeft,
                childTop,
                childLeft + childView.measuredWidth,
                childTop + childView.measuredHeight
            )
            childLeft += childView.measuredWidth + spacing
            // With 93-pixel children and spacing 10 in width 300, left reaches 103, 206, then 309
            // ≥ 290, so the fourth child wraps.
            if (childLeft >= measuredWidth - 10) {
                childLeft = 0
                childTop += childView.measuredHeight + spacing
            }

        }
    }
}
