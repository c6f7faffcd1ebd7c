package com.ss.android.evvidex.common.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter;
import com.ss.android.evvidex.common.base.recycler.LoadMoreStatus;
import com.ss.android.evvidex.common.base.recycler.LoadMoreView;

import java.util.ArrayList;
import java.util.List;

/**
 * A page that is one list: a RecyclerView inside a SwipeRefreshLayout, with the adapter that
 * createAdapter() makes. Pull-to-refresh calls onRefresh(); reaching the end calls onLoadMore(),
 * or, for a list that grows at the top, reaching the top calls onLoadMoreFromTop(), once until
 * loadMoreFromTopFinished(), and no more after setNoMoreFromTop(true). The refresh spinner turns
 * until pullToRefreshFinished().
 */
public abstract class BaseListFragment<T> extends BaseFragment implements BaseBackPressedInterface {

    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeLayout;
    protected BaseRecyclerWithLoadMoreAdapter<T> mAdapter;
    /** The spinner header at the top of a list that grows at the top; null once no more can come. */
    protected View mJumpQueueHeader;

    private boolean loadingFromTop = false;
    private boolean noMoreFromTop = false;

    protected abstract BaseRecyclerWithLoadMoreAdapter<T> createAdapter();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_base_list;
    }

    protected int getRecyclerViewId() {
        return R.id.base_list_rv_body;
    }

    protected int getSwipeLayoutId() {
        return R.id.base_list_fl_swipe_layout;
    }

    protected boolean pullToRefreshEnabled() {
        return false;
    }

    protected boolean loadMoreEnabled() {
        return false;
    }

    protected boolean needLoadMoreFromTop() {
        return false;
    }

    protected void onRefresh() {
    }

    protected void onLoadMore() {
    }

    protected void onLoadMoreFromTop() {
        loadingFromTop = true;
    }

    protected void loadMoreFromTopFinished() {
        loadingFromTop = false;
    }

    /** With no more items above, the top spinner goes and reaching the top asks for nothing. */
    protected void setNoMoreFromTop(boolean noMore) {
        noMoreFromTop = noMore;
        if (noMore && mJumpQueueHeader != null) {
            if (mAdapter != null) {
                mAdapter.removeHeaderView(mJumpQueueHeader);
            }
            mJumpQueueHeader = null;
        }
    }

    protected void pullToRefreshFinished() {
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /** Replaces the list's items with the given ones. */
    @SuppressWarnings("unchecked")
    protected void resetItems(Iterable<?> iterable) {
        if (mAdapter == null) {
            return;
        }
        List<T> items = new ArrayList<>();
        if (iterable != null) {
            for (Object item : iterable) {
                items.add((T) item);
            }
        }
        mAdapter.setItems(items);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(getRecyclerViewId());
        mSwipeLayout = view.findViewById(getSwipeLayoutId());
        mAdapter = createAdapter();
        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
            layoutManager.setStackFromEnd(needLoadMoreFromTop());
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mAdapter);
            if (needLoadMoreFromTop()) {
                if (mAdapter != null) {
                    LoadMoreView topLoadingView = new LoadMoreView(view.getContext());
                    topLoadingView.setExcludeTabView(true);
                    topLoadingView.setStatus(LoadMoreStatus.LOADING);
                    mJumpQueueHeader = topLoadingView;
                    mAdapter.addHeaderView(mJumpQueueHeader);
                }
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)
                                && !loadingFromTop && !noMoreFromTop) {
                            onLoadMoreFromTop();
                        }
                    }
                });
            }
        }
        if (mAdapter != null && loadMoreEnabled()) {
            mAdapter.addLoadMoreView(new LoadMoreView(view.getContext()));
            mAdapter.loadMoreAction = value -> onLoadMore();
        }
        if (mSwipeLayout != null) {
            mSwipeLayout.setEnabled(pullToRefreshEnabled());
            mSwipeLayout.setOnRefreshListener(this::onRefresh);
        }
    }
}
