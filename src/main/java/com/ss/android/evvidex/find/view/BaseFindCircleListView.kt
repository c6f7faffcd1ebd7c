/*
 * Horizontal list section with a title, a view-more link and a trailing footer card, whose items
 * and load states come from a BaseQuickAdapter. The constructor inflates the layout and the title,
 * and init must then be called to attach the adapter, footer, empty view and a ReloadStateManager.
 * After that, setNewData and handleResult feed the adapter, and the LoadStateInterface methods
 * forward to the load state manager. Before init runs, all of these do nothing.
 */
package com.ss.android.evvidex.find.view

import com.bytedance.bdtracker.AppUtils
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.util.ScreenUtil
import com.ss.android.evvidex.common.view.RecycleViewDivider
import com.ss.android.evvidex.common.view.loading.LoadStateInterface
import com.ss.android.evvidex.common.view.loading.LoadStateManager
import platform.android.extension.bind
import platform.android.extension.noDoubleClick
import platform.http.result.IResult
import rx.functions.Action0
import rx.functions.Action1

abstract class BaseFindCircleListView<T> : RelativeLayout, LoadStateInterface {

    private val viewMoreView by bind<View>(R.id.tv_view_more)

    val recyclerView by bind<RecyclerView>(R.id.recycler_view)

    private var adapter: BaseQuickAdapter<T, BaseViewHolder>? = null
    private var loadStateManager: LoadStateManager? = null

    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_find_circle_list, this)
        // The title is read from the first attribute of the BaseFindCircleListView styleable. A
        // null or empty value keeps whatever title the layout already has.
        val array = context?.obtainStyledAttributes(attrs, R.styleable.BaseFindCircleListView, defStyleAttr, 0)
        setTitleText(array?.getString(0))
        array?.recycle()
    }

    protected fun setTitleText(title: String?) {
        if (title.isNullOrEmpty()) return
        findViewById<TextView>(R.id.tv_circle_list_name)?.text = title
    }

    /**
     * Each call adds another item decoration and another footer view, so repeated calls stack
     * them.
     */
    fun init(adapter: BaseQuickAdapter<T, BaseViewHolder>,
             clickAction: Action1<Int>?,
             reloadAction: Action0,
             @LayoutRes layoutRes: Int,
             decoration: RecyclerView.ItemDecoration? = null
    ) {
        this.adapter = adapter
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // On Lollipop and later, a transparent 8dp divider is used when no decoration is given. On
        // older versions, only an explicit decoration is added.
        if (AppUtils.isLollipopOrLater) {
            recyclerView.addItemDecoration(decoration ?: RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, R.drawable.shape_divider_transparent_8dp))
        } else if (decoration != null) {
            recyclerView.addItemDecoration(decoration)
        }
        val inflater = LayoutInflater.from(context)
        val footerView = inflater.inflate(R.layout.feed_list_item_site_list_last_item, recyclerView, false)
        footerView.findViewById<TextView>(R.id.site_view_more)?.text = "查看全部"
        adapter.addFooterView(footerView, -1, LinearLayout.HORIZONTAL)
        // Because it was inflated against recyclerView, the footer has layout params. Its width
        // becomes a quarter of the screen, for example 270 px on a 1080 px wide screen.
        footerView.layoutParams?.width = ScreenUtil.getScreen_width() / 4
        // The title-bar view-more link reports 0 to clickAction and every footer target reports 2,
        // so the caller can tell which was tapped. With a null clickAction, no click handlers are
        // attached here.
        if (clickAction != null) {
            viewMoreView.noDoubleClick {
                clickAction.call(0)
            }
            footerView.noDoubleClick {
                clickAction.call(2)
            }
            //增加整段区域的点击范围
            footerView.findViewById<View>(R.id.view_more_linear_layout)?.noDoubleClick {
                clickAction.call(2)
            }
            footerView.findViewById<View>(R.id.site_view_more)?.noDoubleClick {
                clickAction.call(2)
            }
        }
        // The same inflated view becomes the adapter's empty view and is handed to
        // ReloadStateManager, whose reLoad runs reloadAction.
        val loadStateView: View? = inflater.inflate(R.layout.load_state_view, recyclerView, false)
        loadStateView?.findViewById<View>(R.id.state_tip)?.layoutParams?.let {
            (it as? ViewGroup.MarginLayoutParams)?.bottomMargin = 0
        }
        adapter.setEmptyView(loadStateView)
        loadStateManager = ReloadStateManager(reloadAction, loadStateView, loadStateView)

        if (!AppUtils.isLollipopOrLater) {
            //需要计算topMargin
            recyclerView.layoutParams?.let {
                if (it is ViewGroup.MarginLayoutParams) {
                    val height = context.resources.getDimensionPixelSize(R.dimen.event_item_recycler_view_margin_top)
                    it.topMargin = height - context.resources.getDimensionPixelSize(R.dimen.event_item_elevation)
                }
            }
        }
    }

    fun setNewData(dataList: List<T>?) {
        adapter?.setNewData(dataList)
    }

    /**
     * Passes this view's adapter and load state manager to BaseActivity.handleListResult. Before
     * init it does nothing.
     */
    fun handleResult(iResult: IResult) {
        adapter?.let {
            BaseActivity.handleListResult(it, iResult, loadStateManager)
        }
    }

    override fun showLoading() {
        loadStateManager?.showLoading()
    }

    override fun loadingFinished() {
        loadStateManager?.loadingFinished()
    }

    override fun showNoContent() {
        loadStateManager?.showNoContent()
    }

    override fun showNoConnect() {
        loadStateManager?.showNoConnect()
    }

    override fun showNoSearch() {
        loadStateManager?.showNoSearch()
    }

    override fun showNoReview() {
        loadStateManager?.showNoReview()
    }

    override fun showError() {
        loadStateManager?.showError()
    }

    companion object {
    }

    /**
     * Sends reload requests from the load state view back to the reloadAction given to init.
     */
    class ReloadStateManager(private val reloadAction: Action0, private val view: View?, loadStateView: View?) : LoadStateManager(loadStateView) {
        override fun reLoad() {
            reloadAction.call()
        }
    }
}
