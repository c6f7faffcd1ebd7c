/*
 * Builds the feed's RecyclerView holders for each card view type and routes their clicks to
 * callback properties that the host sets on the adapter. When an AsyncLayoutInflater is given, the
 * constructor queues background inflation of several holder layouts. Each finished root view is
 * filed in the inherited viewRecycleBin under its view type, unless the fragment is already
 * destroyed by then. onCreateActualViewHolder later takes a view from that bin, which may be null,
 * and hands it to the holder factories that accept one. Set the callback properties before holders
 * are created, because most of them are copied into each holder when it is built.
 */
package com.ss.android.evvidex.feed.model

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import com.bytedance.bdtracker.FeedViewBinder
import com.bytedance.bdtracker.MarkLayoutController
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.entity.ReferenceEntity
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.entity.TagEntity
import com.ss.android.evvidex.common.fragment.BaseHomeFragment
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.ScoreCard
import com.ss.android.evvidex.common.model.bean.SiteCard
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.detail.model.CommentModel
import com.ss.android.evvidex.feed.view.FeedAssignmentViewHolder
import com.ss.android.evvidex.feed.view.FeedBannerViewHolder
import com.ss.android.evvidex.feed.view.FeedFilmPostViewHolder
import com.ss.android.evvidex.feed.view.FeedPicPostViewHolder
import com.ss.android.evvidex.feed.view.FeedRecommendWallpaperHolder
import com.ss.android.evvidex.feed.view.FeedTextPostViewHolder
import com.ss.android.evvidex.feed.view.FeedTopicViewHolder
import com.ss.android.evvidex.feed.view.RecommendBaseVideoViewHolder
import com.ss.android.evvidex.feed.view.RecommendCommonVideoHolder
import com.ss.android.evvidex.feed.view.RecommendEventViewHolder
import com.ss.android.evvidex.feed.view.RecommendGroupViewHolder
import com.ss.android.evvidex.feed.view.RecommendMusicVideoViewHolder
import com.ss.android.evvidex.feed.view.RecommendScoreViewHolder
import com.ss.android.evvidex.feed.view.RecommendTagViewHolder
import com.ss.android.evvidex.feed.view.RecommendUserViewHolder
import com.ss.android.evvidex.feed.view.TopicHotViewHolder
import com.ss.android.evvidex.feed.view.TopicRecommendViewHolder
import com.ss.android.ui.tools.RecycleBin
import kotlin.jvm.internal.Ref
import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2
import platform.util.action.Action3

/**
 * At holder creation the fragment is cast to PageLifecycle, or to PageRefer for score cards, so it
 * must implement whichever interface the view types in use need. If inflater is null, nothing is
 * preinflated and every factory gets whatever viewRecycleBin holds for its type.
 */
