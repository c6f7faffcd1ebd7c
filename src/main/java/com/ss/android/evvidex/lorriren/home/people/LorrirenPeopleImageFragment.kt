/*
 * Shows one person's photos in a three-column grid fed by the shared CloudGridDataSource instance.
 * initializeView registers this fragment's adapter with that source. firstLoad then asks the
 * source for the person's items, and each result replaces the grid's data. Subscriptions go into
 * disposables and are cleared along with the view.
 */
package com.ss.android.evvidex.lorriren.home.people

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.bdtracker.CloudGridDataSource
import com.bytedance.bdtracker.TimelineItem
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.lorriren.home.cloud.LorrirenImageGridAdapter

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import platform.http.result.IResult

/** The local photos of one person (arguments: LorrirenPeopleImageActivity.KEY_PEOPLE_ID), by date. */
class LorrirenPeopleImageFragment : BaseFragment() {

    private val adapter = LorrirenImageGridAdapter()
    private val disposables = CompositeDisposable()

    // LorrirenManager hands its subscription to onDispose (cleared with the view) and its results
    // to onItems.
    private val onDispose: (Disposable) -> Unit = { disposables.add(it) }
    /**
     * The result status is ignored, and the items replace the grid's current data even when empty.
     */
    private val onItems: (List<TimelineItem>, IResult) -> Unit = { items, _ ->
        adapter.setNewData(items.toMutableList())
    }

    override fun getLayoutResId(): Int = R.layout.lorriren_grid_fragment

    override fun initializeView(view: View, savedInstanceState: Bundle?) {
        super.initializeView(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.lorriren_grid_rv_list)
        adapter.showIn(recyclerView, SPAN_COUNT)
        CloudGridDataSource.create(adapter)
    }

    override fun firstLoad() {
        // Without arguments nothing loads. With arguments but no id, getLong gives 0.
        val peopleId = arguments?.getLong(LorrirenPeopleImageActivity.KEY_PEOPLE_ID) ?: return
        // Nothing loads when no source instance exists.
        CloudGridDataSource.instance?.load(this, onDispose, peopleId, onItems)
    }

    override fun onDestroyView() {
        disposables.clear()
        // The shared instance is released only while it still holds this adapter, so one made by a
        // newer fragment is left untouched.
        if (CloudGridDataSource.instance?.adapter === adapter) {
            CloudGridDataSource.instance = null
        }
        super.onDestroyView()
    }

    companion object {
        private const val SPAN_COUNT = 3
    }
}
