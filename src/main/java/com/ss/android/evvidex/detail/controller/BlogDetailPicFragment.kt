/*
 * Shows a picture post's detail page. The page is a RecyclerView whose adapter holds up to three
 * headers (the post body, an optional circle list and the comment header) above a paged comment
 * list, with a bottom bar for like, collect or pin-to-top, comment and share. onCreate reads the
 * post and one-shot flags from the arguments and requests the post's tags. onCreateView binds the
 * views, then setupListeners wires every callback and starts the first comment load. Network
 * handlers and EventBus events change the shared post and the adapter items in place, then refresh
 * the counters. A comment flows from postComment to a dialog to sendComment, and replyTarget
 * carries the comment being answered between those steps.
 */
package com.ss.android.evvidex.detail.controller

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.bdtracker.CollectHttpApi
import com.bytedance.bdtracker.CommentActionHandler
import com.bytedance.bdtracker.CommentActionHelper
import com.bytedance.bdtracker.UserFollowStateEvent
import com.bytedance.bdtracker.PostCommentCountEvent
import com.bytedance.bdtracker.EmotionFaceRepository
import com.bytedance.bdtracker.PageIdProvider
import com.bytedance.bdtracker.CircleStarHelper
import com.bytedance.bdtracker.PostStateEvent
import com.bytedance.bdtracker.CircleWorkTopEvent
import com.bytedance.bdtracker.CommentReplyEvent
import com.bytedance.bdtracker.DeleteSubCommentEvent
import com.bytedance.bdtracker.CommentPositionEvent
import com.bytedance.bdtracker.PostApi
import com.bytedance.bdtracker.PostEditEvent
import com.bytedance.bdtracker.LikeCommentEvent
import com.bytedance.bdtracker.LikePostEvent
import com.bytedance.bdtracker.PostStarEvent
import com.bytedance.bdtracker.PostDeleteEvent
import com.bytedance.bdtracker.ApiRequests
import com.bytedance.bdtracker.WorkTopChangeEvent
import com.bytedance.bdtracker.UserApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.comment.model.CreateCommentEventModel
import com.ss.android.evvidex.comment.rich.face.TextFaceGroupView
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.applog.CirclesLogHelper
import com.ss.android.evvidex.common.applog.FeedLogHelper
import com.ss.android.evvidex.common.applog.StayPageLogHelper
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.base.navigation.SimpleNavigationView
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.base.recycler.LoadMoreView
import com.ss.android.evvidex.common.dialog.controller.CollectDialogFragment
import com.ss.android.evvidex.common.dialog.controller.CommentDialogFragment
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment
import com.ss.android.evvidex.common.entity.ImageEntity
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.entity.TagEntity
import com.ss.android.evvidex.common.eventbus.UserOwnWorkTopEvent
import com.ss.android.evvidex.common.eventbus.UserSiteUpdateEvent
import com.ss.android.evvidex.common.eventbus.WorksCollectEvent
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.bean.ContributionModel
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.SiteBase
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.model.bean.WorkTopModel
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.observer.EventObserver
import com.ss.android.evvidex.common.observer.EventObserverUtils
import com.ss.android.evvidex.common.util.AppUtil
import com.ss.android.evvidex.common.util.DataTools
import com.ss.android.evvidex.common.model.bean.ShareDataInfo
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.detail.circle.CircleStarDialog
import com.ss.android.evvidex.detail.model.BlogDetailPictureAdapter
import com.ss.android.evvidex.detail.model.CommentListResultModel
import com.ss.android.evvidex.detail.model.CommentModel
import com.ss.android.evvidex.detail.model.DetailTagListResult
import com.ss.android.evvidex.detail.model.PostCommentLikeResultModel
import com.ss.android.evvidex.detail.model.PostCommentResultModel
import com.ss.android.evvidex.detail.model.PostFavoriteResultModel
import com.ss.android.evvidex.detail.view.BlogDetailCircleView
import com.ss.android.evvidex.detail.view.BlogDetailPicHeaderView
import com.ss.android.evvidex.detail.view.CommentItemViewHolder
import com.ss.android.evvidex.detail.view.DetailCommentHeaderView
import com.ss.android.evvidex.detail.view.DetailDividerItemDecoration
import com.ss.android.evvidex.publish.model.BasicPostInfo
import com.ss.android.evvidex.topic.controller.RecommendCircleListActivity

import de.greenrobot.event.EventBus

import java.lang.ref.WeakReference

import kotlin.jvm.JvmStatic

import platform.android.extension.noDoubleClick
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.ErrNoFailedResult
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.http.result.StatusCodeFailedResult
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2
import platform.util.action.Action3

/**
 * Subscribes to EventBus through its onEventMainThread overloads from onCreate to onDestroy. It
 * also answers reward events through EventObserver and reports postId as its page id.
 */
@PageName(value = "page_photo_details")
class BlogDetailPicFragment : BaseFragment(), PageIdProvider, EventObserver {
    /**
     * Set in onCreate from the "post" argument. The header views and every handler below share and
     * mutate this one object, so changes made here are what the header shows after its next bind.
     */
    private lateinit var post: PostCard
    /**
     * One-shot flag: after the first comment page loads, the list scrolls to the comments once and
     * the flag is cleared.
     */
    private var jumpToComment: Boolean = false
    /**
     * One-shot flag: after the first comment page loads, an empty top-level comment dialog opens
     * once and the flag is cleared.
     */
    private var popInput: Boolean = false
    /**
     * Shared by loadComments and loadMoreComments. begin sets it and end clears it, so a load
     * asked for while any request is in flight is dropped rather than queued.
     */
    private var loading: Boolean = false
    /**
     * Passed to every getCommentList call; nothing in this class changes it from 0.
     */
    private var sortType: Int = 0
    /**
     * The comment a reply is aimed at. openReplyDialog sets it, and top-level entry points set it
     * to null. sendComment reads it to decide whether the server's new comment is a reply or a new
     * top-level item.
     */
    private var replyTarget: CommentModel? = null

    private lateinit var navigation: SimpleNavigationView
    private lateinit var recyclerView: RecyclerView
    private lateinit var favIcon: ImageView
    private lateinit var collectIcon: ImageView
    private lateinit var workTopIcon: ImageView
    private lateinit var workTopLayout: View
    private lateinit var commentLayout: View
    private lateinit var shareLayout: View
    private lateinit var favLayout: View
    private lateinit var collectLayout: View
    private lateinit var commentCountView: TextView
    private lateinit var likeCountView: TextView
    private lateinit var shareCountView: TextView
    private lateinit var collectCountView: TextView
    /**
     * Assigned only at the end of setupListeners; onActivityResult uses a safe call, so results
     * arriving before that are ignored.
     */
    private var commentPanel: TextFaceGroupView? = null

    /**
     * Running total of vertical scroll since setup, summed from each onScrolled dy. For example,
     * 400 down then 150 up leaves 250. toggleCommentScroll uses it to return to the top.
     */
    private var scrollOffset: Int = 0
    /**
     * True after toggleCommentScroll has moved to the comments, so the next call scrolls back
     * instead.
     */
    private var headerPinned: Boolean = false
    /**
     * Starts at 0 and becomes 1 only if the circle header is added. The divider decoration
     * receives it as its last decorated position.
     */
    private var headerCount: Int = 0
    /**
     * Holds the circle list last passed to showCircles.
     */
    private var topics: ArrayList<TagModel>? = null

