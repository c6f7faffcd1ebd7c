/*
 * Lists the user's earlier photo posts, grouped into rows, so that one can be opened for editing.
 * The initial posts and the has-more flag come from the fragment arguments, along with optional
 * event and tag parameters; BlogApi.measurePostCards groups the posts for PostCardListAdapter.
 * Pull-to-refresh and firstLoad fetch with a fresh Pager and replace the list (mode 0). Scrolling
 * to the bottom fetches the next page with the shared pager and appends it (mode 1). Both kinds of
 * reply reach onResultLoaded or onLoadFailed, which use loadMode to decide what state to reset.
 */
package com.ss.android.evvidex.publish.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.bdtracker.BlogApi;
import com.bytedance.bdtracker.PostCardListAdapter;
import com.bytedance.bdtracker.StatusCallback;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.applog.PublishLogHelper;
import com.ss.android.evvidex.common.applog.StayPageLogHelper;
import com.ss.android.evvidex.common.base.BaseFragment;
import com.ss.android.evvidex.common.entity.PhotoSelectedPram;
import com.ss.android.evvidex.common.fragment.PageName;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.common.net.Pager;
import com.ss.android.evvidex.common.view.ListFooter;
import com.ss.android.evvidex.publish.model.HistoryBlogResultModel;
import com.ss.android.ui.tools.ViewInflater;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import platform.http.PageLifecycle;
import platform.http.responsehandler.JsonResponseHandler;
import platform.http.result.FailedResult;
import platform.util.action.Action1;

@PageName("tab_photo_history")
public class HistoryBlogFragment extends BaseFragment implements View.OnClickListener, StatusCallback {
    private PostCardListAdapter adapter;
    /**
     * The rows the adapter shows, kept in step with the flat posts list: both are replaced on
     * refresh and extended on append.
     */
    private List<List<PostCard>> groupedPosts;
    private List<PostCard> posts;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private View footerView;
    private ListFooter listFooter;
    private boolean hasMore;
    /**
     * True from the start of a next-page request until its reply arrives, so repeated onScroll
     * calls at the bottom send only one request.
     */
    private boolean loadingMore;
    /**
     * 0 replaces the list and 1 appends to it. Each reply sets this from its request before
     * onResultLoaded or onLoadFailed reads it.
     */
    private int loadMode;
    private Pager pager;
    private Activity activity;
    private PhotoSelectedPram selectedParams;
    private TextView leftButton;
    private String eventId;
    private String eventName;
    /**
     * Stays -1 unless the selected-photo parameters supply a value.
     */
    private int feedsSwitch = -1;
    private ArrayList<String> tagList = new ArrayList<String>();

    public static HistoryBlogFragment newInstance(Bundle bundle) {
        HistoryBlogFragment fragment = new HistoryBlogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        Serializable serializable = bundle.getSerializable("photo_selected_pram");
        // The parameters are optional. Without them, the event fields stay null, feedsSwitch stays
        // -1 and tagList stays empty.
        if (serializable instanceof PhotoSelectedPram) {
            selectedParams = (PhotoSelectedPram) serializable;
            eventId = selectedParams.eventId;
            eventName = selectedParams.eventName;
            feedsSwitch = selectedParams.feedsSwitch;
            if (selectedParams.tagList != null && !selectedParams.tagList.isEmpty()) {
                tagList.addAll(selectedParams.tagList);
            }
        }
        // The first page shown comes from the arguments rather than the network.
        posts = (List<PostCard>) bundle.getSerializable("post");
        hasMore = bundle.getBoolean("can_load_more");
        groupedPosts = BlogApi.measurePostCards(posts);
        initViews(view);
        updateFakeStatusBarHeight();
    }

    private void initViews(View view) {
        activity = getActivity();
        pager = new Pager();
        pager.reset(0);
        leftButton = (TextView) view.findViewById(R.id.left_btn);
        listView = (ListView) view.findViewById(R.id.history_blog_lv);
        adapter = new PostCardListAdapter(this, groupedPosts);
        // Opening a post builds the edit intent with the event and tag parameters, finishes the
        // host activity with a custom transition and logs entry to the editor with the post's
        // image count.
        adapter.postClickAction = new Action1() {
            @Override
            public void action(@NotNull Object item) {
                openEdit((PostCard) item);
            }

            public void openEdit(@NotNull PostCard postCard) {
                Intent intent = PhotoEditPublishActivity.launcher.createIntentWithEvent(HistoryBlogFragment.this,
                        postCard, eventId, eventName, feedsSwitch, tagList);
                startActivity(intent);
                activity.finish();
                activity.overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_left);
                PublishLogHelper.enterEdit(getPageName(), postCard.getImage_count(), true, null, null, null, null);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        leftButton.setOnClickListener(this);
        footerView = ViewInflater.inflate(getActivity(), R.layout.list_footer);
        // The footer's own loadMore only shows the loading state; next-page requests are sent by
        // the scroll listener.
        listFooter = new ListFooter(footerView) {
            @Override
            public void loadMore() {
                listFooter.showLoading();
            }
        };
        listFooter.hide();
        listView.addFooterView(footerView);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.freshlayout);
        refreshLayout.setOnRefreshListener(refreshListener);
        // The refresh spinner travels from offset 0 to 300 px.
        refreshLayout.setProgressViewOffset(false, 0, 300);
        refreshLayout.setColorSchemeResources(R.color.theme_1);
    }


