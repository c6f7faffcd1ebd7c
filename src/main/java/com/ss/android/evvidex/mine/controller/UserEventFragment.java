/*
 * Shows a user's event and tag submissions as a list, and keeps that list in step with post edits,
 * post deletions and new posts that arrive on the default EventBus. initViews wires the adapter's
 * load-more and click callbacks and reads the "userid" argument. firstLoad, onRefresh and
 * updateUserId all funnel into loadUserEvents, which replaces the rows for a first page or appends
 * them for a later page. The isLoading flag and the shared pager are the state these paths share.
 * The empty-state view is inflated from a stub only once a load leaves no rows.
 */
package com.ss.android.evvidex.mine.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.bdtracker.PostEditEvent;
import com.bytedance.bdtracker.PostDeleteEvent;
import com.bytedance.bdtracker.EventApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.IntentUtils;
import com.ss.android.evvidex.common.applog.LogUtil;
import com.ss.android.evvidex.common.base.BaseFragment;
import com.ss.android.evvidex.common.base.recycler.LoadMoreView;
import com.ss.android.evvidex.common.entity.TagEntity;
import com.ss.android.evvidex.common.eventbus.CreatePicBlogEvent;
import com.ss.android.evvidex.common.fragment.PageName;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.common.net.Pager;
import com.ss.android.evvidex.common.util.LogcatUtils;
import com.ss.android.evvidex.common.view.HeaderScrollHelper;
import com.ss.android.evvidex.detail.controller.EventPageActivity;
import com.ss.android.evvidex.detail.controller.TagPageActivity;
import com.ss.android.evvidex.mine.model.UserEventAdapterNew;
import com.ss.android.evvidex.mine.model.UserEventResultModel;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import platform.http.responsehandler.JsonResponseHandler;
import platform.http.result.FailedResult;
import platform.http.result.IResult;
import platform.util.action.Action1;

