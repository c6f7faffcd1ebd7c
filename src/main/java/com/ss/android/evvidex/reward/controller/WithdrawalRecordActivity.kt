/*
 * Lists the user's withdrawal records, fetched one page at a time. A first load starts from a new
 * Pager and replaces the adapter's items. The adapter's load-more action fetches with the same
 * Pager and appends. A page with no records tells the adapter there is no more data, and a failed
 * request puts the adapter in its error state.
 */
package com.ss.android.evvidex.reward.controller

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.RewardWithdrawalApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseSwipeActivity
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.reward.model.WithdrawalRecordAdapter
import com.ss.android.evvidex.reward.model.WithdrawalRecordResultModel
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.util.action.Action1

/**
 * The user's withdrawal records, page after page.
 */
class WithdrawalRecordActivity : BaseSwipeActivity() {

    private val adapter = WithdrawalRecordAdapter()
    /**
     * A var so that a full reload can start again from a new Pager, while load-more keeps the
     * current one.
     */
    private var pager = Pager()

    override fun getViewLayout(): Int = R.layout.activity_withdrawal_record

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<android.view.View>(R.id.btn_back).setOnClickListener { onBackPressed() }
        val list = findViewById<RecyclerView>(R.id.withdrawal_record_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // The string the adapter passes is ignored; every request from the adapter is treated as a
        // load-more.
        adapter.loadMoreAction = Action1<String> { loadRecords(true) }
        firstLoad()
    }

    override fun firstLoad() {
        loadRecords(false)
    }

    private fun loadRecords(loadMore: Boolean) {
        if (!loadMore) pager = Pager()
        RewardWithdrawalApi.getWithdrawalRecords(pager, object : JsonResponseHandler<WithdrawalRecordResultModel>() {
            override fun lifecycle(): PageLifecycle? = this@WithdrawalRecordActivity

            override fun success(data: WithdrawalRecordResultModel) {
                // The pager is moved on only here, on success, so after a failure the next request
                // is built from the same pager.
                pager.next(0)
                if (loadMore) adapter.addItems(data.records) else adapter.items = data.records
                adapter.setNoMoreData(data.records.isEmpty())
                // Assigning items is followed by a full refresh, while the load-more path relies
                // on addItems alone.
                if (!loadMore) adapter.notifyDataSetChanged()
            }

            override fun failed(result: FailedResult) {
                super.failed(result)
                adapter.setError(true)
            }
        })
    }
}
