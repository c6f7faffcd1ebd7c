/*
 * Shows filter choices as FilterKindModel items framed by a 15 dp spacer header and footer.
 * updateModels stamps the source image path on a new model list, decodes a thumbnail-sized bitmap
 * off the main thread and gives it to every model before calling the caller's callback. View
 * holders forward clicks to handler properties that are read at click time. A "changeFilter"
 * payload updates only the selection instead of rebinding. findFilterPosition turns a filter id
 * into an adapter position that counts the headers.
 */
package com.ss.android.evvidex.publish.model

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.bdtracker.AdjustFilterManager
import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.util.BitmapUtil
import com.ss.android.evvidex.publish.view.FilterKindViewHolder
import platform.http.PageLifecycle
import platform.util.action.Action1
import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers

class FilterKindAdapter(private val pageLifecycle: PageLifecycle, private var context:Context) : BaseRecyclerAdapter<FilterKindModel>() {
    /**
     * Bound for the thumbnail decode in pixels: 60 dp converted for this context.
     */
    val itemWidth = UIUtils.dip2Px(context, 60f).toInt()
    var itemClickHandler: Action1<FilterKindViewHolder>? = null
    var filterAdjustClickHandler: Action1<FilterKindModel>? = null
    private val gpuImageManager: AdjustFilterManager =
        AdjustFilterManager.getInstance()

    fun updateModels(newList: List<FilterKindModel>, path: String, callBack: () -> Unit) {
        // The path is set synchronously, before the bitmap arrives.
        newList.forEach { it.imagePath = path }

        // Decoding runs on the io scheduler and delivery on the main thread. A failure is dropped
        // and a null bitmap skips the callback, so callBack runs only after a successful decode.
        Observable.just(path)
            .map { s -> BitmapUtil.readBitmapFromFileDescriptor(s, itemWidth, itemWidth) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ApplyBitmapAction(newList, callBack),
                IgnoreErrorAction.instance, EmptyAction.instance
            )
    }

    override fun onCreateActualViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<FilterKindModel> {

        return FilterKindViewHolder.make(pageLifecycle, parent, gpuImageManager).apply {
            // Handlers are looked up when a click happens, so assigning them after holders exist
            // still takes effect.
            this.itemClickAction = Action1 { itemClickHandler?.action(this) }
            filterAdjustClickAction = Action1 {
                filterAdjustClickHandler?.action(it)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindActualViewHolder(holder: BaseViewHolder<FilterKindModel>, actualPosition: Int) {
        holder.setItem(items[actualPosition])
        holder.position = actualPosition
    }

    override fun onBindViewHolder(holder: BaseViewHolder<FilterKindModel>, pos: Int, payloads: MutableList<Any>) {
        bindWithPayloads(holder, pos, payloads)
    }

    @Suppress("UNCHECKED_CAST")
    fun bindWithPayloads(holder: BaseViewHolder<FilterKindModel>, position: Int, payloads: List<Any>) {
        // No payload means a full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }

        var changeMusicAnim = false
        val viewType = getItemViewType(position)
        // 仅处理非头尾部的条目
        if (viewType < 100) {
            // Headers shift adapter positions; with only the spacer header, position 3 maps to
            // items[2].
            val actualPos = position - headerViews.size
            for (payload in payloads) {
                if (payload is String) {
                    if (payload == "changeFilter") {
                        if (holder is FilterKindViewHolder) {
                            holder.setItemSelect(items[actualPos] as FilterKindModel)
                            changeMusicAnim = true
                        }
                    }
                }
            }
        }

        // Any other payload, or a holder that is not a FilterKindViewHolder, falls back to a full
        // bind.
        if (!changeMusicAnim) {
            onBindViewHolder(holder, position)
        }
    }


    init {
        addHeaderSpacer(context)
        addFooterSpacer(context)
    }

    private fun addHeaderSpacer(context: Context) {
        // Clearing first leaves exactly one spacer header; the footer helper does the same.
        clearHeaderViews()
        val view = TextView(context)
        view.width = UIUtils.dip2Px(context, 15f).toInt()
        view.height = UIUtils.dip2Px(context, 15f).toInt()
        addHeaderView(view)
    }


    private fun addFooterSpacer(context: Context) {
        clearFooterViews()
        val view = TextView(context)
        view.width = UIUtils.dip2Px(context, 15f).toInt()
        view.height = UIUtils.dip2Px(context, 15f).toInt()
        addFooterView(view)
    }

    @Suppress("UNCHECKED_CAST")
    fun findFilterPosition(filterId: Int, type: String?): Int {
        val list = items as List<FilterKindModel>
        // lastOrNull keeps the last match; a null or empty type matches any filterType for that
        // id.
        val find = list.lastOrNull { it.filterId == filterId && (it.filterType == type || type.isNullOrEmpty()) }
        // lastIndexOf compares by equality, and the header count turns the index into an adapter
        // position. With no match, find is null, so unless items holds null the result is
        // headerViews.size - 1.
        return items.lastIndexOf(find) + headerViews.size
    }

    companion object

}
