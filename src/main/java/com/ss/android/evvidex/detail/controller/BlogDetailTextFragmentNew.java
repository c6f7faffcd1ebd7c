/*
 * Shows one text post: a WebView renders the article body, a RecyclerView below it lists the
 * comments, and a bottom panel offers like, collect or pin-to-top, share and comment actions. The
 * PostCard from the arguments is the shared state. onCreate reads it, bindPostInfo fills the
 * header, adapter and panel from it, and network callbacks and EventBus handlers keep its
 * counters, the adapter's items and the comment header view in step. Startup runs onCreate,
 * onCreateView, onViewCreated (views and adapter), then onActivityCreated, which calls firstLoad
 * to start the page load, the first comment page and the tag list. When the page finishes loading,
 * its script calls resize through the App bridge, which sizes the WebView and runs any scroll or
 * comment dialog the launch arguments asked for.
 */
package com.ss.android.evvidex.detail.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.bdtracker.CollectHttpApi;
import com.bytedance.bdtracker.AppUtils;
import com.bytedance.bdtracker.CommentActionHelper;
import com.bytedance.bdtracker.CommentActionHandler;
import com.bytedance.bdtracker.UserFollowStateEvent;
import com.bytedance.bdtracker.PostCommentCountEvent;
import com.bytedance.bdtracker.EmotionFaceRepository;
import com.bytedance.bdtracker.PageIdProvider;
import com.bytedance.bdtracker.CircleStarHelper;
import com.bytedance.bdtracker.CircleWorkTopEvent;
import com.bytedance.bdtracker.CommentReplyEvent;
import com.bytedance.bdtracker.DeleteSubCommentEvent;
import com.bytedance.bdtracker.CommentPositionEvent;
import com.bytedance.bdtracker.PostApi;
import com.bytedance.bdtracker.LikePostEvent;
import com.bytedance.bdtracker.PostStarEvent;
import com.bytedance.bdtracker.PostDeleteEvent;
import com.bytedance.bdtracker.ApiRequests;
import com.bytedance.bdtracker.ReservedPlaceholder;
import com.bytedance.bdtracker.UserApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.comment.controller.PostCommentListViewWrapper;
import com.ss.android.evvidex.comment.model.CreateCommentEventModel;
import com.ss.android.evvidex.comment.rich.face.TextFaceGroupView;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.IntentUtils;
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper;
import com.ss.android.evvidex.common.applog.CirclesLogHelper;
import com.ss.android.evvidex.common.applog.FeedLogHelper;
import com.ss.android.evvidex.common.applog.StayPageLogHelper;
import com.ss.android.evvidex.common.base.BaseFragment;
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil;
import com.ss.android.evvidex.common.base.navigation.SimpleNavigationView;
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder;
import com.ss.android.evvidex.common.base.recycler.LoadMoreView;
import com.ss.android.evvidex.common.dialog.controller.CollectDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.CommentDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.ConfirmDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment;
import com.ss.android.evvidex.common.entity.DeleBlogResultEntity;
import com.ss.android.evvidex.common.entity.ReferenceEntity;
import com.ss.android.evvidex.common.entity.SiteEntity;
import com.ss.android.evvidex.common.eventbus.UserOwnWorkTopEvent;
import com.ss.android.evvidex.common.eventbus.UserSiteUpdateEvent;
import com.ss.android.evvidex.common.eventbus.WorksCollectEvent;
import com.ss.android.evvidex.common.fragment.PageName;
import com.ss.android.evvidex.common.model.UserModel;
import com.ss.android.evvidex.common.model.bean.ContributionModel;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.common.model.bean.ShareDataInfo;
import com.ss.android.evvidex.common.model.bean.SiteBase;
import com.ss.android.evvidex.common.model.bean.TagModel;
import com.ss.android.evvidex.common.model.bean.WorkTopModel;
import com.ss.android.evvidex.common.net.Pager;
import com.ss.android.evvidex.common.observer.EventObserver;
import com.ss.android.evvidex.common.observer.EventObserverUtils;
import com.ss.android.evvidex.common.share.ShareUtils;
import com.ss.android.evvidex.common.util.DataTools;
import com.ss.android.evvidex.common.util.LogFacade;
import com.ss.android.evvidex.common.view.AvatarImageView;
import com.ss.android.evvidex.common.view.scrollview.DetailScrollView;
import com.ss.android.evvidex.common.view.scrollview.DetailWebView;
import com.ss.android.evvidex.detail.circle.CircleStarDialog;
import com.ss.android.evvidex.detail.model.CommentListResultModel;
import com.ss.android.evvidex.detail.model.CommentModel;
import com.ss.android.evvidex.detail.model.DetailTagListResult;
import com.ss.android.evvidex.detail.model.DetailTextCommentListAdapter;
import com.ss.android.evvidex.detail.model.PostCommentLikeResultModel;
import com.ss.android.evvidex.detail.model.PostCommentResultModel;
import com.ss.android.evvidex.detail.model.PostFavoriteResultModel;
import com.ss.android.evvidex.detail.view.BlogDetailCircleView;
import com.ss.android.evvidex.detail.view.CommentItemViewHolder;
import com.ss.android.evvidex.detail.view.DetailCommentHeaderView;
import com.ss.android.evvidex.detail.view.DetailDividerItemDecoration;
import com.ss.android.evvidex.topic.controller.RecommendCircleListActivity;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import platform.android.util.ToastUtils;
import platform.http.PageLifecycle;
import platform.http.responsehandler.JsonResponseHandler;
import platform.http.responsehandler.SimpleJsonResponseHandler;
import platform.http.result.ErrNoFailedResult;
import platform.http.result.FailedResult;
import platform.http.result.IResult;
import platform.http.result.StatusCodeFailedResult;
import platform.util.action.Action0;
import platform.util.action.Action1;
import platform.util.action.Action2;
import platform.util.action.Action3;

/**
 * Registered with EventBus in onCreate and unregistered in onDestroy. The public onEventMainThread
 * methods are the handlers EventBus matches by event type and runs on the main thread. The class
 * is also the click listener for the follow button and panel containers, the page id provider, and
 * the reward observer through dispatchChange.
 */
@PageName("page_text_details")
public class BlogDetailTextFragmentNew extends BaseFragment implements View.OnClickListener, PageIdProvider, EventObserver {

    /**
     * Run by the reward entry of the share dialog, and only when it is non-null.
     */
    private Action0 rewardAction;
    /**
     * The topic whose id matches tagId. loadTagList takes it out of the fetched list before that
     * list reaches the circle view, so the circle the page was opened from is not among the
     * circles shown.
     */
    private TagModel currentTag;

    @Override
    @NotNull
    public String getPageId() {
        // Concatenating with an empty string turns a null postId into the text "null" instead of
        // throwing.
        return postId+"";
    }

    // ---------------------- data ----------------------------
    public static BlogDetailTextFragmentNew newInstance(Bundle args) {
        // onCreate reads a Serializable PostCard under "post", the two launch flags and "tag_id"
        // from these arguments. Every later step depends on the PostCard being present.
        BlogDetailTextFragmentNew fragment = new BlogDetailTextFragmentNew();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The post being shown. The adapter gets the same object through setPostCard, and click
     * handlers and network callbacks change its counters (favorites, comments, collectNum) and
     * flags in place, so the adapter sees those changes.
     */
    private PostCard mPostCard;
    /**
     * Topic list from the last tag fetch, after the current circle has been removed from it.
     */
    private ArrayList<TagModel> mTopics;
    private String postId;
    /**
     * Read from the launch arguments and consumed once in resize, which scrolls past the article
     * as soon as the page height is known.
     */
    private boolean pendingScroll;
    /**
     * Also consumed once in resize. onCommentPanelClick clears it, so a dialog the user already
     * opened by hand is not followed by a second one when the page finishes sizing.
     */
    private boolean pendingShowCommentDialog;
    private BlogDetailCircleView mCircleView;
    /**
     * Id of the circle the page was opened from, defaulting to an empty string. The event handlers
     * and findAndRemoveTag compare it as text against each topic's numeric id converted with
     * String.valueOf.
     */
    private String tagId;
    private View rootView;
    /**
     * Paging cursor for comments. The first page resets it from beforeTimestamp, and each
     * load-more page advances it with that page's beforeTimestamp.
     */
    private Pager commentPager = new Pager();
    /**
     * The comment being replied to, or null for a new top-level comment. submitComment reads it to
     * decide whether the server's result is appended under that comment or inserted at the top of
     * the list.
     */
    private CommentModel replyComment = null;
    /**
     * Keeps comment requests from overlapping. The request handler sets it in begin and clears it
     * in end, whatever the outcome.
     */
    private boolean commentLoading = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the arguments are read. If "post" is missing or is not a
        // PostCard, every field stays at its default.
        EventBus.getDefault().register(this);
        Bundle arguments = getArguments();
        if (null != arguments) {
            Serializable ser = arguments.getSerializable("post");
            if (ser instanceof PostCard) {
                mPostCard = (PostCard) ser;
                postId = mPostCard.getPost_id();
                //是否需要滚动到评论
                pendingScroll = arguments.getBoolean(BlogDetailActivity.JUMP_TO_COMMENT_KEY, false);
                //弹出评论输入框
                pendingShowCommentDialog = arguments.getBoolean(BlogDetailActivity.POP_INPUT_KEY, false);
                // An empty string is the default, so the comparisons against tagId always have a
                // non-null string when "post" was present.
                tagId = arguments.getString("tag_id", "");
            }
        }
    }