    private lateinit var detailHeaderView: BlogDetailPicHeaderView
    private lateinit var detailCircleView: BlogDetailCircleView
    private lateinit var commentHeaderView: DetailCommentHeaderView
    /**
     * Null when the fragment has no activity at setup. Its visibility follows the no-comment state
     * in setupListeners and updateCommentCount.
     */
    private var loadMoreView: com.ss.android.evvidex.common.base.recycler.LoadMoreView? = null
    private lateinit var adapter: BlogDetailPictureAdapter

    /**
     * Weak reference to the share dialog opened from the bottom bar. It is cleared when the more
     * dialog opens and is exposed to outside share code through the companion.
     */
    private var shareDialogRef: WeakReference<ShareDialogFragment>? = null
    /**
     * Read from the "postid" argument, empty by default. It keys every request and filters every
     * incoming event for this page.
     */
    private var postId: String = ""
    /**
     * The circle the page was opened from, read from "tag_id". An empty value means the page has
     * no source circle.
     */
    private var tagId: String = ""
    /**
     * Paging cursor for loadMoreComments. The first load resets it with the response's
     * beforeTimestamp, and each later page advances it with pager.next.
     */
    private var pager: Pager = Pager()

    /**
     * Each share-item click builds a new ShareItemListener over this fragment, so no listener
     * state carries between clicks. onCreateSharePage only logs the post's counters and share
     * details.
     */
    private val shareListener: ShareDialogFragment.ShareDialogListener =
        object : ShareDialogFragment.ShareDialogListener {
            override fun onShareItemClick(dataInfo: ShareDataInfo) =
                ShareItemListener(this@BlogDetailPicFragment).onShareItemClick(dataInfo)

            override fun onCreateSharePage(content: String?, url: String?, image: String?, title: String?, platform: String?) {
                LogFacade.shareData(post.post_id, post.author_id, "post", pageName, pageRefer,
                    content, url, image, title, platform, post.image_count, post.favorites, post.comments,
                    post.shares, post.isShared, post.tags, post.topics)
            }
        }

