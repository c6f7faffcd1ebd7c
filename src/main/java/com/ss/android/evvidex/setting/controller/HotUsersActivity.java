/*
 * Shows a pull-to-refresh list of popular photographers, fetched ten per page and filtered by the
 * "hotday" extra when one is given, and lets the user follow or unfollow them. firstLoad requests
 * page 1 with loadType 0. Scrolling to the bottom of a list whose size is a multiple of ten
 * requests the next page with loadType 1. A single response handler reads loadType to decide
 * whether to replace or append rows and whether to hide the footer. Follow taps update the row at
 * once, call UserApi, and roll back if the call fails.
 */
package com.ss.android.evvidex.setting.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.bdtracker.HotUserListAdapter;
import com.bytedance.bdtracker.UserApi;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.IntentUtils;
import com.ss.android.evvidex.common.base.BaseSwipeActivity;
import com.ss.android.evvidex.common.entity.HotUserEntity;
import com.ss.android.evvidex.common.entity.HotUserListEntity;
import com.ss.android.evvidex.common.eventbus.UserSiteUpdateEvent;
import com.ss.android.evvidex.common.fragment.PageName;
import com.ss.android.evvidex.common.fragment.PageNameUtils;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.bean.ContributionModel;
import com.ss.android.evvidex.common.util.LogFacade;
import com.ss.android.evvidex.common.util.Utils;
import com.ss.android.evvidex.common.view.ListFooter;
import com.ss.android.evvidex.dynamic.controller.MessageDynamicFragment;
import com.ss.android.evvidex.find.controller.SearchActivity;
import com.ss.android.ui.tools.ViewInflater;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import platform.android.util.ToastUtils;
import platform.http.HttpAgent;
import platform.http.PageLifecycle;
import platform.http.responsehandler.JsonResponseHandler;
import platform.http.result.ErrNoFailedResult;
import platform.http.result.IResult;

@PageName("page_user_list")
public class HotUsersActivity extends BaseSwipeActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, HotUserListAdapter.ItemClickListener {

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private View footerView;
    private ListFooter listFooter;
    private HotUserListAdapter adapter;
    private List<HotUserEntity> users;
    /**
     * Number of the last page merged into users; the next load-more asks for page + 1.
     */
    private int page = 1;
    private String hotDay;
    /**
     * 0 means the response replaces the list and 1 means it appends. It is set just before each
     * request because the shared handler reads it.
     */
    private int loadType = 0;
    /**
     * Keeps onScroll, which fires repeatedly at the bottom of the list, from sending overlapping
     * page requests. The handler's end clears it after a load-more.
     */
    private boolean isLoadingMore = false;

    private JsonResponseHandler<HotUserListEntity> hotUserHandler = new JsonResponseHandler<HotUserListEntity>() {
        @Override
        public void success(@NotNull HotUserListEntity model) {
            handleUsers(model);
        }

        @Nullable
        @Override
        public PageLifecycle lifecycle() {
            return HotUsersActivity.this;
        }

        // A null author_list returns before onRefreshComplete. An empty page changes neither the
        // page number nor the rows.
        public void handleUsers(@NotNull HotUserListEntity hotUserListEntity) {
            List<HotUserEntity> userEntityList = hotUserListEntity.author_list;
            if (userEntityList == null) return;
            int size = userEntityList.size();
            List<HotUserEntity> list = adapter.getList();
            // Example: after page 2 with 20 rows, a load-more that returns 10 rows makes page 3
            // and users 30 long.
            if (size > 0) {
                if (loadType == 0) {
                    page = 1;
                    // Clears both the adapter's current list and users before the fresh first page
                    // is added.
                    list.clear();
                    users.clear();
                    users.addAll(userEntityList);
                } else {
                    page++;
                    users.addAll(userEntityList);
                }
                adapter.setList(users);
            }

            refreshListView.onRefreshComplete();
            // The no-content view appears only when the list is empty; a load-more that returns
            // nothing leaves the existing rows on screen.
            if (adapter.getList().size() <= 0) {
                showNoContent();
            }
        }

        @Override
        public void errNoFailed(@NotNull ErrNoFailedResult failedResult) {
            // The error view only replaces an empty list, while the dialog with the server's errNo
            // and errMsg is shown either way.
            if (adapter.getList().size() <= 0) {
                showError();
            }
            showMessageDialog(failedResult.errNo, failedResult.errMsg, false);
        }

        @Override
        public void end(IResult result) {
            // Resets the loading view, and for a load-more also clears the flag and hides the
            // footer so the next bottom scroll can fetch again.
            loadingFinished();
            if (loadType == 1) {
                isLoadingMore = false;
                listFooter.hide();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            hotDay = bundle.getString("hotday");
        }
        TextView page_title = (TextView) this.findViewById(R.id.page_title);
        page_title.setText("热搜摄影师");

        this.findViewById(R.id.left_btn).setOnClickListener(this);
        TextView searchBtn = (TextView) findViewById(R.id.right_btn);
        searchBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.search_icon), null, null, null);
        searchBtn.setOnClickListener(this);

        refreshListView = (PullToRefreshListView) this.findViewById(com.ss.android.evvidex.R.id.common_listview);
        listView = refreshListView.getRefreshableView();
        listView.setDividerHeight(0);
        footerView = ViewInflater.inflate(this, R.layout.list_footer);