    // ---------------- /data ----------------------------

    // ---------------- view ----------------------------
    private SimpleNavigationView navigationView;
    private AvatarImageView userAvartarImageView;
    private TextView user_name;
    private TextView post_time;
    private CheckBox follow_btn;
    /**
     * Loads the post's app_url. Its height is fixed later by resize, from the height the page
     * script reports.
     */
    private DetailWebView mTopWebView;
    private TextView tv_read_count;

    /**
     * Comment list. Its adapter carries the circle view (when visible) and the comment header as
     * header views, then the comment items, then a load-more footer.
     */
    private RecyclerView mBottomListview;
    private DetailCommentHeaderView mDetailCommentHeaderView;
    private LoadMoreView mLoadMoreView;

    private ImageView common_comment_panel_iv_fav_icon;
    private TextView tv_comment_panel_like_count;
    private ImageView common_comment_panel_iv_collect_icon;
    private TextView tv_comment_panel_collect_count;
    private ImageView common_comment_panel_iv_share_icon;
    private TextView tv_comment_panel_share_count;
    private TextView tv_comment_panel_comment_count;
    private ImageView common_comment_panel_iv_comment_icon;
    private ImageView common_comment_panel_iv_work_top_icon;
    /**
     * Quick comment entry bar with a row of fast faces. Its click opens the comment dialog
     * prefilled with the chosen text.
     */
    private TextFaceGroupView commentPanel;

    private DetailTextCommentListAdapter mAdapter;

    /**
     * Mirrors into this page a comment created for the same post somewhere else. Events with
     * positionType 1 are the kind this class itself posts after inserting a comment, and are
     * skipped here, so one comment is never added twice.
     */
    public void onEventMainThread(CommentPositionEvent event) {
        if (event.getPostId().equals(postId)) {
            if (event.getPositionType() == 1) {
                //listview不需要进行二次操作了
                return;
            } else {

                CommentModel createdComment;
                // A position event without a comment has nothing to insert.
                if ((createdComment = event.getComment()) == null ) {
                    return;
                }

                // A parentNoteId other than "0" marks a reply, and "0" marks a top-level comment.
                // itemClickAction uses the same convention when it picks rootNoteId.
                if (!createdComment.parentNoteId.equals("0")) {

                    CommentModel parentModel = null;

                    // The card may hold no list yet. It is created here so the search and the
                    // later insert both have a list.
                    if (mPostCard.commentList == null) {
                        mPostCard.commentList = new ArrayList<>();
                    }
                    for (CommentModel model : mPostCard.commentList) {
                        if (model.noteId.equals(createdComment.parentNoteId)) {
                            parentModel = model;
                            break;
                        }
                    }

                    int parentIndex = -1;
                    // The parent is also located in the adapter's items by noteId, because the
                    // adapter's entry can be a different object from the card's copy.
                    for (int i = 0; i < mAdapter.getItems().size(); i++) {
                        if (mAdapter.getItems().get(i).noteId.equals(createdComment.parentNoteId)) {
                            parentIndex = i;
                            break;
                        }
                    }

                    // The parent must exist in both lists. Otherwise the reply is dropped with no
                    // count changes and no event.
                    if (parentModel == null || parentIndex == -1) {
                        return;
                    }
                    // The card's copy of the parent receives the reply and the count increase, and
                    // so does the adapter's copy when it is a different object.
                    parentModel.subNotes.add(createdComment);
                    parentModel.subNotesCount += 1;
                    if (mAdapter.getItems().get(parentIndex) != parentModel) {
                        mAdapter.getItems().get(parentIndex).subNotes.add(createdComment);
                        mAdapter.getItems().get(parentIndex).subNotesCount += 1;
                    }

                    mAdapter.notifyItemChanged(parentIndex);


                } else {

                    if (mPostCard.commentList == null) {
                        mPostCard.commentList = new ArrayList<>();
                    }

                    // For a post opened from a circle whose best comment heads the list, the new
                    // comment goes just below it. Example: items [best, a, b] become [best, new,
                    // a, b]. In every other case it goes first.
                    if (mPostCard.isFromCircle()) {
                        if (mPostCard.isBestCommentAvailable(mAdapter.getItems())) {
                            mAdapter.getItems().add(1, createdComment);
                        } else {
                            mAdapter.getItems().add(0, createdComment);
                        }
                    } else {
                        mAdapter.getItems().add(0, createdComment);
                    }
                    // The card's own list always gets the comment at index 0, whatever position
                    // the adapter used.
                    mPostCard.commentList.add(0, createdComment);

                    // Brings the list into view so the user sees the newly added top-level
                    // comment.
                    scrollToComments();
                }

                // The header total goes up by one for both replies and top-level comments, and the
                // bottom panel count and the card's comment count follow it.
                mDetailCommentHeaderView.setCommentNum(mDetailCommentHeaderView.getCommentNum() + 1);
                updateCommentCount(mDetailCommentHeaderView.getCommentNum());
                mPostCard.setComments(mPostCard.getComments() + 1);

                mAdapter.notifyDataSetChanged();
                AccountManager.instance().modify("user_comment_input_data", "");

                // Re-broadcasts with positionType 1 and the new total. This handler skips that
                // type on receipt, so other pages can update without the event looping back into
                // this one.
                EventBus.getDefault().post(new CommentPositionEvent(postId, mDetailCommentHeaderView.getCommentNum(), createdComment, 1));
            }
        }
    }

    @Override
    public void dispatchChange(String key, Object value) {
        // Reward observer callback. On the "common_reward_success" key with a String value, and
        // only while a post is loaded, it opens the reward share dialog, whose entries go to
        // shareDialogListener.
        if (value != null && value instanceof String && TextUtils.equals("common_reward_success", key)) {
            //dispatch reward
            if (mPostCard == null) {
                return;
            }
            mDialogFactory.showRewardShareDialog("分享作品至", shareDialogListener);
        }
    }

    /**
     * Removes one reply from its parent in the adapter's list. The parent is looked up by noteId
     * among the top-level items. If the parent or the reply is not found, nothing changes.
     */
    public void onEventMainThread(DeleteSubCommentEvent event) {
        CommentModel parentComment = null;
        for (CommentModel commentModel : mAdapter.getItems()) {
            if (commentModel.noteId.equals(event.parentNoteId)) {
                parentComment = commentModel;
                break;
            }
        }
        if (parentComment == null) {
            return;
        }
        // The iterator's own remove is used because removing through the list while looping over
        // it would throw ConcurrentModificationException.
        for (Iterator<CommentModel> iterator = parentComment.subNotes.iterator(); iterator.hasNext(); ) {
            CommentModel model = iterator.next();
            if (model.noteId.equals(event.noteId)) {
                iterator.remove();
                // The parent's reply count and the header total each drop by one.
                // PostCommentCountEvent then carries the new total and the parent to other
                // listeners.
                parentComment.subNotesCount--;
                mAdapter.notifyDataSetChanged();
                mDetailCommentHeaderView.setCommentNum(mDetailCommentHeaderView.getCommentNum() - 1);
                updateCommentCount(mDetailCommentHeaderView.getCommentNum());
                EventBus.getDefault().post(new PostCommentCountEvent(postId, mDetailCommentHeaderView.getCommentNum(),parentComment));
                break;
            }
        }
    }

    /**
     * Updates the pinned-in-circle flag on topics of this post that the viewer owns. When that
     * topic is the circle the page was opened from, the card's isOwnerTop follows it too. Tag ids
     * are compared as text, because the event carries them as strings.
     */
    public void onEventMainThread(CircleWorkTopEvent event) {
        if (event.getPostId().equals(mPostCard.getPost_id())) {
            for (TagModel model : mPostCard.topics) {
                if (String.valueOf(model.getTagId()).equals(event.getTagId()) && model.isOwner) {
                    model.isTopWork = event.isCircleWorkTop();
                    if (String.valueOf(model.getTagId()).equals(tagId)) {
                        mPostCard.isOwnerTop = event.isCircleWorkTop();
                    }
                }
            }
        }
    }

    /**
     * Copies the like count and liked flag of a reply changed elsewhere onto each matching reply
     * under any top-level item. Only the models change here, and rows show the new values when
     * they are next bound.
     */
    public void onEventMainThread(CommentReplyEvent event) {
        for (CommentModel commentModel : mAdapter.getItems()) {
            for (CommentModel model : commentModel.subNotes) {
                if (TextUtils.equals(model.noteId, event.getReplyItem().noteId)) {
                    model.likes = event.getReplyItem().likes;
                    model.liked = event.getReplyItem().liked;
                }
            }
        }
    }

