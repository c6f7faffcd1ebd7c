/*
 * Panel for adjusting filterProgress on the PhotoFilterModel held in targetModel. Assigning
 * targetModel fills the name label and seek bar from the model. User drags write filterProgress
 * back, clear filtered and hand the model to renderAction. The dismiss and confirm buttons call
 * cancel or confirm on the model, then pass it to cancelAction or confirmAction. None of these
 * events has any effect while targetModel is null.
 */
package com.ss.android.evvidex.publish.filter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.bdtracker.ConfirmCallback
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.model.bean.PhotoFilterModel
import com.ss.android.evvidex.common.view.seek.IndicatorSeekBar
import com.ss.android.evvidex.common.view.seek.OnSeekChangeListener
import com.ss.android.evvidex.common.view.seek.SeekParams
import platform.android.extension.setVisible
import platform.util.action.Action1

class LUTFilterPanelView : LinearLayout {
    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews()
    }

    /**
     * Resolved on first use and cached, so it must not be read before initViews has inflated the
     * layout, or the cached lookup would be null.
     */
    private val mProgressSeekBar by lazy {
        findViewById<IndicatorSeekBar>(R.id.filter_lut_panel_isb_seek0)
    }
    private val mNameView by lazy { findViewById<TextView>(R.id.filter_addition_panel_tv_name) }

    private fun initViews() {
        // Inflation comes first because the lazy views are looked up in the tree it attaches to
        // this panel.
        LayoutInflater.from(context).inflate(R.layout.layout_lut_filter_panel, this, true)
        orientation = VERTICAL
        setBackgroundColor(context.resources.getColor(R.color.baise_1))

        with(mProgressSeekBar) {
            setEnableDoubleTapToZero(false)
            setVibrateWhenPassZero(false)
            setOnSeekChangeListener(object: OnSeekChangeListener{
                override fun onSeeking(seekParams: SeekParams?, changedByUserAction: Boolean) {
                    // Only changes flagged as user-driven are applied, so progress set from
                    // refreshPanel writes the model only if the seek bar reports it as a user
                    // action.
                    if (seekParams == null
                        || !changedByUserAction) {
                        return
                    }

                    targetModel?.let { targetData ->
                        targetData.filterProgress = seekParams.progress
                        targetData.filtered = false
                        renderAction?.action(targetData)
                    }
                }

                override fun onStartTrackingTouch(seekBar: IndicatorSeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: IndicatorSeekBar?) {
                }
            })
        }

        //取消
        findViewById<View>(R.id.filter_addition_panel_tv_dismiss)
            .setOnClickListener {
                targetModel?.let {
                    it.cancel()
                    it.filtered = false
                    cancelAction?.action(it)
                }
            }

        //确认
        findViewById<View>(R.id.filter_addition_panel_tv_confirm)
            .setOnClickListener {
                targetModel?.let {
                    it.confirm()
                    confirmAction?.action(it)
                }
            }

        // consumes clicks so they do not reach views below the panel
        setOnClickListener(NoOpClickListener)
    }

    var targetModel: PhotoFilterModel? = null
        set(value) {
            // The field is stored before refreshPanel reads it back; assigning null stores it but
            // leaves the views showing the previous model.
            field = value
            refreshPanel()
        }

    /**
     * The model reaches these callbacks typed as ConfirmCallback, so PhotoFilterModel implements
     * that interface.
     */
    var renderAction : Action1<ConfirmCallback>? = null
    var cancelAction : Action1<ConfirmCallback>? = null
    var confirmAction : Action1<ConfirmCallback>? = null

    private fun refreshPanel() {
        targetModel?.let { item ->
            val filterName = item.filterName
            if (filterName != null && filterName.isNotEmpty()) {
                mNameView.setVisible(true)
                mNameView.text = item.filterName
            } else {
                // INVISIBLE rather than GONE, so the label keeps its space when the name is null
                // or empty.
                mNameView.visibility = View.INVISIBLE
            }

            with(mProgressSeekBar) {
                progress = item.filterProgress
            }
        }
    }

    private object NoOpClickListener : OnClickListener {
        override fun onClick(v: View) {
        }
    }

}
