/*
 * Shows the user's notifications in a paged list that loads more as the user scrolls to the
 * bottom. firstLoad requests page 1 with an empty timestamp in requestMode 0, which replaces the
 * list. onScroll requests page + 1 with the before_timestamp of the last response in requestMode
 * 1, which appends. Both go through requestNotifications; its callback updates page,
 * beforeTimestamp and the shared notifications list, and its end hook resets the loading flag and
 * footer. Tapping a row opens the page named by the entry's reference through BridgeUtil.
 */
package com.ss.android.evvidex.dynamic.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.bdtracker.UserMessageApi;
import com.bytedance.bdtracker.NotifyListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.base.BaseSwipeActivity;
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil;
import com.ss.android.evvidex.common.entity.NotifyEntity;
import com.ss.android.evvidex.common.entity.NotifyListResponseEntity;
import com.ss.android.evvidex.common.fragment.PageName;
import com.ss.android.evvidex.common.view.ListFooter;
import com.ss.android.ui.tools.ViewInflater;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import platform.http.responsehandler.JsonResponseHandler;
import platform.http.result.IResult;

@PageName("page_msg_inform")
public class NotifyListActivity extends BaseSwipeActivity implements View.OnClickListener, NotifyListAdapter.Callback {

    private PullToRefreshListView pullListView;
    private View footerView;
    private ListView listView;
    /**
     * Last page number applied to the list. It is reset to 1 on a replacing load and incremented
     * only when an appended page is non-empty.
     */
    private int page = 1;
    /**
     * 0 means a replacing load and 1 means load-more; it is set before each request and read when
     * that request's response arrives.
     */
    private int requestMode = 0;

    private NotifyListAdapter adapter;

    private List<NotifyEntity> notifications;

    private ListFooter footer;

    /**
     * before_timestamp from the most recent response, sent with the next load-more request.
     */
    private String beforeTimestamp;

    /**
     * Set only by load-more. It blocks further load-more requests until end runs, because onScroll
     * fires many times while the bottom stays visible.
     */
    private boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getExtras();

        initViews();
        initAdapter();
        firstLoad();
    }

    private void initViews() {
        View loadView = findViewById(R.id.loading_view);
        setLoadView(loadView);
        findViewById(R.id.left_btn).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.page_title);
        titleView.setText(getString(R.string.notify_name));

        pullListView = (PullToRefreshListView) findViewById(R.id.notify_listview);
        // Pull gestures are off, so the widget serves only as a holder for its ListView.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = pullListView.getRefreshableView();

        pullListView.setOnItemClickListener(itemClickListener);
        pullListView.setOnScrollListener(scrollListener);

        footerView = ViewInflater.inflate(this, R.layout.list_footer);
        // The footer's own loadMore only shows the spinner; the actual request is started from
        // onScroll.
        footer = new ListFooter(footerView) {
            @Override
            public void loadMore() {
                footer.showLoading();
            }
        };
        footer.hide();
    }

    private void initAdapter() {
        adapter = new NotifyListAdapter(this, this);
        notifications = new ArrayList<>();
        adapter.setList(notifications);
        listView.setAdapter(adapter);
        listView.setFooterDividersEnabled(false);
        // The footer counts as a row in onScroll's totalItemCount but not in adapter.getCount().
        listView.addFooterView(footerView);
    }

    @Override
    public void firstLoad() {
        requestMode = 0;
        requestNotifications(1, "");
        showLoading();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void requestNotifications(int pageNo, String timestamp) {
        UserMessageApi.getNotifyList(pageNo, timestamp, new JsonResponseHandler<NotifyListResponseEntity>() {

            @Override
            public void success(@NotNull NotifyListResponseEntity o) {
                handleResponse(o);
            }

            public void handleResponse(@NotNull NotifyListResponseEntity result) {
                // Stored before anything else, so even an empty page updates the cursor for the
                // next load-more.
                beforeTimestamp = result.before_timestamp;
                loadingFinished();
                if (result.notificationList != null) {
                    int newSize = result.notificationList.size();
                    List<NotifyEntity> list = adapter.getList();
                    // An empty page changes nothing. In mode 0 the old rows stay; in mode 1 page
                    // is not advanced, so a later load-more asks for the same page number.
                    if (newSize > 0) {
                        // A replacing load empties both the adapter's current list and the backing
                        // list before refilling, so rows from earlier pages do not remain.
                        if (requestMode == 0) {
                            page = 1;
                            list.clear();
                            notifications.clear();
                            notifications.addAll(result.notificationList);
                        } else {
                            page++;
                            notifications.addAll(result.notificationList);
                        }

                        adapter.setList(notifications);
                    }

                    pullListView.onRefreshComplete();
                    // Checked after merging, so the empty state shows only when no rows remain.
                    if (adapter.getList().size() <= 0) {
                        showNoContent();
                    }
                }
            }

            @Override
            public void end(IResult result) {
                // Only load-more requests set loading and show the footer, so only they are reset
                // here. A first load that did not succeed clears the loading view.
                if (requestMode == 1) {
                    loading = false;
                    footer.hide();
                } else if (result.type() != 0) {
                    loadingFinished();
                }
            }
        });
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The position is resolved through parent.getAdapter(), so the footer row does not
            // yield a NotifyEntity and is ignored by the instanceof check.
            Object item = parent.getAdapter().getItem(position);
            if (item != null && item instanceof NotifyEntity) {
                NotifyEntity notifyEntity = (NotifyEntity) item;
                BridgeUtil.openPageFromType(NotifyListActivity.this, null, notifyEntity.reference, getPageName());
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            int count = adapter.getCount();
            // Fires when the last row, footer included, is visible and the loaded count is a
            // non-zero multiple of 10. Example: with 10 rows and page 1 it requests page 2; once a
            // short page brings the count to 17, 17 % 10 is not 0 and no further request is made.
            if (firstVisibleItem + visibleItemCount == totalItemCount
                    && count > 0
                    && count % 10 == 0) {
                if (!loading) {
                    footer.showLoading();
                    // requestMode stays 1 afterwards until firstLoad resets it.
                    requestMode = 1;
                    loading = true;
                    requestNotifications(page + 1, beforeTimestamp);
                }
            }
        }
    };

    @Override
    public int getViewLayout() {
        return R.layout.activity_notify_list;
    }


    @Override
    public void onBackPressed() {

        if (isFinishing()) {
            return;
        }

        Intent launchIntent = null;
        // When this activity is the only one in its task, the app's launch activity is started
        // first, so going back lands in the app instead of leaving it.
        if (isTaskRoot()) {
            launchIntent = ToolUtils.getLaunchIntentForPackage(this, this.getPackageName());
        }
        if (launchIntent != null) {
            startActivity(launchIntent);
        }

        super.onBackPressed();
    }

}