    /**
     * Same matching as the circle-top handler, for starring: it updates isStarWork on owned
     * topics, and updates inTagFeedList when the topic is the circle this page came from.
     */
    public void onEventMainThread(PostStarEvent event) {
        if (event.getPostId().equals(mPostCard.getPost_id())) {
            for (TagModel model : mPostCard.topics) {
                if (String.valueOf(model.getTagId()).equals(event.getTagId()) && model.isOwner) {
                    model.isStarWork = event.isStar();
                    if (String.valueOf(model.getTagId()).equals(tagId)) {
                        mPostCard.inTagFeedList = event.isStar();
                    }
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates getLayoutResId. The user header is then inflated into
        // scrollview_container_1, and the loading view is handed to the base class for showLoading
        // and loadingFinished.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView != null) {
            inflater.inflate(R.layout.detail_user_header, (FrameLayout) rootView.findViewById(R.id.scrollview_container_1), true);
            setLoadView(rootView.findViewById(R.id.loading_view));
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // rootView was stored by onCreateView, so the views are looked up from it rather than from
        // the view argument.
        navigationView = rootView.findViewById(R.id.navigationView);
        navigationView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        navigationView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true selects the "more" dialog rather than the plain share dialog. Both dialogs
                // report to shareDialogListener.
                showMoreOrShareDialog(true);
                FeedLogHelper.INSTANCE.feedRecommendEvent(mPostCard,"more");
            }
        });

        userAvartarImageView = rootView.findViewById(R.id.avatarImageView);
        user_name = rootView.findViewById(R.id.user_name);
        post_time = rootView.findViewById(R.id.post_time);
        follow_btn = rootView.findViewById(R.id.follow_btn);
        mTopWebView = rootView.findViewById(R.id.topWebView);
        tv_read_count = rootView.findViewById(R.id.tv_read_count);

        // Built in code rather than found in the layout. bindPostInfo adds it to the adapter as a
        // header below the circle view.
        mDetailCommentHeaderView = new DetailCommentHeaderView(getActivity());

        mBottomListview = rootView.findViewById(R.id.bottomlistview);

        common_comment_panel_iv_fav_icon = rootView.findViewById(R.id.common_comment_panel_iv_fav_icon);
        tv_comment_panel_like_count = rootView.findViewById(R.id.tv_comment_panel_like_count);
        common_comment_panel_iv_collect_icon = rootView.findViewById(R.id.common_comment_panel_iv_collect_icon);
        tv_comment_panel_collect_count = rootView.findViewById(R.id.tv_comment_panel_collect_count);
        common_comment_panel_iv_work_top_icon = rootView.findViewById(R.id.common_comment_panel_iv_work_top_icon);
        common_comment_panel_iv_share_icon = rootView.findViewById(R.id.common_comment_panel_iv_share_icon);
        tv_comment_panel_share_count = rootView.findViewById(R.id.tv_comment_panel_share_count);
        common_comment_panel_iv_comment_icon = rootView.findViewById(R.id.common_comment_panel_iv_comment_icon);
        tv_comment_panel_comment_count = rootView.findViewById(R.id.tv_comment_panel_comment_count);

        rootView.findViewById(R.id.common_comment_panel_ll_fav_container).setOnClickListener(this);
        rootView.findViewById(R.id.common_comment_panel_ll_share_container).setOnClickListener(this);
        // Only one of the two containers gets a listener: pin-to-top for the author, collect for
        // everyone else. bindPostInfo shows the matching container.
        if (isOwnPost(mPostCard)) {
            rootView.findViewById(R.id.common_comment_panel_ll_work_top_container).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.common_comment_panel_ll_collect_container).setOnClickListener(this);
        }

        rootView.findViewById(R.id.common_comment_panel_ll_comment).setOnClickListener(this);

        initCommentPanel(view);