    /**
     * When a circle is picked in CircleStarDialog, stars the post in that circle and logs the
     * action with both flags true.
     */
    private val circleStarListener =
        object : CircleStarDialog.TagSelectListener {
            override fun onTagSelected(tagModel: TagModel) {
                // The pick can arrive after the view is gone; in that case nothing is sent or
                // logged.
                if (isViewCreated()) {
                    CircleStarHelper.setCircleStar(
                        this@BlogDetailPicFragment,
                        post,
                        true,
                        tagModel
                    )
                    CirclesLogHelper.circleStar(
                        post.post_id,
                        tagModel.tagId.toString(),
                        pageRefer,
                        true,
                        true
                    )
                }
            }
        }

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle): BlogDetailPicFragment =
            BlogDetailPicFragment().apply { arguments = bundle }

        // Entry points for the share-sheet listeners of this page (ShareItemListener and the
        // actions it builds), which live in files of their own.
        @JvmStatic
        fun getPost(fragment: BlogDetailPicFragment): PostCard = fragment.post

        /**
         * Like the other forwarders here, this reads private state of the given fragment for the
         * share-sheet code.
         */
        @JvmStatic
        fun getPostId(fragment: BlogDetailPicFragment): String = fragment.postId

        @JvmStatic
        fun getCircleStarListener(fragment: BlogDetailPicFragment) = fragment.circleStarListener

        @JvmStatic
        fun getShareDialogRef(fragment: BlogDetailPicFragment) = fragment.shareDialogRef

        /**
         * Forwards to the private collect and uncollect actions. They touch bound views, so they
         * need the fragment's view to exist.
         */
        @JvmStatic
        fun collectPost(fragment: BlogDetailPicFragment, postCard: PostCard) = fragment.collectPost(postCard)

        @JvmStatic
        fun uncollectPost(fragment: BlogDetailPicFragment, postCard: PostCard) = fragment.uncollectPost(postCard)

        /**
         * Forwards to the private toggleWorkTop, which flips the given card's pin state.
         */
        @JvmStatic
        fun toggleWorkTop(fragment: BlogDetailPicFragment, postCard: PostCard) = fragment.toggleWorkTop(postCard)

        @JvmStatic
        fun loadPostInfo(fragment: BlogDetailPicFragment, type: String, id: String) = fragment.loadPostInfo(type, id)
    }

    /**
     * Resolves the bottom-bar and list views. This must run before setupListeners, which reads all
     * of these lateinit fields.
     */
    private fun bindViews(view: View) {
        navigation = view.findViewById(R.id.navigation)
        recyclerView = view.findViewById(R.id.rv)
        commentLayout = view.findViewById(R.id.common_comment_panel_ll_comment)
        commentCountView = view.findViewById(R.id.tv_comment_panel_comment_count)
        favLayout = view.findViewById(R.id.common_comment_panel_ll_fav_container)
        favIcon = view.findViewById(R.id.common_comment_panel_iv_fav_icon)
        likeCountView = view.findViewById(R.id.tv_comment_panel_like_count)
        collectLayout = view.findViewById(R.id.common_comment_panel_ll_collect_container)
        collectIcon = view.findViewById(R.id.common_comment_panel_iv_collect_icon)
        collectCountView = view.findViewById(R.id.tv_comment_panel_collect_count)
        workTopIcon = view.findViewById(R.id.common_comment_panel_iv_work_top_icon)
        workTopLayout = view.findViewById(R.id.common_comment_panel_ll_work_top_container)
        shareLayout = view.findViewById(R.id.common_comment_panel_ll_share_container)
        shareCountView = view.findViewById(R.id.tv_comment_panel_share_count)
    }

    /**
     * Equals the "postid" argument, so it is empty until onCreate has run.
     */
    override val pageId: String
        get() = postId

    /**
     * Registers with EventBus before anything else, matched by unregister in onDestroy.
     * arguments!! and the cast to PostCard throw if the page was built without newInstance's
     * bundle. The tag request starts here, before any view is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        val args = arguments!!
        postId = args.getString("postid", "")
        jumpToComment = args.getBoolean("jump_to_comment", false)
        popInput = args.getBoolean("pop_input", false)
        post = args.getSerializable("post") as PostCard
        tagId = args.getString("tag_id", "")
        loadTags()
    }

    override fun getLayoutResId(): Int = R.layout.fragment_blog_detail_pic2

    /**
     * The base class supplies the inflated view; view!! assumes it is non-null. Views are bound
     * before listeners because setupListeners reads the bound fields.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        bindViews(view!!)
        setupListeners(view)
        return view
    }

    /**
     * Left empty; the first comment page is requested at the end of setupListeners.
     */
    override fun firstLoad() {
    }

    /**
     * Logs the stay time using the start time and referrer kept by the base fragment.
     */
    override fun onPause() {
        super.onPause()
        StayPageLogHelper.stayPageFragment(this, mStartTime, mReferer)
    }

    /**
     * Drops the EventBus registration from onCreate and the reward observer, so no events reach a
     * destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        EventObserverUtils.unregisterRewardObserver()
    }

    /**
     * Fetches the post's circles; on success they go through handleTags to the circle header. The
     * handler is tied to this page's lifecycle.
     */
    private fun loadTags() {
        PostApi.getPostTagList(postId, object : JsonResponseHandler<DetailTagListResult>() {
            override fun success(result: DetailTagListResult) {
                handleTags(result)
            }

            override fun lifecycle(): PageLifecycle? = this@BlogDetailPicFragment

            // Example: with tagId "12" and topics 12 and 30, only circle 30 is passed on. Only the
            // first matching entry is removed.
            fun handleTags(model: DetailTagListResult) {
                // The circle the page was opened from is not listed again
                if (tagId != "") {
                    model.topics.firstOrNull { it.tagId.toString() == tagId }?.let { model.topics.remove(it) }
                }
                showCircles(model.topics)
            }

            // After the base handling, an error number of 1 finishes the activity, clears all
            // accounts and opens the login page with a slide-up animation.
            override fun errNoFailed(failedResult: ErrNoFailedResult) {
                super.errNoFailed(failedResult)
                if (failedResult.errNo == 1) {
                    activity?.let {
                        it.finish()
                        AppUtil.clearAllAccount()
                        IntentUtils.startLoginStartActivity(it, pageName, pageName, null)
                        it.overridePendingTransition(
                            R.anim.in_from_bottom,
                            R.anim.out_from_stop
                        )
                    }
                }
            }
        })
    }

    /**
     * Builds the adapter and its headers in a fixed order: post header, optional circle header,
     * then comment header. Adapter positions depend on this order, and updateHeaderPin reads
     * position 0 as the post header. It then configures the list and the bottom bar, and finally
     * starts the first comment load and binds the input panel.
     */
    private fun setupListeners(view: View) {
        navigation.setLeftOnClickListener(View.OnClickListener { activity?.onBackPressed() })
        // The more dialog shares through shareListener, but its dialog is not tracked, so any
        // earlier share dialog reference is dropped.
        navigation.setRightOnClickListener(View.OnClickListener {
            FeedLogHelper.feedRecommendEvent(post, "more")
            mDialogFactory.showMorePostDialog(post, shareListener)
            shareDialogRef = null
        })

        adapter = BlogDetailPictureAdapter(this)
        adapter.setPostCard(post)
        // Built only when an activity exists; a null view is still handed to the adapter.
        loadMoreView = activity?.let { com.ss.android.evvidex.common.base.recycler.LoadMoreView(it) }
        adapter.addLoadMoreView(loadMoreView)
        // Pages only once the list holds at least one comment, so the load-more row of an empty
        // list never requests a page. loadMoreComments relies on this to read items[0].
        adapter.loadMoreAction = Action1<String> {
            if (adapter.getItems().size != 0) {
                loadMoreComments()
            }
        }
        adapter.setUserClickAction(Action2 { user, _ ->
            IntentUtils.startUserPageActivity(this@BlogDetailPicFragment.activity, user.siteId.toString(), pageName)
        })
        adapter.setLikeClickAction(Action1 { holder -> toggleCommentLike(holder) })
        adapter.setDeleteClickAction(Action1 { })
        // Opens the expanded reply list for the tapped comment's noteId, passing the whole post
        // along.
        adapter.setReplyItemClickAction(Action1 { holder ->
            holder.item?.let { comment ->
                startActivity(
                    Intent(this@BlogDetailPicFragment.activity, CommentExpandActivity::class.java).apply {
                        putExtras(CommentExpandActivity.createBundle(this@BlogDetailPicFragment, comment.noteId, post))
                    }
                )
            }
        })
        // The index arrives as a number and is converted to an Int; it is the reply's child index
        // in the row's ll_reply layout.
        adapter.setReplyItemLikeClickAction(Action3 { holder, subComment, index ->
            toggleSubCommentLike(holder, subComment, index.toInt())
        })
        // Tapping a comment row or its text both open the reply dialog aimed at that comment.
        adapter.itemClickAction = Action1<BaseViewHolder<CommentModel>> { holder ->
            holder.item?.let { openReplyDialog(it) }
        }
        adapter.setCommentClickAction(Action1 { comment -> openReplyDialog(comment) })
        // Both long-click helpers get deleteComment as their callback for removing the chosen
        // comment from this page.
        adapter.itemLongClickAction = CommentActionHandler(this) { comment -> deleteComment(comment) }
        adapter.setCommentLongClickAction(CommentActionHelper(this) { comment -> deleteComment(comment) })

        // activity!! throws if the fragment is detached while the headers are being built.
        detailHeaderView = BlogDetailPicHeaderView(activity!!)
        // Set before setPost so the header binds with the source circle already known.
        detailHeaderView.tagId = tagId
        detailHeaderView.followClickAction = (Action2<CheckBox, PostCard> { view, postCard ->
            toggleFollow(view, postCard)
        })
        detailHeaderView.userClickAction = (Action2<String, PostCard> { siteId, postCard ->
            FeedLogHelper.feedRecommendEvent(postCard, "author")
            FeedLogHelper.postRecommendPostUserAction(postCard, "author")
            IntentUtils.startUserPageActivity(activity, siteId as String, pageName)
        })
        // Opens the picture viewer for the tapped image id with a one-item list holding this post.
        detailHeaderView.imageClickAction = (Action2<ImageEntity, PostCard> { image, postCard ->
            val arrayList = ArrayList<PostCard>()
            arrayList.add(postCard)
            FeedLogHelper.feedRecommendEvent(postCard, "picture")
            activity?.let {
                startActivity(PicDetailActivity.createIntent(
                    it,
                    pageName,
                    (image as ImageEntity).img_id.toString(),
                    arrayList
                ))
                it.overridePendingTransition(R.anim.in_from_alpha, R.anim.out_from_stop)
                FeedLogHelper.feedRecommendEvent(postCard, "picture")
                FeedLogHelper.postRecommendPostUserAction(postCard, "picture")
            }
        })
        // Opens the circle or event page that matches the tag's type, with an enter animation
        // chosen by the base class.
        detailHeaderView.tagClickAction = (Action1<TagEntity> { obj ->
            val tagEntity = obj as TagEntity
            IntentUtils.startCircleOrEventActivity(
                activity,
                pageName,
                tagEntity.type,
                tagEntity.eventType,
                tagEntity.tag_id,
                tagEntity.tag_name
            )
            activity?.overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop)
        })
        // Opens the list of users who liked this post.
        detailHeaderView.allLikeClickAction = (Action1<PostCard> { post ->
            IntentUtils.startFollowListActivity(
                activity,
                (post as PostCard).post_id,
                3,
                pageName
            )
        })
        // Added as the first header, at adapter position 0.
        detailHeaderView.setPost(this, post)
        adapter.addHeaderView(detailHeaderView)

        // Taps open the tag page, and "more" opens the recommended-circle list for this post and
        // source circle.
        detailCircleView = BlogDetailCircleView(activity!!)
        detailCircleView.circleItemClickAction = (Action1<TagModel> { tag ->
            val tagModel = tag as TagModel
            startActivity(TagPageActivity.createIntent(pageName, tagModel.tagId.toString(), tagModel.tagName))
        })
        detailCircleView.circleMoreClickAction = (Action0 {
            RecommendCircleListActivity.launchDetail(this, pageName, post.post_id, tagId, "同时发布于")
        })
        // Checked once here. If the circle header is added, headerCount becomes 1 and the divider
        // decoration stops after it.
        if (detailCircleView.isCircleVisible()) {
            adapter.addHeaderView(detailCircleView)
            headerCount++
        }

        // Initial empty state comes from the post's own counters. A post with 0 comments and no
        // best comment shows the no-comment view and hides load-more. Later, updateCommentCount
        // recomputes this from the loaded items.
        commentHeaderView = DetailCommentHeaderView(activity!!)
        commentHeaderView.setCommentNum(post.comments)
        commentHeaderView.setLikeNum(post.favorites)
        if (commentHeaderView.getCommentNum() == 0 && post.bestComment == null) {
            commentHeaderView.showNoComment()
            loadMoreView?.visibility = View.GONE
        } else {
            commentHeaderView.hideNoComment()
            loadMoreView?.visibility = View.VISIBLE
        }
        commentHeaderView.favoriteClickAction = (rx.functions.Action1<View> {
            IntentUtils.startFollowListActivity(activity, postId, 3, pageName)
        })
        adapter.addHeaderView(commentHeaderView)

        // Default item params fill the width and wrap the height, so rows created without params
        // span the list.
        recyclerView.layoutManager = object : LinearLayoutManager(activity) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            }
        }
        recyclerView.adapter = adapter
        // Every scroll feeds the running offset and rechecks which header is at the top.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrollOffset += dy
                updateHeaderPin()
            }
        })
        this.detailHeaderView.updateImageVisibility(true)
        // 8dp dividers in #F8F8F8, drawn up to the header count worked out above.
        recyclerView.addItemDecoration(DetailDividerItemDecoration(DataTools.dip2px(activity, 8.0f), "#F8F8F8").apply {
            setLastDecoratedPosition(headerCount)
        })

        // Like state and count come straight from the post as passed in.
        updateLikeUi(post.is_favorite, post.favorites)
        favLayout.noDoubleClick(rx.functions.Action1<Void> { toggleFavorite("") })
        // On the user's own post, the collect button and count are hidden and a pin-to-top button
        // takes their place. Otherwise collect is shown with its count.
        if (isOwnPost(post)) {
            updateWorkTopUi(post.isWorkTop)
            collectLayout.visibility = View.GONE
            workTopLayout.visibility = View.VISIBLE
            collectCountView.visibility = View.GONE
            workTopLayout.noDoubleClick(rx.functions.Action1<Void> { toggleWorkTop(post) })
        } else {
            collectLayout.visibility = View.VISIBLE
            workTopLayout.visibility = View.GONE
            updateCollectUi(post.isCollected, post.collectNum)
            collectLayout.noDoubleClick(rx.functions.Action1<Void> { toggleCollect() })
        }
        updateCommentCount(post.comments)
        commentLayout.noDoubleClick(rx.functions.Action1<Void> { toggleCommentScroll() })
        updateShareCount(post.shares)
        shareLayout.noDoubleClick(rx.functions.Action1<Void> {
            FeedLogHelper.feedRecommendEvent(post, "share")
            // Keeps only a weak reference to the dialog the factory returns, so this page never
            // holds a dismissed dialog alive.
            shareDialogRef = WeakReference(mDialogFactory.showShareCommonPicBlogDialog(shareListener, BasicPostInfo.fromPost(post)))
        })
        // The comment request starts only after the adapter and headers exist, because its success
        // handler fills them.
        loadComments()
        setupCommentPanel(view)
    }

    /**
     * Sends logged-out users to login and leaves replyTarget unchanged. A top-level comment
     * (parentNoteId "0") becomes its own parent. A reply keeps its parent. For example, answering
     * reply 88 under comment 50 sends parent 50 and reply note 88.
     */
    private fun openReplyDialog(model: CommentModel) {
        if (!AccountManager.instance().isLogin()) {
            IntentUtils.startLoginStartActivityForFinish(activity, mReferer)
            return
        }
        replyTarget = model
        val authorId = model.author?.siteId?.toString() ?: ""
        val authorName = model.author?.name ?: ""
        val targetNoteId = if (model.parentNoteId == "0") model.noteId else model.parentNoteId
        postComment(postId, targetNoteId, model.noteId, authorId, authorName)
    }

    /**
     * Binds the quick-face row to this post and tags input from here with "detail_page" for
     * logging.
     */
    private fun setupCommentPanel(view: View) {
        commentPanel = view.findViewById(R.id.detail_comment_panel_fl_entry)
        commentPanel!!.bindFaces(EmotionFaceRepository.oneFastFace, this, postId, false)
        commentPanel!!.logPosition = "detail_page"
        commentPanel!!.commentClickAction = (Action2<String, String> { content, id ->
            replyTarget = null
            // Parent "0" and reply "0" mark a top-level comment. The id from the panel becomes the
            // content id, and onCommentConfirm later accepts it only if it equals postId.
            postComment(id as String, "0", "0", "", "", content as String)
            FeedLogHelper.feedRecommendEvent(post, "comment")
        })
    }

    /**
     * Needs a logged-in user. The collect state flips only in the request's success handler, so a
     * failed request leaves the icon as it was.
     */
    private fun toggleCollect() {
        if (!AccountManager.instance().isLogin()) {
            IntentUtils.startLoginStartActivity(activity, mReferer, pageName, post.post_id)
            activity?.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
            return
        }
        FeedLogHelper.feedRecommendEvent(post, "collect")
        if (post.isCollected) {
            uncollectPost(post)
        } else {
            collectPost(post)
        }
    }

    /**
     * Does nothing when the post has no site. A logged-out tap resets the checkbox to the model's
     * state and opens login. A logged-in tap flips the state at once, and updateFollowState
     * reverts it if the request fails.
     */
    private fun toggleFollow(view: CheckBox, postCard: PostCard) {
        val siteEntity = postCard.site ?: return
        if (!AccountManager.instance().isLogin()) {
            IntentUtils.startLoginStartActivity(activity, pageName, pageName, post.post_id)
            activity!!.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
            view.isChecked = siteEntity.is_following
        } else {
            siteEntity.is_following = !siteEntity.is_following
            detailHeaderView.bindFollowButton(siteEntity)
            updateFollowState(siteEntity.is_following, siteEntity)
            LogFacade.follow(siteEntity.site_id, if (siteEntity.is_following) "Y" else "N", "", pageName, pageRefer)
        }
    }

    /**
     * Logs the reply's current liked value, then sends the opposite request. The like state shown
     * in the row is changed only by the failure handler below.
     */
    private fun toggleSubCommentLike(holder: CommentItemViewHolder, comment: CommentModel, position: Int) {
        LogFacade.interactiveCommentLike("post", post.post_id, comment.liked, pageName, pageRefer)
        // A function reference chosen by the current state: a liked reply gets unlikeComment,
        // otherwise likeComment. Both take the same id and handler.
        val request: (String, JsonResponseHandler<PostCommentLikeResultModel>) -> Unit = if (comment.liked) {
            PostApi::unlikeComment
        } else {
            PostApi::likeComment
        }
        // position is the tapped reply's child index in ll_reply, used by the failure handler.
        val commentId = comment.noteId
        request.invoke(commentId, object : JsonResponseHandler<PostCommentLikeResultModel>() {
            override fun success(result: PostCommentLikeResultModel) {
                handleLikeResult(result)
            }

            override fun lifecycle(): PageLifecycle? = this@BlogDetailPicFragment

            fun handleLikeResult(model: PostCommentLikeResultModel) {
            }

            // Reverts the like state shown in the reply row
            override fun failed(failedResult: FailedResult) {
                // Finds the tapped reply row by its child index in ll_reply, then its like icon
                // and count.
                val replyLayout = holder.itemView.findViewById<View>(R.id.ll_reply) as LinearLayout
                val iconView = replyLayout.getChildAt(position).findViewById<View>(R.id.comment_reply_item_iv_like) as ImageView
                val countView = replyLayout.getChildAt(position).findViewById<View>(R.id.comment_reply_item_tv_like) as TextView
                // Example: a liked reply with 5 likes becomes 4 with an empty heart, and liked
                // turns false. An unliked reply with 0 likes becomes 1 with a solid heart.
                if (comment.liked) {
                    comment.likes--
                    iconView.setImageResource(R.drawable.comment_fav_heart_empty)
                } else {
                    comment.likes++
                    iconView.setImageResource(R.drawable.comment_fav_heart_solid)
                }
                // A count of zero or less clears the text and hides the view instead of showing
                // "0".
                if (comment.likes <= 0) {
                    countView.text = ""
                    countView.visibility = View.GONE
                } else {
                    countView.text = comment.likes.toString()
                    countView.visibility = View.VISIBLE
                }
                comment.liked = !comment.liked
            }
        })
    }

    /**
     * Reacts only to the reward-success event with a String parameter, by opening the reward share
     * dialog through the same shareListener.
     */
    override fun dispatchChange(eventType: String, param: Any?) {
        if (param != null && param is String && TextUtils.equals("common_reward_success", eventType)) {
            mDialogFactory.showRewardShareDialog("分享至作品", shareListener)
        }
    }

    /**
     * True only for a logged-in user whose id equals the post's author_id.
     */
    private fun isOwnPost(postCard: PostCard): Boolean {
        if (!AccountManager.instance().isLogin()) return false
        return postCard.author_id == AccountManager.instance().getUserId()
    }

    /**
     * Copies the edited fields into the shared post and rebinds the header. Edits to other posts,
     * or events without a card, are ignored.
     */
    fun onEventMainThread(event: PostEditEvent) {
        val editPost = event.postCard ?: return
        if (editPost.post_id == postId) {
            post.title = editPost.title
            post.content = editPost.content
            post.tags = editPost.tags
            post.excerpt = editPost.excerpt
            post.image_count = editPost.image_count
            post.images = editPost.images
            post.mItemList = editPost.mItemList
            detailHeaderView.setPost(this, post)
            detailHeaderView.updateImageVisibility(true)
        }
    }

    /**
     * This fragment rebroadcasts new comments with positionType 1 (see sendComment), so the check
     * keeps it from handling its own events. Events for other posts are skipped too.
     */
    fun onEventMainThread(event: CommentPositionEvent) {
        if (event.postId != postId || event.positionType == 1) return

        val newComment = event.comment ?: return
        // A top-level comment goes below the best comment when one holds position 0, otherwise at
        // the top. It is also appended to post.commentList, which is created first if missing.
        if (newComment.parentNoteId == "0") {
            if (post.commentList == null) {
                post.commentList = ArrayList()
            }
            if (post.isBestCommentAvailable(adapter.items)) {
                adapter.getItems().add(1, newComment)
            } else {
                adapter.getItems().add(0, newComment)
            }
            post.commentList?.add(newComment)
            toggleCommentScroll()
        } else {
            // A reply needs its parent both in post.commentList and in the adapter items. If
            // either is missing, the method returns before any counter changes.
            var parentComment: CommentModel? = null
            if (post.commentList != null) {
                parentComment = post.commentList!!.firstOrNull { it.noteId == newComment.parentNoteId }
            }
            val index = adapter.items.indexOfFirst { it.noteId == newComment.parentNoteId }
            if (parentComment == null || index == -1) return
            parentComment.subNotes.add(newComment)
            parentComment.subNotesCount++
            adapter.items[index].subNotes.add(newComment)
            adapter.items[index].subNotesCount++
            adapter.notifyItemChanged(index)
        }
        // The header count, the bottom-bar count and post.comments each grow by one.
        commentHeaderView.setCommentNum(commentHeaderView.getCommentNum() + 1)
        updateCommentCount(commentHeaderView.getCommentNum())
        post.comments += 1
        adapter.notifyDataSetChanged()

        // Resets the stored user_comment_input_data value and rebroadcasts with positionType 1, so
        // other pages update and this page ignores the echo.
        AccountManager.modify("user_comment_input_data", "")
        EventBus.getDefault().post(CommentPositionEvent(postId, commentHeaderView.getCommentNum(), newComment, 1))
    }

    /**
     * Only circles the user owns are updated. When the changed circle is the one this page came
     * from, the post's own pin flag follows it.
     */
    fun onEventMainThread(event: CircleWorkTopEvent) {
        if (event.postId == post.post_id) {
            val tagModel = post.topics?.firstOrNull { it.tagId.toString() == event.tagId && it.isOwner }
            if (tagModel == null) return
            tagModel.isTopWork = event.isCircleWorkTop
            if (tagModel.tagId.toString() == tagId) {
                post.isOwnerTop = event.isCircleWorkTop
            }
        }
    }

    /**
     * Same matching as the pin event: only owned circles are updated, and the source circle's star
     * also sets inTagFeedList.
     */
    fun onEventMainThread(event: PostStarEvent) {
        if (event.postId == post.post_id) {
            val tagModel = post.topics?.firstOrNull { it.tagId.toString() == event.tagId && it.isOwner }
            if (tagModel == null) return
            tagModel.isStarWork = event.isStar
            if (tagModel.tagId.toString() == tagId) {
                post.inTagFeedList = event.isStar
            }
        }
    }

    /**
     * Finds the first top-level comment holding the reply, copies its like state and redraws that
     * row. The row's adapter position is the header count plus the item index. The flag stops
     * later matches, though the loop still visits every item.
     */
    fun onEventMainThread(event: CommentReplyEvent) {
        var refreshed = false
        adapter.items.forEachIndexed { index, comment ->
            if (!refreshed) {
                comment.subNotes.firstOrNull { it.noteId == event.replyItem.noteId }?.let {
                    it.likes = event.replyItem.likes
                    it.liked = event.replyItem.liked
                    adapter.notifyItemChanged(adapter.getHeaderViewCount() + index)
                    refreshed = true
                }
            }
        }
    }

    /**
     * Copies the like state onto the first matching top-level comment and redraws the whole list.
     */
    fun onEventMainThread(event: LikeCommentEvent) {
        val comment = adapter.items.firstOrNull { it.noteId == event.noteId }
        if (comment != null) {
            comment.liked = event.liked
            comment.likes = event.likes
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Removes the reply from the first parent with that noteId and lowers both the parent's reply
     * count and the page's comment count by one. It then broadcasts the new count with that
     * parent. An unknown parent or reply changes nothing.
     */
    fun onEventMainThread(event: DeleteSubCommentEvent) {
        val parentComment = adapter.items.firstOrNull { it.noteId == event.parentNoteId }
        var index = -1
        parentComment?.let {
            index = it.subNotes.indexOfFirst { it.noteId == event.noteId }
        }
        if (index != -1) {
            parentComment!!.subNotes.removeAt(index)
            parentComment!!.subNotesCount--
            adapter.notifyDataSetChanged()
            commentHeaderView.setCommentNum(commentHeaderView.getCommentNum() - 1)
            updateCommentCount(commentHeaderView.getCommentNum())
            EventBus.getDefault().post(PostCommentCountEvent(postId, commentHeaderView.getCommentNum(), parentComment))
        }
    }

    /**
     * Only positions 0 and 1 change the post header's image state: it is shown at 0 and hidden at
     * 1. Further down, the last state stays.
     */
    private fun updateHeaderPin() {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        if (firstVisible == 0 || firstVisible == 1) {
            detailHeaderView.updateImageVisibility(firstVisible == 0)
        }
    }

    /**
     * Requests the first page with a fresh pager and replaces the whole list. It is skipped while
     * another load is running.
     */
    private fun loadComments() {
        if (!loading) {
            PostApi.getCommentList(Pager.newPager(), postId, sortType, object : JsonResponseHandler<CommentListResultModel>() {
                override fun success(result: CommentListResultModel) {
                    handleComments(result)
                }

                override fun lifecycle(): PageLifecycle? = this@BlogDetailPicFragment

                fun handleComments(model: CommentListResultModel) {
                    // Stores the response's cursor so that loadMoreComments continues after this
                    // page.
                    pager.reset(model.beforeTimestamp)
                    // Posts opened from a circle keep their best comment on top
                    if (post.isFromCircle()) {
                        // Example: comments A, B, C with C as the best comment become C, A, B.
                        val bestComment = model.commentList.firstOrNull { it.noteId == post.bestComment?.noteId }
                        if (bestComment != null) {
                            model.commentList.remove(bestComment)
                            model.commentList.add(0, bestComment)
                        }
                    }
                    adapter.setItems(model.commentList)
                    // The adapter's end state follows the response's more flag.
                    adapter.setNoMoreData(!model.more)
                    adapter.notifyDataSetChanged()
                    // The server's total replaces the header count. updateCommentCount then sets
                    // the bottom bar and the empty state.
                    commentHeaderView.setCommentNum(model.comments)
                    updateCommentCount(commentHeaderView.getCommentNum())
                    // Both one-shot flags are cleared before they act, so later reloads neither
                    // scroll nor open the dialog again.
                    if (jumpToComment) {
                        jumpToComment = false
                        toggleCommentScroll()
                    }
                    if (popInput) {
                        popInput = false
                        replyTarget = null
                        postComment(postId, "0", "0", "", "")
                    }
                }

                // Marks the list as failed. If the post carries a best comment, that one comment
                // is still appended so the section is not empty.
                override fun failed(failedResult: FailedResult) {
                    adapter.setError(true)
                    if (post.bestComment != null) {
                        val bestComment = post.bestComment!!
                        adapter.getItems().add(bestComment)
                        adapter.notifyDataSetChanged()
                    }
                    updateCommentCount(commentHeaderView.getCommentNum())
                }

                // After the base handling, error number 14 broadcasts a PostDeleteEvent for this
                // post and closes the page.
                override fun errNoFailed(failedResult: ErrNoFailedResult) {
                    super.errNoFailed(failedResult)
                    if (failedResult.errNo == 14) {
                        EventBus.getDefault().post(PostDeleteEvent(postId))
                        activity?.finish()
                    }
                }

                // begin and end bracket the request and drive the shared loading flag.
                override fun begin() {
                    loading = true
                }

                override fun end(result: IResult) {
                    loading = false
                }
            })
        }
    }

    /**
     * Continues from the stored cursor and appends. Like loadComments, it is skipped while a load
     * is running.
     */
    private fun loadMoreComments() {
        if (!loading) {
            PostApi.getCommentList(pager, postId, sortType, object : JsonResponseHandler<CommentListResultModel>() {
                override fun success(result: CommentListResultModel) {
                    handleMore(result)
                }

                override fun lifecycle(): PageLifecycle? = this@BlogDetailPicFragment

                fun handleMore(model: CommentListResultModel) {
                    pager.next(model.beforeTimestamp)
                    // A best comment found on a later page is removed from that page. It is put at
                    // the top only if it is not already first. items is non-empty here, since
                    // loadMoreAction calls this only when it has items.
                    if (post.isFromCircle()) {
                        val bestComment = model.commentList.firstOrNull { it.noteId == post.bestComment?.noteId }
                        if (bestComment != null) {
                            model.commentList.remove(bestComment)
                            if (adapter.items[0].noteId != bestComment.noteId) {
                                adapter.getItems().add(0, bestComment)
                            }
                        }
                    }
                    adapter.addItems(model.commentList)
                    adapter.setNoMoreData(!model.more)
                    adapter.notifyDataSetChanged()
                }

                override fun failed(failedResult: FailedResult) {
                    adapter.setError(true)
                }

                override fun begin() {
                    loading = true
                }

                override fun end(result: IResult) {
                    loading = false
                }
            })
        }
    }

    /**
     * Keeps the circle list and hands it to the circle header together with the source circle id.
     */
    private fun showCircles(circles: ArrayList<TagModel>): Unit {
        topics = circles
        detailCircleView.setData(this, circles, tagId)
    }

    /**
     * Fills a comment model and opens the input dialog. A reply passes parent, reply note, author
     * id and name; a top-level comment passes "0" for both note ids. Content defaults to empty.
     */
    private fun postComment(contentId: String, parentNoteId: String, replyNoteId: String, replyAuthorId: String, userName: String, content: String = "") {
        val model = CreateCommentEventModel()
        // Text posts are tagged "text"; every other type is tagged "post".
        model.pageType = if (post.type == "text") "text" else "post"
        model.positionType = 1
        model.content_id = contentId
        model.parent_note_id = parentNoteId
        model.reply_note_id = replyNoteId
        model.replyAuthorId = replyAuthorId
        model.userName = userName
        model.content = content
        mDialogFactory?.showCreateCommentDialog(model, object : CommentDialogFragment.CommentListener {
            // Hides the keyboard 100 ms after the dialog closes, posted on the comment button, for
            // whatever view then has focus.
            override fun onCommentDialogDismiss(dialog: DialogInterface?) {
                commentLayout.postDelayed({
                    val imm = activity?.getSystemService("input_method") as? InputMethodManager
                    imm?.hideSoftInputFromWindow(view?.findFocus()?.windowToken, 0)
                }, 100L)
            }

            // Sends only when the dialog's model targets this post.
            override fun onCommentConfirm(eventModel: CreateCommentEventModel?) {
                if (eventModel != null && TextUtils.equals(postId, eventModel.content_id)) {
                    sendComment(eventModel)
                }
            }
        })
    }

    /**
     * Updates the row at once, before the request. Example: 7 likes, not liked, shows 8 and liked.
     * On success the model takes the server's count. On failure the row goes back to the old state
     * with the unchanged model count.
     */
    private fun toggleCommentLike(holder: CommentItemViewHolder) {
        val comment = holder.item ?: return
        val wasLiked = comment.liked
        holder.updateCommentLike(!wasLiked, comment.likes + (if (wasLiked) -1 else 1))
        LogFacade.interactiveCommentLike("post", post.post_id, !wasLiked, pageName, pageRefer)
        val request: (String, JsonResponseHandler<PostCommentLikeResultModel>) -> Unit =
            if (!wasLiked) PostApi::likeComment else PostApi::unlikeComment
        request.invoke(comment.noteId, object : JsonResponseHandler<PostCommentLikeResultModel>() {
            override fun success(result: PostCommentLikeResultModel) {
                handleCommentLike(result)
            }

            override fun lifecycle(): PageLifecycle? = this@BlogDetailPicFragment

            fun handleCommentLike(model: PostCommentLikeResultModel) {
                comment.liked = !wasLiked
                comment.likes = model.likes
                holder.updateCommentLike(comment.liked, comment.likes)
            }

            override fun failed(failedResult: FailedResult) {
                holder.updateCommentLike(wasLiked, comment.likes)
            }
        })
    }

    /**
     * Logged-out taps redraw the button from the model and open login. Otherwise the request asks
     * for the opposite of the post's current state. The model changes only in the callback.
     */
    private fun toggleFavorite(from: String) {
        if (!AccountManager.instance().isLogin()) {
            updateLikeUi(post.is_favorite, post.favorites)
            IntentUtils.startLoginStartActivity(activity, pageRefer, pageName, post.post_id)
            activity?.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
            return
        }
        LogFacade.interactiveLike(post, pageRefer, pageName, !post.is_favorite, from)
        PostApi.toggleFavoriteInFragment(
            post.post_id,
            !post.is_favorite,
            favoriteCallback@{ success: Boolean, model: PostFavoriteResultModel? ->
                if (success) {
                    // A success with no body returns before PostStateEvent is posted. Every other
                    // outcome posts it.
                    if (model == null) return@favoriteCallback
                    // The current user, used to add or remove their entry in the post's liked-user
                    // list. contains and remove depend on how SiteBase defines equality.
                    val siteBase = SiteBase()
                    siteBase.setSite_id(AccountManager.getUserId())
                    siteBase.icon = AccountManager.getIcon()
                    val isFavorite = TextUtils.equals(model.favoriteStatus, "favorite")
                    post.setIs_favorite(isFavorite)
                    post.favorites = model.favoriteCount
                    // A like puts the user at the front of the list once; an unlike removes them.
                    if (isFavorite) {
                        if (!post.users.contains(siteBase)) {
                            post.users.add(0, siteBase)
                        }
                    } else {
                        post.users.remove(siteBase)
                    }
                    updateLikeUi(isFavorite, post.favorites)
                    // The header's like count moves by one from its current value, not from the
                    // server's count.
                    if (isFavorite) {
                        commentHeaderView.setLikeNum(commentHeaderView.getLikeNum() + 1)
                    } else {
                        commentHeaderView.setLikeNum(commentHeaderView.getLikeNum() - 1)
                    }
                    // The points toast appears only on a like that earned points.
                    if (model.point > 0 && isFavorite) {
                        ToastUtils.showCenter(resources.getString(R.string.text_like_success_tip_first, model.point.toString()))
                    }
                    EventBus.getDefault().post(LikePostEvent(post.post_id, siteBase, isFavorite, post.favorites, post))
                } else {
                    updateLikeUi(post.is_favorite, post.favorites)
                    ToastUtils.show("添加喜欢失败")
                }
                EventBus.getDefault().post(PostStateEvent(post))
            },
            this,
            pageName
        )
    }

    // Scrolls down to the comments, or back to the previous position on the second tap
    private fun toggleCommentScroll() {
        // When pinned, scrolls back by the stored offset. Otherwise it moves toward position 3 and
        // scrolls by the header heights minus the offset. Example: header 1200px, visible circle
        // header 300px and offset 200 gives a 1300px scroll. The circle height counts only when
        // that header is visible.
        if (headerPinned) {
            recyclerView.smoothScrollBy(0, -scrollOffset)
            headerPinned = false
        } else {
            recyclerView.smoothScrollToPosition(3)
            headerPinned = true
            var measuredHeight = detailHeaderView.measuredHeight
            if (detailCircleView.isCircleVisible()) {
                measuredHeight += detailCircleView.measuredHeight
            }
            recyclerView.smoothScrollBy(0, measuredHeight - scrollOffset)
        }
    }

    /**
     * Sends the comment, then logs at once without waiting for the reply: "reply" when the model
     * has a reply note id, else "comment".
     */
    private fun sendComment(createCommentEventModel: CreateCommentEventModel?) {
        val model = createCommentEventModel ?: return
        PostApi.postComment(
            postId, model.content, model.reply_note_id, model.parent_note_id,
            model.replyAuthorId ?: "", post.rqt_id ?: "",
            object : JsonResponseHandler<PostCommentResultModel>() {
                override fun success(result: PostCommentResultModel) {
                    handleComment(result)
                }

                override fun lifecycle(): PageLifecycle? = this@BlogDetailPicFragment

                fun handleComment(model: PostCommentResultModel) {
                    // A response without a comment shows no toast and changes nothing.
                    if (model.comment == null) return
                    val comment = model.comment!!
                    if (model.point > 0) {
                        ToastUtils.show("评论成功！+${model.point}贡献分")
                    } else {
                        ToastUtils.show(R.string.comment_publish_success)
                    }
                    // A reply is counted only when replyTarget is the new comment's parent, in
                    // which case it is appended to that comment's replies. Otherwise the method
                    // returns before any counter moves.
                    if (replyTarget != null) {
                        val reply = replyTarget!!
                        if (reply.noteId == comment.parentNoteId) {
                            reply.subNotesCount++
                            reply.subNotes.add(comment)
                        } else {
                            return
                        }
                    } else {
                        // Circle posts keep a best comment at 0, so a new top-level comment goes
                        // to index 1 there. Other posts always insert at 0.
                        if (post.isFromCircle()) {
                            if (post.isBestCommentAvailable(adapter.items)) {
                                adapter.getItems().add(1, model.comment!!)
                            } else {
                                adapter.getItems().add(0, model.comment!!)
                            }
                        } else {
                            adapter.getItems().add(0, model.comment!!)
                        }
                        // post.commentList gets the comment only if the list already exists;
                        // post.comments grows either way.
                        post.commentList?.add(0, comment)
                        post.comments += 1
                        toggleCommentScroll()
                    }
                    commentHeaderView.setCommentNum(commentHeaderView.getCommentNum() + 1)
                    updateCommentCount(commentHeaderView.getCommentNum())
                    adapter.notifyDataSetChanged()
                    AccountManager.modify("user_comment_input_data", "")
                    // The positionType 1 broadcast lets other pages add the comment while this
                    // page's own handler skips it.
                    EventBus.getDefault().post(CommentPositionEvent(postId, commentHeaderView.getCommentNum(), comment, 1))
                    mDialogFactory.showPushHitDialog(pageName, getString(R.string.push_text_3))
                }
            })
        val category = if (model.hasReplyNoteId()) "reply" else "comment"
        LogFacade.interactiveComment(category, post, pageRefer, pageName, model.isSpeedy, model.content, model.faceCount, model.atCount)
    }

    /**
     * Removes the comment locally, together with its replies, from the count. Example: 10 comments
     * minus one with 3 replies leaves 6. The broadcast carries no parent.
     */
    private fun deleteComment(model: CommentModel) {
        adapter.getItems().remove(model)
        adapter.notifyDataSetChanged()
        commentHeaderView.setCommentNum(commentHeaderView.getCommentNum() - (model.subNotesCount + 1))
        updateCommentCount(commentHeaderView.getCommentNum())
        EventBus.getDefault().post(PostCommentCountEvent(postId, commentHeaderView.getCommentNum(), null))
    }

    fun getShareListener(): ShareDialogFragment.ShareDialogListener = shareListener

    private fun loadPostInfo(type: String, id: String) {
        ApiRequests.deletePost(type, DeleteBlogHandler(this, type))
    }

    /**
     * On success it updates the card, the button and a WorksCollectEvent. It then offers a follow
     * or like dialog unless the user already likes the post and follows its author.
     */
    private fun collectPost(postCard: PostCard) {
        LogFacade.clickCollectPostAction(postCard, pageName, pageRefer, true)
        CollectHttpApi.collectPost(postCard.post_id, object : SimpleJsonResponseHandler() {
            override fun lifecycle(): PageLifecycle? = this@BlogDetailPicFragment

            override fun success() {
                postCard.isCollected = true
                postCard.collectNum = postCard.collectNum + 1
                updateCollectUi(true, postCard.collectNum)
                EventBus.getDefault().post(WorksCollectEvent(postId, true, postCard.collectNum, "post"))

                if (postCard.is_favorite && postCard.site?.is_following == true) return

                // The author counts as followed when the post is the user's own.
                val isFollowing = postCard.site?.site_id == AccountManager.instance().userId || postCard.site?.is_following == true
                mDialogFactory.showCollectSuccessDialog(postCard.is_favorite, isFollowing, object : CollectDialogFragment.CollectDialogListener {
                    // Applies the chosen follow state at once; updateFollowState reverts it if the
                    // request fails.
                    override fun onFollowClick(isFollow: Boolean) {
                        val siteEntity = postCard.site ?: return
                        siteEntity.is_following = isFollow
                        detailHeaderView.bindFollowButton(siteEntity)
                        updateFollowState(isFollow, siteEntity)
                        LogFacade.follow(siteEntity.site_id, if (siteEntity.is_following) "Y" else "N", "collect", pageName, pageRefer)
                    }

                    // Runs toggleFavorite with source "collect" and shows the tip right away,
                    // before the like request finishes.
                    override fun onLikeClick(isLike: Boolean) {
                        toggleFavorite("collect")
                        ToastUtils.show(R.string.text_like_success_tip)
                    }
                })
            }
        })
    }

    /**
     * On success it lowers the card's collect count by one, redraws the button and broadcasts the
     * change. Failures leave the card as it was.
     */
    private fun uncollectPost(postCard: PostCard) {
        LogFacade.clickCollectPostAction(postCard, pageName, pageRefer, false)
        CollectHttpApi.deletePostCollect(postCard.post_id, object : SimpleJsonResponseHandler() {
            override fun lifecycle(): PageLifecycle? = this@BlogDetailPicFragment

            override fun success() {
                postCard.isCollected = false
                postCard.collectNum = postCard.collectNum - 1
                updateCollectUi(false, postCard.collectNum)
                EventBus.getDefault().post(WorksCollectEvent(postId, false, postCard.collectNum, "post"))
            }
        })
    }

    /**
     * A null result counts as failure: the follow flag is set back and the button redrawn. A
     * result shows its toast and broadcasts both a site update and the new follow state.
     */
    private fun updateFollowState(isFollow: Boolean, siteEntity: SiteEntity) {
        UserApi.followFromFragment(this, isFollow, siteEntity.site_id, pageName) { result: ContributionModel? ->
            if (result == null) {
                siteEntity.is_following = !isFollow
                detailHeaderView.bindFollowButton(siteEntity)
            } else {
                ToastUtils.showCenter(result.isShowPoint())
                EventBus.getDefault().post(UserSiteUpdateEvent())
                EventBus.getDefault().post(UserFollowStateEvent(isFollow, siteEntity.site_id, pageName))
            }
        }
    }

    /**
     * Asks for the opposite of the card's pin state. The card, icon and label change only on
     * success. A status-code failure shows the server's message.
     */
    private fun toggleWorkTop(postCard: PostCard) {
        val isWorkTop = !postCard.isWorkTop
        LogFacade.clickWorkTopPostAction(postCard, pageName, pageRefer, isWorkTop)
        UserApi.setTopPost(isWorkTop, postCard.post_id, object : JsonResponseHandler<WorkTopModel>() {
            override fun success(result: WorkTopModel) {
                handleWorkTop(result)
            }

            override fun lifecycle(): PageLifecycle? = this@BlogDetailPicFragment

            fun handleWorkTop(model: WorkTopModel) {
                postCard.isWorkTop = isWorkTop
                updateWorkTopUi(isWorkTop)
                ToastUtils.showLowerCenter(if (isWorkTop) "置顶成功" else "已取消置顶")
                EventBus.getDefault().post(WorkTopChangeEvent())
                EventBus.getDefault().post(UserOwnWorkTopEvent(postCard.isWorkTop, postCard.post_id))
            }

            override fun statusCodeFailed(failedResult: StatusCodeFailedResult) {
                ToastUtils.showCenter(failedResult.message)
            }
        })
    }

    /**
     * Hides the count when it is zero or less. The icon follows the like state on its own, so a
     * liked post with count 0 still shows the red heart.
     */
    private fun updateLikeUi(isLike: Boolean, count: Int) {
        if (count <= 0) {
            likeCountView.text = ""
            likeCountView.visibility = View.GONE
        } else {
            likeCountView.visibility = View.VISIBLE
            likeCountView.text = count.toString()
        }
        favIcon.setImageResource(if (isLike) R.drawable.feed_like_red_1 else R.drawable.feed_like_black_1)
    }

    /**
     * Same rule as the like button: no count below 1, and the icon depends only on the collect
     * state.
     */
    private fun updateCollectUi(isCollect: Boolean, count: Int) {
        if (count <= 0) {
            collectCountView.text = ""
            collectCountView.visibility = View.GONE
        } else {
            collectCountView.text = count.toString()
            collectCountView.visibility = View.VISIBLE
        }
        collectIcon.setImageResource(if (isCollect) R.drawable.feed_collect_1 else R.drawable.feed_collect_black_1)
    }

    /**
     * The icon and the label text both follow the pin state.
     */
    private fun updateWorkTopUi(isWorkTop: Boolean) {
        workTopIcon.setImageResource(if (isWorkTop) R.drawable.detail_work_top_checked else R.drawable.detail_work_top_normal)
        workTopLayout.findViewById<TextView>(R.id.common_comment_panel_iv_work_top_text).text = if (isWorkTop) "取消置顶" else "置顶"
    }

    private fun updateShareCount(count: Int) {
        if (count <= 0) {
            shareCountView.text = ""
            shareCountView.visibility = View.GONE
        } else {
            shareCountView.visibility = View.VISIBLE
            shareCountView.text = count.toString()
        }
    }

    /**
     * The counter text comes from the count passed in, but the empty state depends on how many
     * comments are loaded. A positive count with no loaded items still shows the no-comment view
     * and hides load-more.
     */
    private fun updateCommentCount(count: Int) {
        if (count <= 0) {
            commentCountView.text = ""
            commentCountView.visibility = View.GONE
        } else {
            commentCountView.text = count.toString()
            commentCountView.visibility = View.VISIBLE
        }
        if (adapter.items.size <= 0) {
            commentHeaderView.showNoComment()
            loadMoreView?.visibility = View.GONE
        } else {
            commentHeaderView.hideNoComment()
            loadMoreView?.visibility = View.VISIBLE
        }
    }

    /**
     * Passes results on to the comment input panel once it exists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        commentPanel?.handleActivityResult(requestCode, resultCode, data)
    }
}