        // This loadMore only shows the spinner; the actual page requests come from scrollListener.
        listFooter = new ListFooter(footerView) {
            @Override
            public void loadMore() {
                listFooter.showLoading();
            }
        };
        listFooter.hide();

        refreshListView.setOnScrollListener(scrollListener);
        refreshListView.setOnItemClickListener(this);
        adapter = new HotUserListAdapter(this, this, this);
        users = new ArrayList<HotUserEntity>();
        adapter.setList(users);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        setLoadView(findViewById(R.id.loading_view));
        firstLoad();
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            int count = adapter.getCount();

            // Example: with 20 rows and the last one visible, 20 % 10 == 0, so page + 1 is
            // requested. With 25 rows the last page was short, so nothing more is fetched. count >
            // 0 stops an empty list from triggering a load.
            if ((visibleItemCount + firstVisibleItem == totalItemCount) && count > 0
                    && count % 10 == 0) {
                if (isLoadingMore) {
                    return;
                }
                listFooter.showLoading();
                loadType = 1;
                isLoadingMore = true;
                requestHotUsers(page + 1);
            }
        }
    };

    @Override
    public void firstLoad() {
        // Resetting loadType first makes the response replace the list instead of appending to it.
        loadType = 0;
        requestHotUsers(1);
        showLoading();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent's adapter can include the pull-to-refresh header and the footer, whose items
        // are not HotUserEntity, so the instanceof check skips them.
        Object object = parent.getAdapter().getItem(position);
        if (object instanceof HotUserEntity) {
            HotUserEntity entity = (HotUserEntity) object;
            IntentUtils.startUserPageActivity(this, entity.site_id, getPageName());
            this.overridePendingTransition(getCompatInAnimResId(false), R.anim.in_from_left);
        }
    }

    @Override
    public int getViewLayout() {
        return R.layout.common_layout_list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                onBackPressed();
                break;

            case R.id.right_btn:
                startActivity(SearchActivity.newIntent(this, this));
                this.overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop);
                break;

            case R.id.hotuser_follow:
                // The row position travels on the checkbox as its tag, and it is compared again
                // when the follow result arrives.
                int position = (Integer) v.getTag();
                if (v instanceof CheckBox) {
                    CheckBox checkBox = ((CheckBox) v);
                    if (!AccountManager.instance().isLogin()) {
                        // The checkbox has already toggled on the tap, so it is flipped back
                        // before the login screen opens.
                        checkBox.setChecked(!checkBox.isChecked());
                        IntentUtils.startLoginStartActivity(this, getPageName(), getPageName(), null);
                        this.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop);
                        return;
                    }

                    final HotUserEntity user = users.get(position);
                    // The model and the label change before the server answers; handleFollowResult
                    // undoes the change if the call fails.
                    user.is_following = checkBox.isChecked();
                    checkBox.setText(Utils.getFollowText(checkBox.isChecked(), user.is_follower));
                    UserApi.followFromActivity(this, checkBox.isChecked(), user.site_id, getPageName(), new Function1<ContributionModel, Unit>() {
                        @Override
                        public Unit invoke(ContributionModel contributionModel) {
                            handleFollowResult(contributionModel);
                            return null;
                        }

                        public void handleFollowResult(ContributionModel contributionModel) {
                            if (contributionModel == null) {
                                // A null result is treated as failure, so the flag goes back to
                                // its state before the tap.
                                user.is_following = !user.is_following;
                                // The box is reverted only while it still shows this tap's row.
                                if (Integer.valueOf(position).equals(checkBox.getTag())) {
                                    checkBox.setChecked(user.is_following);
                                    checkBox.setText(Utils.getFollowText(checkBox.isChecked(), user.is_follower));
                                }
                            } else {
                                ToastUtils.showCenter(contributionModel.isShowPoint());
                                EventBus.getDefault().post(new UserSiteUpdateEvent());
                            }
                        }
                    });
                    // Logs the requested state, "Y" for follow and "N" for unfollow, at the moment
                    // the request is sent.
                    LogFacade.follow(users.get(position).site_id, checkBox.isChecked() ? "Y" : "N", "",
                            getPageName(), getPageRefer());
                }
                break;
            default:
                break;
        }
    }

    private void requestHotUsers(int page) {
        Map<String, String> extra = new HashMap<String, String>();
        if (!TextUtils.isEmpty(hotDay)) {
            extra.put("hot_day", hotDay);
        }
        // The page size of 10 matches the count % 10 check in onScroll; the two must change
        // together or load-more stops or misfires.
        extra.put("count", String.valueOf(10));
        extra.put("page", String.valueOf(page));

        HttpAgent.get(Urls.TC_GET_HOT_USER, extra, hotUserHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Returns early if the screen is already finishing, so a repeated back press does not
        // start the launch intent a second time.
        if (isFinishing()) return;
        Intent intent = null;
        // When this screen is the root of its task, the app's launch intent is started so that
        // going back still opens the app.
        if (isTaskRoot()) {
            intent = ToolUtils.getLaunchIntentForPackage(this,
                    getPackageName());
        }
        if (intent != null) {
            startActivity(intent);
        }

        // Sets RESULT_OK only when the referrer is the message-dynamic page.
        if (TextUtils.equals(mReferer, PageNameUtils.getName(MessageDynamicFragment.class))) {
            setResult(Activity.RESULT_OK);
        }

        super.onBackPressed();
    }
}
