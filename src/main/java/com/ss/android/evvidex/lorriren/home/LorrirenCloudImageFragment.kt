/*
 * Shows the cloud album as a three-column grid, loaded through the shared CloudImageDataSource
 * instance. initializeView registers this fragment's adapter as that instance and hooks up
 * load-more. firstLoad fetches the first page, and each later page is appended when the list
 * reaches its end. onDestroy clears the shared instance only if it still holds this adapter, so a
 * source made by a newer fragment stays in place.
 */
package com.ss.android.evvidex.lorriren.home

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.bdtracker.CloudImageDataSource
import com.bytedance.bdtracker.TimelineItem
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.lorriren.home.cloud.LorrirenImageGridAdapter

import platform.http.result.IResult
import platform.http.result.SucceedResult

/** The photos of the account's cloud album, month by month, a page at a time. */
class LorrirenCloudImageFragment : BaseFragment() {

    private val adapter = LorrirenImageGridAdapter()

    override fun getLayoutResId(): Int = R.layout.lorriren_grid_fragment

    override fun initializeView(view: View, savedInstanceState: Bundle?) {
        super.initializeView(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.lorriren_grid_rv_list)
        adapter.showIn(recyclerView, SPAN_COUNT)
        CloudImageDataSource.createInstance(adapter)
        adapter.setOnLoadMoreListener({ loadPage(true) }, recyclerView)
    }

    override fun firstLoad() {
        loadPage(false)
    }

    private fun loadPage(more: Boolean) {
        // Nothing loads when no source instance exists.
        val source = CloudImageDataSource.getInstance() ?: return
        source.loadAssetPage(this, CloudImageDataSource.getSourceId(), more) { items: List<TimelineItem>, result: IResult ->
            if (more) adapter.addData(items) else adapter.setNewData(items.toMutableList())
            // A failed load marks load-more as failed. Otherwise source.isSelected() decides
            // between more pages to come (complete) and the end of the list.
            when {
                result !is SucceedResult -> adapter.loadMoreFail()
                source.isSelected() -> adapter.loadMoreComplete()
                else -> adapter.loadMoreEnd()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (CloudImageDataSource.getInstance()?.mAdapter === adapter) {
            CloudImageDataSource.setInstance(null)
        }
    }

    companion object {
        private const val SPAN_COUNT = 3
    }
}
