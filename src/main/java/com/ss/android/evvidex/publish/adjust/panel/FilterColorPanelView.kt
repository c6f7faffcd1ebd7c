/*
 * Provides a base panel with a non-scrolling horizontal row of HSL color options, plus dismiss and
 * confirm buttons that act on a ConfirmCallback target. The constructors do nothing, so initView
 * must be called to inflate useLayout, wire the buttons and attach the adapter. Dismiss and
 * confirm first cancel or confirm the target, then run refresh, then notify cancelAction or
 * confirmAction. Setting targetParam and tapping a color also run refresh, and onColorSelected and
 * refresh are empty hooks for subclasses.
 */
package com.ss.android.evvidex.publish.adjust.panel

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.AdjustOptions
import com.bytedance.bdtracker.ColorOption
import com.bytedance.bdtracker.ConfirmCallback
import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import platform.util.action.Action1

/**
 * 筛选的颜色改变面板
 */
open class FilterColorPanelView : LinearLayout {

    /**
     * 确定事件回调
     */
    var confirmAction: Action1<ConfirmCallback>? = null

    var cancelAction: Action1<ConfirmCallback>? = null

    var renderAction: Action1<ConfirmCallback>? = null

    /**
     * 更新目标参数
     */
    var targetParam: ConfirmCallback? = null
        set(value) {
            // Assigning a target, including null, immediately runs refresh so that subclasses can
            // show its values.
            field = value
            refresh()
        }
    /**
     * 列表视图
     */
    private val mColorListView:RecyclerView by lazy {
        // The list is looked up lazily by id, so it must already exist among the panel's children
        // when initView first touches it.
        findViewById<RecyclerView>(R.id.filter_addition_panel_rv_root)
    }


    /**
     * The adapter is built at construction from the list returned by AdjustOptions.getHslColors().
     */
    protected val mHSLColorAdapter = FilterAdditionPanelColorAdapter(AdjustOptions.getHslColors())

    @get:LayoutRes
    open val useLayout get() = -1

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }


    open fun initView() {
        // 设置默认的上边距
        this.setPadding(0, UIUtils.dip2Px(context.applicationContext, 20f).toInt(), 0, 0)

        // The default of -1 skips inflation, which leaves the children to be supplied some other
        // way.
        if (useLayout >= 0)
            LayoutInflater.from(context).inflate(useLayout, this, true)

        //设置垂直
        orientation = LinearLayout.VERTICAL
        //设置背景色
        setBackgroundColor(context.resources.getColor(R.color.baise_1))


        findViewById<View>(R.id.filter_addition_panel_tv_dismiss)?.let { dismiss ->
            dismiss.setOnClickListener {
                cancelTargetParam()
                refresh()
                targetParam?.let {
                    cancelAction?.action(it)
                }
            }
        }
        findViewById<View>(R.id.filter_addition_panel_tv_confirm)?.let { dismiss ->
            dismiss.setOnClickListener {
                confirmTargetParam()
                refresh()
                // With a null targetParam the confirm step and refresh still run, but no action is
                // sent.
                targetParam?.let {
                    confirmAction?.action(it)
                }
            }
        }


        mColorListView.apply {
            layoutManager = object : LinearLayoutManager(this@FilterColorPanelView.context, LinearLayoutManager.HORIZONTAL, false) {
                override fun canScrollHorizontally(): Boolean {
                    // Scrolling is disabled, so every color cell has to fit across the row at
                    // once.
                    return false
                }
            }

            adapter = mHSLColorAdapter
        }

        // This path never calls selectItem, so the highlighted cell changes only if an override
        // does it.
        mHSLColorAdapter.clickAction = Action1<ColorOption> {
            onColorSelected(it)
            refresh()
        }

        //吃掉点击事件,防止触碰到按钮
        setOnClickListener(OnClickListener {})
    }

    /**
     * 取消更改参数
     */
    open fun cancelTargetParam() {
        targetParam?.let {
            it.cancel()
        }
    }

    /**
     * 确定参数更改
     */
    open fun confirmTargetParam() {
        targetParam?.let {
            it.confirm()
        }
    }

    /**
     * 根据颜色选择对应参数
     * @param colorItem ColorOption
     */
    open fun onColorSelected(colorItem:ColorOption){

    }

    /**
     * 刷新
     */
    open fun refresh() {

    }


}
