package com.ss.android.evvidex.lorriren.home.people

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.lorriren.sdkcv.people.EpPeople
import com.bumptech.glide.Glide
import com.bytedance.bdtracker.LorrirenManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseFragment

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import platform.http.result.IResult

/** The people recognised in the device's photos; a tap opens that person's photos. */
class LorrirenPeopleRecognizeFragment : BaseFragment() {

    private val disposables = CompositeDisposable()

    private val adapter = object : BaseQuickAdapter<EpPeople, BaseViewHolder>(R.layout.lorriren_people_item, ArrayList()) {
        override fun convert(helper: BaseViewHolder, item: EpPeople) {
            helper.setText(R.id.lorriren_people_item_tv_count, item.count.toString())
            val cover = helper.getView<ImageView>(R.id.lorriren_people_item_iv_cover)
            Glide.with(cover.context).load(item.cover?.coverUri?.let { Uri.parse(it) }).into(cover)
        }
    }

    // LorrirenManager hands its subscription to onDispose (cleared with the view) and its results
    // to onPeoples.
    private val onDispose: (Disposable) -> Unit = { disposables.add(it) }
    private val onPeoples: (List<EpPeople>?, IResult) -> Unit = { peoples, _ ->
        adapter.setNewData(peoples?.toMutableList())
    }

    override fun getLayoutResId(): Int = R.layout.lorriren_grid_fragment

    override fun initializeView(view: View, savedInstanceState: Bundle?) {
        super.initializeView(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.lorriren_grid_rv_list)
        recyclerView.layoutManager = GridLayoutManager(view.context, 3)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.let {
                startActivity(LorrirenPeopleImageActivity.buildIntent(pageName, it.id))
            }
        }
    }

    override fun firstLoad() {
        // The device's photos are recognised (tags, look-alikes, faces) for the people shown here.
        LorrirenManager.startRecognitionAsync()
        LorrirenManager.observePeoples(this, onDispose, MIN_COUNT, onPeoples)
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        /** A person shows once they are in at least this many photos. */
        private const val MIN_COUNT = 1
    }
}