class FeedListAdapter(
    fragment: BaseHomeFragment,
    pageRefer: PageRefer,
    inflater: AsyncLayoutInflater?,
    isHomePage: Boolean,
) : BaseFeedListAdapter(fragment, pageRefer, isHomePage) {

    // 帖子点击事件
    var postClickAction: Action1<PostCard>? = null

    //查看更多
    var viewMoreAction: Action0? = null

    //评论框点击
    var commentInputClickAction: Action2<PostCard, String>? = null

    //评论喜欢点击
    var commentLikeClickAction: Action2<PostCard, CommentModel>? = null

    //banner点击事件
    var bannerDisLikeClickAction: Action1<FeedBannerViewHolder>? = null
    /**
     * Banner callbacks are copied into each FeedBannerViewHolder when it is created.
     * bannerDisLikeClickAction becomes that holder's disLikeClickAction, which is separate from
     * the post-level disLikeClickAction further down.
     */
    var followBannerClickAction: Action1<FeedBannerViewHolder>? = null
    var userBannerClickAction: Action1<FeedBannerViewHolder>? = null

    //视频区底部点击事件
    var bottomClickAction: Action1<VideoCard>? = null
    /**
     * Only viewTypeVideo holders receive this callback. The long music video holder gets the other
     * video callbacks but not this one.
     */
    var playAreaClickAction: Action3<View, RecommendBaseVideoViewHolder, String>? = null
    /**
     * videoShareClickAction and videoMoreClickAction are assigned to the video holders'
     * shareClickAction and moreClickAction. The post share and more callbacks therefore never
     * reach video cards.
     */
    var videoShareClickAction: Action3<RecommendBaseVideoViewHolder, String, String>? = null
    var videoMoreClickAction: Action3<RecommendBaseVideoViewHolder, String, String>? = null
    /**
     * The video callbacks from here down are copied into both RecommendCommonVideoHolder and
     * RecommendMusicVideoViewHolder.
     */
    var videoLikeClickAction: Action1<RecommendBaseVideoViewHolder>? = null
    var videoCommentClickAction: Action1<VideoCard>? = null
    var videoUserClickAction: Action1<VideoCard>? = null
    var videoCloseClickAction: Action1<RecommendBaseVideoViewHolder>? = null
    var videoUserFollowClickAction: Action1<RecommendBaseVideoViewHolder>? = null
    var collectVideoClickAction: Action1<RecommendBaseVideoViewHolder>? = null

    /**
     * Picture posts use this for the image-count tap. Text posts and film posts also use it as
     * their whole-item click, passing in the card's postCard.
     */
    var imageCountClickAction: Action1<PostCard>? = null //图片张数点击回调点击
    /**
     * This property and the next four (event, banner, user, assignment) are read inside item-click
     * lambdas at the moment of the click. Reassigning them after holders exist therefore still
     * takes effect.
     */
    var recommendTagClickAction: Action1<RecommendTagViewHolder>? = null // 推荐标签点击回调
    var recommendEventClickAction: Action1<RecommendEventViewHolder>? = null //推荐活动点击
    var feedBannerClickAction: Action1<FeedBannerViewHolder>? = null // feedbanner 点击事件
    var recommendUserClickAction: Action1<RecommendUserViewHolder>? = null //推荐 user 点击事件
    var feedAssignmentClickAction: Action1<FeedAssignmentViewHolder>? = null // 推荐征稿点击事件

    //用户点击事件
    var userClickAction: Action2<PostCard, String>? = null

    //关注用户点击事件
    var followForUserClickAction: Action2<SiteEntity, CheckBox>? = null

    /**
     * Picture, text and film post holders receive this callback. Recommended-user holders receive
     * followForUserClickAction instead.
     */
    var followForPostClickAction: Action2<PostCard, CheckBox>? = null

    //原因点击事件
    var reasonClickAction: Action1<ReferenceEntity>? = null

    //更多点击事件
    var moreClickAction: Action1<PostCard>? = null

    //图片点击事件
    var imageClickAction: Action2<PostCard, String>? = null

    //点赞点击事件
    var likeClickAction: Action2<PostCard, Boolean>? = null

    //收藏点击事件
    var collectClickAction: Action1<PostCard>? = null

    //评论点击事件
    var commentBtnClickAction: Action2<PostCard, String>? = null

    //丑点击事件
    var disLikeClickAction: Action2<View, PostCard>? = null

    //分享点击事件
    var shareClickAction: Action2<PostCard, String>? = null

    //文字点击事件
    var textClickAction: Action1<String>? = null

    //标签点击事件
    var tagClickAction: Action1<TagEntity>? = null

    //关注圈子用户，广场
    var followGroupUserClickAction: Action2<SiteEntity, CheckBox>? = null

    //进入用户主页，广场
    var userGroupUserClickAction: Action1<SiteCard>? = null

    //点击标记已读，删除历史记录
    var historyMarkClickAction: Action0? = null

    //推荐评分点击事件，好评
    var goodScoreClickAction: Action1<RecommendScoreViewHolder>? = null

    //意见反馈
    var feedbackClickAction: Action1<RecommendScoreViewHolder>? = null

    //评分关闭
    var scoreCloseClickAction: Action1<RecommendScoreViewHolder>? = null

    /**
     * Uses the hosting activity when the fragment is attached and falls back to the application
     * instance when activity is null. One controller is shared by all picture, text and film post
     * holders this adapter creates.
     */
    private val imageLoader = MarkLayoutController(fragment.activity ?: EvviDexApplication.instance())

    //每个viewHolder共同享有的viewbin
    private val recycleBin: RecycleBin<View> = FeedViewBinder.newBin()

    /**
     * Preinflation only happens when an inflater was supplied. The requests are queued here, and
     * their views arrive later through the listeners.
     */
    init {
        if(inflater != null) {
            // This counter is shared with RecommendGroupInflateListener. It goes up by one for
            // each inflate or preinflateViews call issued, including the extra request the
            // listener makes once the group layout finishes.
            val ref = Ref.IntRef()
            ref.element = 0

            // Layout ids come from BaseViewHolder.getLayoutResId for the same holder class whose
            // factory later receives the stored view for that view type.
            var resId = BaseViewHolder.getLayoutResId(FeedTopicViewHolder::class.java)
            ref.element++
            inflater.inflate(resId, null,  AsyncLayoutInflater.OnInflateFinishedListener { view, resid, parent ->
                onPreinflateStep(viewTypeTopic)
                // The callback runs after construction has returned. onPreinflateStep is reported
                // first either way, but if the fragment has been destroyed in the meantime, the
                // view is dropped rather than stored.
                if(!fragment.isDestroyed) {
                    viewRecycleBin.put(viewTypeTopic, view)
                }
            })

            resId = BaseViewHolder.getLayoutResId(FeedPicPostViewHolder::class.java)
            // The loop runs twice (i = 0 and 1). Each pass calls preinflateViews with count 3 for
            // viewTypePost, so ref rises by 2 here, not by 6.
            for (i in 0..1) {
                ref.element++
                preinflateViews(inflater, 3, resId, viewTypePost)
            }

            // Film posts use preinflateViews with count 2, filed under viewTypePostWithMusic. They
            // do not use a single inflate call with a listener.
            resId = BaseViewHolder.getLayoutResId(FeedFilmPostViewHolder::class.java)
            ref.element++
            preinflateViews(inflater, 2, resId, viewTypePostWithMusic)

            resId = BaseViewHolder.getLayoutResId(FeedTextPostViewHolder::class.java)
            ref.element++
            inflater.inflate(resId, null,  AsyncLayoutInflater.OnInflateFinishedListener { view, resid, parent ->
                onPreinflateStep(viewTypeText)
                if(!fragment.isDestroyed) {
                    viewRecycleBin.put(viewTypeText, view)
                }
            })

            // The common video layout is filed under viewTypeVideo, and the music video layout
            // below under viewTypeNewFilm. The two are kept apart so each factory gets its own
            // layout.
            resId = BaseViewHolder.getLayoutResId(RecommendCommonVideoHolder::class.java)
            ref.element++
            inflater.inflate(resId, null,  AsyncLayoutInflater.OnInflateFinishedListener { view, resid, parent ->
                onPreinflateStep(viewTypeVideo)
                if(!fragment.isDestroyed) {
                    viewRecycleBin.put(viewTypeVideo, view)
                }
            })

            resId = BaseViewHolder.getLayoutResId(RecommendMusicVideoViewHolder::class.java)
            ref.element++
            inflater.inflate(resId, null,  AsyncLayoutInflater.OnInflateFinishedListener { view, resid, parent ->
                onPreinflateStep(viewTypeNewFilm)
                if(!fragment.isDestroyed) {
                    viewRecycleBin.put(viewTypeNewFilm, view)
                }
            })

            // The group layout gets a named listener because finishing it also starts inflating
            // the recommended-user layout. ref, the adapter, the inflater and the fragment are
            // handed over so that the chained step can run.
            resId = BaseViewHolder.getLayoutResId(RecommendGroupViewHolder::class.java)
            ref.element++
            inflater.inflate(resId, null,  RecommendGroupInflateListener(ref, this, inflater, fragment))

            // Called once, after every request above has been issued, with -1 rather than any
            // view-type constant.
            onPreinflateStep(-1)
        }
    }

    /**
     * Returns a standalone card whose type is "score" and which holds an empty ScoreCard. The card
     * is only returned, not added to items.
     */
    fun createScoreCard(): FeedCard {
        var scoreCard = FeedCard()
        scoreCard.type = "score"
        scoreCard.scoreCard = ScoreCard()
        return scoreCard
    }

    //顶部是banner
    fun isBannerHeader(): Boolean {
        // True only when the list is non-empty, its first entry is non-null and that entry's type
        // is exactly "banner". An empty list or a null first item gives false.
        return if(items.size > 0 && items.get(0) != null && items.get(0)!!.type == "banner") {
            true
        } else {
            false
        }
    }

    /**
     * Same check as isBannerHeader, but looks for type "assignment" at position 0.
     */
    fun isAssignmentHeader(): Boolean {
        return if(items.size > 0 && items.get(0) != null && items.get(0)!!.type == "assignment") {
            true
        } else {
            false
        }
    }

    /**
     * Returns null for any viewType that none of the branches matches. recycleBin is shared by
     * every holder this adapter creates. It is different from the inherited viewRecycleBin, which
     * holds preinflated root views keyed by view type.
     */
    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<FeedCard>? {
        var viewHolder: BaseViewHolder<FeedCard>? = null

        // Fetched for every type, but only the post, text, user, group, video, film and topic
        // factories receive it. It is null when no preinflated view is available, which the log
        // line reports.
        val getView = viewRecycleBin.get(viewType)
        LogcatUtils.e("fps viewRecycleBin ${viewType} getView null ${getView == null}")
        when (viewType) {
            viewTypePost -> {
                // Most callbacks are copied by reference at this point, so a property set on the
                // adapter after this holder exists will not reach it. medalClickAction instead
                // wraps openMedalActivity, and belongCircleTagListener takes the inherited
                // clickListener.
                viewHolder = FeedPicPostViewHolder.create(fragment as PageLifecycle, pageRefer, recycleBin, imageLoader, getView)
                viewHolder.let {
                    it.imageCountClickAction = imageCountClickAction
                    it.userClickAction = userClickAction
                    it.disLikeClickAction = disLikeClickAction
                    it.imageClickAction = imageClickAction
                    it.likeClickAction = likeClickAction
                    it.collectClickAction = collectClickAction
                    it.commentBtnClickAction = commentBtnClickAction
                    it.shareClickAction = shareClickAction
                    it.moreClickAction = moreClickAction
                    it.followForPostClickAction = followForPostClickAction
                    it.historyMarkClickAction = historyMarkClickAction
                    it.tagClickAction = tagClickAction
                    it.commentInputClickAction = commentInputClickAction
                    it.commentLikeClickAction = commentLikeClickAction
                    it.medalClickAction = Action1<String> { userId -> openMedalActivity(userId) }
                    it.belongCircleTagListener = clickListener
                }
            }
            //推荐文章
            viewTypeText -> {
                viewHolder = FeedTextPostViewHolder.create(fragment as PageLifecycle, pageRefer.pageName, recycleBin, imageLoader, getView)
                // Tapping a text post forwards its postCard to imageCountClickAction, which is
                // read at click time. If the holder has no bound item, or the card has no
                // postCard, nothing happens.
                viewHolder.itemClickAction = Action1<BaseViewHolder<FeedCard>> { it?.item?.let {
                    it.postCard?.let {
                        imageCountClickAction?.action(it)
                    }
            } }

                viewHolder.let {
                    it.userClickAction = userClickAction
                    it.likeClickAction = likeClickAction
                    it.followForPostClickAction = followForPostClickAction
                    it.collectClickAction = collectClickAction
                    it.commentBtnClickAction = commentBtnClickAction
                    it.shareClickAction = shareClickAction
                    it.moreClickAction = moreClickAction
                    it.historyMarkClickAction = historyMarkClickAction
                    it.tagClickAction = tagClickAction
                    it.commentInputClickAction = commentInputClickAction
                    it.commentLikeClickAction = commentLikeClickAction
                    it.medalClickAction = Action1<String> { userId -> openMedalActivity(userId) }
                }
            }
            //推荐标签
            viewTypeTagRecom -> {
                viewHolder = RecommendTagViewHolder.create(fragment as PageLifecycle, recycleBin)
                // The lambda captures the local viewHolder. By the time any click arrives it
                // already holds this RecommendTagViewHolder, so the cast succeeds. The event,
                // user, banner and assignment lambdas below rely on the same fact.
                viewHolder.itemClickAction = Action1 {
                    recommendTagClickAction?.action(viewHolder as RecommendTagViewHolder)
                }
            }

            //推荐活动
            viewTypeEventRecom -> {
                viewHolder = RecommendEventViewHolder.create(fragment as PageLifecycle)
                viewHolder.itemClickAction = Action1 {
                    recommendEventClickAction?.action(viewHolder as RecommendEventViewHolder)
                }
            }
            // 推荐用户
            viewTypeSite -> {
                // Receives both recycleBin and the preinflated view filed under viewTypeSite by
                // RecommendGroupInflateListener's chained step.
                viewHolder = RecommendUserViewHolder.create(fragment as PageLifecycle, recycleBin, getView)
                viewHolder.itemClickAction = Action1<BaseViewHolder<FeedCard>> {
                    recommendUserClickAction?.action(viewHolder as RecommendUserViewHolder)
                }
                viewHolder.let {
                    it.followForUserClickAction = followForUserClickAction
                    it.reasonClickAction = reasonClickAction

                }
            }

            viewTypeSiteList -> {
                // The prebuilt view for this type also comes from RecommendGroupInflateListener.
                // The callback for opening a user is stored under mUserGroupUserClickAction.
                viewHolder = RecommendGroupViewHolder.create(fragment as PageLifecycle, getView)
                viewHolder.run {
                    this.viewMoreAction = this@FeedListAdapter.viewMoreAction
                    this.followGroupUserClickAction = this@FeedListAdapter.followGroupUserClickAction
                    this.mUserGroupUserClickAction = this@FeedListAdapter.userGroupUserClickAction
                }
            }

            //feed 广场 banner
            viewTypeBanner -> {
                viewHolder = FeedBannerViewHolder.create(fragment as PageLifecycle, pageRefer)
                // A whole-banner click passes the holder itself to feedBannerClickAction. The
                // holder's own banner callbacks are set just below.
                viewHolder.itemClickAction = Action1<BaseViewHolder<FeedCard>> { feedBannerClickAction?.action(viewHolder as FeedBannerViewHolder) }
                viewHolder.let {
                    it.userBannerClickAction = userBannerClickAction
                    it.disLikeClickAction = bannerDisLikeClickAction
                    it.followBannerClickAction = followBannerClickAction
                    it.medalClickAction = Action1<String> { userId -> openMedalActivity(userId) }
                }
            }

            viewTypeScore -> {
                // The fragment is cast to PageRefer here, not PageLifecycle. It must implement
                // PageRefer, or this line throws ClassCastException.
                viewHolder = RecommendScoreViewHolder.create(fragment as PageRefer)
                viewHolder.let {
                    it.goodScoreClickAction = goodScoreClickAction
                    it.feedbackClickAction = feedbackClickAction
                    it.scoreCloseClickAction = scoreCloseClickAction
                }
            }

            //视频
            viewTypeVideo -> {
                // The holder's shareClickAction and moreClickAction receive the video-specific
                // callbacks. These take the holder and two Strings, unlike the post versions,
                // which take a PostCard.
                viewHolder = RecommendCommonVideoHolder.create(fragment as PageLifecycle, pageRefer.pageName, getView)
                viewHolder.let {
                    it.bottomClickAction = bottomClickAction
                    it.playAreaClickAction = playAreaClickAction
                    it.videoUserClickAction = videoUserClickAction
                    it.videoLikeClickAction = videoLikeClickAction
                    it.videoCommentClickAction = videoCommentClickAction
                    it.shareClickAction = videoShareClickAction
                    it.moreClickAction = videoMoreClickAction
                    it.videoCloseClickAction = videoCloseClickAction
                    it.videoUserFollowClickAction = videoUserFollowClickAction
                    it.collectVideoClickAction = collectVideoClickAction
                }
            }
            //长音乐视频
            viewTypeNewFilm -> {
                // Wired the same way as viewTypeVideo, except that playAreaClickAction is not
                // assigned.
                viewHolder = RecommendMusicVideoViewHolder.create(fragment as PageLifecycle, pageRefer.pageName, getView)
                viewHolder.let {
                    it.bottomClickAction = bottomClickAction
                    it.videoUserClickAction = videoUserClickAction
                    it.videoLikeClickAction = videoLikeClickAction
                    it.videoCommentClickAction = videoCommentClickAction
                    it.shareClickAction = videoShareClickAction
                    it.moreClickAction = videoMoreClickAction
                    it.videoCloseClickAction = videoCloseClickAction
                    it.videoUserFollowClickAction = videoUserFollowClickAction
                    it.collectVideoClickAction = collectVideoClickAction
                }
            }
            // 推荐征稿
            viewTypeAssignment -> {
                // Created without the fragment or a preinflated view. Its only callback is the
                // item click, which forwards the holder to feedAssignmentClickAction.
                viewHolder = FeedAssignmentViewHolder.create()
                viewHolder.itemClickAction = Action1<BaseViewHolder<FeedCard>> { feedAssignmentClickAction?.action(viewHolder as FeedAssignmentViewHolder) }
            }

            //影集帖子
            viewTypePostWithMusic -> {
                viewHolder = FeedFilmPostViewHolder.create(fragment as PageLifecycle, pageRefer.pageName, recycleBin, imageLoader, getView)
                // As with text posts, an item click forwards the card's postCard to
                // imageCountClickAction. It does nothing if there is no bound item or no postCard.
                viewHolder.itemClickAction = Action1<BaseViewHolder<FeedCard>> { it?.item?.let {
                    it.postCard?.let {
                        imageCountClickAction?.action(it)
                    }
                } }

                viewHolder.let {
                    it.userClickAction = userClickAction
                    it.imageClickAction = imageClickAction
                    // Film posts receive likeClickAction through likeFilmPostClickAction rather
                    // than through a property named likeClickAction.
                    it.likeFilmPostClickAction = likeClickAction
                    it.collectClickAction = collectClickAction
                    it.shareClickAction = shareClickAction
                    it.moreClickAction = moreClickAction
                    it.followForPostClickAction = followForPostClickAction
                    it.historyMarkClickAction = historyMarkClickAction
                    it.commentBtnClickAction = commentBtnClickAction
                    it.tagClickAction = tagClickAction
                    it.commentInputClickAction = commentInputClickAction
                    it.commentLikeClickAction = commentLikeClickAction
                    it.medalClickAction = Action1<String> { userId -> openMedalActivity(userId) }
                    it.belongCircleTagListener = clickListener
                }
            }

            viewTypeWallpaper -> {
                // No callbacks are attached and no preinflated view is passed.
                viewHolder = FeedRecommendWallpaperHolder.create(fragment as PageLifecycle, pageRefer.pageName)
            }

            viewTypeTopic -> {
                viewHolder = FeedTopicViewHolder.create(fragment as PageLifecycle, pageRefer.pageName, getView)
            }

            viewTypeHotTopic -> {
                // fragment.activity!! throws NullPointerException if the fragment is not attached
                // when this type is created. The same applies to viewTypeFeedTopic.
                viewHolder = TopicHotViewHolder.Companion.create(fragment.activity!!, fragment as PageLifecycle, pageRefer.pageName, getView)
            }

            viewTypeFeedTopic -> {
                // Passes the fixed name "recommend_circle_area" instead of pageRefer.pageName.
                viewHolder = TopicRecommendViewHolder.Companion.create(fragment.activity!!, fragment as PageLifecycle, "recommend_circle_area", getView)
            }
        }

        return viewHolder
    }
}
