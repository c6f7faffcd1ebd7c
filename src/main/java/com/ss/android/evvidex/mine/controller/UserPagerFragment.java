/*
 * Shows a user's profile page: a header with cover images, avatar, name, verification mark, medal,
 * counts and description, above a tabbed pager of child list fragments. Data comes from
 * loadSiteInfo, whose response is stored in siteResult and then rendered by refreshSiteData. That
 * method picks the header state through updateHeaderState, fills the header views through
 * updateUserInfoViews, and rebuilds the tabs when the contest count changes between zero and
 * non-zero. Scrolling the HeaderViewPager drives onHeaderScrolled and ScrollUiListener, which fade
 * the title bar, move the avatar between the header and the title bar, and resize the tab labels.
 * EventBus events, a local broadcast and activity results are funnelled through a WeakHandler into
 * handleMsg. userId, isSelfPage and isMineTab decide which controls appear, and onCreate must read
 * the arguments before the views are wired.
 */
package com.ss.android.evvidex.mine.controller;

import com.bytedance.bdtracker.PostApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.bdtracker.FeedbackListFetcher;
import com.bytedance.bdtracker.UploadStatus;
import com.bytedance.bdtracker.UserFollowStateEvent;
import com.bytedance.bdtracker.PageIdProvider;
import com.bytedance.bdtracker.BlacklistApi;
import com.bytedance.bdtracker.LikePostEvent;
import com.bytedance.bdtracker.PostDeleteEvent;
import com.bytedance.bdtracker.StatusCallback;
import com.bytedance.bdtracker.MainRequests;
import com.bytedance.bdtracker.SiteBlockedEvent;
import com.bytedance.bdtracker.PublishRequestEvent;
import com.bytedance.bdtracker.UserApi;
import com.bytedance.bdtracker.PublishTipStateEvent;
import com.bytedance.bdtracker.ReservedPlaceholder;
import com.bytedance.bdtracker.Flag;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.application.EvviDexApplication;
import com.ss.android.evvidex.chat.ChatMessageListActivity;
import com.ss.android.evvidex.common.app.AccountExtraInfo;
import com.ss.android.evvidex.common.app.AccountHelper;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.AccountRedDotInfo;
import com.ss.android.evvidex.common.app.AppConsts;
import com.ss.android.evvidex.common.app.AppSettingManager;
import com.ss.android.evvidex.common.app.IntentUtils;
import com.ss.android.evvidex.common.app.PageRefer;
import com.ss.android.evvidex.common.app.TestingEnvManager;
import com.ss.android.evvidex.common.app.EvviDexAppContext;
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper;
import com.ss.android.evvidex.common.applog.MedalLogHelper;
import com.ss.android.evvidex.common.applog.StayPageLogHelper;
import com.ss.android.evvidex.common.applog.ViewPagerLogHelper;
import com.ss.android.evvidex.common.base.BackHandledFragment;
import com.ss.android.evvidex.common.base.BaseFragment;
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil;
import com.ss.android.evvidex.common.base.Refreshable;
import com.ss.android.evvidex.common.dialog.controller.BaseDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.ConfirmDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.CustomListDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment;
import com.ss.android.evvidex.common.dialog.model.DialogHttpAgent;
import com.ss.android.evvidex.common.entity.ReferenceEntity;
import com.ss.android.evvidex.common.entity.SiteEntity;
import com.ss.android.evvidex.common.eventbus.CreatePicBlogEvent;
import com.ss.android.evvidex.common.eventbus.UserSiteUpdateEvent;
import com.ss.android.evvidex.common.eventbus.UserWearMedalEvent;
import com.ss.android.evvidex.common.fragment.PageName;
import com.ss.android.evvidex.common.helper.FilterDistanceLongClickHelper;
import com.ss.android.evvidex.common.helper.HeartShapeHelper;
import com.ss.android.evvidex.common.helper.HeartShapeRecycleListener;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.http.patch.UploadImageAgent;
import com.ss.android.evvidex.common.model.SiteModel;
import com.ss.android.evvidex.common.model.bean.ContributionModel;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.common.model.bean.ShareDataInfo;
import com.ss.android.evvidex.common.model.bean.SiteBase;
import com.ss.android.evvidex.common.model.bean.Verification;
import com.ss.android.evvidex.common.model.entity.BlogDetailResult;
import com.ss.android.evvidex.common.share.ShareUtils;
import com.ss.android.evvidex.common.util.ImageLoaderUtils;
import com.ss.android.evvidex.common.util.LogFacade;
import com.ss.android.evvidex.common.util.LogcatUtils;
import com.ss.android.evvidex.common.util.MemoryRecycleUtils;
import com.ss.android.evvidex.common.util.ScreenShotUtils;
import com.ss.android.evvidex.common.util.ScreenUtil;
import com.ss.android.evvidex.common.util.Utils;
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper;
import com.ss.android.evvidex.common.view.HeaderViewPager;
import com.ss.android.evvidex.common.view.HeaderViewPagerTabFragmentPagerAdapter;
import com.ss.android.evvidex.common.view.PagerSlidingTabStrip;
import com.ss.android.evvidex.common.view.cycleview.CycleViewPager;
import com.ss.android.evvidex.common.view.explore.HeaderUtils;
import com.ss.android.evvidex.common.view.fragment.TabFragmentDelegate;
import com.ss.android.evvidex.detail.model.PostFavoriteResultModel;
import com.ss.android.evvidex.dynamic.controller.DynamicActivity;
import com.ss.android.evvidex.main.controller.MainActivity;
import com.ss.android.evvidex.main.model.MainPublishTipResultModel;
import com.ss.android.evvidex.medal.controller.CameraMedalActivity;
import com.ss.android.evvidex.medal.model.CameraMedalModel;
import com.ss.android.evvidex.common.entity.UserResultEntity;
import com.ss.android.evvidex.mine.model.SiteResultModel;
import com.ss.android.evvidex.photomovie.controller.MusicAlbumTabFragment;
import com.ss.android.evvidex.setting.controller.MineCollectActivity;
import com.ss.android.evvidex.setting.controller.SettingActivity;
import com.ss.android.ui.tools.RecycleBin;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import okhttp3.Call;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import platform.android.extension.ActivityKt;
import platform.android.extension.ViewKt;
import platform.android.util.ToastUtils;
import platform.http.PageLifecycle;
import platform.http.responsehandler.JsonResponseHandler;
import platform.http.responsehandler.SimpleJsonResponseHandler;
import platform.http.result.ErrNoFailedResult;
import platform.http.result.FailedResult;
import platform.http.result.IResult;

import rx.functions.Action1;

/**
 * The class serves as click listener for the two buttons handled in onClick, as StatusCallback
 * through onDone and onFailed, as the WeakHandler target through handleMsg, and as Refreshable
 * through firstLoad and refresh; the page name it reports switches between two values depending on
 * isSelfPage.
 */