@PageName("tab_me_event")
public class UserEventFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, HeaderScrollHelper.ScrollableContainer {

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_user_event;
    }

    private UserEventAdapterNew adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Starts empty, so firstLoad and loadUserEvents return early until an id is read from the
     * arguments or set through updateUserId.
     */
    private String userId = "";
    /**
     * True from a request's begin() until its end(). While it is set, further load calls are
     * dropped rather than queued, so a refresh issued during a load-more does nothing.
     */
    private boolean isLoading;
    private View rootView;
    private View loadingView;
    /**
     * Carries paging state for load-more requests only. A first-page request sends a fresh Pager
     * and, on success, resets this one.
     */
    private Pager pager = new Pager();
    /**
     * Set in initViews when the logged-in user's id equals the shown id. It selects the
     * empty-state wording and whether the explore button appears.
     */
    private boolean isOwnProfile;
    private Activity activity;
    private View emptyView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the onEventMainThread handlers, which
        // greenrobot EventBus calls on the main thread, can fire before the view exists. The
        // delete and edit handlers check adapter for null for that reason.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        activity = getActivity();
        rootView = view;
        refreshLayout = view.findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(this);
        // The refresh spinner starts at offset 0 and travels to 300 pixels.
        refreshLayout.setProgressViewOffset(false, 0, 300);
        refreshLayout.setColorSchemeResources(R.color.theme_1);
        // The swipe gesture is switched off, so refreshes run only when code calls firstLoad or
        // onRefresh.
        refreshLayout.setEnabled(false);

        recyclerView = view.findViewById(R.id.user_event_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new UserEventAdapterNew(this);

        LoadMoreView loadMoreView = new LoadMoreView(activity);
        adapter.addLoadMoreView(loadMoreView);
        adapter.loadMoreAction = new Action1<String>() {
            @Override
            public void action(String error) {
                // Load-more runs only once some rows exist, so the footer cannot fetch a second
                // page before the first page has arrived.
                if (adapter.getItems().size() != 0) {
                    loadMoreEvents();
                }
            }
        };

        adapter.blogClickAction = new Action1<UserEventResultModel.EventPost>() {
            @Override
            public void action(@NotNull UserEventResultModel.EventPost eventPost) {
                IntentUtils.startBlogDetailActivity(activity, eventPost.getPost_id(), null, getPageName());
            }
        };
        adapter.eventClickAction = new Action1<UserEventResultModel.Event>() {
            @Override
            public void action(@NotNull UserEventResultModel.Event event) {
                // isEvent chooses between the event page and the tag page. Both pages receive
                // tagId converted to a string, together with the tag name.
                if (event.isEvent()) {
                    Intent intent = EventPageActivity.createIntent(getPageName(), event.tagId + "", event.tagName);
                    intent.setClass(getActivity(), EventPageActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = TagPageActivity.createIntent(getPageName(), event.tagId + "", event.tagName);
                    intent.setClass(getActivity(), TagPageActivity.class);
                    startActivity(intent);
                }
            }
        };

        recyclerView.setAdapter(adapter);

        loadingView = view.findViewById(R.id.loading_view);
        setLoadView(loadingView);

        userId = getArguments().getString("userid");

        // Ownership requires a logged-in account whose id equals the argument. Otherwise
        // isOwnProfile keeps its default of false.
        if (AccountManager.instance().isLogin() && TextUtils.equals(userId, AccountManager.instance().getUserId())) {
            isOwnProfile = true;
        }
    }

    /**
     * Drops the post whose id equals event.postId. If it was the event's last post, the whole event row
     * goes, so no event is left without posts. Iterator removal avoids a
     * ConcurrentModificationException. The break ends only the inner scan, so a matching post in a
     * later event is removed too.
     */
    public void onEventMainThread(PostDeleteEvent event) {
        if (adapter == null) {
            return;
        }

        List<UserEventResultModel.Event> events = adapter.getItems();
        for (Iterator<UserEventResultModel.Event> iterator = events.iterator();
                iterator.hasNext(); ) {
            UserEventResultModel.Event userEvent = iterator.next();
            List<UserEventResultModel.EventPost> posts = userEvent.postList;
            for (Iterator<UserEventResultModel.EventPost> sub = posts.iterator();
                    sub.hasNext(); ) {
                UserEventResultModel.EventPost post = sub.next();
                if (android.text.TextUtils.equals(post.getPost_id(), event.postId)) {
                    //删除此作品
                    if (userEvent.postList.size() > 1) {
                        sub.remove();
                    } else {
                        iterator.remove();
                    }
                    break;
                }
            }

        }

        // A full refresh is used because rows are flat post positions, so removing one post or one
        // event shifts every later row.
        adapter.notifyDataSetChanged();
    }

    /**
     * Reconciles an edited post with the list. The first row whose post id matches is either
     * updated in place or, when the card no longer carries that row's event tag, removed; an event
     * left with no posts is removed whole. Example: editing a post so it drops tag 42 takes it out
     * of event 42, and deletes that event if this was its only post.
     */
    public void onEventMainThread(PostEditEvent event) {
        LogUtil.i("作品编辑callback");

        PostCard postCard = event.postCard;

        if (null == postCard) {
            return;
        }

        List<TagEntity> tagEntities = postCard.getTags();

        if (adapter == null) {
            return;
        }

        List<UserEventResultModel.Event> events = adapter.getItems();

        UserEventResultModel.EventPost targetEventPost = null;
        boolean shouldRemove = false;

        //找到事件
        for (UserEventResultModel.Event userEvent : events) {
            List<UserEventResultModel.EventPost> posts = userEvent.postList;
            for (UserEventResultModel.EventPost post : posts) {
                //找到作品
                if (android.text.TextUtils.equals(post.getPost_id(), postCard.getPost_id())) {
                    if (!hasTagOfEvent(userEvent, postCard)) {
                        shouldRemove = true;
                    } else {
                        shouldRemove = false;
                    }
                    targetEventPost = post;

                    break;
                }
            }
            // Any removal from postList or events inside the for-each is followed by a return, so
            // iteration never continues over a list that was just changed.
            if (targetEventPost != null) {
                if (shouldRemove) {
                    LogUtil.i("删除作品");
                    // Removing the post at size 1 would leave an event with no posts, so the event
                    // itself is removed instead.
                    if (userEvent.postList.size() >= 2) {
                        userEvent.postList.remove(targetEventPost);
                    } else {
                        events.remove(userEvent);
                    }
                } else {
                    // A post that stays copies the edited card's data in place, so its row shows
                    // the new content without a reload.
                    targetEventPost.deepCopy(postCard);
                }
                adapter.notifyDataSetChanged();
                return;
            }
        }

    }

    /**
     * Any new picture post triggers a full reload from the first page.
     */
    public void onEventMainThread(CreatePicBlogEvent event) {
        firstLoad();
    }

    /**
     * Tag ids are compared as strings: tagId 42 becomes "42" and matches a TagEntity whose tag_id
     * is "42". A card with no tags returns false, which makes the edit handler remove the post
     * from that event.
     */
    private boolean hasTagOfEvent(UserEventResultModel.Event event, PostCard postCard) {
        List<TagEntity> tagEntities = postCard.getTags();

        for (TagEntity tagEntity : tagEntities) {
            if (TextUtils.equals(tagEntity.getTag_id(), event.tagId + "")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void firstLoad() {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // isFirstLoad belongs to BaseFragment. onRefresh clears it after starting its own request.
        isFirstLoad = true;
        showLoading();
        refreshLayout.setRefreshing(true);
        // Scrolls to the top so the replaced first page is shown from its start.
        recyclerView.scrollToPosition(0);
        loadUserEvents(false);
    }

    /**
     * Switches the shown user. Before the view exists it does nothing, not even storing the id.
     * After that it writes the id into the arguments and reloads unless the stored id already
     * equals it. Example: stored "7" and new "7" gives no reload, while a stored null or "5" gives
     * a reload.
     */
    public void updateUserId(String userId) {
        LogcatUtils.i(getClass().getSimpleName() + " updateUserIdAndReloadIfNeed " + userId + " isViewCreated:" + isViewCreated());
        if (!isViewCreated()) {
            return;
        }
        boolean needReload = true;
        if (getArguments() == null) {
            Bundle bundle = new Bundle();
            bundle.putString("userid", userId);
            setArguments(bundle);
        } else {
            Bundle bundle = getArguments();
            String oldId = bundle.getString("userid");
            if (oldId != null && oldId.equals(userId)) {
                needReload = false;
            } else {
                bundle.putString("userid", userId);
            }
        }
        this.userId = userId;
        if (needReload) {
            LogcatUtils.i(getClass().getSimpleName() + " updateUserIdAndReloadIfNeed " + userId + " needReload");
            firstLoad();
        }
    }

    public void reloadIfViewCreated() {
        if (isViewCreated()) {
            firstLoad();
        }
    }

    /**
     * needLoadMore false fetches the first page with a fresh Pager and replaces the rows.
     * needLoadMore true sends the shared pager and appends the results.
     */
    private void loadUserEvents(final boolean needLoadMore) {
        if (TextUtils.isEmpty(userId)) {
            LogcatUtils.i(getClass().getSimpleName() + " getUserEvent userId is empty");
            return;
        }

        if (isLoading) {
            return;
        }
        EventApi.getUserEvents(userId, needLoadMore ? pager : new Pager(),
                new JsonResponseHandler<UserEventResultModel>() {
                    @Override
                    public void begin() {
                        isLoading = true;
                    }

                    @Override
                    public void success(@NotNull UserEventResultModel userEventResultModel) {
                        if (!needLoadMore) {
                            adapter.setItems(userEventResultModel.eventList);
                            pager.reset(0);
                        } else {
                            adapter.addItems(userEventResultModel.eventList);
                            pager.next(0);
                        }
                        // The response's more flag drives the load-more footer: a false value
                        // marks that no further pages exist.
                        adapter.setNoMoreData(!userEventResultModel.more);
                        // Checks the adapter's total rather than this response, so an empty
                        // load-more page after earlier rows keeps the list visible.
                        if (adapter.getItems().size() == 0) {
                            showEmptyState(isOwnProfile);
                        } else {
                            refreshLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                            if (emptyView != null) {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void end(IResult result) {
                        // Only first-page requests own the loading view and the spinner; load-more
                        // progress is shown in the footer.
                        if (!needLoadMore) {
                            loadingFinished();
                            refreshLayout.setRefreshing(false);
                        }
                        // Cleared here in end, so the next request is accepted; neither success
                        // nor failed resets the flag.
                        isLoading = false;
                    }

                    @Override
                    public void failed(@NotNull FailedResult result) {
                        // A failed load-more keeps the rows that were already loaded.
                        adapter.setError(true);
                        // A failed first page shows the empty state, just as a page with no rows
                        // does.
                        if (!needLoadMore) {
                            showEmptyState(isOwnProfile);
                        }
                        loadingFinished();
                        result.setIsHandled(true);
                    }
                });

    }

    /**
     * Public entry used by the adapter's load-more callback. loadUserEvents repeats the same
     * isLoading guard.
     */
    public void loadMoreEvents() {
        if (isLoading) {
            return;
        }
        loadUserEvents(true);
    }

    @Override
    public void onRefresh() {
        // Reloads the first page without the full-page loading view that firstLoad shows, and
        // marks this load as not the first.
        refreshLayout.setRefreshing(true);
        loadUserEvents(false);
        isFirstLoad = false;
    }


    /**
     * Hides the list and shows the empty view. The view is inflated from its ViewStub on the first
     * call and the cached view is reused after that, since a stub can be inflated only once.
     * Owners get the longer tip and an explore button that opens the event web page; other viewers
     * get the shorter tip and no button.
     */
    public void showEmptyState(boolean isOwnProfile) {
        refreshLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        if (rootView != null) {
            if (emptyView == null) {
                View emptyStub = rootView.findViewById(R.id.user_event_empty_stub);
                if (emptyStub != null) {
                    ViewStub viewStub = (ViewStub) emptyStub;
                    emptyView = viewStub.inflate();
                }
            }

            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
                TextView emptyTip = emptyView.findViewById(R.id.user_event_empty_tip);
                if (emptyTip != null) {
                    if (isOwnProfile) {
                        emptyTip.setText("还没有投稿，去看看最新的活动吧");
                    } else {
                        emptyTip.setText("还没有活动投稿");
                    }
                }
                View exploreView = emptyView.findViewById(R.id.user_event_empty_explore);//查看活动按钮
                if (exploreView != null) {
                    // The listener is set again on every call, and the view keeps only the latest
                    // one.
                    exploreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IntentUtils.startWebViewActivity(activity, Urls.TC_EVENT_WEB_URL, "热门活动", getPageName());
                        }
                    });
                    exploreView.setVisibility(isOwnProfile ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View getScrollableView() {
        // HeaderScrollHelper reads the list's scroll state through this view.
        return recyclerView;
    }

    @Override
    public boolean resumeActiveMemoryByBase() {
        // Returns false only when the parent fragment is a UserPagerFragment.
        return !(getParentFragment() instanceof UserPagerFragment);
    }
}
