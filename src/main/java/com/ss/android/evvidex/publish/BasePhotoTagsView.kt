/*
 * Lays out text tags as right-aligned rows in a vertical LinearLayout, using up to four horizontal
 * row containers. setTags moves tags that also appear in unSubscribeTags to the front and
 * estimates each tag's width from its length with measureTagWidth. It then picks a row count by
 * comparing the summed estimate with mLineWidth and the row limit, and deals the tags into rows,
 * always choosing the shortest row so far. Rows and row widths are rebuilt on every call.
 * Subclasses tune the sizes through initView and the tag view through createTagView.
 */
package com.ss.android.evvidex.publish

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.util.DataTools
import platform.android.extension.findViewByIdCompat
import platform.util.action.Action1

open class BasePhotoTagsView : LinearLayout {

    constructor(context: Context) : super(context){
        // initView runs in the constructor body, after the field initializers below, so the values
        // it assigns replace those defaults; a subclass override runs here too.
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        initView()
    }

    /**
     * 初始化图集标签View
     */
    protected open fun initView() {
        orientation = VERTICAL
        gravity = Gravity.RIGHT
        val padding = DataTools.dip2px(context, 5f)
        setPadding(padding, padding, padding, padding)

        // mLineWidth stays 0 in this base setup, so any positive total width selects mMaxLines
        // rows.
        mRedundantWidth = DataTools.dip2px(context, 32f)
        mCharWidth = DataTools.dip2px(context, 12f).toFloat()
        mGapWidth = DataTools.dip2px(context, 8f)
    }

    /**
     * 最大行数
     */
    private var mMaxLines = 1

    /**
     * Values outside 1..4 are ignored and the previous limit (initially 1) is kept; four is the
     * number of row containers.
     */
    protected fun setMaxLines(maxLines : Int){
        if (maxLines in 1..4){
            mMaxLines = maxLines
        }
    }

    /**
     * 最小宽度
     */
    protected var mTagMinWidth = 0f
    /**
     * 多余宽度
     */
    protected var mRedundantWidth = 0
    /**
     * 每个字符宽度
     */
    protected var mCharWidth = 0f
    /**
     * 两个标签之间的宽度
     */
    protected var mGapWidth = 0

    /**
     * Removes every row and tag view and zeroes the row widths, so mViewVisibleWidth reflects only
     * the current setTags call.
     */
    private fun clearTags() {
        removeAllViews()
        mFirstLineWidth = 0f
        mSecondLineWidth = 0f
        mThirdLineWidth = 0f
        mFourthLineWidth = 0f
    }

    /**
     * Returns how many tag views were created; tags in unSubscribeTags are drawn disabled.
     */
    fun setTags(writerTagList: List<String>, unSubscribeTags: List<String>): Int {
        clearTags()

        //将暂时不需要展示的标签放到最前
        val allTags: MutableList<String> = mutableListOf()
        allTags.addAll(writerTagList)
        // found keeps unSubscribeTags order, but removeAll drops every copy. Example: writer [a,
        // a, b] with unsubscribed [a] gives [a, b], so 2 is returned.
        val found = unSubscribeTags.filter { allTags.contains(it) }
        allTags.removeAll(found)
        allTags.addAll(0, found)
        val tags = allTags.toList()

        //总标签的文本宽度
        var sumWidth = 0f
        for (tag in tags) {
            sumWidth += measureTagWidth(tag)
        }

        // One gap per allowed row is subtracted first. Example: mGapWidth 16, mMaxLines 2,
        // mLineWidth 600, sumWidth 900 gives 868, which is not above 1200 and not within 0..600
        // but is within 600..1200, so 2 rows.
        val overWidth = sumWidth - mGapWidth * mMaxLines
        // 根据总宽度估算需要的行数
        val lineCount = if (overWidth > mMaxLines * mLineWidth) {
            mMaxLines
        } else if (overWidth >= 0 && overWidth <= mLineWidth) {
            1
        } else if (overWidth >= mLineWidth && overWidth <= 2 * mLineWidth){
            2
        }else if (overWidth >= mLineWidth && overWidth <= 3 * mLineWidth) {
            3
        } else {
            // Also reached when overWidth is negative, such as an empty list with a positive gap,
            // so mMaxLines empty rows are created.
            mMaxLines
        }

        // Rows are filled from tags in their reordered order.
        layoutTags(lineCount, tags, unSubscribeTags)
        return tags.size
    }