@PageName("page_me")
public class UserPagerFragment extends BackHandledFragment implements View.OnClickListener, PageIdProvider, StatusCallback,
        WeakHandler.IHandler, Refreshable, BaseDialogFragment.BaseDialogListener {
    /**
     * Registered by registerReloadReceiver, which first unregisters any previous instance so only
     * one is active; onDestroy unregisters it.
     */
    private BroadcastReceiver reloadReceiver;
    /**
     * Header follow checkbox; every click and every msgFollowState message sets it and
     * titleBarLoveCheckBox to the same checked state, and followResultCallback counts a follow
     * only when both are checked.
     */
    private CheckBox checkboxLove;
    private LinearLayout tabLayout;
    private View tabLayoutTopLine;
    /**
     * Carousel of cover images; its page scroll position feeds headerProgressBar, and it is paused
     * and resumed as the fragment loses or gains visibility.
     */
    private CycleViewPager cycleViewPager;
    /**
     * Shown by refreshSiteData only when more than one cover image is present; its progress is set
     * from the carousel position in initViews.
     */
    private ProgressBar headerProgressBar;
    private TextView vipMarkText;
    private TextView followingText;
    private TextView followersText;
    private TextView likeCountText;
    private TextView userNameText;
    private TextView descText;
    /**
     * The expand link beside the description; visible only while a multi-line description is
     * collapsed to one line.
     */
    private TextView descMoreText;
    /**
     * Container of the medal icon; updateMedal shows it for a worn medal, or on the own tab with a
     * default icon, and hides it otherwise.
     */
    private View medalLayout;
    private ImageView medalImage;
    private View workTabView;
    private View likeTabView;
    private View circleTabView;
    private View contestTabView;
    /**
     * The tab label and count views are inflated from one shared layout per tab; tabTexts and
     * tabCounts hold them in tab order for index-based styling.
     */
    private TextView workTabText;
    private TextView workTabCount;
    private TextView likeTabText;
    private TextView likeTabCount;
    private TextView circleTabText;
    private TextView circleTabCount;
    private TextView contestTabText;
    private TextView contestTabCount;
    /**
     * Tab strip bound to viewPager in onViewCreated; notifyDataSetChanged is called after the tab
     * list is rebuilt.
     */
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ViewGroup rootView;
    private LinearLayout userInfoLayout;
    /**
     * Cover area that also hosts the double-tap heart animation; updateHeaderState toggles its
     * visibility and sets its height from the screen width.
     */
    private FrameLayout blankViewContainer;
    /**
     * Scroll container of header and pager; its curY is the single scroll value that all fade,
     * avatar and tab-size effects are computed from.
     */
    private HeaderViewPager headerViewPager;
    /**
     * titleBarOpen and titleBarClose are cross-faded by updateHeaderAlpha; titleBarClose starts at
     * alpha 0 in onViewCreated.
     */
    private View titleBarOpen;
    private View titleBarClose;
    private View headerLayout;
    private ImageView titleBarBack;
    private ImageView titleBarBlackBack;
    /**
     * Avatar shown when there is no cover; avatarImage takes its place once a cover exists.
     */
    private ImageView avatarNoPic;
    private LinearLayout userNameLayout;
    private LinearLayout userDescLayout;
    private ImageView titleBarMore;
    private ImageView titleBarBlackMore;
    private View titleBar;
    private View titleBarInner;
    private LinearLayout vipMarkLayout;
    private ImageView vipMarkIcon;
    private ImageView avatarImage;
    /**
     * Small avatar in the title bar; animateAvatarTransition swaps to it once the scroll passes
     * the large avatar's start offset.
     */
    private ImageView titleBarAvatar;
    /**
     * The two reward entries are shown only on the own tab; their click handlers ignore clicks
     * while the view has alpha 0.
     */
    private View headerRewardLayout;
    private View titleBarRewardLayout;
    private CheckBox titleBarLoveCheckBox;

    /**
     * Optional; when set, both the back button in music album mode and onBackPressed delegate to
     * it.
     */
    private UserPagerFragment.BackPressListener backPressListener;

    /**
     * 标签栏区域
     */
    private LinearLayout workTabLayout;
    private LinearLayout likeTabLayout;
    private LinearLayout circleTabLayout;
    private LinearLayout contestTabLayout;
    /**
     * Floating tip shown on the own tab; updatePublishTip decides its visibility and
     * showPublishTip fills and animates it.
     */
    private RelativeLayout publishTipLayout;

    /**
     * msgImage and migrateImage are the light and dark message icons; on another user's page they
     * are replaced by chat icons.
     */
    private ImageView msgImage;
    private ImageView migrateImage;
    private ImageView emptyTitleImage;

    /**
     * Red dots next to the dark and light more buttons; the red-dot observer shows each only while
     * its button is visible.
     */
    private View blackMorePoint;
    private View morePoint;
    /**
     * Medal red dot; shown by the red-dot observer and hidden when the user opens the medal page
     * from the own page.
     */
    private View medalDot;

    /**
     * Creates and holds the child fragments of the tabs; fragments may be absent (null) until
     * their page is instantiated, so callers check for null.
     */
    private HeaderViewPagerTabFragmentPagerAdapter pagerAdapter;
    private ViewPagerLogHelper pagerLogHelper;
    /**
     * Created in onViewCreated and cleared in onDestroy; it routes single and double taps on the
     * cover area to singleTapAction and doubleTapAction.
     */
    @Nullable
    private HeartShapeHelper heartShapeHelper;
    /**
     * Rebuilt on each avatar or cover click, and again in onActivityResult from accountHelperType
     * so a picker result still finds a helper after the fragment is recreated.
     */
    private AccountHelper accountHelper;
    /**
     * Saved in onSaveInstanceState and restored in onCreate.
     */
    private String accountHelperType;//用于区分上传图片的逻辑，有avatar和cover两种类型
    private ShareDialogFragment shareDialogFragment;

    /**
     * Title bar avatar geometry, start position of the no-cover avatar, and header avatar
     * geometry; all are measured in computeUserInfoPosition and consumed by updateHeaderAlpha and
     * animateAvatarTransition.
     */
    private float titleAvatarX, titleAvatarY;
    private float avatarStartX, avatarStartY;
    private float userAvatarX, userAvatarY;
    private float titleAvatarRadius, avatarNoPicRadius, userAvatarRadius;

    public String loginReferer;
    View titleBarBackView;
    /**
     * The message codes and tab names are final fields initialised with constants, which makes
     * them constant variables, so they can serve as case labels in handleMsg and
     * setupTabFragments.
     */
    public final int siteUpdateWhat = 10002;
    public final String tabWorksName = "作品";
    public final String tabLikesName = "喜欢";
    public final String tabCircleName = "圈子";
    public final String tabContestName = "大赛";
    final int constantOne = 1;
    /**
     * Two spaces plus a two-character word, four characters in all; descExpandAction colours
     * exactly desc.length() to desc.length() + 4, so the span covers the whole suffix.
     */
    final String collapseText = "  收起";
    /**
     * Handler message codes; each case in handleMsg matches one of them, and onDestroyView removes
     * the pending ones that would touch views.
     */
    private final int msgRefresh = 10003;
    private final int msgFollowState = 10004;
    private final int msgFirstLoad = 10005;
    private final int msgUpload = 10010;
    private final int msgDismissProgress = 10011;
    private final int msgAvatarUpdate = 10012;
    /**
     * Encoding of the follow state in Message.arg1: paramOne means following, paramZero means not
     * following.
     */
    private final int paramOne = 1;
    private final int paramZero = 0;
    private final int msgReserved19 = 10019;
    private final int msgDataSource = 10020;
    private final int msgBubbleTip = 10021;
    /**
     * Values of tabState: hasCover() is tabState > stateNone and hasMultipleCovers() is tabState >
     * stateSingle. stateDouble is used whenever real cover images exist, even if there is only
     * one.
     */
    private final int stateNone = 0;
    private final int stateSingle = 1;
    private final int stateDouble = 2;
    /**
     * Cover post id stored when the header has no real cover, so a later real cover with any valid
     * id counts as a change.
     */
    private final long invalidId = -1L;
    /**
     * Returned by computeUserInfoPosition when positions are already known; also passed as the old
     * page in the first updateTabStyles call, so no tab is treated as previously selected.
     */
    private final int invalidIndex = -1;
    /**
     * Returned by computeUserInfoPosition when a view it needs has not been measured yet, which
     * makes updateHeaderState retry before the next draw.
     */
    private final int invalidSize = -2;
    private final int initialZero = 0;
    /**
     * Either 4 or 3; refreshSiteData drops the contest tab when the contest count is zero and
     * restores it otherwise, and tabTextDirection uses it to find the last tab.
     */
    private int tabCount = 4;
    /**
     * Starts as a fixed-size list from Arrays.asList; refreshSiteData replaces it with a fresh
     * list from buildTabNames rather than changing it in place.
     */
    private List<String> tabNames = Arrays.asList("作品", "喜欢", "圈子", "大赛");

    /**
     * WeakHandler with this fragment as its target; every message posted here is processed in
     * handleMsg.
     */
    protected WeakHandler handler = new WeakHandler(this);

    /**
     * Every item of the list this listener serves opens the history works screen, whatever
     * position is clicked.
     */
    CustomListDialogFragment.ListDialogListener<SiteResultModel> historyWorksListener = new CustomListDialogFragment.ListDialogListener<SiteResultModel>() {
        @Override
        public void onCustomListDialogItemClicked(int position, @Nullable SiteResultModel model) {
            startActivity(UserHistoryWorksActivity.buildIntent(UserPagerFragment.this));
        }
    };

    /**
     * Opens the collection screen only when the host activity implements PageRefer; otherwise the
     * click does nothing.
     */
    Action1<Void> collectAction = new Action1<Void>() {
        @Override
        public void call(Void v) {
            FragmentActivity activity = getActivity();
            if (activity instanceof PageRefer) {
                MineCollectActivity.start((PageRefer) activity, activity);
            }
        }
    };

    /**
     * Set when loadSiteInfo starts a request and cleared in its end callback; non-forced loads are
     * skipped while it is set.
     */
    boolean isRequesting = false;
    // 是否是首页中自己的主页Tab
    private boolean isMineTab = false;
    // 是否是自己的主页
    private boolean isSelfPage = false;

    /**
     * Uses request code 100; a RESULT_OK for code 100 in onActivityResult posts siteUpdateWhat,
     * which copies the edited account data into the header.
     */
    Action1<Void> userInfoAction = new Action1<Void>() {
        @Override
        public void call(Void v) {
            IntentUtils.startUserInfoActivityForResult(UserPagerFragment.this, getPageName(), 100);
        }
    };

    /**
     * Only logs the click; it opens no screen.
     */
    Action1<Void> favoritesAction = v -> logFavoritesClick(v);

    // 是否从首页打开
    private boolean isFromMain = false;
    // 是否位于PagerAdapter中
    private boolean isInPagerAdapter = false;
    /**
     * Music album mode: the back button goes to backPressListener, child fragments receive new
     * user ids, and the carousel is reloaded on every refresh.
     */
    private boolean isMusicAlbum = false;
    private String pageTag = "";
    /**
     * Parallel lists indexed by page position; both drop the contest views when the tab count
     * becomes 3 and get them back when it returns to 4.
     */
    private ArrayList<TextView> tabTexts = new ArrayList<>();
    private ArrayList<TextView> tabCounts = new ArrayList<>();
    /**
     * Id of the user shown; empty until read from the arguments, and loadSiteInfo does nothing
     * while it is empty.
     */
    private String userId = "";

    Action1<Void> followingAction = v -> openFollowingList(v);
    Action1<Void> followersAction = v -> openFollowersList(v);

    private String siteName = "";
    /**
     * Last site response accepted for the current userId; it is null until the first successful
     * load, so every reader checks it and its site field first.
     */
    private SiteResultModel siteResult = null;

    /**
     * Acts only on the own page: it opens a one-item menu whose click opens history works, then
     * captures screenshots of four views keyed by file name.
     */
    platform.util.action.Action1<MotionEvent> singleTapAction = new platform.util.action.Action1<MotionEvent>() {
        @Override
        public void action(@NotNull MotionEvent event) {
            if (isSelfPage) {
                String[] items = {"设置封面"};
                mDialogFactory.showUserPagerMoreListDialog("", CustomListDialogFragment.construct(Arrays.asList(items)),
                        historyWorksListener, siteResult);
                LinkedHashMap<View, String> views = new LinkedHashMap<>();
                views.put(userInfoLayout, "user_info.png");
                views.put(tabLayout, "tab.png");
                views.put(viewPager, "user_works.png");
                views.put(avatarImage, "avatar.png");
                ScreenShotUtils.getUserScreenShot(views, "user_page_screen_shot.png");
            }
        }
    };

    /**
     * Two-level menu flow. The first menu is shown with a null model, where position 0 opens the
     * reason list and any other position offers blacklisting. The reason list is shown with
     * siteResult as its model, so its clicks reach reportUser with the position as the reason
     * index.
     */
    CustomListDialogFragment.ListDialogListener<SiteResultModel> reportListener = new CustomListDialogFragment.ListDialogListener<SiteResultModel>() {
        @Override
        public void onCustomListDialogItemClicked(int position, @Nullable SiteResultModel model) {
            if (model == null) {
                if (position == 0) {
                    String[] choices = getResources().getStringArray(R.array.report_choices);
                    mDialogFactory.showReportOperationListDialog("",
                            CustomListDialogFragment.construct(Arrays.asList(choices)), reportListener, siteResult);
                } else {
                    showPullBlacklistDialog(userId, siteName);
                }
            } else {
                reportUser(model, position);
            }
        }
    };

    /**
     * On the own page it shows share, settings and feedback; the settings item gets a red dot when
     * there is feedback or the privacy flag is set. On another user's page it shows the report
     * menu instead.
     */
    Action1<Void> moreAction = new Action1<Void>() {
        @Override
        public void call(Void v) {
            if (isSelfPage) {
                ArrayList<CustomListDialogFragment.CustomListDialogModel> models = CustomListDialogFragment.construct(
                        Arrays.asList("分享", "设置", "意见反馈"));
                for (CustomListDialogFragment.CustomListDialogModel model : models) {
                    if (TextUtils.equals(model.getContent(), "设置")) {
                        // The item order set in the list above is the order that moreMenuListener
                        // relies on when it reads positions 0, 1 and 2.
                        model.setRedDot(AccountRedDotInfo.getInstance().feedbackTotal > 0
                                || AppSettingManager.instance().getAppTipInfo().showPrivacyAgreement);
                    }
                }
                mDialogFactory.showUserPagerMoreListDialog("", models, moreMenuListener, siteResult);
            } else {
                showReportMenu();
            }
        }
    };

    /**
     * Starts at -1, which matches no state, so the first updateHeaderState call always applies a
     * layout.
     */
    private int tabState = -1;
    /**
     * Last scroll offset reported by ScrollUiListener; the publish tip only appears once it
     * exceeds 1000.
     */
    private int scrollPosition = 0;
    private boolean isUserVisible = false;
    private boolean hasPublishTip = false;
    /**
     * Index of the selected pager page; updateSelectedTab and updatePublishTip read it, and the
     * page change listener keeps it current.
     */
    private int currentPage = 0;
    /**
     * Running bounce animation of the publish tip; it is cancelled whenever the tip's visibility
     * is set again.
     */
    private TranslateAnimation tipAnimation = null;

    /**
     * Opens the verification flow only while the verification application setting is enabled.
     */
    private View.OnClickListener verifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppSettingManager.instance().getVerificationApply()) {
                startVerifyApply();
            }
        }
    };

    /**
     * Receives the picked image path and forwards it to handleMsg as msgUpload, so the upload
     * starts from the handler.
     */
    private AccountHelper.AccountHelperListener accountHelperListener = path -> sendUploadMessage(path);

    /**
     * The type string is set before the helper is built so that onActivityResult can rebuild the
     * same kind of helper from accountHelperType.
     */
    Action1<Void> avatarAction = new Action1<Void>() {
        @Override
        public void call(Void v) {
            accountHelper = null;
            accountHelperType = "avatar";
            accountHelper = new AccountHelper(getActivity(), UserPagerFragment.this, accountHelperType, handler, accountHelperListener);
            accountHelper.onClickAvatarImage("请选择头像:");
        }
    };

    /**
     * True once a worn medal has been shown; it selects which log event openMedalPage sends and is
     * reset when the fragment switches user.
     */
    private boolean hasMedal = false;
    private Action1<Void> medalClickAction = v -> openMedalPage(v);
    /**
     * Ids of cover posts already liked by double tap, so repeated taps send no new request. Ids
     * are removed on failure and kept in sync by LikePostEvent.
     */
    private ArrayList<String> likedPostIds = new ArrayList<>();

    /**
     * Three cases: a logged-out user is sent to login; a user on a page with cover images gets a
     * heart animation and the cover post is liked once; otherwise the tap falls back to
     * singleTapAction.
     */
    platform.util.action.Action1<MotionEvent> doubleTapAction = new platform.util.action.Action1<MotionEvent>() {
        @Override
        public void action(@NotNull MotionEvent event) {
            if (!AccountManager.instance().isLogin()) {
                Activity activity = getActivity();
                if (activity != null) {
                    IntentUtils.startLoginStartActivity(activity, getPageName());
                    activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop);
                }
            } else if (siteResult != null && siteResult.cover != null && siteResult.cover.images != null
                    && siteResult.cover.images.length > 0) {
                heartShapeHelper.showHeartView(event);
                String postId = String.valueOf(siteResult.cover.postId);
                if (!likedPostIds.contains(postId)) {
                    likedPostIds.add(postId);
                    fetchPostDetail(postId);
                }
            } else {
                singleTapAction.action(event);
            }
        }
    };

    /**
     * Tab label sizes in sp: large for the selected tab when the header is collapsed, medium for
     * the selected tab when expanded, small for unselected tabs, and count for the tab counts.
     */
    private int textSizeLarge = 24;
    private int textSizeMedium = 16;
    private int textSizeSmall = 12;
    private int textSizeCount = 14;

    /**
     * In music album mode it delegates to backPressListener and does not finish the activity.
     */
    Action1<Void> backClickAction = new Action1<Void>() {
        @Override
        public void call(Void v) {
            if (isMusicAlbum) {
                if (backPressListener != null) {
                    backPressListener.handleBackPressed();
                }
            } else {
                getActivity().onBackPressed();
            }
        }
    };

    private Action1<Void> msgClickAction = v -> openMessages(v);

    /**
     * The reward entries fade to alpha 0 but stay clickable, so a click on a transparent entry is
     * ignored.
     */
    private Action1<Void> titleRewardAction = new Action1<Void>() {
        @Override
        public void call(Void v) {
            if (isViewTransparent(titleBarRewardLayout)) {
                return;
            }
            openRedPacketPage();
        }
    };

    private Action1<Void> headerRewardAction = new Action1<Void>() {
        @Override
        public void call(Void v) {
            if (isViewTransparent(headerRewardLayout)) {
                return;
            }
            openRedPacketPage();
        }
    };

    /**
     * Header expansion from 1 (fully open) to 0 (fully collapsed), stored by updateHeaderAlpha;
     * the tab styling code compares it with 0 to decide on enlarged labels.
     */
    private float headerFraction = 1.0f;
    /**
     * Scroll offset of 243 dp, set only on the own tab; that tab opens at this offset unless the
     * cover is landscape.
     */
    private int scrollThreshold = 0;
    private boolean isLandscapeCover = false;
    /**
     * Post id of the current cover; part of the check in updateHeaderState that skips work when
     * nothing changed.
     */
    private long coverPostId = -1L;

    /**
     * Choice 0 shares a generated card image and waits until its photoPath exists; any other
     * choice shares a link to the profile. The dialog is looked up again if the field was lost.
     */
    private ShareDialogFragment.ShareDialogListener shareDialogListener = new ShareDialogFragment.ShareDialogListener() {
        @Override
        public void onShareItemClick(ShareDataInfo info) {
            if (shareDialogFragment == null) {
                shareDialogFragment = mDialogFactory.findDialogFragment(ShareDialogFragment.class);
            }
            if (shareDialogFragment == null) {
                return;
            }
            if (shareDialogFragment.chooseIndex == 0) {
                String photoPath = shareDialogFragment.photoPath;
                if (TextUtils.isEmpty(photoPath)) {
                    ToastUtils.show("长图生成未完成，请稍候...");
                    return;
                }
                mDialogFactory.dismissShareDialog();
                if (siteResult == null || siteResult.site == null) {
                    return;
                }
                SiteModel site = siteResult.site;
                ShareUtils.shareUserHomeForCard(UserPagerFragment.this, site, photoPath, info.shareBtnType, "icon");
            } else {
                mDialogFactory.dismissShareDialog();
                if (siteResult != null && siteResult.site != null) {
                    SiteModel site = siteResult.site;
                    ShareUtils.shareUserHome(UserPagerFragment.this, site, info.shareBtnType, "");
                }
            }
        }
    };

    /**
     * Builds the share title from siteName and the icon URL; nothing happens until siteResult with
     * a site has loaded.
     */
    private Action1<Void> shareAction = new Action1<Void>() {
        @Override
        public void call(Void v) {
            if (siteResult != null && siteResult.site != null) {
                String iconUrl = siteResult.site.getIconUrl();
                String shareTitle = String.format(Locale.ENGLISH, "摄影师【%s】正在示例社区发作品，求围观！", siteName);
                shareDialogFragment = mDialogFactory.showShareCardDialog(shareDialogListener, "dialog_share_card",
                        userId, iconUrl, shareTitle);
            }
        }
    };

    /**
     * Positions follow the order of the list built in moreAction: 0 share, 1 settings opened for
     * request code 100, 2 feedback.
     */
    CustomListDialogFragment.ListDialogListener<SiteResultModel> moreMenuListener = new CustomListDialogFragment.ListDialogListener<SiteResultModel>() {
        @Override
        public void onCustomListDialogItemClicked(int position, @Nullable SiteResultModel model) {
            if (position == 0) {
                shareAction.call(null);
            } else if (position == 1) {
                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, SettingActivity.class);
                    startActivityForResult(intent, 100);
                    activity.overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop);
                }
            } else if (position == 2 && getActivity() != null) {
                IntentUtils.startRNFeedbackActivity(getActivity());
            }
        }
    };

    /**
     * In-flight profile request; updateUserInfo cancels it when the shown user changes.
     */
    private Call userCall = null;

    /**
     * On a non-null result it broadcasts the new follow state and a site update, refreshes the
     * button text, and shows a toast from the result; a null result changes nothing.
     */
    private Function1<ContributionModel, Unit> followResultCallback = new Function1<ContributionModel, Unit>() {
        @Override
        public Unit invoke(ContributionModel model) {
            if (model != null) {
                boolean followed = titleBarLoveCheckBox.isChecked() && checkboxLove.isChecked();
                EventBus.getDefault().post(new UserFollowStateEvent(followed, userId, getPageName()));
                EventBus.getDefault().post(new UserSiteUpdateEvent());
                updateFollowButton(followed, isFollowedByViewer());
                ToastUtils.showCenter(model.isShowPoint());
            }
            return null;
        }
    };

    /**
     * Handles both follow checkboxes; it ignores clicks while the clicked box is faded out.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isViewTransparent(view)) {
                return;
            }
            if (view instanceof CheckBox) {
                CheckBox box = (CheckBox) view;
                // A CheckBox toggles itself before its click listener runs, so a logged-out click
                // flips the box back and copies that state to both boxes before opening login.
                if (!AccountManager.instance().isLogin()) {
                    box.setChecked(!box.isChecked());
                    titleBarLoveCheckBox.setChecked(box.isChecked());
                    checkboxLove.setChecked(box.isChecked());
                    IntentUtils.startLoginStartActivity(getActivity(), getPageName(), loginReferer, null);
                    getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop);
                    return;
                }
                // When logged in, both boxes take the new state; a new follow also opens the
                // recommendation dialog before the request is sent.
                titleBarLoveCheckBox.setChecked(box.isChecked());
                checkboxLove.setChecked(box.isChecked());
                if (box.isChecked()) {
                    showRecommendDialog(view, userId);
                }
                UserApi.followFromFragment(UserPagerFragment.this, box.isChecked(), userId, getPageName(), followResultCallback);
                if (!isSelfPage) {
                    LogFacade.follow(userId, box.isChecked() ? "Y" : "N", "", getPageName(), getPageRefer());
                }
            }
        }
    };

    /**
     * Start time for stay-duration logging; reset in onResume and onDone and read in onPause and
     * onFailed.
     */
    private long stayStartTime = System.currentTimeMillis();
    private MainPublishTipResultModel publishTip = null;
    /**
     * Created in initViews; its single-click action is set only while the description is
     * collapsible and cleared by collapseDesc.
     */
    private FilterDistanceLongClickHelper descLongClickHelper = null;

    /**
     * The tag on descText holds the measured line count. If the description is empty, the hint is
     * shown; if the count is above 1, the text is expanded and given the coloured collapse suffix;
     * otherwise it is collapsed.
     */
    Action1<Void> descExpandAction = new Action1<Void>() {
        @Override
        public void call(Void v) {
            if (getActivity() == null) {
                return;
            }
            if (siteResult == null) {
                return;
            }
            SiteModel site = siteResult.site;
            if (site == null) {
                return;
            }
            if (TextUtils.isEmpty(site.introduction)) {
                descText.setText("");
                descText.setHint(getString(R.string.user_desc_default_empty_content));
                collapseDesc();
            } else if ((descText.getTag() != null ? Integer.valueOf(descText.getTag().toString()) : 1) > 1) {
                descMoreText.setVisibility(View.GONE);
                descText.setMaxLines(Integer.MAX_VALUE);
                String desc = descText.getText().toString();
                SpannableStringBuilder builder = new SpannableStringBuilder(desc + collapseText);
                ForegroundColorSpan span = new ForegroundColorSpan(descText.getContext().getResources().getColor(R.color.theme_1));
                builder.setSpan(span, desc.length(), desc.length() + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                descText.setText(builder);
            } else {
                collapseDesc();
            }
        }
    };

    /**
     * While the expand link is visible, a tap expands. Otherwise a stored count above 1 collapses
     * back to one line with the link; in the remaining cases the plain text is restored and
     * collapseDesc runs.
     */
    Action1<Void> descToggleAction = new Action1<Void>() {
        @Override
        public void call(Void v) {
            if (descMoreText.getVisibility() == View.VISIBLE) {
                descExpandAction.call(null);
            } else {
                if (siteResult == null) {
                    return;
                }
                SiteModel site = siteResult.site;
                if (site == null) {
                    return;
                }
                String introduction = site.introduction;
                if (TextUtils.isEmpty(introduction)) {
                    showEmptyDesc();
                } else {
                    if (descText.getTag() != null && Integer.valueOf(descText.getTag().toString()) > 1) {
                        descText.setText(introduction);
                        descText.setMaxLines(1);
                        descMoreText.setVisibility(View.VISIBLE);
                        return;
                    }
                    descText.setText(introduction);
                }
                collapseDesc();
            }
        }
    };

    /**
     * Scroll offset where the user info area starts, the name's offset inside it, and the title
     * bar height; all are set by computeUserInfoPosition, and userInfoYPos 0 means not yet
     * computed.
     */
    private int userInfoYPos = 0;
    private int titleBarInnerHeight = 0;
    private int userNameYInParent = 0;

    private void logFavoritesClick(Void v) {
        LogFacade.userTabClickAction("click_favorites", !isSelfPage);
    }

    private void openFollowingList(Void v) {
        // The list type argument is 2 here and 1 for followers below; both use the same follow
        // list screen and entry transition.
        IntentUtils.startFollowListActivity(getActivity(), userId, 2, getPageName());
        getActivity().overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop);
    }

    private void openFollowersList(Void v) {
        IntentUtils.startFollowListActivity(getActivity(), userId, 1, getPageName());
        getActivity().overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop);
    }

    /**
     * The path travels in the message Bundle under "path", which handleMsg reads in its msgUpload
     * case.
     */
    private void sendUploadMessage(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        Message message = Message.obtain();
        message.setData(bundle);
        message.what = msgUpload;
        handler.sendMessage(message);
    }

    /**
     * Logs a different event for a worn medal and for the own page, where it also hides the medal
     * red dot; it then opens the medal page for this user in every case.
     */
    private void openMedalPage(Void v) {
        if (hasMedal) {
            MedalLogHelper.clickBtn("medal", getPageName(), getPageRefer(), userId);
        } else if (isSelfPage) {
            medalDot.setVisibility(View.GONE);
            MedalLogHelper.clickBtn("my_medal", getPageName(), getPageRefer(), userId);
        }
        startActivity(CameraMedalActivity.Companion.createIntent(getActivity(), this, userId));
    }

    /**
     * On another user's page opened outside the main screen it opens private messages; otherwise
     * it opens the activity feed, passing the page refer or the page name when the refer is empty.
     */
    private void openMessages(Void v) {
        if (!isFromMain && !isSelfPage) {
            openMessageList();
        } else {
            String pageRefer = getPageRefer();
            DynamicActivity.start(pageRefer.equals("") ? getPageName() : pageRefer, getActivity());
        }
    }

    /**
     * Packs all options into the arguments Bundle so they survive recreation; onCreate reads them
     * back with the same keys.
     */
    @Nonnull
    public static UserPagerFragment newInstance(String referer, String siteId, boolean isFromMain, boolean isMusicAlbum, boolean isInPagerAdapter, String pageTag, String refer_content_id) {
        UserPagerFragment fragment = new UserPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("referer", referer);
        bundle.putString("referer_content_id", refer_content_id);
        bundle.putString("userid", siteId);
        bundle.putBoolean("is_from_main", isFromMain);
        bundle.putBoolean("is_music_album", isMusicAlbum);
        bundle.putBoolean("is_in_pager_adapter", isInPagerAdapter);
        bundle.putString("page_tag", pageTag);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * True for a single default cover and for real covers.
     */
    private boolean hasCover() {
        return tabState > stateNone;
    }

    private boolean hasMultipleCovers() {
        return tabState > stateSingle;
    }

    @NotNull
    @Override
    public String getPageId() {
        // Concatenating with "" turns a null userId into "null" instead of returning null.
        return "" + userId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        userId = bundle.getString("userid", "");
        if (isOwnProfile()) {
            isSelfPage = true;
        }
        if (savedInstanceState != null) {
            // Restores the picker type so onActivityResult can rebuild the helper after the
            // fragment was recreated while the picker was open.
            accountHelperType = savedInstanceState.getString("account_helper_type");
        }
        isFromMain = bundle.getBoolean("is_from_main", false);
        isInPagerAdapter = bundle.getBoolean("is_in_pager_adapter", false);
        pageTag = bundle.getString("page_tag", "");
        isMusicAlbum = bundle.getBoolean("is_music_album", false);

        isMineTab = (isFromMain && isSelfPage);
        // The login referer differs for the own tab so logins started here can be told apart.
        if (isMineTab) {
            loginReferer = "tabbar_mine";
        } else {
            loginReferer = getPageName();
        }
    }

    @Override
    public void addObservers() {
        // Observes the red-dot data for this fragment's lifecycle and acts only on the own tab.
        AccountRedDotInfo.getLiveInstance().observe(this, new Observer() {
            @Override
            public void onChanged(@androidx.annotation.Nullable Object o) {
                onRedDotChanged((AccountRedDotInfo) o);
            }

            public void onRedDotChanged(@androidx.annotation.Nullable AccountRedDotInfo info) {
                if (info != null && isMineTab) {
                    if (info.obtainableMedalNum > 0 || AppSettingManager.instance().getAppTipInfo().showMineMedal) {
                        medalDot.setVisibility(View.VISIBLE);
                    } else {
                        medalDot.setVisibility(View.GONE);
                    }
                    if (info.feedbackTotal > 0 || AppSettingManager.instance().getAppTipInfo().showPrivacyAgreement) {
                        // A dot is shown only when its more button is visible, so a hidden button
                        // never shows a stray dot.
                        blackMorePoint.setVisibility(titleBarBlackMore.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
                        morePoint.setVisibility(titleBarMore.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
                    } else {
                        blackMorePoint.setVisibility(View.GONE);
                        morePoint.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private boolean isOwnProfile() {
        // Both conditions are needed: a logged-out user has no own page even if the ids match.
        return AccountManager.instance().isLogin() && TextUtils.equals(userId, AccountManager.instance().getUserId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the title bar animation value to 0 before the view exists; updateTitleBarAlpha
        // changes it while scrolling.
        ScreenUtil.updateTitleBarAnimation(getActivity(), paramZero);
        rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        initViews();
        // Registered here and unregistered in onDestroyView, so events reach handlers only while
        // the view exists.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Share buttons on both title bar variants; they are hidden again below on the own tab.
        ViewKt.noDoubleClick(rootView.findViewById(R.id.titlebar_share), shareAction);
        ViewKt.noDoubleClick(rootView.findViewById(R.id.titlebar_black_share), shareAction);

        titleBarLoveCheckBox = rootView.findViewById(R.id.titlebar_love);
        checkboxLove = rootView.findViewById(R.id.checkbox_love);
        blackMorePoint = rootView.findViewById(R.id.user_pager_iv_more_point_black);
        morePoint = rootView.findViewById(R.id.user_pager_iv_more_point);

        ViewKt.noDoubleClick(titleBarOpen.findViewById(R.id.titlebar_msg_layout), msgClickAction);

        ViewKt.noDoubleClick(titleBarClose.findViewById(R.id.titlebar_msg_black_layout), msgClickAction);
        ViewKt.noDoubleClick(titleBarMore, moreAction);
        ViewKt.noDoubleClick(titleBarBlackMore, moreAction);
        titleBarBackView = rootView.findViewById(R.id.titlebar_black_back);

        ViewKt.noDoubleClick(medalImage, medalClickAction);

        // The own tab has no back button, so the title avatar moves left and avatar, reward,
        // collect and name clicks are wired; follow and share controls are hidden.
        if (isMineTab) {
            rootView.findViewById(R.id.titlebar_back).setVisibility(View.GONE);
            titleBarBackView.setVisibility(View.GONE);
            ViewKt.noDoubleClick(avatarImage, avatarAction);
            ViewKt.noDoubleClick(titleBarAvatar, avatarAction);
            ViewKt.noDoubleClick(avatarNoPic, avatarAction);
            ((LinearLayout.LayoutParams) titleBarAvatar.getLayoutParams()).leftMargin = titleBarAvatar.getContext().getResources().getDimensionPixelSize(R.dimen.title_bar_avatar_back_gone_left_margin);
            titleBarLoveCheckBox.setVisibility(View.GONE);
            checkboxLove.setVisibility(View.GONE);

            ViewKt.noDoubleClick(titleBarRewardLayout, titleRewardAction);
            ViewKt.noDoubleClick(headerRewardLayout, headerRewardAction);

            ViewKt.noDoubleClick(rootView.findViewById(R.id.titlebar_collect), collectAction);
            ViewKt.noDoubleClick(rootView.findViewById(R.id.titlebar_black_collect), collectAction);

            rootView.findViewById(R.id.titlebar_share).setVisibility(View.GONE);
            rootView.findViewById(R.id.titlebar_black_share).setVisibility(View.GONE);
            ViewKt.noDoubleClick(userNameText, userInfoAction);
        } else {
            ViewKt.noDoubleClick(titleBarBlackBack, backClickAction);
            ViewKt.noDoubleClick(titleBarBack, backClickAction);

            titleBarRewardLayout.setVisibility(View.GONE);
            headerRewardLayout.setVisibility(View.GONE);

            updateFollowView();

            rootView.findViewById(R.id.titlebar_black_collect).setVisibility(View.GONE);
            rootView.findViewById(R.id.titlebar_collect).setVisibility(View.GONE);
        }
        // The own page hides the message entries; other pages keep them but switch to chat icons.
        if (isSelfPage) {
            rootView.findViewById(R.id.titlebar_msg_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.titlebar_msg_black_layout).setVisibility(View.GONE);
        } else {
            migrateImage.setImageResource(R.drawable.titlebar_chat_black);
            msgImage.setImageResource(R.drawable.titlebar_chat_white);
        }
        // Heart views are pooled under one key, so views from finished animations can be reused
        // and all are dropped on clear.
        RecycleBin recycleBin = new RecycleBin<>();
        heartShapeHelper = new HeartShapeHelper(blankViewContainer.getContext(), blankViewContainer, new HeartShapeRecycleListener() {
            @Override
            public void put(@Nullable ImageView view) {
                recycleBin.put(R.id.heart_shape_recycle_id, view);
            }

            @Override
            @Nullable
            public ImageView get() {
                return (ImageView) recycleBin.get(R.id.heart_shape_recycle_id);
            }

            @Override
            public void clearViewByRecycleKey() {
                recycleBin.clear(R.id.heart_shape_recycle_id);
            }
        });
        heartShapeHelper.setOnSingleClickAction(singleTapAction);
        heartShapeHelper.setOnDoubleClickAction(doubleTapAction);
        // Starts with the light title bar; updateHeaderAlpha fades between the two bars from then
        // on.
        ViewHelper.setAlpha(titleBarClose, 0);
        ViewKt.noDoubleClick(followingText, followingAction);

        ViewKt.noDoubleClick(followersText, followersAction);

        ViewKt.noDoubleClick(likeCountText, favoritesAction);
        // The adapter is created before setupTabFragments, which hands it the fragment list, and
        // before it is attached to viewPager.
        pagerAdapter = new HeaderViewPagerTabFragmentPagerAdapter(getActivity(), getChildFragmentManager(), headerViewPager);
        pagerLogHelper = new ViewPagerLogHelper(pagerAdapter);
        setupTabFragments();
        viewPager.setAdapter(pagerAdapter);
        // Gives the first tab its selected style before any page change event arrives.
        updateTabStyles(invalidIndex, initialZero);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                int oldPage = currentPage;
                currentPage = position;
                updatePublishTip();
                if (oldPage != position) {
                    updateTabStyles(oldPage, position);
                }
                headerViewPager.setScrollableRefreshable(headerViewPager.getCurY());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabStrip.setViewPager(viewPager);
        if (publishTipLayout != null) {
            publishTipLayout.setOnClickListener(v -> EventBus.getDefault().post(new PublishRequestEvent()));
        }
        // Shows the loading state until loadSiteInfo's end callback hands the result to the load
        // state manager.
        showLoading();
    }

    /**
     * Shows the follow controls only on other users' pages and wires the follow listener to both;
     * called again whenever the shown user may have changed.
     */
    private void updateFollowView() {
        if (isSelfPage) {
            titleBarLoveCheckBox.setVisibility(View.GONE);
            checkboxLove.setVisibility(View.GONE);
        } else {
            titleBarLoveCheckBox.setVisibility(View.VISIBLE);
            checkboxLove.setVisibility(View.VISIBLE);

            titleBarLoveCheckBox.setOnClickListener(followClickListener);
            checkboxLove.setOnClickListener(followClickListener);
        }
    }

    /**
     * Fetches the post first and likes it only if it is not already favourited; a failure removes
     * the id from likedPostIds so a later double tap can retry.
     */
    private void fetchPostDetail(String postId) {
        PostApi.getPostDetail(postId, new JsonResponseHandler<BlogDetailResult>() {
            @Override
            public void success(@NotNull BlogDetailResult result) {
                onPostDetail(result);
            }

            @Nullable
            @Override
            public PageLifecycle lifecycle() {
                return UserPagerFragment.this;
            }

            public void onPostDetail(@NotNull BlogDetailResult result) {
                if (result.post != null && !result.post.is_favorite) {
                    togglePostFavorite(true, postId, result.post);
                }
            }

            @Override
            public void failed(@NotNull FailedResult result) {
                super.failed(result);
                likedPostIds.remove(postId);
            }
        });
    }

    private void togglePostFavorite(boolean favorite, String postId, PostCard post) {
        // On success a missing result body changes nothing. A non-null result builds the liker
        // from the current account and broadcasts and logs the new state. A failure removes the id
        // so it can be liked again.
        PostApi.toggleFavoriteInFragment(postId, favorite, new Function2() {
            @Override
            public Object invoke(Object success, Object result) {
                return onFavoriteResult((Boolean) success, (PostFavoriteResultModel) result);
            }

            public Unit onFavoriteResult(Boolean success, PostFavoriteResultModel result) {
                if (success) {
                    if (result == null) {
                        return null;
                    }
                    SiteBase siteBase = new SiteBase();
                    siteBase.setSite_id(AccountManager.instance().getUserId());
                    siteBase.icon = AccountManager.instance().getIcon();
                    // Only "favorite" yields true; "unfavorite" or any other string yields false.
                    final boolean favStatus = TextUtils.equals("unfavorite", result.favoriteStatus) ? false
                            : TextUtils.equals("favorite", result.favoriteStatus);
                    if (post != null) {
                        EventBus.getDefault().post(new LikePostEvent(postId, siteBase, favStatus, result.favoriteCount, post));
                        LogFacade.interactiveLike(post, getPageRefer(), getPageName(), favStatus, "icon");
                    }
                } else {
                    likedPostIds.remove(postId);
                }
                return null;
            }
        }, this, getPageName());
    }

    /**
     * Example with headerFraction 0, a move from page 0 to page 1: tab 1 hides its count and grows
     * from 12 to 24 sp, tab 0 shrinks from 24 to 12 sp, and the other tabs are set to 12 sp. With
     * the header open, the selected tab gets 16 sp and keeps its count.
     */
    private void updateTabStyles(int oldPage, int pageIndex) {
        int size = tabTexts.size();
        for (int i = 0; i < size; i++) {
            TextView textView = tabTexts.get(i);
            TextView countText = tabCounts.get(i);
            if (i == pageIndex) {
                if (headerFraction == 0) {
                    countText.setVisibility(View.GONE);
                    countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeCount);
                    animateTabText(textView, textSizeSmall, textSizeLarge, tabTextDirection(i));
                } else {
                    countText.setVisibility(View.VISIBLE);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeMedium);
                    countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeCount);
                }
            } else {
                countText.setVisibility(View.VISIBLE);
                countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeCount);
                if (headerFraction == 0 && i == oldPage) {
                    animateTabText(textView, textSizeLarge, textSizeSmall, tabTextDirection(i));
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSmall);
                }
            }
        }
    }

    public void setBackPressListener(UserPagerFragment.BackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    /**
     * 转换为siteId所对应的内容
     */
    public void updateUserInfo(@Nullable SiteEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.site_id) || !isViewCreated()) {
            return;
        }
        String siteId = entity.site_id;
        if (!siteId.equals(userId)) {
            userId = siteId;
            hasMedal = false;
            isSelfPage = isOwnProfile();
            Bundle arguments = getArguments();
            if (arguments != null) {
                arguments.putString("userid", siteId);
            }
            // Cancels the request for the old user and clears the flag, so the forced load below
            // is not blocked.
            if (null != userCall) {
                userCall.cancel();
                isRequesting = false;
            }
            // Loads immediately only if data was fetched before; otherwise the normal first load
            // fetches the new user.
            if (isDataFetched()) {
                loadSiteInfo(true);
            }
            // Fills the header from the entity at once, before the network result arrives.
            updateUserInfoViews(entity.getIcon(), entity.name, entity.userMedal.getWearMedalMode(), entity.verified, entity.verification_list,
                    entity.following, entity.followers, entity.favorites, entity.is_following);
            LogcatUtils.e("updateMusicAlbumUserPager " + siteId + " debugPageTag:" + pageTag);

            updateChildFragments();
            // Returns to the first tab and the top of the header so the new user's page starts
            // from its beginning.
            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(0, false);
            }
            if (headerViewPager != null) {
                headerViewPager.scrollTo(0, 0);
            }
        }
    }

    private void openRedPacketPage() {
        LogFacade.clickTaskViewAction(false, "", "page_me");
        // Any failure while parsing or opening the reward page is caught and printed, so the click
        // cannot crash the page.
        try {
            ReferenceEntity entity = BridgeUtil.parseWebViewUrl(AppConsts.INSTANCE.getMainRedPacketUrl());
            if (entity != null) BridgeUtil.openPageFromType(getActivity(), null, entity, getPageName());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private void startVerifyApply() {
        if (AccountManager.instance().isLogin()) {
            ButtonClickLogHelper.clickEnterVerifyApply("page_user_certification", getPageName(), getPageRefer());
            IntentUtils.startVerifyWebActivity(getActivity());
        } else {
            IntentUtils.startLoginStartActivity(getActivity(), getPageName());
        }
    }

    private boolean isViewTransparent(@Nullable View view) {
        // A missing view counts as transparent, so click handlers guarded by it do nothing.
        return view == null ? true : ViewHelper.getAlpha(view) == 0.f;
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            // Copies the account's current name, icon and description into siteResult, reloads the
            // avatar only when the icon URL changed, and re-renders without a network request.
            case siteUpdateWhat:
                if (siteResult != null && siteResult.site != null) {
                    SiteModel site = siteResult.site;
                    site.name = AccountManager.instance().getUserName();
                    String icon = AccountManager.instance().getIcon();
                    if (!TextUtils.equals(site.getIconUrl(), icon)) {
                        site.icon = icon;
                        loadAvatar(icon);
                    }
                    site.introduction = AccountManager.instance().getExtraInfo().desc;
                    site.name = AccountManager.instance().getUserName();
                }
                refreshSiteData();
                break;
            case msgRefresh:
                refresh();
                break;
            case msgFollowState:
                // arg1 carries paramOne or paramZero; both checkboxes and the button text follow
                // it.
                boolean isFollowing = msg.arg1 == paramOne;
                titleBarLoveCheckBox.setChecked(isFollowing);
                checkboxLove.setChecked(isFollowing);
                updateFollowButton(isFollowing, isFollowedByViewer());
                break;
            // Reloads the works tab at index 0, but only while both this view and that fragment's
            // view are alive.
            case msgFirstLoad:
                if (isViewCreated()) {
                    Fragment fragment = pagerAdapter.getFragment(0);
                    if (fragment instanceof UserWorksFragment) {
                        UserWorksFragment worksFragment = (UserWorksFragment) fragment;
                        if (worksFragment.isViewCreated() && !worksFragment.isDestroyed()) {
                            worksFragment.firstLoad();
                        }
                    }
                }
                break;
            // Only the avatar type starts an upload here; a cover pick passes the checks but
            // triggers no action in this switch. A missing path or type ends processing early.
            case msgUpload:
                String path = msg.getData().getString("path");
                if (TextUtils.isEmpty(path))
                    return;

                LogcatUtils.i("path:" + path + " debugPageTag:" + pageTag);
                String type = accountHelper.getFileType();
                if (TextUtils.isEmpty(type))
                    return;

                LogcatUtils.i("type:" + type + " debugPageTag:" + pageTag);
                if ("avatar".equals(type)) {//上传头像
                    mDialogFactory.showProgressDialog("正在上传图片", true);
                    uploadAvatar(path);
                }
                break;
            case msgDismissProgress:
                mDialogFactory.dissProgressDialog();
                break;
            case msgAvatarUpdate:
                if (avatarImage != null) {
                    String iconUrl = AccountManager.instance().getIcon();
                    if (siteResult != null && siteResult.site != null) {
                        siteResult.site.icon = iconUrl;
                    }
                    loadAvatar(iconUrl);
                }
                break;
            case msgDataSource:
                // Sets the carousel images only while the view exists and the payload is a List.
                if (isViewCreated() && msg.obj instanceof List) {
                    cycleViewPager.setDatasource(this, (List<String>) msg.obj);
                }
                break;
            case msgBubbleTip:
                // Shows the bubble tip anchored to a header entry only if the fragment is still
                // attached and visible to the user when the delayed message arrives.
                if (getActivity() != null && getView() != null && isUserVisible) {
                    mDialogFactory.showBubbleTipArmOnRightTop(getActivity(), getString(R.string.bubble_guide_lorriren_free_cloud_space_keep_image_origin), getView().findViewById(R.id.user_page_header_tv_ever_entry));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_pager_tag_btn:

                IntentUtils.startWebViewActivity(getActivity(), Urls.TC_MYTAG_WEB_URL, "我喜欢的标签");
                getActivity().overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop);
                break;
            case R.id.user_pager_upload_btn:

                // Same flow as avatarAction but with the cover type, so msgUpload starts no avatar
                // upload for it.
                accountHelper = null;
                accountHelperType = "cover";
                accountHelper = new AccountHelper(getActivity(), this, accountHelperType, handler, accountHelperListener);
                accountHelper.onClickAvatarImage("设置个人主页封面:");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogcatUtils.i("onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " debugPageTag:" + pageTag);
        // The current tab's fragment receives the result first, whatever the request code.
        if (pagerAdapter != null && viewPager != null && pagerAdapter.getFragment(viewPager.getCurrentItem()) != null) {
            pagerAdapter.getFragment(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        }

        // 根据保存的accountHelperType重建accountHelper
        if (accountHelperType != null) {
            accountHelper = new AccountHelper(getActivity(), this, accountHelperType, handler, accountHelperListener);
        }

        // A result consumed by the picker helper ends processing; otherwise RESULT_OK for request
        // 100 triggers the header update.
        if (accountHelper != null && accountHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 100) {
                    if (AccountManager.instance().isLogin()) {
                        handler.sendEmptyMessage(siteUpdateWhat);
                    }
                }
                break;
        }
    }

    public void onEventMainThread(ReservedPlaceholder event) {
        // Handled only on the own tab with a view and a user id. It scrolls to the top for a
        // landscape cover, otherwise to scrollThreshold, then reloads the header and every created
        // tab.
        if (!isMineTab || !isViewCreated() || TextUtils.isEmpty(userId))
            return;
        headerViewPager.scrollTo(0, isLandscapeCover ? 0 : scrollThreshold);
        loadSiteInfo(false);

        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            Fragment fragment = pagerAdapter.getFragment(i);
            if (fragment == null) continue;
            LogcatUtils.i("RefreshMinePageEvent " + i + " " + fragment.getClass().getSimpleName() + " debugPageTag:" + pageTag);
            if (fragment instanceof UserWorksBaseFragment) {
                UserWorksBaseFragment worksFragment = (UserWorksBaseFragment) fragment;
                worksFragment.reloadData();
            } else if (fragment instanceof UserEventFragment) {
                UserEventFragment eventFragment = (UserEventFragment) fragment;
                eventFragment.reloadIfViewCreated();
            } else if (fragment instanceof UserCircleListFragment) {
                UserCircleListFragment circleListFragment = (UserCircleListFragment) fragment;
                circleListFragment.reLoad("", "");
            }
        }

    }

    /**
     * Tracks likes on posts by the shown user, so a like made elsewhere also blocks a repeat like
     * by double tap here.
     */
    public void onEventMainThread(LikePostEvent event) {
        if (event.post == null) {
            return;
        }
        String authorId = event.post.getAuthor_id();
        if (TextUtils.isEmpty(authorId)) {
            return;
        }
        if (siteResult != null && siteResult.site != null
                && authorId.equals(siteResult.site.siteId)) {
            if (event.liked) {
                if (!likedPostIds.contains(event.postId)) {
                    likedPostIds.add(event.postId);
                }
            } else {
                likedPostIds.remove(event.postId);
            }
        }
    }

    public void onEventMainThread(UploadStatus event) {
        // Any upload status change refreshes the header from account data while logged in.
        if (AccountManager.instance().isLogin()) {
            handler.sendEmptyMessage(siteUpdateWhat);
        }
    }

    public void onEventMainThread(SiteBlockedEvent event) {
        loadSiteInfo(false);
    }

    public void onEventMainThread(PublishTipStateEvent event) {
        // Only the own tab tracks the tip; when a tip is present it reloads the header, and also
        // the works tab unless the event is tip-only.
        if (isMineTab) {
            hasPublishTip = event.hasTip;
            updatePublishTip();
            if (hasPublishTip)
                refreshAfterCreate(!event.tipOnly);
        }
    }

    private boolean isFollowedByViewer() {
        // Whether the shown user follows the viewer; it chooses the follow button text together
        // with the follow state.
        return siteResult != null && siteResult.site != null && siteResult.site.isFollower;
    }

    public void onEventMainThread(UserFollowStateEvent event) {
        // On the own page each follow event adjusts the following count by one and redraws it; on
        // the shown user's own page the event instead updates the follow button through the
        // handler.
        if (isSelfPage && siteResult != null && siteResult.site != null) {
            if (event.followState) {
                siteResult.site.following += 1;
                setCountText(followingText, R.string.following, "" + siteResult.site.following);
            } else {
                siteResult.site.following -= 1;
                setCountText(followingText, R.string.following, "" + siteResult.site.following);
            }
        }

        if (!isSelfPage && event.userId.equals(userId)) {
            updateFollowButton(event.followState, isFollowedByViewer());

            // 发消息更新关注状态
            Message message = Message.obtain(handler, msgFollowState);
            message.arg1 = event.followState ? paramOne : paramZero;
            message.sendToTarget();
        }
    }

    /**
     * 发布图片博客
     *
     * @param createPicBlogEvent
     */
    public void onEventMainThread(CreatePicBlogEvent createPicBlogEvent) {
        // A successful post clears the tip flag and reloads the header but not the works list.
        if (createPicBlogEvent.isSuccess) {
            if (hasPublishTip) {
                hasPublishTip = false;
            }
            refreshAfterCreate(false);
        }
    }

    public void onEventMainThread(PostDeleteEvent event) {
        // A deleted post reloads the header and, after a delay, the works list.
        refreshAfterCreate(true);
    }

    public void onEventMainThread(UserWearMedalEvent event) {
        // Stores the newly worn medal in siteResult so later refreshes keep it, then redraws the
        // medal.
        if (isMineTab) {
            if (siteResult != null && siteResult.site != null) {
                siteResult.site.userMedal.setWearMedalMode(event.medalModel);
            }
            updateMedal(event.medalModel);
        }
    }

    /**
     * Works reloads are debounced: a pending msgFirstLoad is removed and a new one is sent after
     * 500 ms, so several events within that window cause one reload.
     */
    private void refreshAfterCreate(boolean refreshWorks) {
        if (isSelfPage) {
            loadSiteInfo(false);

            if (refreshWorks) {
                handler.removeMessages(msgFirstLoad);
                handler.sendEmptyMessageDelayed(msgFirstLoad, 500);
            }
        }
    }

    private void registerReloadReceiver() {
        if (reloadReceiver != null) {
            LocalBroadcastManager.getInstance(EvviDexApplication.instance()).unregisterReceiver(reloadReceiver);
        }
        // The receiver reacts to one action by posting msgRefresh, so the reload runs through
        // handleMsg.
        reloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if ("android.intent.action.RELOAD_MINE_SITE".equals(action)) {
                    handler.sendEmptyMessage(msgRefresh);
                }
            }
        };
        IntentUtils.registerReceiverForUserPager(getActivity(), reloadReceiver);
    }

    @Override
    public void firstLoad() {
        LogcatUtils.i(getClass().getSimpleName() + " firstLoad " + pageTag);
        refresh();
    }

    @Override
    public void refresh() {
        LogcatUtils.i(getClass().getSimpleName() + " refresh " + pageTag);
        loadSiteInfo(false);
    }

    /**
     * Builds one delegate per name in tabNames with shared arguments plus a page type or position.
     * Names not matched by the switch get no class and no indicator.
     */
    private void setupTabFragments() {
        List<TabFragmentDelegate> fragments = new ArrayList<>();
        for (String tabName : tabNames) {

            Bundle args = new Bundle();
            args.putString("referer", mReferer);
            args.putString("userid", userId);
            args.putBoolean("is_from_main", isFromMain);
            args.putString("page_tag", pageTag);

            Class tabClass = null;
            View indicator = null;
            switch (tabName) {
                case tabWorksName:
                    tabClass = UserWorksFragment.class;
                    indicator = workTabView;
                    args.putString("page_type", "work");
                    break;
                case tabLikesName:
                    tabClass = UserWorksLikeFragment.class;
                    indicator = likeTabView;
                    args.putString("page_type", "like");
                    break;
                case tabCircleName:
                    tabClass = UserCircleListFragment.class;
                    indicator = circleTabView;
                    args.putInt("position", 3);
                    break;
                case tabContestName:
                    tabClass = UserEventFragment.class;
                    indicator = contestTabView;
                    args.putInt("position", 4);
                    break;
                default:
                    break;
            }
            PagerSlidingTabStrip.Tab tab = new PagerSlidingTabStrip.Tab(tabName, indicator);

            fragments.add(new TabFragmentDelegate(tab, tabClass, args));
        }

        pagerAdapter.setFragments(fragments);
    }

    /**
     * Example with a cover, userInfoYPos 1000, userNameYInParent 40 and titleBarInnerHeight 100:
     * curY below 960 gives alpha 1, curY 1010 gives 1 - 50/100 = 0.5, and curY above 1060 gives 0.
     * Without a cover, fraction 0.75 gives 0.5 and anything at or below 0.5 gives 0.
     */
    private void updateHeaderAlpha(float fraction) {
        headerFraction = fraction;

        float alpha;
        int curY = headerViewPager.getCurY();
        if (hasCover()) {
            // A title bar height of 0 means positions were not measured, so the alpha simply
            // switches at userInfoYPos.
            if (titleBarInnerHeight == 0) {
                alpha = headerViewPager.getCurY() < userInfoYPos ? 1.0f : 0;
            } else {
                // 动过标题栏，绘制1:1的渐变效果
                if (curY <= userInfoYPos - userNameYInParent + titleBarInnerHeight) {
                    if (curY < userInfoYPos - userNameYInParent) {
                        //进度为1
                        alpha = 1;
                    } else {
                        //进度为：随着移动像素渐变到0
                        alpha = 1 - (float) (curY - (userInfoYPos - userNameYInParent)) / titleBarInnerHeight;
                    }
                } else {
                    alpha = 0;
                }
            }
        } else {
            //调整为快速出现
            alpha = (fraction - 0.5f) * 2;
            alpha = Math.max(alpha, 0);
        }
        float alphaReverse = 1 - alpha;

        // The title reward entry and the close bar use the reverse alpha, so they appear as the
        // header content fades.
        ViewHelper.setAlpha(titleBarRewardLayout, alphaReverse);
        if (!isSelfPage) {
            ViewHelper.setAlpha(checkboxLove, alpha);
        }

        if (hasCover()) {
            // Offsets between the centres of the header avatar and the title avatar;
            // animateAvatarTransition moves the avatar along this vector as the header scrolls.
            float startX = userAvatarX + userAvatarRadius - titleAvatarX - titleAvatarRadius;
            float startY = (userAvatarY + userAvatarRadius) - titleAvatarY - titleAvatarRadius;
            animateAvatarTransition(avatarImage, startX, startY, userAvatarRadius);

            ViewHelper.setAlpha(headerRewardLayout, alpha);

            ViewHelper.setAlpha(titleBarLoveCheckBox, alphaReverse);
            ViewHelper.setAlpha(titleBarBlackBack, alphaReverse);
            ViewHelper.setAlpha(titleBarOpen, alpha);
            ViewHelper.setAlpha(titleBarClose, alphaReverse);
            ViewHelper.setAlpha(headerProgressBar, fraction);
        } else {
            float startX = avatarStartX + avatarNoPicRadius - titleAvatarX - titleAvatarRadius;
            float startY = avatarStartY + avatarNoPicRadius - titleAvatarY - titleAvatarRadius;

            animateAvatarTransition(avatarNoPic, startX, startY, avatarNoPicRadius);

            ViewHelper.setAlpha(titleBarLoveCheckBox, alphaReverse);
            ViewHelper.setAlpha(checkboxLove, alpha);
            ViewHelper.setAlpha(headerRewardLayout, alpha);
            ViewHelper.setAlpha(titleBarBlackBack, 1);
            ViewHelper.setAlpha(titleBarOpen, 0);
            ViewHelper.setAlpha(titleBarClose, 1);
        }
    }

    /**
     * Example: startY 400 and curY 200 give scrollFraction 0.5; radii 60 and 20 give a ratio of
     * 1/3, so the scale is 1 - 0.5 × 2/3 ≈ 0.67 and the X shift is half of -startX. Past startY
     * the large avatar hides and the title avatar shows.
     */
    private void animateAvatarTransition(ImageView iv_avatar, float startX, float startY, float bigRadius) {
        if (headerViewPager == null) {
            return;
        }
        int curY = headerViewPager.getCurY();
        // A zero startY or a zero title radius means geometry is not measured yet, so nothing is
        // moved and no division by zero happens.
        if (startY == 0) {
            return;
        }
        float scrollFraction = curY / startY;
        float smallRadius = titleAvatarRadius;
        if (smallRadius == 0) {
            return;
        }
        float radioFraction = smallRadius / bigRadius;
        if (curY > startY) {
            iv_avatar.setVisibility(View.INVISIBLE);
            ViewHelper.setAlpha(titleBarAvatar, 1);
            titleBarAvatar.setVisibility(View.VISIBLE);
            return;
        } else {
            titleBarAvatar.setVisibility(View.INVISIBLE);
            iv_avatar.setVisibility(View.VISIBLE);
        }
        ViewHelper.setTranslationX(iv_avatar, -startX * scrollFraction);
        float targetScale = 1f - scrollFraction * (1f - radioFraction);
        ViewHelper.setScaleX(iv_avatar, targetScale);
        ViewHelper.setScaleY(iv_avatar, targetScale);
    }

    /**
     * Example: fraction 1 gives a negative factor, clamped to 0; fraction 0.2 gives 0.2 × 2.5 =
     * 0.5, so 127 after the cast; fraction 0 gives 255. The title bar stays clear until the header
     * is 60 % collapsed.
     */
    private void updateTitleBarAlpha(float fraction) {
        if (!isVisible()) {
            return;
        }

        float factor = ((1f - fraction) - 0.6f) * 2.5f;
        factor = Math.max(factor, 0) * 255;

        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            ScreenUtil.updateTitleBarAnimation(fragmentActivity, (int) factor);
        }
    }

    private void setTabTextColor(@ColorInt int colorId) {
        // Letter spacing is applied only on Lollipop and newer, where TextView supports it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float letterSpacing = getResources().getDimension(R.dimen.user_pager_tab_name_letter_spacing);
            workTabText.setLetterSpacing(letterSpacing);
            likeTabText.setLetterSpacing(letterSpacing);
            circleTabText.setLetterSpacing(letterSpacing);
            contestTabText.setLetterSpacing(letterSpacing);
        }

        workTabText.setTextColor(colorId);
        workTabCount.setTextColor(colorId);
        likeTabText.setTextColor(colorId);
        likeTabCount.setTextColor(colorId);
        circleTabText.setTextColor(colorId);
        circleTabCount.setTextColor(colorId);
        contestTabText.setTextColor(colorId);
        contestTabCount.setTextColor(colorId);
    }

    /**
     * Loads the same URL into all three avatar views, so whichever one is visible shows the
     * current icon.
     */
    private void loadAvatar(String iconUrl) {
        ImageLoaderUtils.displayImage(this, iconUrl, avatarImage, R.drawable.all_head88);
        ImageLoaderUtils.displayImage(this, iconUrl, titleBarAvatar, R.drawable.all_head88);
        ImageLoaderUtils.displayImage(this, iconUrl, avatarNoPic, R.drawable.all_head88);
    }

    /**
     * Fills the header from plain values so that both a fresh SiteEntity and a loaded SiteModel
     * can use it; the follow state goes through the handler as msgFollowState.
     */
    private void updateUserInfoViews(final String iconUrl, final String userName, final CameraMedalModel medalModel, final boolean verified,
                                     final List<Verification> verificationList, final int following, final int followers, final int favorites,
                                     final boolean followed) {

        updateFollowView();

        if (!TextUtils.isEmpty(iconUrl)) {
            loadAvatar(iconUrl);
        }

        siteName = userName;
        userNameText.setText(userName);

        // Uses only the first verification entry for the text and icon.
        if (verified && verificationList.size() > 0) {
            vipMarkLayout.setVisibility(View.VISIBLE);
            vipMarkText.setText(verificationList.get(0).verification_reason);
            // Types 0, 1 and 11 get the v icon and types 2, 12, 13 and 14 get the p icon; other
            // types keep whatever icon was set before.
            switch (verificationList.get(0).verification_type) {
                case 0:
                case 1:
                    vipMarkIcon.setImageResource(R.drawable.vip_icon_v);
                    break;
                case 11:
                    vipMarkIcon.setImageResource(R.drawable.vip_icon_v);
                    break;
                case 2:
                case 12:
                case 13:
                case 14:
                    vipMarkIcon.setImageResource(R.drawable.vip_icon_p);
                    break;
            }
        } else {
            vipMarkLayout.setVisibility(View.GONE);
        }

        updateMedal(medalModel);

        setCountText(followingText, R.string.following, String.valueOf(following));
        setCountText(followersText, R.string.followers, String.valueOf(followers));

        // A zero count keeps its space with INVISIBLE rather than collapsing the row.
        if (favorites > 0) {
            likeCountText.setVisibility(View.VISIBLE);
            setCountText(likeCountText, R.string.like_count, String.valueOf(favorites));
        } else {
            likeCountText.setVisibility(View.INVISIBLE);
        }

        // The own tab never shows follow controls, so no follow state is posted there.
        if (!isMineTab) {
            Message message = Message.obtain();
            message.what = msgFollowState;
            message.arg1 = followed ? paramOne : paramZero;
            handler.sendMessage(message);
        }
    }

    /**
     * True only for exactly one cover image whose first size entry is wider than tall with a
     * positive height; for example 1200×800 is landscape and 800×1200 is not.
     */
    private boolean hasSingleLandscapeCover() {
        return (siteResult != null
                && siteResult.cover != null
                && siteResult.cover.images != null
                && siteResult.cover.images.length == constantOne
                && siteResult.cover.sizeModels != null
                && siteResult.cover.sizeModels.length > 0
                && siteResult.cover.sizeModels[0] != null
                && siteResult.cover.sizeModels[0].height > 0
                && siteResult.cover.sizeModels[0].width > siteResult.cover.sizeModels[0].height);
    }

    /**
     * Renders siteResult into the view: header state and carousel first, then user info, account
     * cache, tab counts, tab set and description. It returns early before the view exists.
     */
    private void refreshSiteData() {
        LogcatUtils.i("onSiteUpdate debugPageTag:" + pageTag);
        if (!isViewCreated())
            return;

        List<String> images = new ArrayList<>();

        boolean updateAdapter = false;
        // Real covers use stateDouble. The own tab without a cover uses one fixed image entry with
        // stateSingle. Other pages without a cover use stateNone.
        if (siteResult != null && siteResult.cover != null && siteResult.cover.images != null
                && siteResult.cover.images.length > 0) {
            images = Arrays.asList(siteResult.cover.images);
            updateAdapter = updateHeaderState(stateDouble, hasSingleLandscapeCover(), siteResult.cover.postId);
        } else if (isMineTab) {
            images.add("res_id2131231622");
            updateAdapter = updateHeaderState(stateSingle, false, invalidId);
        } else {
            updateAdapter = updateHeaderState(stateNone, false, invalidId);
        }
        if (images.size() > constantOne) {
            headerProgressBar.setVisibility(View.VISIBLE);
        } else {
            headerProgressBar.setVisibility(View.GONE);
        }

        // The carousel is reloaded only when the header state changed, except in music album mode,
        // where it is reloaded every time.
        if (updateAdapter || isMusicAlbum) {
            cycleViewPager.setDatasource(this, images);

            // 滚动图片
            if (isActive() && (!isInPagerAdapter || isVisibleToUser())) {
                cycleViewPager.resumeScroll();
            }
        }

        if (siteResult == null) {
            return;
        }

        SiteModel site = siteResult.site;

        if (site != null) {
            updateUserInfoViews(site.getIconUrl(), site.name, site.userMedal.getWearMedalMode(), site.verified, site.verificationList,
                    site.following, site.followers, site.favorites, site.isFollowing);
            if (isMineTab) {
                // The own tab copies reward, cover and description into the cached account info,
                // so other screens can read them without a request.
                AccountExtraInfo info = AccountManager.instance().getExtraInfo();
                info.rewardSwitchVisible = site.rewards != null;
                info.rewardState = info.rewardSwitchVisible && site.rewards.getReward();
                info.cover = site.coverUrl;
                info.desc = site.introduction;
                AccountManager.instance().modifyExtraInfo(info);
            }
        }

        // update作品，喜欢，圈子和大赛数
        if (siteResult.statics != null) {
            workTabCount.setText(String.valueOf(siteResult.statics.works));
            likeTabCount.setText(String.valueOf(siteResult.statics.favorites));
            circleTabCount.setText(String.valueOf(siteResult.statics.tags));
            contestTabCount.setText(String.valueOf(siteResult.statics.events));
        }

        // 没有大赛，隐藏大赛tab
        if (siteResult.statics != null && siteResult.statics.events == 0) {
            if (tabCount == 4) {
                // 作品，喜欢，圈子对齐屏幕
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) circleTabLayout.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.text_margin_18);
                circleTabLayout.setGravity(Gravity.END);

                tabTexts.remove(contestTabText);
                tabCounts.remove(contestTabCount);

                tabNames = buildTabNames(3);
                setupTabFragments();
                tabStrip.notifyDataSetChanged();
            }
            tabCount = 3;
        } else {
            // Reverses the three-tab layout when contests appear again: the circle tab is centred
            // and the contest views are appended back at the end of the lists.
            if (tabCount == 3) {
                // 圈子tab从靠右对齐恢复为居中
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) circleTabLayout.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.rightMargin = 0;
                circleTabLayout.setGravity(Gravity.NO_GRAVITY);

                tabTexts.add(contestTabText);
                tabCounts.add(contestTabCount);

                tabNames = buildTabNames(4);
                setupTabFragments();
                tabStrip.notifyDataSetChanged();
            }
            tabCount = 4;
        }
        updateDescLayout();
    }

    /**
     * The fourth name is added only for a count of exactly 4; any other count yields three names.
     */
    private List<String> buildTabNames(int tabCount) {
        List<String> tabNames = new ArrayList<>();
        tabNames.add(tabWorksName);
        tabNames.add(tabLikesName);
        tabNames.add(tabCircleName);
        if (tabCount == 4) {
            tabNames.add(tabContestName);
        }
        return tabNames;
    }

    /**
     * Empty descriptions show the default hint instead of blank space.
     */
    private void showEmptyDesc() {
        descText.setText("");
        descText.setHint(R.string.user_desc_default_empty_content);
        descText.setVisibility(View.VISIBLE);
    }

    /**
     * Skips work when the shown text already equals the description, collapsed or expanded.
     * Otherwise it sets the full text and reads the line count. More than one line collapses the
     * text to one line with the expand link and stores the count in the tag.
     */
    private void updateDescLayout() {
        if (siteResult == null) {
            return;
        }
        SiteModel site = siteResult.site;
        if (site == null) {
            return;
        }

        String desc = site.introduction;
        String statusText = descText.getText().toString();

        if (TextUtils.isEmpty(desc)) {
            showEmptyDesc();
            collapseDesc();
            return;
        }
        // The expanded form ends with collapseText, so both forms count as already shown and a
        // refresh does not reset an expanded description.
        if (statusText.equals(desc) || statusText.equals(desc + collapseText)) {
            return;
        }

        descText.setVisibility(View.VISIBLE);
        descText.setText(desc);
        descText.setMaxLines(Integer.MAX_VALUE);

        int lineCount = descText.getLineCount();
        if (lineCount <= 1) {
            collapseDesc();
        } else {
            descText.setTag(lineCount);
            descText.setMaxLines(1);
            descMoreText.setVisibility(View.VISIBLE);
            descMoreText.setClickable(true);
            ViewKt.noDoubleClick(descMoreText, descExpandAction);
            if (descLongClickHelper != null) {
                descLongClickHelper.setSingleClickAction(descToggleAction);
            }
        }
    }

    /**
     * Stores 1 in the tag, so descExpandAction and descToggleAction treat the text as single-line
     * and do not offer expansion.
     */
    private void collapseDesc() {
        descText.setTag(constantOne);
        descText.setMaxLines(Integer.MAX_VALUE);

        descMoreText.setVisibility(View.GONE);
        descMoreText.setClickable(false);
        if (descLongClickHelper != null) {
            descLongClickHelper.setSingleClickAction(null);
        }
    }

    // 拉黑博客主
    private void showPullBlacklistDialog(String uid, String nickname) {
        // Blacklisting runs only on the positive button; success shows a toast, logs, and posts
        // SiteBlockedEvent, which also makes this page reload the header.
        mDialogFactory.showConfirmDialog(
                getString(R.string.pull_blacklist_title),
                getString(R.string.pull_blacklist_tip),
                true,
                new ConfirmDialogFragment.ConfirmDialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            BlacklistApi.pullBlacklist(uid, new SimpleJsonResponseHandler() {
                                @Nullable
                                @Override
                                public PageLifecycle lifecycle() {
                                    return UserPagerFragment.this;
                                }

                                @Override
                                public void success() {
                                    ToastUtils.show(getString(R.string.pull_blacklist_success, nickname));

                                    LogFacade.push2Blacklist("user_page", uid, uid);
                                    // 拉黑成功
                                    EventBus.getDefault().post(new SiteBlockedEvent(true, uid));
                                }
                            });
                        }
                    }
                });
    }

    // 举报此用户
    private void reportUser(final SiteResultModel siteResultModel, int reportType) {
        if (siteResultModel == null || siteResultModel.site == null) {
            return;
        }

        final String[] reason = EvviDexApplication.instance().getResources().getStringArray(R.array.report_choices);
        final String[] reasonv3 = EvviDexApplication.instance().getResources().getStringArray(R.array.report_choices_logv3);

        DialogHttpAgent.postReportUser(siteResultModel.site.siteId, reason[reportType], new SimpleJsonResponseHandler() {
            @Nullable
            @Override
            public PageLifecycle lifecycle() {
                return UserPagerFragment.this;
            }

            @Override
            public void success() {
                ToastUtils.show("您已成功举报用户【" + siteResultModel.site.name + "】");

                LogFacade.report("user", reasonv3[reportType], siteResultModel.site.siteId);
            }
        });
    }

    // 粉丝、关注数、赞数
    private void setCountText(TextView textView, @StringRes int format, String data) {
        if (TextUtils.isEmpty(data) || textView == null) {
            data = "0";
        }

        Context context = EvviDexApplication.instance();
        Resources resources = context.getResources();
        String text = resources.getString(format, data);

        int colorId = resources.getColor(R.color.sezhi_8);
        int start = text.length() - data.length();
        int end = text.length();
        SpannableStringBuilder builder = Utils.setTextColor(context, text, start, end, colorId);
        int textSize = resources.getDimensionPixelSize(R.dimen.font_20);
        builder.setSpan(new AbsoluteSizeSpan(textSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
        textView.invalidate();
    }

    /**
     * A worn medal shows its icon at 19 dp; the own tab without a medal shows a default 67 dp wide
     * icon; other pages without a medal hide it. The setting switch hides it in every case.
     */
    private void updateMedal(CameraMedalModel medalModel) {
        if (AppSettingManager.instance().getUserMedalEnable()) {
            int size = (int) UIUtils.dip2Px(getActivity(), 19f);
            if (medalModel != null) {
                hasMedal = true;
                medalLayout.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImage(this, medalModel.iconActiveUrl, medalImage, size, size, ContextCompat.getDrawable(EvviDexAppContext.INSTANCE.getContext(), R.drawable.transparent), null);
                adjustDescMaxWidth(19);
            } else if (isMineTab) {
                medalLayout.setVisibility(View.VISIBLE);
                int width = (int) UIUtils.dip2Px(getActivity(), 67);
                ImageLoaderUtils.displayImage(this, "", medalImage, width, size, ContextCompat.getDrawable(EvviDexAppContext.INSTANCE.getContext(), R.drawable.icon_user_medal), null);
                adjustDescMaxWidth(120);
            } else {
                medalLayout.setVisibility(View.GONE);
            }
        } else {
            medalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reserves a fixed dp width beside the name and sets the rest of the screen as the name's
     * maximum width. The own tab with a 19 dp medal reserves 110+40+7+19+2+5+2 = 185 dp, with the
     * default icon (120) 286 dp; other pages reserve 140 dp with a medal.
     */
    private void adjustDescMaxWidth(int mineMedalWidth) {
        WindowManager windowManager = (WindowManager) getActivityContext().getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        windowManager.getDefaultDisplay().getSize(outSize);
        int screenWidth = outSize.x;
        int businessCardMaxWidth;
        if (isMineTab) {
            businessCardMaxWidth = 110;
        } else {
            businessCardMaxWidth = 65;
        }
        businessCardMaxWidth += 40;
        businessCardMaxWidth += 7;
        businessCardMaxWidth += mineMedalWidth;
        businessCardMaxWidth += 2;
        businessCardMaxWidth += 5;
        businessCardMaxWidth += 2;
        int userNameMaxWidth = screenWidth - HeaderUtils.dp2px(getActivityContext(), businessCardMaxWidth);
        userNameText.setMaxWidth(userNameMaxWidth);
    }

    /**
     * Non-forced calls are skipped while a request runs. The user id is captured so that a
     * response arriving after a user switch is dropped. Error number 2 is ignored silently. The
     * end callback updates the load state and title bar and clears the flag.
     */
    private void loadSiteInfo(boolean force) {
        if (TextUtils.isEmpty(userId))
            return;

        if (isRequesting && !force) {
            return;
        }
        isRequesting = true;
        String currentUserId = userId;
        userCall = UserApi.getUserSites(currentUserId, new JsonResponseHandler<SiteResultModel>() {
            @Override
            public void success(@NotNull SiteResultModel result) {
                onSiteResult(result);
            }

            @Nullable
            @Override
            public PageLifecycle lifecycle() {
                return UserPagerFragment.this;
            }

            public void onSiteResult(@NotNull SiteResultModel siteResultModel) {
                if (currentUserId == null || currentUserId.equals(userId)) {
                    siteResult = siteResultModel;
                    refreshSiteData();
                }
            }

            @Override
            public void errNoFailed(@NotNull ErrNoFailedResult result) {
                if (result.errNo == 2) {
                    return;
                }
                super.errNoFailed(result);
            }

            @Override
            public void end(IResult result) {
                BaseFragment.handleDetailResult(result, mLoadStateManager);
                updateVisibleState();
                isRequesting = false;
            }
        });
    }

    /**
     * A followed state shows the text chosen from both follow directions on the follow background;
     * an unfollowed state clears the text and uses the plain follow background.
     */
    private void updateFollowButton(boolean followState, boolean followsViewer) {
        final String text = Utils.getFollowText(followState, followsViewer);
        if (followState) {
            titleBarLoveCheckBox.setText(text);
            checkboxLove.setText(text);
            titleBarLoveCheckBox.setBackgroundResource(R.drawable.user_pager_bg_follow_button);
            checkboxLove.setBackgroundResource(R.drawable.user_pager_bg_follow_button);
        } else {
            titleBarLoveCheckBox.setText("");
            checkboxLove.setText("");
            titleBarLoveCheckBox.setBackgroundResource(R.drawable.icon_follow_bg);
            checkboxLove.setBackgroundResource(R.drawable.icon_follow_bg);
        }
    }

    /**
     * 上传头像，结果通过handler回到主线程处理
     *
     * @param filePath
     */
    private void uploadAvatar(final String filePath) {
        UploadImageAgent.uploadImage(String.format(Urls.TC_USER_PATCH_UPDATE_AVATAR, userId), "logo", filePath, new JsonResponseHandler<UserResultEntity>() {
            @Override
            public void success(@NotNull UserResultEntity result) {
                onAvatarResult(result);
            }

            public void onAvatarResult(@NotNull UserResultEntity avatarResultModel) {
                if (avatarResultModel.site == null
                        || avatarResultModel.site.logo == null) {
                    ToastUtils.show("上传失败");
                    return;
                }

                String path = avatarResultModel.site.logo.middle;
                if (!TextUtils.isEmpty(path)) {
                    AccountManager.instance().modify("user_icon", path);
                    if (UserPagerFragment.this.isDestroyed()) {
                        return;
                    }
                    handler.sendEmptyMessage(msgAvatarUpdate);
                }
            }

            @Override
            public void end(IResult result) {
                if (UserPagerFragment.this.isDestroyed()) {
                    return;
                }
                handler.sendEmptyMessage(msgDismissProgress);
            }
        });
    }

    /**
     * 将新的userId同步到各标签页
     */
    private void updateChildFragments() {
        // Runs only in music album mode with a view and a user id.
        if (!isMusicAlbum || !isViewCreated()
                || TextUtils.isEmpty(userId)) {
            return;
        }

        int count = pagerAdapter.getCount();
        Bundle bundle;
        for (int i = 0; i < count; i++) {
            // Created fragments get the new id directly; for pages not yet created the stored
            // arguments are rewritten, so they start with the new id.
            Fragment fragment = pagerAdapter.getFragment(i);
            if (fragment != null) {
                LogcatUtils.i("updateViewPagerFragment " + i + " " + fragment.getClass().getSimpleName() + " debugPageTag:" + pageTag);
                if (TextUtils.isEmpty(userId))
                    return;
                if (fragment instanceof UserWorksBaseFragment) {
                    ((UserWorksBaseFragment) fragment).updateUserId(userId);
                } else if (fragment instanceof UserEventFragment) {
                    ((UserEventFragment) fragment).updateUserId(userId);
                } else if (fragment instanceof UserCircleListFragment) {
                    ((UserCircleListFragment) fragment).updateUserId(userId);
                }
            } else {
                bundle = pagerAdapter.getFragmentArgs(i);
                if (null != bundle) {
                    LogcatUtils.i("i:" + i + " bundle setSiteId:" + userId + " debugPageTag:" + pageTag);
                    bundle.putString("userid", userId);
                    pagerAdapter.setFragmentArgs(i, bundle);
                }
            }

        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (!visible && isViewCreated()) {
            cycleViewPager.pauseScroll();
        }

        if (isMineTab && getView() != null) {
            getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (visible && isViewCreated()) {
            cycleViewPager.resumeScroll();
            updatePublishTip();
            if (isMineTab) {
                showLorrirenBubble();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isUserVisible = isVisibleToUser;

        if (isVisibleToUser) {
            updateVisibleState();
            if (isSelfPage && isViewCreated()) {
                loadSiteInfo(false);
            }
        }
        if (MemoryRecycleUtils.needRecycleActiveMemory() && isViewCreated()) {
            Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (fragment != null) {
                fragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    /**
     * Page stay logging is driven here only outside a pager. Inside a pager, onDone() and onFailed(String)
     * restart and flush it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Restarts the stay timer. Pager logging is resumed here only outside a pager, and the own
        // page reloads only when it is visible, or when it is not inside a pager at all.
        stayStartTime = System.currentTimeMillis();
        if (!isInPagerAdapter && pagerLogHelper != null) {
            pagerLogHelper.onResume();
        }
        LogcatUtils.i("isInMain:" + (getActivity() instanceof MainActivity)
                + " mIsInPagerAdapter:" + isInPagerAdapter
                + " isMinePager:" + isMineTab
                + " isVisible:" + isVisible()
                + " mSiteId:" + (userId == null ? "empty" : userId)
                + " debugPageTag:" + pageTag);
        if (!isInPagerAdapter || getUserVisibleHint()) {
            if (isSelfPage) {
                loadSiteInfo(false);
            }
            cycleViewPager.resumeScroll();
            updatePublishTip();
            if (isMineTab) {
                showLorrirenBubble();
            }
        }
        // The feedback count is fetched on every resume, whatever the visibility.
        FeedbackListFetcher.fetchFeedbackCount(this);
    }

    /**
     * Recomputes the title bar state from the current scroll when the fragment is active, visible
     * and has a view; without a header pager it falls back to the cover state.
     */
    private void updateVisibleState() {
        if (isActive() && getUserVisibleHint()
                && isViewCreated()) {
            if (headerViewPager != null) {
                onHeaderScrolled(headerViewPager.getCurY());
            } else {
                if (hasCover()) {
                    updateTitleBarAlpha(1);
                } else {
                    updateTitleBarAlpha(0);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isInPagerAdapter) {
            if (pagerLogHelper != null) {
                pagerLogHelper.onPause();
            }
            StayPageLogHelper.INSTANCE.stayPageFragment(this, stayStartTime, getPageRefer(), getReferContentId());
        }
        updatePublishTip();
        cycleViewPager.pauseScroll();
    }

    @Override
    public void onDone() {
        if (pagerLogHelper != null) pagerLogHelper.onResume();
        stayStartTime = System.currentTimeMillis();
    }

    @Override
    public void onFailed(@NotNull String pageRefer) {
        if (pagerLogHelper != null) pagerLogHelper.onPause();
        if (isMineTab) {
            if (stayStartTime == 0) return;
            StayPageLogHelper.INSTANCE.stayPageFragment(this, stayStartTime, pageRefer, "");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (heartShapeHelper != null) {
            heartShapeHelper.clear();
        }
        if (reloadReceiver != null) {
            LocalBroadcastManager.getInstance(EvviDexApplication.instance()).unregisterReceiver(reloadReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            handler.removeMessages(siteUpdateWhat);
            handler.removeMessages(msgRefresh);
            handler.removeMessages(msgFirstLoad);
            handler.removeMessages(msgDataSource);
            handler.removeMessages(msgBubbleTip);
        }
        headerViewPager.setOnScrollListener(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            /* ignore */
        } catch (IllegalAccessException e) {
            /* ignore */
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (accountHelperType != null) {
            outState.putString("account_helper_type", accountHelperType);
        }
    }

    @NotNull
    @Override
    public String getPageName() {
        if (isSelfPage) {
            return "page_me";
        } else {
            return "page_user";
        }
    }

    /**
     * Shows the tip on the own tab only when scrolled past 1000, visible, with a tip pending, and
     * on the first page. If it is already visible and should stay visible, it returns without
     * restarting the animation. The tip text is fetched once and cached in publishTip.
     */
    private void updatePublishTip() {
        if (!isMineTab) return;
        boolean visible = scrollPosition > 1000 && isVisible() && isMineTab && hasPublishTip && currentPage == 0;
        if (publishTipLayout != null) {
            if (ViewKt.getVisible(publishTipLayout) && visible) {
                if (!visible) {
                    if (tipAnimation != null) {
                        tipAnimation.cancel();
                    }
                }
                return;
            }
            ViewKt.setVisible(publishTipLayout, visible);

            if (tipAnimation != null) {
                tipAnimation.cancel();
            }
            if (visible) {
                if (publishTip == null) {
                    MainRequests.fetchPublishTip(null, this, new Function1() {
                        @Override
                        public Object invoke(Object result) {
                            return onPublishTipResult((MainPublishTipResultModel) result);
                        }

                        public Unit onPublishTipResult(MainPublishTipResultModel mainPublishTipResultModel) {
                            publishTip = mainPublishTipResultModel;
                            showPublishTip(publishTip);
                            return null;
                        }
                    });
                } else {
                    showPublishTip(publishTip);
                }
            }
        }
    }

    /**
     * Falls back to default texts when no tip was fetched, then starts a bounce of 10 dp scaled by
     * density that lasts one second, reverses and repeats forever until cancelled.
     */
    private void showPublishTip(MainPublishTipResultModel publishTip) {
        if (!isVisibleToUser() || isDestroyed())
            return;

        MainPublishTipResultModel tip = publishTip;
        if (tip == null) {
            tip = new MainPublishTipResultModel();
            tip.wideText = "发布第一部作品";
            tip.thinText = "立刻发布";
        }
        TextView wideText = (TextView) publishTipLayout.findViewById(R.id.tv_publish_tip_1);
        TextView thinText = (TextView) publishTipLayout.findViewById(R.id.tv_publish_tip_2);
        wideText.setText(tip.wideText);
        thinText.setText(tip.thinText);

        float animationHeight = 10.0f * getResources().getDisplayMetrics().density;
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, animationHeight);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        publishTipLayout.setAnimation(animation);
        animation.startNow();
        tipAnimation = animation;
    }

    /**
     * Anchors the recommendation dialog 6 dp below the clicked follow box and passes whether the
     * activity is full screen.
     */
    private void showRecommendDialog(View anchorView, String siteId) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        int heightOffset = HeaderUtils.dp2px(EvviDexApplication.instance(), 6);
        UserRecommendDialogFragment.Builder builder = new UserRecommendDialogFragment.Builder(
                userId,
                anchorView,
                UserRecommendDialogFragment.ControlPoint.Bottom,
                0,
                heightOffset,
                getPageRefer(),
                getPageName(),
                ActivityKt.isFullScreen(activity)
        );

        UserRecommendDialogFragment dialogFragment = builder.build();
        mDialogFactory.showUserRecommendDialog(dialogFragment);
    }

    private void initViews() {
        // Moves the loading view below the status bar for both RelativeLayout and FrameLayout
        // parents.
        View loadingView = rootView.findViewById(R.id.loading_view);
        ViewGroup.LayoutParams lp = loadingView.getLayoutParams();
        if (lp instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) lp).topMargin = ScreenUtil.getStatusBarHeight(EvviDexApplication.instance());
        } else if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).topMargin = ScreenUtil.getStatusBarHeight(EvviDexApplication.instance());
        }
        setLoadView(loadingView);
        titleBarOpen = rootView.findViewById(R.id.user_pager_titlebar_open);
        titleBarClose = rootView.findViewById(R.id.user_pager_titlebar_close);
        titleBar = rootView.findViewById(R.id.user_pager_titlebar);
        titleBarInner = rootView.findViewById(R.id.titlebar_user_pager_inner_fl);
        headerViewPager = rootView.findViewById(R.id.header_view_pager);
        Resources resources = rootView.getContext().getResources();
        // 标题栏高度加上状态栏高度
        int headerTopOffset = resources.getDimensionPixelOffset(R.dimen.title_bar_height) + resources.getDimensionPixelOffset(R.dimen.status_bar_view_height);
        headerViewPager.setTopOffset(headerTopOffset);

        titleBarBlackBack = rootView.findViewById(R.id.titlebar_black_back);
        titleBarBack = rootView.findViewById(R.id.titlebar_back);
        avatarNoPic = rootView.findViewById(R.id.user_avartar_no_pic);
        userNameLayout = rootView.findViewById(R.id.user_name_linear_layout);
        userDescLayout = rootView.findViewById(R.id.user_desc_layout);
        migrateImage = rootView.findViewById(R.id.titlebar_black_msg);
        msgImage = rootView.findViewById(R.id.titlebar_msg);
        titleBarMore = rootView.findViewById(R.id.titlebar_more);
        titleBarBlackMore = rootView.findViewById(R.id.titlebar_black_more);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        tabLayoutTopLine = rootView.findViewById(R.id.tab_layout_top_line);
        blankViewContainer = rootView.findViewById(R.id.fl_blank_view);
        userInfoLayout = rootView.findViewById(R.id.user_info_layout);
        headerLayout = rootView.findViewById(R.id.user_pager_header_layout);
        avatarImage = rootView.findViewById(R.id.user_avartar);
        titleBarAvatar = rootView.findViewById(R.id.title_bar_user_avartar);
        userNameText = rootView.findViewById(R.id.user_name);
        medalLayout = rootView.findViewById(R.id.rl_mine_medal);
        medalImage = rootView.findViewById(R.id.iv_mine_medal);

        medalDot = rootView.findViewById(R.id.iv_mine_medal_dot);
        vipMarkLayout = rootView.findViewById(R.id.ll_vip_mark_1);
        vipMarkIcon = rootView.findViewById(R.id.iv_vip_mark_1);
        vipMarkText = rootView.findViewById(R.id.vip_mark_1);
        descText = rootView.findViewById(R.id.user_desc);
        vipMarkLayout.setOnClickListener(verifyClickListener);
        descText.setClickable(true);
        descLongClickHelper = new FilterDistanceLongClickHelper(descText.getContext(), descText);
        descLongClickHelper.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean clipCopy = false;
                if (siteResult != null && siteResult.site != null) {
                    if (TextUtils.isEmpty(siteResult.site.introduction)) {
                        clipCopy = Utils.clipCopy(getString(R.string.user_desc_default_empty_content));
                    } else {
                        clipCopy = Utils.clipCopy(siteResult.site.introduction);
                    }
                }
                int[] location = new int[2];
                //获取在当前窗口内的绝对坐标
                descText.getLocationInWindow(location);
                int offY = location[1] - ScreenUtil.getScreenHeight(descText.getContext()) / 2;
                ToastUtils.showCenterVerticalWithOffset(descText.getContext().getString(clipCopy ? R.string.copy_ok : R.string.copy_fail), offY);
                return true;
            }
        });
        descMoreText = rootView.findViewById(R.id.user_desc_more);
        followingText = rootView.findViewById(R.id.following);
        followersText = rootView.findViewById(R.id.followers);
        likeCountText = rootView.findViewById(R.id.tv_user_like_count);

        tabStrip = rootView.findViewById(R.id.pagertabs);
        tabStrip.setSideSplit(true);
        tabStrip.setMaxWidthByIndicator(true, 10);
        viewPager = rootView.findViewById(R.id.view_pager);
        publishTipLayout = rootView.findViewById(R.id.iv_tip_first_post);
        cycleViewPager = rootView.findViewById(R.id.user_pager_cycle_viewpager);
        cycleViewPager.setCanScrollHorizontally(false);
        headerProgressBar = rootView.findViewById(R.id.user_pager_header_photo_progressbar);
        headerRewardLayout = rootView.findViewById(R.id.header_ll_reward);

        // The header reward layout has the label as its second child and the title bar layout as
        // its first; both show the same configured check-in text.
        ViewGroup rewardContainer = (ViewGroup) headerRewardLayout;
        TextView rewardText = (TextView) rewardContainer.getChildAt(1);
        rewardText.setText(AppSettingManager.INSTANCE.getPreference().getString("checkin_text", "签到"));

        titleBarRewardLayout = rootView.findViewById(R.id.titlebar_ll_reward);
        rewardContainer = (ViewGroup) titleBarRewardLayout;
        rewardText = (TextView) rewardContainer.getChildAt(0);
        rewardText.setText(AppSettingManager.INSTANCE.getPreference().getString("checkin_text", "签到"));

        emptyTitleImage = rootView.findViewById(R.id.user_pager_empty_title);

        // Each tab view is its own inflation of the shared layout: the works tab has a left
        // margin, the likes and circle tabs are centred, and the contest tab is aligned right.
        workTabView = getActivity().getLayoutInflater().inflate(R.layout.tab_user_pager_count_view, null);
        workTabLayout = workTabView.findViewById(R.id.tab_user_pager_ll);
        ((RelativeLayout.LayoutParams) workTabLayout.getLayoutParams()).leftMargin = (int) getResources().getDimension(R.dimen.text_margin_18);
        workTabText = workTabView.findViewById(R.id.tab_text);
        workTabCount = workTabView.findViewById(R.id.tab_count);

        likeTabView = getActivity().getLayoutInflater().inflate(R.layout.tab_user_pager_count_view, null);
        likeTabLayout = likeTabView.findViewById(R.id.tab_user_pager_ll);
        ((RelativeLayout.LayoutParams) likeTabLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
        likeTabText = likeTabView.findViewById(R.id.tab_text);
        likeTabCount = likeTabView.findViewById(R.id.tab_count);

        circleTabView = getActivity().getLayoutInflater().inflate(R.layout.tab_user_pager_count_view, null);
        circleTabLayout = circleTabView.findViewById(R.id.tab_user_pager_ll);
        ((RelativeLayout.LayoutParams) circleTabLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
        circleTabText = circleTabView.findViewById(R.id.tab_text);
        circleTabCount = circleTabView.findViewById(R.id.tab_count);

        contestTabView = getActivity().getLayoutInflater().inflate(R.layout.tab_user_pager_count_view, null);
        contestTabLayout = contestTabView.findViewById(R.id.tab_user_pager_ll);
        contestTabText = contestTabView.findViewById(R.id.tab_text);
        contestTabCount = contestTabView.findViewById(R.id.tab_count);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contestTabLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        contestTabLayout.setGravity(Gravity.END);
        layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.text_margin_18);

        // Insertion order defines tab index order, matching tabNames and pager positions.
        tabTexts.add(workTabText);
        tabTexts.add(likeTabText);
        tabTexts.add(circleTabText);
        tabTexts.add(contestTabText);

        tabCounts.add(workTabCount);
        tabCounts.add(likeTabCount);
        tabCounts.add(circleTabCount);
        tabCounts.add(contestTabCount);

        // All tab labels and counts share one colour; only sizes differ between states.
        setTabTextColor(getResources().getColor(R.color.sezhi_7));

        workTabText.setText(tabWorksName);
        likeTabText.setText(tabLikesName);
        circleTabText.setText(tabCircleName);
        contestTabText.setText(tabContestName);

        registerReloadReceiver();

        // The carousel reports positions offset by one, which the modulo maps back. Example with 3
        // images: position 1 and offset 0.5 give (0 + 0.5) × 100 / 3 = 16 %. Position 0 maps to
        // the last image, index 2.
        cycleViewPager.setCyclePageChangeListener(new CycleViewPager.CyclePageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int dataCount = cycleViewPager.getDataCount();
                if (dataCount != 0) {
                    // 根据位置设置进度条
                    position = (position - 1 + dataCount) % dataCount;
                    headerProgressBar.setProgress((int) ((position + positionOffset) * 100 / dataCount));
                }
            }
        });
    }

    /**
     * Used when the header reaches or leaves the fully collapsed position: the current tab grows
     * from medium to large and hides its count, or shrinks back and shows it.
     */
    private void updateSelectedTab(boolean selected) {
        final TextView tabName = tabTexts.get(currentPage);
        final TextView tabCount = tabCounts.get(currentPage);
        if (selected) {
            tabCount.setVisibility(View.GONE);
            animateTabText(tabName, textSizeMedium, textSizeLarge, tabTextDirection(currentPage));
        } else {
            animateTabText(tabName, textSizeLarge, textSizeMedium, tabTextDirection(currentPage));
            tabCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first tab returns -1, the last tab (index tabCount - 1) returns 1 and middle tabs return
     * 0, so only edge tabs shift toward the screen edge while growing.
     */
    private int tabTextDirection(int tabIndex) {
        if (tabIndex == 0) {
            return -1;
        } else if (tabIndex == tabCount - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * The animator's 0 to 1 value drives both the text size and a sideways shift of the label's
     * grandparent over 200 ms. Growing, the shift moves from 0 to textMargin × direction;
     * shrinking, it moves back from there to 0. Middle tabs (direction 0) never shift.
     */
    private void animateTabText(TextView tabText, int fromSize, int toSize, int direction) {
        final View tabTextParentView;
        ViewParent viewParent = tabText.getParent();
        if (viewParent instanceof ViewGroup) {
            viewParent = ((ViewGroup) viewParent).getParent();
            if (viewParent instanceof View) {
                tabTextParentView = (View) viewParent;
            } else {
                tabTextParentView = null;
            }
        } else {
            tabTextParentView = null;
        }
        final int textMargin = (int) getResources().getDimension(R.dimen.text_margin_10);
        final boolean reverse = fromSize >= toSize;
        ObjectAnimator animator = ObjectAnimator.ofFloat(tabText, "", 0, 1).setDuration(200);
        final boolean finalReverse = reverse && (fromSize > toSize);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                int textSize = (int) (fromSize + (toSize - fromSize) * value);
                tabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                if (tabTextParentView != null && direction != 0) {
                    float tempValue = finalReverse ? (1 - value) : value;
                    ViewHelper.setTranslationX(tabTextParentView, (int) (textMargin * tempValue) * direction);
                }
            }
        });
        animator.start();
    }

    /**
     * Returns false and changes nothing when state, landscape flag and cover post are unchanged
     * and positions are already measured. Otherwise it reapplies the layout for the new state and
     * returns true, telling the caller to reload the carousel.
     */
    private boolean updateHeaderState(int tabState, boolean isSingleLandscape, long postId) {
        if (tabState == this.tabState && userInfoYPos > 0 && this.isLandscapeCover == isSingleLandscape && postId == coverPostId) {
            return false;
        }
        coverPostId = postId;
        this.tabState = tabState;
        // 记录修改前的状态
        final int beforeAdapterType = blankViewContainer.getVisibility();
        final boolean orientationChanged = (this.isLandscapeCover != isSingleLandscape);

        if (hasCover()) {
            headerProgressBar.setVisibility(View.VISIBLE);
            titleBarAvatar.setVisibility(View.VISIBLE);
            avatarNoPic.setVisibility(View.GONE);
            avatarImage.setVisibility(View.VISIBLE);
            blankViewContainer.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) userNameLayout.getLayoutParams());
            lp.topMargin = EvviDexApplication.instance().getResources().getDimensionPixelOffset(R.dimen.user_pager_user_name_margin_top);

            if (!hasMultipleCovers() && isSelfPage) {
                emptyTitleImage.setVisibility(View.VISIBLE);
            } else {
                emptyTitleImage.setVisibility(View.GONE);
            }

            // 横竖图切换时调整封面区域高度：横图2:3，竖图3:2
            if (orientationChanged) {
                isLandscapeCover = isSingleLandscape;
                ViewGroup.LayoutParams layoutParams = blankViewContainer.getLayoutParams();
                if (isLandscapeCover) {
                    layoutParams.height = ScreenUtil.getScreen_width() * 2 / 3;
                } else {
                    layoutParams.height = ScreenUtil.getScreen_width() * 3 / 2;
                }
                cycleViewPager.getLayoutParams().height = layoutParams.height;
            }

        } else {
            titleBarBlackMore.setVisibility(View.VISIBLE);
            titleBarMore.setVisibility(View.VISIBLE);
            headerProgressBar.setVisibility(View.GONE);
            avatarNoPic.setVisibility(View.VISIBLE);
            avatarImage.setVisibility(View.GONE);
            blankViewContainer.setVisibility(View.GONE);

            LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) userNameLayout.getLayoutParams());
            lp.topMargin = EvviDexApplication.instance().getResources().getDimensionPixelOffset(R.dimen.user_pager_user_name_margin_top_no_pic);

            if (orientationChanged) {
                isLandscapeCover = isSingleLandscape;
                blankViewContainer.getLayoutParams().height = isLandscapeCover ? ScreenUtil.getScreen_width() * 2 / 3 : ScreenUtil.getScreen_width() * 3 / 2;
                cycleViewPager.getLayoutParams().height = blankViewContainer.getLayoutParams().height;
            }
        }

        // 封面区域显示状态或方向变化后需要重新计算位置
        if (blankViewContainer.getVisibility() != beforeAdapterType || orientationChanged) {
            if (headerViewPager.getOnScrollListener() != null) {
                //切白底视图到图片视图，需要重新定位起始点
                LogcatUtils.e("updateHasBgPic scrollTo 0");
                headerViewPager.scrollTo(0, 0);
            }
            userInfoYPos = 0;
        }

        // HeaderViewPager还未设置滚动监听
        if (headerViewPager.getOnScrollListener() == null) {
            final int scrollY;
            boolean scrollToTop = true;
            if (isMineTab) {
                scrollThreshold = (int) (UIUtils.dip2Px(EvviDexApplication.instance(), 243));
                if (isLandscapeCover || orientationChanged) {
                    scrollToTop = true;
                } else {
                    scrollToTop = false;
                }
            }
            if (scrollToTop) {
                scrollY = 0;
            } else {
                scrollY = scrollThreshold;
            }
            headerViewPager.scrollTo(0, scrollY);
            LogcatUtils.e("updateHasBgPic scrollTo " + scrollY);

            headerViewPager.setOnScrollListener(new HeaderViewPager.OnScrollListener() {
                @Override
                public void onScroll(int curY, int maxY) {
                    onHeaderScrolled(curY);
                    if (isMineTab) {
                        EventBus.getDefault().post(new Flag(curY >= maxY));
                    }
                }
            });

            // The UI listener is built with an interval of 16, passed to the base class.
            headerViewPager.setOnUiUpdateListener(new ScrollUiListener(16));
        }

        // When a needed view is unmeasured, the computation is retried once just before the next
        // draw and the listeners are then notified; otherwise they are notified at once.
        if (computeUserInfoPosition() == invalidSize) {
            userInfoYPos = 0;
            headerViewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    headerViewPager.getViewTreeObserver().removeOnPreDrawListener(this);

                    computeUserInfoPosition();
                    notifyScrollListeners();

                    return true;
                }
            });
        } else {
            notifyScrollListeners();
        }

        return true;
    }

    /**
     * Replays the current scroll to both listeners, so the fades and avatar position match the new
     * layout without waiting for a real scroll.
     */
    private void notifyScrollListeners() {
        if (headerViewPager.getOnScrollListener() != null) {
            headerViewPager.getOnScrollListener().onScroll(headerViewPager.getCurY(), headerViewPager.getMaxY());
        }

        if (headerViewPager.getOnUiUpdateListener() != null) {
            headerViewPager.getOnUiUpdateListener().onScrollForUpdateUi(headerViewPager.getCurY(),
                    headerViewPager.getMaxY());
        }
    }

    /**
     * Returns invalidIndex when positions are already set, invalidSize when a needed view has no
     * measured size, and 0 after filling all positions and radii.
     */
    private int computeUserInfoPosition() {
        LogcatUtils.e("updateUserInfoPos " + userInfoYPos + " scrollY:" + headerViewPager.getScrollY() + " curY:" + headerViewPager.getCurY());

        if (userInfoYPos > 0) {
            return invalidIndex;
        }

        Resources resources = headerViewPager.getContext().getResources();
        //用户信息位于titleBar之下，判断titlebar渐变的起始点
        if (hasCover()) {
            userNameYInParent = resources.getDimensionPixelSize(R.dimen.user_pager_user_name_margin_top);
            // With a cover the info area starts at the cover height minus the avatar's bottom
            // margin, for example 1620 minus that margin for a portrait cover on a 1080 px screen.
            userInfoYPos = (isLandscapeCover ? (ScreenUtil.getScreen_width() * 2 / 3) : (ScreenUtil.getScreen_width() * 3 / 2));
            userInfoYPos -= resources.getDimensionPixelSize(R.dimen.user_pager_avatar_bottom_margin);
        } else {
            if (avatarNoPic.getMeasuredHeight() == 0) {
                return invalidSize;
            }

            userNameYInParent = avatarNoPic.getMeasuredHeight()
                    + resources.getDimensionPixelSize(R.dimen.user_avatar_no_pic_top_margin)
                    + resources.getDimensionPixelSize(R.dimen.user_pager_user_name_margin_top);

            userInfoYPos = avatarNoPic.getMeasuredHeight()
                    + resources.getDimensionPixelSize(R.dimen.user_pager_user_name_margin_top_no_pic);
        }

        titleBarInnerHeight = titleBarOpen.getHeight();
        LogcatUtils.e("mUserInfoYPos set:" + userInfoYPos + " mUserNameLayoutYInParent:" + userNameYInParent + " mTitlebarInnerHeight:" + titleBarInnerHeight + " debugPageTag:" + pageTag);

        // Without a back button the title avatar sits at a fixed margin; with one it sits after
        // the measured back button plus a margin.
        if (titleBarBackView.getVisibility() == View.GONE) {
            titleAvatarX = resources.getDimensionPixelSize(R.dimen.title_bar_avatar_back_gone_left_margin);
        } else {
            if (titleBarBackView.getMeasuredWidth() == 0) {
                return invalidSize;
            }

            titleAvatarX = titleBarBackView.getMeasuredWidth() + resources.getDimensionPixelSize(R.dimen.user_pager_title_back_left_margin);
        }

        if (titleBarClose.getMeasuredHeight() == 0) {
            return invalidSize;
        }
        // Centres the title avatar vertically in the dark title bar below its top padding.
        titleAvatarY = resources.getDimensionPixelSize(R.dimen.titlebar_user_pager_top_padding) +
                (titleBarClose.getMeasuredHeight() - titleBarAvatar.getMeasuredHeight()) / 2;
        titleAvatarRadius = titleBarAvatar.getMeasuredWidth() / 2;

        avatarStartX = resources.getDimensionPixelSize(R.dimen.user_pager_avatar_left_margin);
        avatarStartY = resources.getDimensionPixelSize(R.dimen.user_avatar_no_pic_top_margin)
                - resources.getDimensionPixelSize(R.dimen.user_pager_avatar_bottom_margin);
        avatarNoPicRadius = avatarNoPic.getMeasuredWidth() / 2;

        userAvatarX = resources.getDimensionPixelSize(R.dimen.user_avatar_left_margin);
        // The header avatar's Y is derived from the info area start plus and minus three fixed
        // offsets, so it moves with the cover height.
        userAvatarY = userInfoYPos
                + resources.getDimensionPixelSize(R.dimen.user_pager_avatar_bottom_margin)
                - resources.getDimensionPixelSize(R.dimen.user_pager_avatar_top_trans)
                + resources.getDimensionPixelSize(R.dimen.user_pager_avatar_top_margin);

        userAvatarRadius = avatarImage.getMeasuredWidth() / 2;

        LogcatUtils.e("titleBar avatar " + "left:" + titleAvatarX + " top:" + titleAvatarY + " mTitleBarHeadRadius:" + titleAvatarRadius + " debugPageTag:" + pageTag);
        LogcatUtils.e("userHead " + "left:" + userAvatarX + " top:" + userAvatarY + " mUserHeadRadius:" + userAvatarRadius + " debugPageTag:" + pageTag);
        return 0;
    }

    /**
     * Past the user info area the inner title bar gets a solid background and the tab divider
     * hides. With a cover above that point the bar uses a gradient. Without a cover both stay
     * transparent.
     */
    private void onHeaderScrolled(int curY) {
        // 滚过用户信息区域后标题栏显示为收起状态
        if (userInfoYPos > 0 && Math.abs(curY) > userInfoYPos) {
            titleBarInner.setBackgroundResource(R.color.sezhi_1);
            titleBar.setBackgroundResource(R.color.transparent);
            tabLayoutTopLine.setVisibility(View.INVISIBLE);

            updateTitleBarAlpha(0);
        } else if (hasCover()) {
            tabLayoutTopLine.setVisibility(View.VISIBLE);

            titleBarInner.setBackgroundResource(R.color.transparent);
            titleBar.setBackgroundResource(R.drawable.bg_top_blank_gradient);

            updateTitleBarAlpha(1);
        } else {
            tabLayoutTopLine.setVisibility(View.VISIBLE);
            titleBar.setBackgroundResource(R.color.transparent);
            titleBarInner.setBackgroundResource(R.color.transparent);
            updateTitleBarAlpha(0);
        }
    }

    /**
     * 展示选择举报用户展示的menu
     */
    private void showReportMenu() {
        // The models are shown with a null model, so reportListener takes its first-level branch
        // on click.
        ArrayList<CustomListDialogFragment.CustomListDialogModel> models = new ArrayList<>();
        models.add(new CustomListDialogFragment.CustomListDialogModel("举报此用户", 0));
        models.add(new CustomListDialogFragment.CustomListDialogModel("拉黑此用户", 1));
        mDialogFactory.showReportOperationListDialog("", models, reportListener, null);
    }

    /**
     * 打开私信列表，未登录时先去登录
     */
    private void openMessageList() {
        // Logged-out users are sent to login first.
        if (!AccountManager.instance().isLogin()) {
            IntentUtils.startLoginStartActivity(
                    getActivity(), getPageName(), loginReferer, null);
            getActivity().overridePendingTransition(
                    R.anim.in_from_bottom, R.anim.out_from_stop);
            return;
        }

        startActivity(ChatMessageListActivity.createIntent(this, userId, siteName));
    }

    private void showLorrirenBubble() {
        // Shows the bubble once, or every time when the testing switch is on. The flag is cleared
        // right away, so the bubble is not queued again even if the delayed message is removed
        // before it fires.
        if (SharedPrefHelper.getInstance().getSp()
                .getBoolean("show_lorriren_entry_bubble", true) || TestingEnvManager.INSTANCE.isBubbleAlways()) {
            handler.sendEmptyMessageDelayed(msgBubbleTip, 600);
            SharedPrefHelper.getInstance().getSp().edit()
                    .putBoolean("show_lorriren_entry_bubble", false)
                    .apply();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (backPressListener != null) {
            return backPressListener.handleBackPressed();
        }
        return false;
    }

    @Override
    public boolean resumeActiveMemoryByBase() {
        return !(getActivity() instanceof MainActivity) && !(getParentFragment() instanceof MusicAlbumTabFragment);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_user_pager;
    }

    /**
     * Maps scroll to header fraction: maxY 800 with curY 200 gives 1 - 200/800 = 0.75, and curY
     * equal to maxY gives exactly 0. Reaching max enlarges the current tab label; leaving it
     * shrinks the label. Nothing happens while maxY is 0.
     */
    class ScrollUiListener extends HeaderViewPager.OnUiUpdateListener {
        ScrollUiListener(long interval) {
            super(interval);
        }

        @Override
        public void onScrollForUpdateUi(int curY, int maxY) {
            if (maxY > 0) {
                updatePublishTip();

                scrollPosition = curY;
                float fraction = 1f - ((float) Math.abs(curY)) / maxY;
                if (curY == maxY) {
                    fraction = 0;
                }

                if (headerFraction != 0 && curY == maxY) {
                    updateSelectedTab(true);
                } else if (headerFraction == 0 && curY != maxY) {
                    updateSelectedTab(false);
                }

                updateHeaderAlpha(fraction);
            }
        }
    }

    /**
     * Lets a host handle back presses; returning true means the press was consumed.
     */
    public interface BackPressListener {
        boolean handleBackPressed();
    }
}
