/*
 * Shows a paged list of user sites for one user id: followers, followed users, users who liked,
 * or, for type 4, followed users where a tap returns the chosen user as the activity result.
 * onCreate reads the id and type from the extras, builds the list and calls firstLoad for page 1.
 * Pull-to-refresh also reloads page 1, and scrolling to the end requests the next page. Both
 * response handlers share loadMode, pageIndex, beforeTimestamp and sites, replacing rows for
 * loadMode 0 and appending them for 1. A follow toggle updates its row at once and reverts it when
 * the follow call returns null.
 */
package com.ss.android.evvidex.mine.controller;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.bdtracker.FollowerListAdapter;
import com.bytedance.bdtracker.ItemInfo;
import com.bytedance.bdtracker.UserApi;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.IntentUtils;
import com.ss.android.evvidex.common.applog.LogUtil;
import com.ss.android.evvidex.common.base.BaseSwipeActivity;
import com.ss.android.evvidex.common.base.TCIntentBuilder;
import com.ss.android.evvidex.common.entity.FavoriteUsersResult;
import com.ss.android.evvidex.common.entity.FollowersEntity;
import com.ss.android.evvidex.common.entity.SiteEntity;
import com.ss.android.evvidex.common.eventbus.UserSiteUpdateEvent;
import com.ss.android.evvidex.common.util.LogFacade;
import com.ss.android.evvidex.common.util.Utils;
import com.ss.android.evvidex.common.view.ListFooter;
import com.ss.android.evvidex.medal.controller.CameraMedalActivity;
import com.ss.android.ui.tools.ViewInflater;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import platform.android.util.ToastUtils;
import platform.http.PageLifecycle;
import platform.http.responsehandler.JsonResponseHandler;
import platform.http.result.ErrNoFailedResult;
import platform.http.result.FailedResult;
import platform.http.result.IResult;

public class FollowListActivity extends BaseSwipeActivity implements View.OnClickListener, AdapterView.OnItemClickListener, FollowerListAdapter.ClickListener, PullToRefreshBase.OnRefreshListener {

    private PullToRefreshListView pullRefreshList;
    private ListView listView;
    private View footerView;
    private FollowerListAdapter adapter;
    private String userId;
    private ListFooter listFooter;

    /**
     * Paging cursor from the last response, sent with next-page requests; refreshes send an empty
     * string instead.
     */
    private String beforeTimestamp;
    /**
     * 0 means the next response replaces the rows, 1 means it is appended; the handlers read it
     * when the response arrives.
     */
    private int loadMode = 0;
    /**
     * True while a next-page request is outstanding, so onScroll does not send it twice; end
     * clears it.
     */
    private boolean loadingMore = false;

