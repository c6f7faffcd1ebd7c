/*
 * Hosts the rotate-and-crop editing panel. It inflates its own layout, then connects a rotation
 * slider, a horizontal aspect-ratio list, and dismiss, confirm and direction buttons to the
 * RotateCropParam held in targetParam. Each control edits that shared param first and then hands
 * it to the matching callback, so callers always see the updated values. Assigning targetParam
 * pushes its progress into the slider. Until a param is set, the buttons and slider do nothing,
 * but ratio clicks still reach cropSelectAction.
 */
package com.ss.android.evvidex.publish.adjust.panel.rotate

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.AdjustOptions
import com.bytedance.bdtracker.ConfirmCallback
import com.ss.android.evvidex.R
import com.ss.android.evvidex.publish.adjust.params.RotateCropParam
import platform.android.extension.setVisible
import platform.util.action.Action1

class RotateCropFilterPanelView : LinearLayout {

    /**
     * Lookups are lazy because field initializers run before the constructor body. An eager
     * findViewById would run before initView inflates the layout these ids live in.
     */
    private val mProgressViewLazy = lazy { findViewById<FilterRotateScrollView>(R.id.rotate_crop_panel_progress) }
    private val mRatioListViewLazy = lazy { findViewById<RecyclerView>(R.id.rotate_crop_panel_rv_ratio) }
    private val mBottomTitleViewLazy = lazy { findViewById<TextView>(R.id.filter_addition_panel_tv_title) }
    private val mProgressView: FilterRotateScrollView
        get() = mProgressViewLazy.value
    private val mRatioListView: RecyclerView
        get() = mRatioListViewLazy.value
    private val mBottomTitleView: TextView
        get() = mBottomTitleViewLazy.value

    private val ratioListAdapter = FilterRatioListAdapter(AdjustOptions.getRatioItems())

    /**
     * Assigning a param, even the same one again, copies its progress into the slider. Assigning
     * null leaves the slider showing its previous position.
     */
    var targetParam: RotateCropParam? = null
        set(value) {
            field = value
            refreshProgress()
        }

    var renderAction: Action1<ConfirmCallback>? = null
    var confirmAction: Action1<ConfirmCallback>? = null
    var cancelAction: Action1<ConfirmCallback>? = null
    var directionChangeAction: Action1<RotateCropParam>? = null
    var cropSelectAction: Action1<RatioItem>? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        // Attaches the inflated children directly to this view, which must happen before any of
        // the lazy lookups below are first read.
        LayoutInflater.from(context).inflate(R.layout.layout_rotate_crop_filter_panel, this, true)
        orientation = VERTICAL
        setBackgroundColor(context.resources.getColor(R.color.baise_1))
        findViewById<View>(R.id.filter_addition_panel_tv_dismiss).setOnClickListener {
            // Cancel rolls the param back, re-syncs the slider to the restored progress, and only
            // then notifies the caller.
            targetParam?.also {
                it.cancel()
                refreshProgress()
                cancelAction?.action(it)
            }
        }
        findViewById<View>(R.id.filter_addition_panel_tv_confirm).setOnClickListener {
            targetParam?.also {
                // Unlike cancel, confirm notifies the caller before the slider is re-synced.
                it.confirm()
                confirmAction?.action(it)
                refreshProgress()
            }
        }
        findViewById<View>(R.id.rotate_crop_panel_iv_change_direction).setOnClickListener {
            targetParam?.also {
                // The panel does not change the direction itself; the callback does, and the
                // slider re-reads progress afterwards.
                directionChangeAction?.action(it)
                refreshProgress()
            }
        }
        mProgressView.onProgressChanged = { progress ->
            targetParam?.also {
                it.progress = progress
                // Every slider move marks the param changed and requests a render immediately,
                // without waiting for confirm.
                it.changed = true
                renderAction?.action(it)
            }
        }
        initRatioList()
        mBottomTitleView.setVisible(true)
        mBottomTitleView.text = context.getString(R.string.rotate_plus_crop)
        // Swallow clicks on the panel itself
        setOnClickListener { }
    }

    private fun initRatioList() {
        mRatioListView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mRatioListView.adapter = ratioListAdapter
        ratioListAdapter.ratioSelectedListener = Action1<RatioItem> {
            val pa = targetParam
            if (pa != null) {
                // A selected item overwrites ratio only when its value differs, so tapping the
                // current ratio again leaves ratioChanged untouched. Deselecting stores -1 and
                // flags a change, unless the ratio is already -1.
                if (it.selected) {
                    val ratio = it.ratio()
                    if (pa.ratio != ratio) {
                        pa.ratio = it.ratio()
                        pa.ratioChanged = true
                    }
                } else if (pa.ratio != -1f) {
                    // 未选中比例时设为 -1
                    pa.ratio = -1f
                    pa.ratioChanged = true
                }
            }
            // Fires for every ratio event, including when no param is attached and nothing above
            // ran.
            cropSelectAction?.action(it)
        }
    }

    private fun refreshProgress() {
        targetParam?.also {
            mProgressView.setProgress(it.progress)
        }
    }

}