    @Override
    public int getLayoutResId() {
        return R.layout.fragment_history_blog;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_btn:
                activity.finish();
                activity.overridePendingTransition(R.anim.in_from_stop, R.anim.out_from_bottom);
                break;
        }
    }

    @Override
    public void firstLoad() {
        loadMode = 0;
        requestData(false);
    }

    private void requestData(boolean nextPage) {
        // A next page reuses the shared pager, which pager.next advances only after a reply with
        // items arrives. A refresh uses a new Pager, so it always asks for the start.
        Pager pager = nextPage ? this.pager : new Pager();
        // Captured per request and copied into loadMode only when that request's reply arrives, so
        // each reply is handled as the kind of request that produced it.
        final int mode = nextPage ? 1 : 0;
        BlogApi.getHistoryPicPosts(pager, new JsonResponseHandler<HistoryBlogResultModel>() {

            @Nullable
            @Override
            public PageLifecycle lifecycle() {
                return HistoryBlogFragment.this;
            }

            @Override
            public void success(@NotNull HistoryBlogResultModel result) {
                loadMode = mode;
                onResult(result);
            }

            @Override
            public void failed(@NotNull FailedResult result) {
                loadMode = mode;
                onLoadFailed();
            }

            public void onResult(@NotNull HistoryBlogResultModel resultModel) {
                // Runs before onResultLoaded, which reads the model's grouped items and flat post
                // list.
                BlogApi.prepareHistoryItems(resultModel);
                onResultLoaded(resultModel);
            }
        });
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The bottom is reached when the visible range ends at the last row, which is the
            // footer added with addFooterView. For example, first 5 plus 5 visible equals 10
            // total.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (hasMore && !loadingMore && isViewCreated()) {
                    loadMode = 1;
                    loadingMore = true;
                    listFooter.showLoading();
                    requestData(true);
                }
            }

        }
    };

    public void onResultLoaded(HistoryBlogResultModel resultModel) {
        // Loading and refresh indicators stop for every reply, including a null one.
        loadingFinished();
        refreshLayout.setRefreshing(false);
        if (resultModel != null) {
            hasMore = resultModel.isMore();
            if (resultModel.getItemsList() != null) {
                int size = resultModel.getItemsList().size();
                switch (loadMode) {
                    case 0:
                        // Replace mode resets the pager and clears both lists. If the reply is
                        // empty, the cleared lists remain and the no-content view follows below.
                        pager.reset(0);
                        posts.clear();
                        groupedPosts.clear();
                        if (size > 0) {
                            groupedPosts = resultModel.getItemsList();
                            posts = resultModel.getPostList();
                        }
                        adapter.setList(groupedPosts);
                        break;
                    default:
                        // Append mode advances the pager and clears loadingMore so that the next
                        // time the user reaches the bottom another page can be requested.
                        pager.next(0);
                        loadingMore = false;
                        if (size > 0) {
                            groupedPosts.addAll(resultModel.getItemsList());
                            posts.addAll(resultModel.getPostList());
                            adapter.setList(groupedPosts);
                        }
                        listFooter.hide();
                        break;
                }

                // Runs after both modes, so an empty first page or a refresh that returns nothing
                // shows the no-content view.
                if (groupedPosts.size() <= 0) {
                    showNoContent();
                }
            }
        } else {
            /**
             * 已经有数据了，不作错误页的显示
             */
            if (posts.size() <= 0) {
                showError();
                return;
            }
            // Only an append needs its footer and flag reset; a replace has no further state to
            // undo.
            switch (loadMode) {
                case 1:
                    loadingMore = false;
                    listFooter.hide();
                    break;
            }
        }
    }


    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            firstLoad();
        }
    };

    public void onLoadFailed() {
        // A failed refresh only stops the spinner. A failed append hides the footer and clears
        // loadingMore so that scrolling can retry.
        switch (loadMode) {
            case 0:
                refreshLayout.setRefreshing(false);
                break;
            default:
                listFooter.hide();
                loadingMore = false;
                break;
        }
        // The error view appears only when the adapter has no rows; existing rows stay visible
        // after a failure.
        if (adapter != null) {
            List<List<PostCard>> list = adapter.getList();
            if (list != null) {
                if (list.size() <= 0) {
                    showError();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listView != null) {
            // Detaching the listener keeps late scroll callbacks from sending requests after the
            // view is gone.
            listView.setOnScrollListener(null);
        }
    }

    private long pageStartTime;

    @Override
    public void onDone() {
        // Starts the stay timer that onFailed reports.
        pageStartTime = System.currentTimeMillis();
    }


    @Override
    public void onFailed(@NotNull String message) {
        // Nothing is logged until onDone has set a start time; the owner id is sent empty.
        if (pageStartTime == 0L) {
            return;
        }
        String ownerId = "";
        StayPageLogHelper.INSTANCE.stayPageFragment(this, pageStartTime, message, ownerId);
    }
}