        // Must run after the views above are found. It creates mAdapter and fills the header,
        // which firstLoad and every event handler rely on.
        bindPostInfo();
    }


    @Override
    public void firstLoad() {
        // The loading view stays up until onPageFinished calls loadingFinished. The comment and
        // tag requests run independently of the page load.
        showLoading();

        mTopWebView.loadUrl(mPostCard.getApp_url());
        loadComments(false);
        loadTagList();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the WebView and the adapter already exist when firstLoad
        // uses them.
        firstLoad();
    }


    /**
     * Fills the author header, builds the comment adapter with its callbacks and header views,
     * attaches the web client and JavaScript bridge, and sets the bottom panel from the card's
     * counters.
     */
    private void bindPostInfo() {

        // The avatar is drawn only when the post has a site. The click handler below is set in
        // every case and opens the author's page from author_id.
        if (mPostCard.getSite()!=null){
            userAvartarImageView.updateItem(this,mPostCard.getSite().getIcon(),mPostCard.getSite().verifications,mPostCard.getSite().verification_list);
        }

        userAvartarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedLogHelper.INSTANCE.feedRecommendEvent(mPostCard,"author");
                openUserPage(mPostCard.getAuthor_id());
            }
        });
        user_name.setText(mPostCard.getSiteName());
        post_time.setText(mPostCard.getFormatPrettyPublishAtTime());
        // The follow button is hidden for a post without a site or for the viewer's own site. A
        // logged-out viewer sees the not-followed style, whatever is_following holds.
        if (mPostCard.getSite() == null || mPostCard.getSite().site_id.equals(AccountManager.instance().getUserId())) {
            follow_btn.setVisibility(View.GONE);
        } else {
            follow_btn.setVisibility(View.VISIBLE);
            if (!AccountManager.instance().isLogin()) {
                follow_btn.setChecked(false);
                follow_btn.setText("关注");
                follow_btn.setTextColor(Color.WHITE);
            } else {
                // updateFollowState writes the same value back into the site entity and chooses
                // between the followed and mutual-follow labels.
                updateFollowState(mPostCard.getSite().is_following, mPostCard.getSite());
            }
            follow_btn.setOnClickListener(this);
        }

        tv_read_count.setText(mPostCard.views + "人阅读");

        mCircleView = new BlogDetailCircleView(getActivity());
        // Tapping a circle opens its tag page, and the "more" entry opens the recommended circle
        // list for this post.
        mCircleView.setCircleItemClickAction(new Action1<TagModel>() {
            @Override
            public void action(@NotNull TagModel tagModel) {
                openTagPage(getPageName(), tagModel);
            }
        });
        mCircleView.setCircleMoreClickAction(new Action0() {
            @Override
            public void action() {
                openRecommendCircles();
            }
        });
        mBottomListview.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new DetailTextCommentListAdapter(this, mPostCard.getSiteName(), PostCommentListViewWrapper.CommentTheme.LIGHT);
        mAdapter.setPostCard(mPostCard);
        mLoadMoreView = new LoadMoreView(getActivity());
        mAdapter.addLoadMoreView(mLoadMoreView);
        // The circle view is added as a header only if it reports itself visible at this point,
        // before loadTagList has supplied its data.
        if (mCircleView.isCircleVisible()) {
            mAdapter.addHeaderView(mCircleView);
        }
        // The divider height is 8 dp converted to pixels for the device density. At a density of 2
        // that is 16 px.
        DetailDividerItemDecoration decoration = new DetailDividerItemDecoration(DataTools.dip2px(getActivity(), 8), "#F8F8F8");
        decoration.setLastDecoratedPosition(mCircleView.isCircleVisible() ? 0 : -1);
        mBottomListview.addItemDecoration(decoration);
        mAdapter.loadMoreAction = new Action1<String>() {
            @Override
            public void action(String s) {
                // Ignored while the list is empty, so paging starts only after the first page has
                // filled the adapter.
                if (mAdapter.getItems().size() != 0) {
                    loadComments(true);
                }
            }
        };
        mAdapter.setUserClickAction(new Action2<UserModel, CommentItemViewHolder>() {
            @Override
            public void action(@NotNull UserModel user, @NotNull CommentItemViewHolder holder) {
                IntentUtils.startUserPageActivity(getActivity(), user.siteId + "", getPageName());
            }
        });
        mAdapter.setLikeClickAction(new Action1<CommentItemViewHolder>() {
            @Override
            public void action(@NotNull CommentItemViewHolder holder) {
                toggleCommentLike(holder);
            }
        });
        // Tapping a comment opens the reply dialog when logged in, otherwise the login screen. The
        // root is the comment itself when it is top-level, or its parent otherwise, and
        // reply_note_id is always the tapped comment. Example: tapping reply r2 under c1 sends
        // parent c1 and reply r2.
        mAdapter.itemClickAction = new Action1<BaseViewHolder<CommentModel>>() {
            @Override
            public void action(@NotNull BaseViewHolder<CommentModel> holder) {
                if (AccountManager.instance().isLogin()) {
                    final CommentModel commentModel = holder.getItem();
                    if (commentModel != null) {
                        final String id = commentModel.noteId;
                        // Remembered so that submitComment can attach the server's result under
                        // this comment.
                        replyComment = commentModel;
                        String rootNoteId = TextUtils.equals(commentModel.parentNoteId, "0") ? commentModel.noteId : commentModel.parentNoteId;

                        showCommentDialog(postId, rootNoteId, id, commentModel.author.siteId + "", commentModel.author.name, "");
                    }
                } else {
                    IntentUtils.startLoginStartActivityForFinish(getActivity(), mReferer);
                }
            }
        };

        // Both long-press paths end in removeComment, which drops the comment from the local lists
        // and counters.
        mAdapter.itemLongClickAction = new CommentActionHandler(this, false, this::onReplyLongPress);

        mAdapter.setCommentLongClickAction(new CommentActionHelper(this, false, this::onCommentLongPress));


        mAdapter.setDeleteClickAction(new Action1<CommentItemViewHolder>() {
            @Override
            public void action(@NotNull final CommentItemViewHolder holder) {
                final CommentModel comment = holder.getItem();
                mDialogFactory.showConfirmDialog("", "确认删除此评论吗？", true, new ConfirmDialogFragment.ConfirmDialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {

                    }
                });
            }
        });
        // Opens the expanded reply page for the tapped top-level comment, passing its noteId and
        // the card.
        mAdapter.setReplyItemClickAction(new Action1<CommentItemViewHolder>() {
            @Override
            public void action(@NotNull CommentItemViewHolder holder) {
                CommentModel commentModel = holder.getItem();
                if (commentModel != null) {
                    Intent intent = new Intent(getActivity(), CommentExpandActivity.class);
                    intent.putExtras(CommentExpandActivity.createExtras(BlogDetailTextFragmentNew.this, commentModel.noteId, mPostCard));
                    startActivity(intent);
                }
            }
        });
        // comment.liked here is the state to request: true sends likeComment and false sends
        // unlikeComment. Success leaves the model as it is. On failure, toggleReplyLike reverses
        // the row's icon and count together with the model's flag.
        mAdapter.setReplyItemLikeClickAction(new Action3<CommentItemViewHolder, CommentModel, Integer>() {
            @Override
            public void action(@NotNull final CommentItemViewHolder holder, @NotNull final CommentModel comment, @NotNull final Integer position) {

                LogFacade.interactiveCommentLike("post", postId, comment.liked,getPageName(), getPageRefer());

                if (comment.liked) {
                    PostApi.likeComment(comment.noteId, new JsonResponseHandler<PostCommentLikeResultModel>() {
                        @Override
                        public void success(@NotNull PostCommentLikeResultModel data) {
                        }

                        @Override
                        public PageLifecycle lifecycle() {
                            return BlogDetailTextFragmentNew.this;
                        }

                        @Override
                        public void failed(@NotNull FailedResult result) {
                            toggleReplyLike(holder, comment, position);
                        }
                    });
                } else {
                    PostApi.unlikeComment(comment.noteId, new JsonResponseHandler<PostCommentLikeResultModel>() {
                        @Override
                        public void success(@NotNull PostCommentLikeResultModel data) {
                        }

                        @Override
                        public PageLifecycle lifecycle() {
                            return BlogDetailTextFragmentNew.this;
                        }

                        @Override
                        public void failed(@NotNull FailedResult result) {
                            toggleReplyLike(holder, comment, position);
                        }
                    });

                }
            }
        });

        mDetailCommentHeaderView.setFavoriteClickAction(new rx.functions.Action1<View>() {
            @Override
            public void call(View view) {
                IntentUtils.startFollowListActivity(getActivity(), postId, 3, getPageName());
            }
        });
        // The header starts from the card's counts. loadComments later replaces the comment total
        // with the server's figure.
        mDetailCommentHeaderView.setCommentNum(mPostCard.getComments());
        mDetailCommentHeaderView.setLikeNum(mPostCard.getFavorites());

        //如果评论数为0 && 精选评论为空
        if (mDetailCommentHeaderView.getCommentNum() == 0 && mPostCard.bestComment == null) {
            mDetailCommentHeaderView.showNoComment();
            mLoadMoreView.setVisibility(View.GONE);
        } else {
            mDetailCommentHeaderView.hideNoComment();
            mLoadMoreView.setVisibility(View.VISIBLE);
        }

        // Added after the circle view, so it sits below the circles and directly above the
        // comments.
        mAdapter.addHeaderView(mDetailCommentHeaderView);

        mBottomListview.setAdapter(mAdapter);
        mBottomListview.setHasFixedSize(true);

        mTopWebView.setWebViewClient(webViewClient);
        // Exposes this fragment to page script as the object App. Only methods annotated
        // @JavascriptInterface, here resize, are callable from the page.
        mTopWebView.addJavascriptInterface(this, "App");
        mTopWebView.setWebChromeClient(new WebChromeClient());

        common_comment_panel_iv_fav_icon.setImageResource(mPostCard.is_favorite ? R.drawable.feed_like_red_1 : R.drawable.feed_like_black_1);
        tv_comment_panel_like_count.setText(String.valueOf(mPostCard.getFavorites()));
        // A count of zero is hidden rather than shown as 0. The comment and share counts below
        // follow the same rule.
        tv_comment_panel_like_count.setVisibility(mPostCard.getFavorites() > 0 ? View.VISIBLE : View.GONE);

        tv_comment_panel_comment_count.setText(String.valueOf(mPostCard.getComments()));
        tv_comment_panel_comment_count.setVisibility(mPostCard.getComments() > 0 ? View.VISIBLE : View.GONE);


        // The author sees pin-to-top in place of collect, and the collect count is hidden. Other
        // viewers see collect with its count.
        if (isOwnPost(mPostCard)) {
            rootView.findViewById(R.id.common_comment_panel_ll_collect_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.common_comment_panel_ll_work_top_container).setVisibility(View.VISIBLE);
            tv_comment_panel_collect_count.setVisibility(View.GONE);
            updateWorkTopState(mPostCard.isWorkTop);
        } else {
            rootView.findViewById(R.id.common_comment_panel_ll_work_top_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.common_comment_panel_ll_collect_container).setVisibility(View.VISIBLE);
            tv_comment_panel_collect_count.setVisibility(View.VISIBLE);
            updateCollectState(mPostCard.isCollected, mPostCard.collectNum);
        }
        tv_comment_panel_share_count.setText(String.valueOf(mPostCard.getShares()));
        tv_comment_panel_share_count.setVisibility(mPostCard.getShares() > 0 ? View.VISIBLE : View.GONE);
    }

    private Unit onReplyLongPress(CommentModel comment) {
        removeComment(comment);
        // Callers of this Kotlin function type ignore the Unit result, so null is returned.
        return null;
    }

    private Unit onCommentLongPress(CommentModel comment) {
        removeComment(comment);
        // Same as onReplyLongPress: the comment is removed locally and the Unit result is ignored.
        return null;
    }

    private void initCommentPanel(View view) {
        commentPanel = view.findViewById(R.id.detail_comment_panel_fl_entry);
        // Binds one row of fast faces for this post. The same panel also receives activity results
        // through onActivityResult.
        commentPanel.bindFaces(EmotionFaceRepository.getOneFastFace(), this, postId, false);
        commentPanel.setLogPosition("detail_page");
        commentPanel.setCommentClickAction(this::onCommentPanelClick);
    }

    private void onCommentPanelClick(@NotNull String text, @NotNull String query) {
        // Clearing pendingShowCommentDialog stops resize from opening a second dialog. Clearing
        // replyComment makes submitComment insert the result as a new top-level comment.
        pendingShowCommentDialog = false;
        replyComment = null;
        FeedLogHelper.INSTANCE.feedRecommendEvent(mPostCard,"comment");
        // "0" for both the parent and the reply id marks a top-level comment with no reply target.
        // The panel's text is prefilled.
        showCommentDialog(postId, "0", "0", "", "", text);
    }

    private boolean isOwnPost(PostCard mPostCard) {
        // A logged-out viewer never owns the post. Otherwise the author id is compared with the
        // signed-in user id.
        if (!AccountManager.instance().isLogin()) {
            return false;
        }
        return mPostCard.getAuthor_id().equals(AccountManager.instance().getUserId());
    }

    /**
     * position is the reply's child index in ll_reply. The like count and icon flip together with liked. A count of zero or less hides
     * the number.
     */
    private void toggleReplyLike(CommentItemViewHolder holder, CommentModel comment, int position) {
        // Used to roll back a failed reply like, so it flips from the model's current flag.
        // Example: liked true with 5 likes becomes 4 likes, an empty heart and liked false.
        LinearLayout ll_reply = holder.itemView.findViewById(R.id.ll_reply);
        ImageView comment_reply_item_iv_like = ll_reply.getChildAt(position).findViewById(R.id.comment_reply_item_iv_like);
        TextView comment_reply_item_tv_like = ll_reply.getChildAt(position).findViewById(R.id.comment_reply_item_tv_like);
        if (comment.liked) {
            comment.likes = comment.likes - 1;
            comment_reply_item_iv_like.setImageResource(R.drawable.comment_fav_heart_empty);

        } else {
            comment.likes = comment.likes + 1;
            comment_reply_item_iv_like.setImageResource(R.drawable.comment_fav_heart_solid);
        }
        if (comment.likes <= 0) {
            comment_reply_item_tv_like.setText("");
            comment_reply_item_tv_like.setVisibility(View.GONE);
        } else {
            comment_reply_item_tv_like.setText(String.valueOf(comment.likes));
            comment_reply_item_tv_like.setVisibility(View.VISIBLE);
        }
        comment.liked = !comment.liked;
    }

    // ---------------------- method ----------------------------

    /**
     * 喜欢
     *
     * @param isLike
     */
    private void updateFavoriteState(boolean isLike) {
        // Updates the panel and the header before any request is sent. requestFavorite calls it
        // again with the opposite value when the request fails.
        int num = mPostCard.getFavorites();
        if (isLike) {
            tv_comment_panel_like_count.setText(String.valueOf(num + 1));
            tv_comment_panel_like_count.setVisibility(View.VISIBLE);
            mPostCard.setFavorites(++num);
            mDetailCommentHeaderView.setLikeNum(num);
        } else {
            // On unlike, the number stays visible only while the old count is above 1. Example: 3
            // shows 2, and 1 hides the count.
            if (num > 1) {
                tv_comment_panel_like_count.setText(String.valueOf(num - 1));
                tv_comment_panel_like_count.setVisibility(View.VISIBLE);
            } else {
                tv_comment_panel_like_count.setText("");
                tv_comment_panel_like_count.setVisibility(View.GONE);
            }
            mPostCard.setFavorites(mPostCard.getFavorites()-1);
            mDetailCommentHeaderView.setLikeNum(num - 1);
        }
        // The flag is written last, after the counters, so callers that read is_favorite
        // afterwards get the new state.
        mPostCard.setIs_favorite(isLike);
        common_comment_panel_iv_fav_icon.setImageResource(isLike ? R.drawable.feed_like_red_1 : R.drawable.feed_like_black_1);
    }

    /**
     * 收藏
     *
     * @param collect
     * @param colletNum
     */
    private void updateCollectState(boolean collect, int colletNum) {
        // A count of zero or below is hidden, for example after uncollectPost brings collectNum
        // down to 0.
        if (colletNum <= 0) {
            tv_comment_panel_collect_count.setVisibility(View.GONE);
            tv_comment_panel_collect_count.setText("");
        } else {
            tv_comment_panel_collect_count.setVisibility(View.VISIBLE);
            tv_comment_panel_collect_count.setText(String.valueOf(colletNum));

        }
        common_comment_panel_iv_collect_icon.setImageResource(collect ? R.drawable.feed_collect_1 : R.drawable.feed_collect_black_1);
    }

    /**
     * 作品置顶
     *
     * @param checked
     */
    private void updateWorkTopState(boolean checked) {
        // The icon and the label both follow the pinned flag. The label lives in rootView under a
        // separate id.
        common_comment_panel_iv_work_top_icon.setImageResource(checked ? R.drawable.detail_work_top_checked : R.drawable.detail_work_top_normal);
        ((TextView) rootView.findViewById(R.id.common_comment_panel_iv_work_top_text)).setText(checked ? "取消置顶" : "置顶");
    }

    // ---------------------- method ----------------------------

    //---------------------- click -----------------------
    @Override
    public void onClick(View v) {

        // Dispatches clicks from the follow button and the panel containers. Collect and like
        // require login, and a logged-out viewer is sent to the login screen with a slide-up
        // animation.
        switch (v.getId()) {
            case R.id.follow_btn:
                toggleFollow();
                break;
            case R.id.common_comment_panel_ll_collect_container:
                if (!AccountManager.instance().isLogin()) {
                    IntentUtils.startLoginStartActivity(getActivity(), getPageName(), getPageName(), mPostCard.getPost_id());
                    getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop);
                } else {
                    // Collect and uncollect change the card only after the server confirms, unlike
                    // the like button below.
                    if (mPostCard.isCollected) {
                        uncollectPost(mPostCard);
                        FeedLogHelper.INSTANCE.feedRecommendEvent(mPostCard,"collect");
                    } else {
                        collectPost(mPostCard);
                    }
                }
                break;
            case R.id.common_comment_panel_ll_fav_container:
                if (!AccountManager.instance().isLogin()) {
                    IntentUtils.startLoginStartActivity(getActivity(), getPageName(), getPageName(), mPostCard.getPost_id());
                    getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop);
                } else {
                    // The like is shown before the request is sent. isLike is read after
                    // updateFavoriteState has flipped is_favorite, so it holds the new state.
                    updateFavoriteState(!mPostCard.is_favorite);
                    boolean isLike = mPostCard.is_favorite;
                    requestFavorite(isLike, mPostCard.getPost_id(), mPostCard.getRqt_id());

                    LogFacade.interactiveLike(mPostCard,mReferer, getPageName(), isLike);
                }
                break;
            case R.id.common_comment_panel_ll_share_container:
                showMoreOrShareDialog(false);
                FeedLogHelper.INSTANCE.feedRecommendEvent(mPostCard,"share");
                break;
            case R.id.common_comment_panel_ll_work_top_container:
                toggleWorkTopClick();
                break;
            case R.id.common_comment_panel_ll_comment:
                // Comment taps only scroll to the list. New comments start from the comment panel
                // instead.
                scrollToComments();
                break;
            case R.id.circle_selection_details:
                RecommendCircleListActivity.launchRecommend(this, getPageName(), getPageName(), "");
                break;
        }
    }

    /**
     * Flips the follow state on the site entity and the button at once, then sends the request.
     * requestFollow reverses the change if the server does not return a result.
     */
    private void toggleFollow() {
        SiteEntity entity = mPostCard.getSite();
        if (!AccountManager.instance().isLogin()) {
            //去登录
            IntentUtils.startLoginStartActivity(getActivity(), getPageName(), getPageName(), postId);
            getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop);
        } else {
            boolean isFollow = !entity.is_following;
            updateFollowState(isFollow, entity);
            requestFollow(isFollow, entity);

            // is_following is read after updateFollowState has set it, so the log records the new
            // state.
            LogFacade.follow(entity.site_id, entity.is_following ? "Y" : "N", "", getPageName(), getPageRefer());
        }
    }

    private void toggleWorkTopClick() {
        PostCard postCard = mPostCard;
        // Pinning goes through the same call the more dialog uses.
        toggleWorkTop(postCard);
    }

    private void openTagPage(String pageName, TagModel model) {
        // The tag id is passed as text together with its name.
        Intent intent = TagPageActivity.createIntent(pageName, String.valueOf(model.getTagId()), model.getTagName());
        getActivity().startActivity(intent);
    }

    private void openRecommendCircles() {
        // Opens the recommended circle list for this post, with tagId as the circle the page came
        // from.
        RecommendCircleListActivity.launchDetail(this, getPageName(), postId, tagId, "同时发布于");
    }

    /**
     * Builds the model the comment dialog fills in. content_id always comes from postId, and
     * pageType "text" with positionType 1 identify this page. onCommentConfirm hands the completed
     * model to submitComment.
     */
    private void showCommentDialog(String id, String parent_note_id, String reply_note_id, String replyAuthorId, String username, String initialCommentContent) {
        CreateCommentEventModel model = new CreateCommentEventModel();
        model.pageType = "text";
        model.positionType = 1;
        model.content_id = postId;
        model.parent_note_id = parent_note_id;
        model.reply_note_id = reply_note_id;
        model.replyAuthorId = replyAuthorId;
        model.userName = username;
        model.content = initialCommentContent;
        mDialogFactory.showCreateCommentDialog(model, new CommentDialogFragment.CommentListener() {
            @Override
            public void onCommentDialogDismiss(DialogInterface dialog) {
                final View rootView = getView();
                if (rootView != null) {
                    // The keyboard is hidden 100 ms after the dialog is dismissed, using the
                    // fragment's root view. Nothing happens if that view is already gone.
                    rootView.postDelayed(() -> hideKeyboard(rootView), 100);
                }
            }

            private void hideKeyboard(View rootView) {
                if (getActivity() == null) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusView = rootView.findFocus();
                // Hiding needs both the service and a focused view, because the window token comes
                // from the focused view.
                if (imm != null && focusView != null) {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
            }

            @Override
            public void onCommentConfirm(CreateCommentEventModel model) {
                if (model != null) {
                    submitComment(model);
                }
            }
        });
    }

    private void openUserPage(String user_id) {
        // Empty or null ids do not open a page.
        if (!TextUtils.isEmpty(user_id)) {
            IntentUtils.startUserPageActivity(getActivity(), user_id, getPageName());
        }
    }


    /**
     * Sends the comment with the dialog's reply ids and the post's rqt_id. The log call at the end
     * runs at once, before any response arrives.
     */
    private void submitComment(final CreateCommentEventModel model) {
        if (model == null) {
            return;
        }
        PostApi.postComment(postId, model.content, model.reply_note_id, model.parent_note_id, model.replyAuthorId, mPostCard.getRqt_id(), new JsonResponseHandler<PostCommentResultModel>() {
            @Override
            public PageLifecycle lifecycle() {
                return BlogDetailTextFragmentNew.this;
            }

            @Override
            public void success(@NotNull PostCommentResultModel result) {
                CommentModel commentModel = result.comment;
                if (commentModel != null) {
                    // Points from the response are shown only when positive.
                    if (result.point > 0) {
                        ToastUtils.show("评论成功！+" + result.point + "贡献分");
                    }

                    // For a reply, the result goes under replyComment only when the server's
                    // parentNoteId equals that comment's noteId. Example: replying to top-level c1
                    // returns parentNoteId c1, so the reply is appended and c1's count rises by
                    // one.
                    if (replyComment != null) {
                        final String targetNoteId = replyComment.noteId;
                        final String commentParentNoteId = commentModel.parentNoteId;
                        if (!TextUtils.equals(targetNoteId, commentParentNoteId)) {
                            return;
                        }

                        replyComment.subNotesCount += 1;
                        replyComment.subNotes.add(commentModel);
                    } else {
                        // The top-level path matches the CommentPositionEvent handler: below a
                        // best comment for circle posts, otherwise first.
                        if (mPostCard.commentList == null) {
                            mPostCard.commentList = new ArrayList<>();
                        }
                        if (mPostCard.isFromCircle()) {
                            if (mPostCard.isBestCommentAvailable(mAdapter.getItems())) {
                                mAdapter.getItems().add(1, result.comment);
                            } else {
                                mAdapter.getItems().add(0, result.comment);
                            }
                        } else {
                            mAdapter.getItems().add(0, result.comment);
                        }
                        mPostCard.commentList.add(0, result.comment);
                        // The card's comment count rises only on this path. The header total below
                        // rises for both replies and top-level comments.
                        mPostCard.setComments(mPostCard.getComments() + 1);
                    }
                    mDetailCommentHeaderView.setCommentNum(mDetailCommentHeaderView.getCommentNum() + 1);
                    updateCommentCount(mDetailCommentHeaderView.getCommentNum());

                    mAdapter.notifyDataSetChanged();

                    AccountManager.instance().modify("user_comment_input_data", "");

                    // positionType 1 tells this page's own handler to skip the event. Other pages
                    // get the new total and the comment.
                    EventBus.getDefault().post(new CommentPositionEvent(postId, mDetailCommentHeaderView.getCommentNum(), commentModel, 1));
                    mBottomListview.setVisibility(View.VISIBLE);

                    //push 弹窗
                    mDialogFactory.showPushHitDialog(getPageName(), getResources().getString(R.string.push_text_3));
                }
            }
        });

        LogFacade.interactiveComment(model.hasReplyNoteId() ? "reply" : "comment", mPostCard,mReferer, getPageName(), model.isSpeedy, model.content, model.faceCount, model.atCount);
    }

    /**
     * Removes a comment locally wherever it is, from the top-level items or from the first parent
     * whose subNotes contains it. The header total drops by the comment plus its replies, so a
     * top-level comment with 3 replies subtracts 4.
     */
    private void removeComment(CommentModel comment) {
        mAdapter.getItems().remove(comment);
        for (CommentModel parent : mAdapter.getItems()) {
            if (parent.subNotes != null && parent.subNotes.remove(comment)) {
                parent.subNotesCount--;
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
        mDetailCommentHeaderView.setCommentNum(mDetailCommentHeaderView.getCommentNum() - (comment.subNotesCount + 1));
        updateCommentCount(mDetailCommentHeaderView.getCommentNum());
        // The parent argument is null, because the removed comment may have been top-level.
        EventBus.getDefault().post(new PostCommentCountEvent(postId, mDetailCommentHeaderView.getCommentNum(),null));
    }

    private void loadTagList() {
        // On success, the current circle is taken out of the topics and kept as currentTag, and
        // the remaining circles go to the circle view.
        PostApi.getPostTagList(postId, new JsonResponseHandler<DetailTagListResult>() {
            @Override
            public void success(@NotNull DetailTagListResult data) {
                TagModel tagModel = findAndRemoveTag(data.topics, tagId);
                currentTag = tagModel;
                mTopics = data.topics;
                bindCircleTags(data.topics);
            }
        });
    }

    private void bindCircleTags(ArrayList<TagModel> topics) {
        mCircleView.setData(this, topics, tagId);
    }

    /**
     * A first load uses a fresh Pager and replaces the items. A load-more uses commentPager and
     * appends. Either way, the header total and the panel count are then set from the server's
     * comments field.
     */
    private void loadComments(boolean loadMore) {
        if (commentLoading) {
            return;
        }
        Pager pager = loadMore ? commentPager : Pager.newPager();
        PostApi.getCommentList(pager, postId, 0, new JsonResponseHandler<CommentListResultModel>() {
            @Override
            public PageLifecycle lifecycle() {
                return BlogDetailTextFragmentNew.this;
            }

            @Override
            public void success(@NotNull CommentListResultModel bean) {
                if (loadMore) {
                    CommentModel bestComment = null;
                    if (mPostCard.isFromCircle()) {
                        // Each page of a circle post has the best comment taken out so it appears
                        // only once. If a later page contains it and it is not already first, the
                        // card's copy is inserted at index 0.
                        bestComment = findAndRemoveComment(bean.commentList, mPostCard.bestComment);
                        if (bestComment != null) {
                            if (!mAdapter.getItems().get(0).noteId.equals(mPostCard.bestComment.noteId)) {
                                mAdapter.getItems().add(0, mPostCard.bestComment);
                            }
                        }
                    }
                    commentPager.next(bean.beforeTimestamp);
                    mAdapter.addItems(bean.commentList);
                } else {
                    if (mPostCard.isFromCircle()) {
                        // On the first page, the best comment moves to the head when the page
                        // contains it. Example: [a, best, b] becomes [best, a, b].
                        CommentModel bestComment = findAndRemoveComment(bean.commentList, mPostCard.bestComment);
                        if (bestComment != null) {
                            bean.commentList.add(0, bestComment);
                        }
                    }
                    commentPager.reset(bean.beforeTimestamp);
                    mAdapter.setItems(bean.commentList);
                }
                // The footer is told there is no more data when the response's more flag is false.
                mAdapter.setNoMoreData(!bean.more);
                mAdapter.notifyDataSetChanged();

                mDetailCommentHeaderView.setCommentNum(bean.comments);
                updateCommentCount(bean.comments);
            }

            @Override
            public void errNoFailed(@NotNull ErrNoFailedResult result) {
                // Any errNo failure puts the adapter into its error state. errNo 14 additionally
                // broadcasts PostDeleteEvent for this post and closes the activity.
                mAdapter.setError(true);
                if (result.errNo == 14) {
                    EventBus.getDefault().post(new PostDeleteEvent(postId));
                    getActivity().finish();
                }
            }

            @Override
            public void begin() {
                commentLoading = true;
            }

            @Override
            public void end(IResult result) {
                commentLoading = false;
            }
        });
    }

    private CommentModel findAndRemoveComment(List<CommentModel> commentList, CommentModel targetComment) {
        // A null target, or one whose noteId is empty, leaves the list untouched.
        if (targetComment == null || targetComment.noteId.equals("")) {
            return null;
        }
        for (Iterator<CommentModel> iterator = commentList.iterator(); iterator.hasNext(); ) {
            CommentModel commentModel = iterator.next();
            // Removes the first entry with the same noteId and returns the list's own object, not
            // the target passed in.
            if (targetComment.noteId.equals(commentModel.noteId)) {
                iterator.remove();
                return commentModel;
            }
        }
        return null;
    }

    private TagModel findAndRemoveTag(ArrayList<TagModel> topics, String tagId) {
        // Ids are compared as text. The first match is removed from the list and returned, and a
        // null or empty list returns null.
        if (topics != null && topics.size() > 0) {
            for (Iterator<TagModel> iterator = topics.iterator(); iterator.hasNext(); ) {
                TagModel topic = iterator.next();
                if (tagId.equals(String.valueOf(topic.getTagId()))) {
                    iterator.remove();
                    return topic;
                }
            }
        }
        return null;
    }

    /**
     * Top-level comment like, shown at once. Example: 7 likes, not liked, shows 8 and liked before
     * the request. On success the model takes the server's count. On failure the row returns to
     * the old state and count, which the model still holds.
     */
    private void toggleCommentLike(CommentItemViewHolder holder) {
        final CommentModel comment = holder.getItem();
        boolean isLiked = comment.liked;
        holder.updateCommentLike(!isLiked, comment.likes + (isLiked ? -1 : 1));
        // The log type is "text" for text posts and "photo" for everything else.
        LogFacade.interactiveCommentLike(TextUtils.equals(mPostCard.getType(), "text") ? "text" : "photo", mPostCard.getPost_id(),!isLiked,getPageName(), getPageRefer());
        JsonResponseHandler<PostCommentLikeResultModel> responseHandler = new JsonResponseHandler<PostCommentLikeResultModel>() {
            @Override
            public PageLifecycle lifecycle() {
                return BlogDetailTextFragmentNew.this;
            }

            @Override
            public void success(@NotNull PostCommentLikeResultModel likeModel) {
                comment.liked = !isLiked;
                comment.likes = likeModel.likes;
                holder.updateCommentLike(comment.liked, comment.likes);
            }

            @Override
            public void failed(@NotNull FailedResult result) {
                holder.updateCommentLike(isLiked, comment.likes);
            }
        };
        if (!isLiked) {
            PostApi.likeComment(comment.noteId, responseHandler);
        } else {
            PostApi.unlikeComment(comment.noteId, responseHandler);
        }
    }


    // ---------- method -----------

    /**
     * 喜欢作品
     *
     * @param isLiked
     */
    private void requestFavorite(final boolean isLiked, final String postId, String rqtId) {
        // Posts without an id send no request.
        if (TextUtils.isEmpty(postId)) {
            return;
        }
        //作品
        PostApi.toggleFavoriteInFragment(postId, isLiked, new Function2<Boolean, PostFavoriteResultModel, Unit>() {
            @Override
            public Unit invoke(Boolean success, PostFavoriteResultModel model) {
                // On success with a result, is_favorite follows favoriteStatus. LikePostEvent then
                // carries the current user as a SiteBase (id and icon) and the server's favorite
                // count. A success with no result does nothing.
                if (success) {
                    if (model == null) {
                        return null;
                    }
                    SiteBase model1 = new SiteBase();
                    model1.setSite_id(AccountManager.instance().getUserId());
                    model1.icon = AccountManager.instance().getIcon();
                    if (TextUtils.equals("unfavorite", model.favoriteStatus)) {
                        mPostCard.setIs_favorite(false);
                    } else if (TextUtils.equals("favorite", model.favoriteStatus)) {
                        mPostCard.setIs_favorite(true);
                    }
                    EventBus.getDefault().post(new LikePostEvent(mPostCard.getPost_id(), model1, mPostCard.is_favorite, model.favoriteCount, mPostCard));
                } else {
                    //恢复数量
                    updateFavoriteState(!isLiked);
                }
                return null;
            }
        }, this, getPageName());
    }

    private void deleteBlog(final String postId, String referer) {
        // A progress dialog covers the request from begin to end. On success, PostDeleteEvent is
        // broadcast and the page goes back.
        ApiRequests.deletePost(postId, new JsonResponseHandler<DeleBlogResultEntity>() {
            @Override
            public PageLifecycle lifecycle() {
                return BlogDetailTextFragmentNew.this;
            }

            @Override
            public void begin() {
                mDialogFactory.showProgressDialog("正在删除", true);
            }

            @Override
            public void end(IResult result) {
                mDialogFactory.dissProgressDialog();
            }

            @Override
            public void success(@NotNull DeleBlogResultEntity bean) {
                EventBus.getDefault().post(new PostDeleteEvent(postId));
                getActivity().onBackPressed();
            }
        });
    }

    // --------------- dialog

    ////////// 弹窗
    private ShareDialogFragment.ShareDialogListener shareDialogListener = new ShareDialogFragment.ShareDialogListener() {
        // Handles the entries of the share and more dialogs. Action entries (report, collect, pin,
        // circle star, reward, copy link, delete) clear justShareEvent. Any other type is treated
        // as a share channel and handed to ShareUtils.
        @Override
        public void onShareItemClick(ShareDataInfo shareDataInfo) {
            String shareType = shareDataInfo.shareBtnType;
            // Without a post, the handler returns before the dialog is dismissed.
            if (mPostCard == null) {
                return;
            }
            boolean justShareEvent = true;
            switch (shareType) {
                case "btn_report":
                    justShareEvent = false;
                    mDialogFactory.showReportDialog(mPostCard.getPost_id(), getPageName(), "text");
                    break;
                case "btn_collect":
                    justShareEvent = false;
                    if (mPostCard.isCollected) {
                        uncollectPost(mPostCard);
                    } else {
                        collectPost(mPostCard);
                    }
                    break;
                case "btn_work_top":
                    justShareEvent = false;
                    toggleWorkTop(mPostCard);
                    break;
                case "circle_work_star":
                    justShareEvent = false;
                    // circleStarListener handles a circle picked in the star dialog. The action
                    // callback sets or clears the star on the given circle.
                    CircleStarHelper.toggleCircleStar(mPostCard, getPageName(), mDialogFactory, circleStarListener, new Action3<PostCard, Boolean, TagModel>() {
                        @Override
                        public void action(@NotNull PostCard postCard, @NotNull Boolean isStar, @NotNull TagModel tag) {
                            CircleStarHelper.setCircleStar(BlogDetailTextFragmentNew.this, postCard, isStar, tag);
                        }
                    });
                    break;
                case "btn_top_to_circle":
                    justShareEvent = false;
                    break;
                case "btn_reward":
                    justShareEvent = false;
                    //打赏
                    if (rewardAction != null) {
                        rewardAction.action();
                    }
                    break;
                case "btn_copy_link":
                    justShareEvent = false;

                    // Copies the post's web URL, then logs the copy.
                    AppUtils.copyToClipboardSilently(mPostCard.getUrl());

                    ButtonClickLogHelper.clickCopyLinkForPostCard(mPostCard, getPageName(), getPageRefer());
                    break;
                case "btn_delete":
                    justShareEvent = false;
                    // Deletion waits for the bottom confirmation dialog before deleteBlog runs.
                    mDialogFactory.showConfirmDialogOutBottom("确认删除此作品", () -> deleteBlog(mPostCard.getPost_id(), getPageName()));
                    break;
            }
            //分享
            if (justShareEvent) {
                ShareUtils.shareBlog(getActivity(), BlogDetailTextFragmentNew.this, mPostCard, shareType);
            }
            // Reached for every entry once a post is loaded, so the dialog closes after any
            // choice.
            mDialogFactory.dismissShareDialog();
        }
    };

    private CircleStarDialog.TagSelectListener circleStarListener = new CircleStarDialog.TagSelectListener() {
        @Override
        public void onTagSelected(@NotNull TagModel tagInfo) {
            // Stars the post in the chosen circle and logs the star with the circle's id as text.
            PostCard postCard = mPostCard;
            if (null == postCard) {
                return;
            }
            CircleStarHelper.setCircleStar(BlogDetailTextFragmentNew.this, postCard, true, tagInfo);
            CirclesLogHelper.circleStar(postCard.getPost_id(), String.valueOf(tagInfo.getTagId()), getPageName(), true, true);
        }
    };

    private void showMoreOrShareDialog(boolean isMore) {
        // true shows the "more" dialog built from the card. false shows the common share dialog.
        if (isMore) {
            mDialogFactory.showMorePostDialog(mPostCard, shareDialogListener);
        } else {
            mDialogFactory.showShareCommDialog(shareDialogListener, mPostCard);
        }
    }

    /**
     * 收藏
     *
     * @param post
     */
    private void collectPost(final PostCard post) {
        // Logs the attempt first. The card changes only after the server confirms: isCollected
        // becomes true, collectNum rises by one, the panel refreshes and WorksCollectEvent is
        // broadcast.
        LogFacade.clickCollectPostAction(post, getPageName(), getPageRefer(), true);
        CollectHttpApi.collectPost(post.getPost_id(), new SimpleJsonResponseHandler() {

            @Override
            public PageLifecycle lifecycle() {
                return BlogDetailTextFragmentNew.this;
            }

            @Override
            public void success() {
                post.isCollected = true;
                post.collectNum += 1;
                updateCollectState(true, post.collectNum);
                EventBus.getDefault().post(new WorksCollectEvent(post.getPost_id(), true, post.collectNum, "post"));
                // After collecting, the follow-up dialog is skipped when the post is already liked
                // and its author followed. The author of their own post, or of a post without a
                // site, counts as followed.
                if ((post.is_favorite && (post.getSite() == null || post.getSite().is_following))) {
                    return;
                }
                // isFollow is true for the viewer's own post or a post without a site, so the
                // dialog is told the author is already followed in those cases.
                boolean isFollow = false;
                if (mPostCard.getSite() != null && !mPostCard.getSite().site_id.equals(AccountManager.instance().getUserId())) {
                    isFollow = post.getSite().is_following;
                } else {
                    isFollow = true;
                }
                mDialogFactory.showCollectSuccessDialog(post.is_favorite, isFollow, new CollectDialogFragment.CollectDialogListener() {
                    @Override
                    public void onFollowClick(boolean isFollow) {
                        // Following from the dialog uses the same update-then-request path as the
                        // follow button.
                        updateFollowState(isFollow, post.getSite());
                        requestFollow(isFollow, post.getSite());
                        LogFacade.follow(post.getSite().site_id, "Y", "collect", getPageName(), getPageRefer());

                    }

                    @Override
                    public void onLikeClick(boolean isLike) {
                        // Liking from the dialog updates the panel before the request, like the
                        // panel's like button.
                        updateFavoriteState(isLike);
                        requestFavorite(isLike, post.getPost_id(), post.getRqt_id());

                        ToastUtils.show(R.string.text_like_success_tip);

                        LogFacade.interactiveLike(post, mReferer, getPageName(), isLike,"collect");
                    }
                });
            }
        });
    }

    /**
     * 取消收藏
     *
     * @param post
     */
    private void uncollectPost(final PostCard post) {
        // Logs the attempt, then lowers collectNum by one only after the server confirms.
        LogFacade.clickCollectPostAction(post, getPageName(), getPageRefer(), false);
        CollectHttpApi.deletePostCollect(post.getPost_id(), new SimpleJsonResponseHandler() {

            @Override
            public PageLifecycle lifecycle() {
                return BlogDetailTextFragmentNew.this;
            }

            @Override
            public void success() {
                post.isCollected = false;
                post.collectNum -= 1;
                updateCollectState(false, post.collectNum);
                EventBus.getDefault().post(new WorksCollectEvent(post.getPost_id(), false, post.collectNum, "post"));
            }
        });
    }

    private void toggleWorkTop(final PostCard mPostCard) {
        // The parameter shadows the field, and both callers pass the field. The pinned state
        // changes only in success, so a failed request leaves the icon as it was.
        final Boolean isTop = !mPostCard.isWorkTop;
        LogFacade.clickWorkTopPostAction(mPostCard, getPageName(), getPageRefer(), isTop);
        UserApi.setTopPost(isTop, mPostCard.getPost_id(), new JsonResponseHandler<WorkTopModel>() {
            @Override
            public PageLifecycle lifecycle() {
                return BlogDetailTextFragmentNew.this;
            }

            @Override
            public void success(@NotNull WorkTopModel ignored) {
                mPostCard.isWorkTop = isTop;
                updateWorkTopState(mPostCard.isWorkTop);
                ToastUtils.showLowerCenter(isTop ? "置顶成功" : "已取消置顶");
                EventBus.getDefault().post(new ReservedPlaceholder());
                EventBus.getDefault().post(new UserOwnWorkTopEvent(mPostCard.isWorkTop, mPostCard.getPost_id()));
            }

            @Override
            public void statusCodeFailed(@NotNull StatusCodeFailedResult result) {
                super.statusCodeFailed(result);
                // A status-code failure shows the server's message centered on screen.
                ToastUtils.showCenter(result.message);
            }
        });
    }

    /**
     * The panel count is hidden at zero or below. The no-comment view follows the adapter's item
     * count rather than the number passed in.
     */
    private void updateCommentCount(int comments) {
        if (comments <= 0) {
            tv_comment_panel_comment_count.setText("");
            tv_comment_panel_comment_count.setVisibility(View.GONE);
        } else {
            tv_comment_panel_comment_count.setText(String.valueOf(comments));
            tv_comment_panel_comment_count.setVisibility(View.VISIBLE);
        }
        if (mAdapter.getItems().size() > 0) {
            mDetailCommentHeaderView.hideNoComment();
            mLoadMoreView.setVisibility(View.VISIBLE);
        } else {
            mDetailCommentHeaderView.showNoComment();
            mLoadMoreView.setVisibility(View.GONE);
        }
    }

    private void updateFollowState(boolean isFollow, SiteEntity siteEntity) {
        // Writes the state into the entity itself, so later toggles and the collect dialog read it
        // from there.
        siteEntity.is_following = isFollow;
        follow_btn.setChecked(isFollow);
        if (siteEntity.is_following) {
            follow_btn.setText("已关注");
            // A followed author who also follows the viewer gets the mutual-follow label in place
            // of the plain followed label.
            if (siteEntity.is_follower) {
                follow_btn.setText("互相关注");
            }
            follow_btn.setTextColor(Color.BLACK);

        } else {
            follow_btn.setText("关注");
            follow_btn.setTextColor(Color.WHITE);
        }
    }

    private void requestFollow(final boolean isFollow, final SiteEntity site) {
        UserApi.followFromFragment(this, isFollow, site.site_id, getPageName(), new Function1<ContributionModel, Unit>() {
            @Override
            public Unit invoke(ContributionModel contributionModel) {
                // A null result means the request failed, and the entity and button return to the
                // previous state. Otherwise the points toast is shown and both follow events are
                // broadcast.
                if (contributionModel == null) {
                    updateFollowState(!isFollow, site);
                } else {
                    ToastUtils.showCenter(contributionModel.isShowPoint());
                    EventBus.getDefault().post(new UserFollowStateEvent(isFollow, site.site_id, getPageName()));
                    EventBus.getDefault().post(new UserSiteUpdateEvent());
                }
                return null;
            }
        });
    }


    //---------------------- click -----------------------
    //----------------js --------

    @JavascriptInterface
    public void resize(final float height) {
        // Page script calls this off the UI thread, so the work is posted to it. The work is
        // skipped when the fragment is no longer added or visible.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && isVisible()) {
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int width = dm.widthPixels;
                    // height is in CSS pixels and is scaled by density. Example: 600 at a density
                    // of 3 gives 1800 px.
                    int webHeight = (int) (height * dm.density);
                    mTopWebView.setLayoutParams(new LinearLayout.LayoutParams(width, webHeight));
                    if (pendingScroll) {
                        pendingScroll = false;
                        View rootView = getView();
                        if (rootView != null) {
                            DetailScrollView scrollView = rootView.findViewById(R.id.textDetailScrollView);
                            // Scrolls past the article and the circle view, so the comment list
                            // comes into view.
                            scrollView.scrollTo(0, webHeight+mCircleView.getHeight());
                        }
                    }
                    if (pendingShowCommentDialog) {
                        pendingShowCommentDialog = false;
                        replyComment = null;
                        showCommentDialog(postId, "0", "0", "", "", "");
                    }

                }
            }
        });
    }

    /**
     * Requires the fragment's view to exist, as getView is used directly.
     */
    private void scrollToComments() {
        DetailScrollView scrollView = getView().findViewById(R.id.textDetailScrollView);
        scrollView.toggleScrollToListView();
    }

    //----------------------- web
    private String lastUrl;
    private long lastUrlTime;
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //拦截
            ReferenceEntity entity;
            // URLs the bridge cannot parse load normally inside the WebView, because false leaves
            // them to it.
            if ((entity = BridgeUtil.parseWebViewUrl(url)) == null) {
                //跟随跳出
                return false;
            }
            // Example: the same link at 0 ms and again at 300 ms opens once, while a repeat at 700
            // ms opens again. Swallowed repeats still return true, so the WebView does not load
            // them.
            if (TextUtils.equals(url, lastUrl) && System.currentTimeMillis() - lastUrlTime < 500) {
                //拦截跳出
                return true;
            }
            lastUrlTime = System.currentTimeMillis();
            lastUrl = url;
            BridgeUtil.openPageFromType(getActivity(), null, entity, getPageName());
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the loading view, then runs script that removes the top margin of the first
            // child of main-content and reports the body height to App.resize.
            loadingFinished();
            // evaluateJavascript exists from API 19. Older devices run the same script through a
            // javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mTopWebView.evaluateJavascript("document.getElementById('main-content').children[0].style.marginTop = 0; App.resize(document.body.getBoundingClientRect().height);", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            } else {
                view.loadUrl("javascript:document.getElementById('main-content').children[0].style.marginTop = 0; App.resize(document.body.getBoundingClientRect().height);");
            }
            super.onPageFinished(view, url);
        }
    };
    //----------------------- web


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is paused and destroyed, then the reward observer and EventBus registrations
        // are removed.
        mTopWebView.onPause();
        mTopWebView.destroy();
        EventObserverUtils.unregisterRewardObserver();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the comment panel when it has been bound.
        if(null != commentPanel) {
            commentPanel.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Logs the time spent on the page from mStartTime each time the fragment pauses.
        StayPageLogHelper.INSTANCE.stayPageFragment(this, mStartTime, mReferer, "");
    }

    @Override
    public int getLayoutResId() {
        // The base class inflates this layout in onCreateView. It must contain the scroll
        // container, the loading view and the panel ids used above.
        return R.layout.fragment_blog_detail_text_new;
    }

}