    /**
     * Only the containers for the chosen row count are assigned in a call, and the distribute
     * methods use just those.
     */
    protected lateinit var mFirstLineContainer : LinearLayout
    protected lateinit var mSecondLineContainer : LinearLayout
    protected lateinit var mThreeLineContainer : LinearLayout
    protected lateinit var mFourLineContainer : LinearLayout

    /**
     * lineCount is in 1..mMaxLines; any value besides 1, 2 or 3 takes the four-row path, which
     * needs all four containers.
     */
    private fun layoutTags(lineCount: Int, tags: List<String>, unSubscribeTags: List<String>) {
        createLineContainers(lineCount)
        when (lineCount) {
            1 -> //1行
                distributeToOneLine(tags, unSubscribeTags)
            2 -> //2行
                distributeToTwoLines(tags, unSubscribeTags)
            3 -> //3行
                distributeToThreeLines(tags, unSubscribeTags)
            else -> //4行
                distributeToFourLines(tags, unSubscribeTags)
        }
    }


    /**
     * 生成标签容器，最多4个
     */
    private fun createLineContainers(lineCount: Int) {
        val marginTop = DataTools.dip2px(context, 5f)

        mFirstLineContainer = LinearLayout(context)
        mFirstLineContainer.orientation = LinearLayout.HORIZONTAL
        // Rows wrap their content, and the parent's right gravity pushes each row to the right
        // edge.
        addView(mFirstLineContainer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        if (lineCount >= 2) {
            mSecondLineContainer = LinearLayout(context)
            mSecondLineContainer.orientation = LinearLayout.HORIZONTAL
            val lp1 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp1.topMargin = marginTop
            addView(mSecondLineContainer, lp1)

            if (lineCount >= 3) {
                mThreeLineContainer= LinearLayout(context)
                mThreeLineContainer.orientation = LinearLayout.HORIZONTAL
                val lp2 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                lp2.topMargin = marginTop
                addView(mThreeLineContainer, lp2)

                // The fourth row is created only when lineCount is 4.
                if (lineCount >= 4) {
                    mFourLineContainer = LinearLayout(context)
                    mFourLineContainer.orientation = LinearLayout.HORIZONTAL
                    val lp3 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    lp3.topMargin = marginTop
                    addView(mFourLineContainer, lp3)
                }
            }
        }
    }

    /**
     * 将标签分布到4行
     */
    private fun distributeToFourLines(tags: List<String>, unSubscribeTags: List<String>) {
        var c1 = 0f
        var c2 = 0f
        var c3 = 0f
        var c4 = 0f
        for (tag in tags) {
            val width = measureTagWidth(tag)
            // The row with the smallest running width wins, earliest row on ties, so tags keep
            // list order within a row but not across rows.
            if (c1 <= c2 && c1 <= c3 && c1 <= c4) {
                c1 += width
                createTagView(tag, unSubscribeTags.indexOf(tag) == -1, mFirstLineContainer)
            } else if (c2 <= c1 && c2 <= c3 && c2 <= c4) {
                c2 += width
                createTagView(tag, unSubscribeTags.indexOf(tag) == -1, mSecondLineContainer)
            } else if (c3 <= c1 && c3 <= c2 && c3 <= c4) {
                c3 += width
                createTagView(tag, unSubscribeTags.indexOf(tag) == -1, mThreeLineContainer)
            } else {
                c4 += width
                createTagView(tag, unSubscribeTags.indexOf(tag) == -1, mFourLineContainer)
            }
        }
        // Gap margins are not included in these totals.
        mFirstLineWidth = c1
        mSecondLineWidth = c2
        mThirdLineWidth = c3
        mFourthLineWidth = c4
    }

    /**
     * 将标签分布到3行
     */
    private fun distributeToThreeLines(tags: List<String>, unSubscribeTags: List<String>) {
        var c1 = 0f
        var c2 = 0f
        var c3 = 0f
        for (tag in tags) {
            val width = measureTagWidth(tag)
            if (c1 <= c2 && c1 <= c3) {
                c1 += width
                createTagView(tag, unSubscribeTags.indexOf(tag) == -1, mFirstLineContainer)
            } else if (c2 <= c1 && c2 <= c3) {
                c2 += width
                createTagView(tag, unSubscribeTags.indexOf(tag) == -1, mSecondLineContainer)
            } else {
                c3 += width
                createTagView(tag, unSubscribeTags.indexOf(tag) == -1, mThreeLineContainer)
            }
        }
        mFirstLineWidth = c1
        mSecondLineWidth = c2
        mThirdLineWidth = c3
    }
    /**
     * 将标签分布到2行
     */
    private fun distributeToTwoLines(tags: List<String>, unSubscribeTags: List<String>) {
        var c1 = 0f
        var c2 = 0f
        for (tag in tags) {
            val width = measureTagWidth(tag)
            // Example with widths 100, 80, 60: row 1 gets 100, row 2 gets 80, then row 2 gets 60
            // (100 > 80), ending at 100 and 140.
            if (c1 <= c2) {
                c1 += width
                createTagView(tag, unSubscribeTags.indexOf(tag) == -1, mFirstLineContainer)
            } else {
                c2 += width
                createTagView(tag, unSubscribeTags.indexOf(tag) == -1, mSecondLineContainer)
            }
        }

        mFirstLineWidth = c1
        mSecondLineWidth = c2
    }

    /**
     * 将标签分布到1行
     */
    private fun distributeToOneLine(tags: List<String>, unSubscribeTags: List<String>) {
        var c = 0f
        for (tag in tags) {
            c += measureTagWidth(tag)
            createTagView(tag, unSubscribeTags.indexOf(tag) == -1, mFirstLineContainer)
        }
        mFirstLineWidth = c
    }

    /**
     * 计算标签文本的宽度
     */
    open fun measureTagWidth(tag: String): Float {
        // An estimate rather than measured text: a fixed extra width plus a per-character width,
        // raised to mTagMinWidth. Example: with 64 and 24, "abc" gives 136.
        val width = mRedundantWidth + mCharWidth * tag.length
        return if (width < mTagMinWidth) {
            mTagMinWidth
        } else width
    }

    /**
     * 单个标签view
     */
    @SuppressLint("InflateParams")
    open fun createTagView(tag: String, canOnClick: Boolean, container: ViewGroup): View {
        // Inflated with no parent; only the TextView found inside is added to the container and
        // returned.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_edit_blog_common_tag_cell, null)
        val tvChild = view.findViewByIdCompat(R.id.add_label_text) as TextView
        tvChild.text = tag
        // cellClickAction is read at click time, so setting it after setTags still takes effect.
        tvChild.setOnClickListener {
            cellClickAction?.action(tag)
        }
        tvChild.isEnabled = canOnClick

        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, 0, mGapWidth, 0)
        container.addView(tvChild, layoutParams)
        return tvChild
    }

    var cellClickAction : Action1<String>? = null

    // ----------------------------------------  抽取逻辑  --------------------------------------------
    /**
     * View可见宽度：已放置标签的最大行宽
     */
    var mViewVisibleWidth = 0f
        get() = floatArrayOf(mFirstLineWidth, mSecondLineWidth, mThirdLineWidth, mFourthLineWidth).maxOrNull() ?: 0f

    /**
     * 按行存储已经放置的view宽度
     */
    private var mFirstLineWidth = 0f
    private var mSecondLineWidth = 0f
    private var mThirdLineWidth = 0f
    private var mFourthLineWidth = 0f

    /**
     * 每行可用宽度
     */
    var mLineWidth = 0f

}