    /**
     * Which list is shown: 1 followers (the value of requestListType), 2 following, 3 likers, 4
     * followed users returned as a result.
     */
    private int listType;
    /**
     * Number of the last loaded page: reset to 1 when a replace load returns rows and raised by
     * one for each non-empty appended page.
     */
    private int pageIndex = 1;
    private int TYPE_FOLLOWING = 2;
    /**
     * Never changed in this class; it serves as the followers type value 1 and as the default for
     * a missing type extra.
     */
    private int requestListType = 1;
    private int TYPE_LIKERS = 3;
    private RelativeLayout coverLayout;
    /**
     * Backing list handed to the adapter; the response handlers, the follow callback and the
     * ItemInfo event all change it in place.
     */
    private List<SiteEntity> sites;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            userId = bundle.getString("id");
            // Without extras, userId stays null and listType stays 0, so no title is set and
            // firstLoad requests nothing.
            listType = bundle.getInt("type", requestListType);
        }

        TextView left = findViewById(R.id.left_btn);
        left.setOnClickListener(this);
        setLoadView(findViewById(R.id.loading_view));

        TextView title = findViewById(R.id.page_title);
        if (requestListType == listType) {
            title.setText(getString(R.string.title_followers));
        } else if (TYPE_FOLLOWING == listType) {
            Resources resource = getResources();
            title.setText(resource.getString(R.string.title_following));
        } else if (TYPE_LIKERS == listType) {
            Resources resource = getResources();
            title.setText(resource.getString(R.string.title_likers));
        } else if (listType == 4) {
            title.setText(R.string.tc_my_following_person);
            left.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.titlebar_close, 0, 0, 0);
        }

        pullRefreshList = findViewById(R.id.follow_listview);
        listView = pullRefreshList.getRefreshableView();
        footerView = ViewInflater.inflate(this, R.layout.list_footer);
        listView.addFooterView(footerView);
        // The footer's own loadMore only shows the spinner; next pages are requested from
        // onScroll.
        listFooter = new ListFooter(footerView) {
            @Override
            public void loadMore() {
                listFooter.showLoading();
            }
        };
        listFooter.hide();
        pullRefreshList.setOnRefreshListener(this);
        pullRefreshList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int itemCount = adapter.getCount();
                // More rows are loaded only when the last row is visible and the adapter holds a
                // whole multiple of ten rows; a shorter count is treated as the final page. For
                // example, 20 rows with pageIndex 2 request page 3 with the saved cursor, while 17
                // rows request nothing.
                if (visibleItemCount + firstVisibleItem == totalItemCount && itemCount > 0 && itemCount % 10 == 0) {
                    if (!loadingMore) {
                        listFooter.showLoading();
                        loadMode = 1;
                        loadingMore = true;
                        requestList(pageIndex + 1, beforeTimestamp);
                    }
                }
            }
        });
        adapter = new FollowerListAdapter(this, this, this);
        adapter.setHideFollowButton(listType == 4);
        // The adapter passes a user's JSON to openMedalPage, which opens the medal page for that
        // user.
        adapter.actionCallback = this::openMedalPage;
        sites = new ArrayList<>();
        adapter.setList(sites);
        listView.setAdapter(adapter);
        coverLayout = findViewById(R.id.follow_cover_layout);
        listView.setOnItemClickListener(this);
        firstLoad();
    }

    private void openMedalPage(String userJson) {
        Intent intent = CameraMedalActivity.Companion.createIntent(this, this, userJson);
        startActivity(intent);
    }

    @Override
    public void firstLoad() {
        // With no user id nothing is requested and the loading view is not shown.
        if (!TextUtils.isEmpty(userId)) {
            loadMode = 0;
            requestList(1, "");
            showLoading();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A refresh restarts from page 1 with an empty cursor, and the handler then replaces the
        // rows.
        loadMode = 0;
        requestList(1, "");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is looked up through the parent's adapter, which also covers the footer
        // row; any row that is not a SiteEntity is ignored.
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof SiteEntity) {
            SiteEntity site = (SiteEntity) item;
            // In type 4 the chosen user goes back to the caller under the key user; for other
            // types the user's page opens.
            if (listType == 4) {
                setResult(RESULT_OK, new TCIntentBuilder().appendObject("user", site).build());
                finish();
            } else {
                IntentUtils.startUserPageActivity(this, site.site_id, getPageName());
                overridePendingTransition(getCompatInAnimResId(false), com.ss.android.evvidex.R.anim.in_from_left);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.follow_set) {
            // The row position comes from the view's tag, so each follow button needs its position
            // set as an Integer tag.
            int position = (Integer) v.getTag();
            if (v instanceof CheckBox) {
                CheckBox followBtn = (CheckBox) v;
                if (!AccountManager.instance().isLogin()) {
                    // The checkbox has already toggled itself on tap, so for a user who is not
                    // logged in it is flipped back before the login page opens.
                    followBtn.setChecked(!followBtn.isChecked());
                    IntentUtils.startLoginStartActivity(this, getPageName(), getPageName(), null);
                    overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop);
                    return;
                }
                SiteEntity item = sites.get(position);
                // The row is updated before the server answers. updateFollow's callback restores the
                // row on a null result.
                item.is_following = followBtn.isChecked();
                followBtn.setText(Utils.getFollowText(item.is_following, item.is_follower));
                if (followBtn.isChecked()) {
                    updateFollow(true, item.site_id);
                    LogFacade.follow(item.site_id, "Y", "", getPageName(), "page_detail_circle_list");
                } else {
                    updateFollow(false, item.site_id);
                    LogFacade.follow(item.site_id, "N", "", getPageName(), "page_detail_circle_list");
                }
            }
        } else if (id == R.id.left_btn) {
            onBackPressed();
        }
    }

    /**
     * Type 4 loads the same following list as type 2. Likers use a separate handler because their
     * response type differs, and any other type sends nothing.
     */
    private void requestList(int page, String beforeTimestamp) {
        if (requestListType == listType) {
            UserApi.getFollowers(page, beforeTimestamp, userId, followersHandler);
        } else if (TYPE_FOLLOWING == listType || listType == 4) {
            UserApi.getFollowing(page, beforeTimestamp, userId, followersHandler);
        } else if (TYPE_LIKERS == listType) {
            UserApi.getFavoriteUsers(page, beforeTimestamp, userId, favoriteUsersHandler);
        }
    }

    private void updateFollow(boolean follow, String site_id) {
        if (TextUtils.isEmpty(site_id)) {
            return;
        }
        UserApi.followFromActivity(this, follow, site_id, getPageName(), contributionModel -> {
            // A null result is treated as failure. The row for site_id gets its previous state back
            // and the list is redrawn.
            if (contributionModel == null) {
                for (SiteEntity entity : sites) {
                    if (TextUtils.equals(entity.site_id, site_id)) {
                        entity.is_following = !follow;
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                // On success a centered toast is shown from isShowPoint, and a UserSiteUpdateEvent
                // is posted so that subscribers can refresh.
                ToastUtils.showCenter(contributionModel.isShowPoint());
                EventBus.getDefault().post(new UserSiteUpdateEvent());
            }
            return null;
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Only type 4 overrides the exit transition here.
        if (listType == 4) {
            overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_bottom);
        }
    }

    @Override
    public void onBackPressed() {
        // Returns early when the activity is already finishing, so a repeated back press does not
        // start the launch intent again.
        if (isFinishing()) {
            return;
        }
        Intent launchIntent = null;
        // When this activity is the task root, the package's launch intent is started before
        // finishing, so the app's launch screen opens in its place.
        if (isTaskRoot()) {
            launchIntent = ToolUtils.getLaunchIntentForPackage(FollowListActivity.this, getPackageName());
        }
        if (launchIntent != null) {
            startActivity(launchIntent);
        }
        finish();
    }

    @Override
    public String getPageName() {
        // Maps types to log page names: 3 gives page_like_user, 1 gives page_user_fans, 2 and 4
        // give page_user_attention, and any other value gives an empty string.
        return listType == TYPE_LIKERS ? "page_like_user" :
                (listType == requestListType ? "page_user_fans" :
                        (listType == TYPE_FOLLOWING || listType == 4 ? "page_user_attention" : ""));
    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_follower_list;
    }

    private JsonResponseHandler<FollowersEntity> followersHandler = new JsonResponseHandler<FollowersEntity>() {
        @Override
        public void success(@NotNull FollowersEntity response) {
            handleFollowers(response);
        }

        @Override
        @Nullable
        public PageLifecycle lifecycle() {
            return FollowListActivity.this;
        }

        // Rows are replaced or appended, and pageIndex moves, only when the page is non-empty, so
        // an empty page keeps the current rows. The empty state then depends on whether any rows
        // remain.
        public void handleFollowers(@NotNull FollowersEntity response) {
            loadingFinished();
            beforeTimestamp = response.before_timestamp;
            if (response.sites != null) {
                int size = response.sites.size();
                List<SiteEntity> list = adapter.getList();
                if (size > 0) {
                    // For example, a refresh that returns 10 rows replaces 25 old rows and sets
                    // pageIndex to 1, while a load-more that returns 10 rows on top of 20 gives 30
                    // rows and raises pageIndex from 2 to 3.
                    if (loadMode == 0) {
                        pageIndex = 1;
                        list.clear();
                        sites.clear();
                        sites.addAll(response.sites);
                    } else {
                        pageIndex++;
                        sites.addAll(response.sites);
                    }
                    adapter.setList(sites);
                }
                if (adapter.getList().size() <= 0) {
                    showNoContent();
                    coverLayout.setVisibility(View.VISIBLE);
                } else {
                    coverLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void end(IResult result) {
            // Stops the pull-to-refresh spinner and, after a load-more, clears loadingMore and
            // hides the footer so that onScroll may request again.
            pullRefreshList.onRefreshComplete();
            if (loadMode == 1) {
                loadingMore = false;
                listFooter.hide();
            }
        }

        @Override
        public void errNoFailed(@NotNull ErrNoFailedResult result) {
            loadingFinished();
            // The full error view appears only when no rows are loaded; otherwise the existing
            // rows stay and only the message dialog shows.
            if (adapter.getList().size() <= 0) {
                showError();
            }
            showMessageDialog(result.errNo, result.errMsg);
        }
    };

    /**
     * Handles likers pages the same way as followersHandler, but it also overrides failed and
     * calls loadingFinished in end instead of on success.
     */
    private JsonResponseHandler<FavoriteUsersResult> favoriteUsersHandler = new JsonResponseHandler<FavoriteUsersResult>() {
        @Override
        public void success(@NotNull FavoriteUsersResult response) {
            handleFavoriteUsers(response);
        }

        @Override
        @Nullable
        public PageLifecycle lifecycle() {
            return FollowListActivity.this;
        }

        public void handleFavoriteUsers(@NotNull FavoriteUsersResult response) {
            // before_timestamp is turned into a string with String.valueOf before it is stored as
            // the cursor.
            beforeTimestamp = String.valueOf(response.before_timestamp);
            if (response.users != null) {
                int size = response.users.size();
                List<SiteEntity> list = adapter.getList();
                if (size > 0) {
                    if (loadMode == 0) {
                        pageIndex = 1;
                        list.clear();
                        sites.clear();
                        sites.addAll(response.users);
                    } else {
                        pageIndex++;
                        sites.addAll(response.users);
                    }
                    adapter.setList(sites);
                }
                if (adapter.getList().size() <= 0) {
                    showNoContent();
                    coverLayout.setVisibility(View.VISIBLE);
                } else {
                    coverLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void errNoFailed(@NotNull ErrNoFailedResult result) {
            if (adapter.getList().size() <= 0) {
                showError();
            }
            showMessageDialog(result.errNo, result.errMsg);
        }

        @Override
        public void failed(@NotNull FailedResult result) {
            // When rows are already shown, a failure only marks the footer as failed; an empty
            // list shows the full error view.
            if (adapter.getList().size() <= 0) {
                showError();
            } else {
                listFooter.showError();
            }
        }

        @Override
        public void end(IResult result) {
            loadingFinished();
            pullRefreshList.onRefreshComplete();
            if (loadMode == 1) {
                loadingMore = false;
                listFooter.hide();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread for ItemInfo events; when info.visible is set, it removes the row
     * whose site_id equals info.title.
     */
    public void onEventMainThread(ItemInfo info) {
        if (sites == null || info == null) return;
        if (info.visible) {
            for (SiteEntity entity : sites) {
                if (TextUtils.equals(entity.site_id, info.title)) {
                    sites.remove(entity);
                    adapter.setList(sites);
                    adapter.notifyDataSetChanged();
                    LogUtil.i("FollowList: removed");
                    // The loop stops right after the removal, because continuing a for-each over
                    // sites after removing from it would throw ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    @Override
    public void showNoContent() {
        super.showNoContent();
        // Type 4 centers the empty-state tip and sets its own text and image on top of the base
        // empty view.
        if (listType == 4) {
            TextView stateTips = findViewById(R.id.state_tip);
            stateTips.setGravity(Gravity.CENTER);
            stateTips.setText(R.string.comment_at_following_people_empty_string);
            ((ImageView) findViewById(R.id.state_img)).setImageResource(R.drawable.comment_at_empty_body_image);
        }
    }
}
