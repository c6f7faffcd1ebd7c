/*
 * Displays a mixed list of search-result FeedCard items in a RecyclerView with load-more support,
 * choosing a row layout for each card from its type string. getActualItemViewType maps a card's
 * type (for posts, also the post's own type) to an integer view type. onCreateActualViewHolder
 * then builds the matching holder and hands it the click callbacks the owning screen stored in
 * this adapter's action fields. Binding stores the card and its position on the holder. Tag and
 * medal taps are handled here by starting activities through the fragment, and detach and recycle
 * events are passed on for per-holder cleanup.
 */
package com.ss.android.evvidex.find.model

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.FeedViewBinder
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.entity.ReferenceEntity
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.entity.TagEntity
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.SiteCard
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.view.recycleview.OnViewRecycledListener
import com.ss.android.evvidex.detail.controller.EventPageActivity
import com.ss.android.evvidex.detail.controller.TagPageActivity
import com.ss.android.evvidex.feed.view.FeedBannerViewHolder
import com.ss.android.evvidex.feed.view.FeedPicPostViewHolder
import com.ss.android.evvidex.feed.view.FeedTextPostViewHolder
import com.ss.android.evvidex.feed.view.RecommendBaseVideoViewHolder
import com.ss.android.evvidex.feed.view.RecommendCommonVideoHolder
import com.ss.android.evvidex.feed.view.RecommendEventViewHolder
import com.ss.android.evvidex.feed.view.RecommendGroupViewHolder
import com.ss.android.evvidex.feed.view.RecommendMusicVideoViewHolder
import com.ss.android.evvidex.feed.view.RecommendTagViewHolder
import com.ss.android.evvidex.feed.view.RecommendUserViewHolder
import com.ss.android.evvidex.medal.controller.CameraMedalActivity
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2
import platform.util.action.Action3

/**
 * pageRefer supplies the page name or reference given to holders and intents, and fragment is the
 * host used both to build holders and to start activities.
 */
class SearchAllListAdapter(val pageRefer : PageRefer, val fragment: BaseFragment) : BaseRecyclerWithLoadMoreAdapter<FeedCard>()  {

    /**
     * The callback fields are read only in onCreateActualViewHolder, where they are copied into
     * each new holder, so they must be set before rows are created; assigning one later does not
     * reach holders that already exist.
     */
    var reasonClickAction: Action1<ReferenceEntity>? = null

    var moreClickAction: Action1<PostCard>? = null

    /**
     * Given only to picture-post holders; text-post holders get no image callback.
     */
    var imageClickAction: Action2<PostCard, String>? = null

    /**
     * Like and collect callbacks go to both picture and text post holders.
     */
    var likeClickAction: Action2<PostCard, Boolean>? = null
    var collectClickAction: Action1<PostCard>? = null

    var commentBtnClickAction: Action2<PostCard, String>? = null

    var shareClickAction: Action2<PostCard, String>? = null

    var textClickAction: Action1<String>? = null
    var tagClickAction: Action1<TagEntity>? = null

    /**
     * followForUserClickAction reaches only single-user holders, and followForPostClickAction
     * reaches only picture-post holders.
     */
    var followForUserClickAction: Action2<SiteEntity, CheckBox>? = null
    var followForPostClickAction: Action2<PostCard, CheckBox>? = null

    /**
     * Both go to the user-group holder; userGroupUserClickAction is stored there as
     * mUserGroupUserClickAction.
     */
    var followGroupUserClickAction: Action2<SiteEntity, CheckBox>? = null
    var userGroupUserClickAction: Action1<SiteCard>? = null

    /**
     * historyMarkClickAction is handed to both picture and text post holders.
     */
    var historyMarkClickAction: Action0? = null
    var postClickAction: Action1<PostCard>? = null
    /**
     * viewMoreAction is passed only to the user-group holder.
     */
    var viewMoreAction: Action0? = null

    /**
     * followBanner and userBanner go to the banner holder under the same names, while
     * bannerClickAction is stored as its disLikeClickAction.
     */
    var followBannerClickAction: Action1<FeedBannerViewHolder>?=null
    var userBannerClickAction: Action1<FeedBannerViewHolder>?=null
    var bannerClickAction: Action1<FeedBannerViewHolder>?=null

    /**
     * The video callbacks are wired the same way into common and music video holders;
     * videoShareClickAction and videoMoreClickAction become those holders' shareClickAction and
     * moreClickAction, separate from the post share and more callbacks.
     */
    var bottomClickAction: Action1<VideoCard>? = null
    var videoShareClickAction: Action3<RecommendBaseVideoViewHolder, String, String>?= null
    var videoMoreClickAction: Action3<RecommendBaseVideoViewHolder, String, String>?= null
    var videoLikeClickAction: Action1<RecommendBaseVideoViewHolder>? = null
    var videoCommentClickAction: Action1<VideoCard>? = null
    var videoUserClickAction: Action1<VideoCard>? = null
    var videoCloseClickAction: Action1<RecommendBaseVideoViewHolder>? = null
    var collectVideoClickAction: Action1<RecommendBaseVideoViewHolder>? = null

    /**
     * Holds the post_id of the most recently fully bound post or like-post card.
     */
    private var lastPostId : String? = null
    /**
     * Delegates to detachViewHolder, which runs the base behaviour first.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder<FeedCard>) {
        detachViewHolder(holder)
    }

    override fun onViewRecycled(holder: BaseViewHolder<FeedCard>) {
        recycleViewHolder(holder)
    }

    /**
     * The picture holder receives this directly, and the text holder calls it with the card's
     * postCard when the whole row is tapped.
     */
    var imageCountClickAction:Action1<PostCard>? = null
    /**
     * These three recommendation callbacks receive the holder itself rather than the card, so the
     * receiver reads the card from the holder.
     */
    var recommendTagClickAction: Action1<RecommendTagViewHolder>? = null
    var recommendEventClickAction: Action1<RecommendEventViewHolder>? = null
    var recommendUserClickAction: Action1<RecommendUserViewHolder>? = null
    /**
     * Called with the banner holder when the whole banner row is tapped.
     */
    var feedBannerClickAction: Action1<FeedBannerViewHolder>?=null
    /**
     * userClickAction is handed to both picture and text post holders.
     */
    var userClickAction: Action2<PostCard, String>?=null

    /**
     * Returns without doing anything when the fragment is not attached to an activity. Otherwise
     * it opens EventPageActivity for event tags and TagPageActivity for all others, passing the
     * page name, tag id and tag name.
     */
    private fun openTagPage(entity: TagEntity) {
        if (fragment.activity == null)
            return

        if (entity.isEventTag) {
            val intent = EventPageActivity.createIntent(pageRefer.pageName, entity.tag_id, entity.tag_name)
            // setClass points the intent at the target activity, using the fragment's activity as
            // the package context.
            intent.setClass(fragment.activity, EventPageActivity::class.java)
            fragment.startActivity(intent)
        } else {
            val intent = TagPageActivity.createIntent(pageRefer.pageName, entity.tag_id, entity.tag_name)
            intent.setClass(fragment.activity, TagPageActivity::class.java)

            fragment.startActivity(intent)
        }
    }

    /**
     * Runs only while the fragment has an activity; inside run, this is that activity, passed as
     * the context for the intent.
     */
    private fun openMedalPage(userId: String) {
        fragment.activity?.run {
            val intent = CameraMedalActivity.createIntent(this, pageRefer, userId)
            fragment.startActivity(intent)
        }
    }

    override fun getActualItemCount(): Int {
        return items.size
    }

    /**
     * The first matching check wins. Banner comes first, then post and like-post, which split on
     * postCard.type: "text" gives 1, and any other value, including null, gives 2. For example, a
     * card of type "like-post" whose post type is "text" returns viewTypeText, which is 1. A card
     * type that matches none of the checks returns -1.
     */
    override fun getActualItemViewType(actualPosition: Int): Int {
        if(items.size >= 0){
            val item = items[actualPosition]
            bannerType.let { if(item.type == it) return viewTypeBanner }
            postType.let { if(item.type == it || likePostType.equals(item.type)) {
                if(textType.equals(item.postCard.type)) return viewTypeText else return viewTypePic
            } }
            tagRecommType.let { if(item.type == it) return viewTypeTag }
            eventRecommType.let { if(item.type == it) return viewTypeEvent }
            siteType.let { if(item.type == it) return viewTypeUser }
            siteListType.let { if(item.type == it) return viewTypeGroup }
            videoType.let { if(item.type == it) return viewTypeCommonVideo }
            newFilmType.let { if(item.type == it) return viewTypeMusicVideo }
        }
        return -1
    }

    /**
     * These strings are compared with FeedCard.type, except textType, which is compared with the
     * post card's own type.
     */
    private val textType = "text"
    private val postType = "post"
    private val likePostType = "like-post"
    private val tagRecommType = "tag-recom"
    private val eventRecommType = "event-recom"
    private val siteType = "site"
    private val siteListType = "site-list"
    private val videoType = "video"
    private val bannerType = "banner"
    private val newFilmType = "new_film"

    /**
     * Each card type maps to a distinct view type; -1 matches none of them, so
     * onCreateActualViewHolder returns null for it.
     */
    private val viewTypeText = 1
    private val viewTypePic = 2
    private val viewTypeTag = 3
    private val viewTypeUser = 4
    private val viewTypeGroup = 5
    private val viewTypeEvent = 6
    private val viewTypeCommonVideo = 7
    private val viewTypeBanner = 8
    private val viewTypeMusicVideo = 9

    /**
     * A single bin is created per adapter and passed to the picture, text, tag and user holders,
     * so they all share it.
     */
    private val recycleBin = FeedViewBinder.newBin<View>()

    /**
     * Builds the holder for a view type and copies the adapter's callbacks into it. It returns
     * null when the type matches no branch.
     */
    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<FeedCard>? {
        var viewHolder: BaseViewHolder<FeedCard>? = null
        if (viewType == viewTypePic) {
            viewHolder = FeedPicPostViewHolder.create(fragment, pageRefer, recycleBin, null)
            (viewHolder as FeedPicPostViewHolder).apply {
                imageCountClickAction = this@SearchAllListAdapter.imageCountClickAction
                // Tag taps are handled locally by opening the tag or event page instead of being
                // forwarded to tagClickAction.
                tagClickAction = Action1 { it ->
                    if (fragment.activity != null) {
                        openTagPage(it)
                    }
                }
                userClickAction = this@SearchAllListAdapter.userClickAction
                imageClickAction = this@SearchAllListAdapter.imageClickAction
                likeClickAction = this@SearchAllListAdapter.likeClickAction
                collectClickAction = this@SearchAllListAdapter.collectClickAction
                commentBtnClickAction = this@SearchAllListAdapter.commentBtnClickAction
                shareClickAction = this@SearchAllListAdapter.shareClickAction
                moreClickAction = this@SearchAllListAdapter.moreClickAction
                followForPostClickAction = this@SearchAllListAdapter.followForPostClickAction
                historyMarkClickAction = this@SearchAllListAdapter.historyMarkClickAction
                // The holder supplies a user id, and the adapter opens that user's medal page.
                medalClickAction = Action1 { openMedalPage(it) }
            }
        } else if (viewType == viewTypeText) {
            // Unlike the picture holder, this one is given only the page name, not the whole
            // PageRefer.
            viewHolder = FeedTextPostViewHolder.create(fragment, pageRefer.pageName, recycleBin, null)
            // A tap on the whole text row is forwarded to imageCountClickAction with its post
            // card. Nothing happens if the holder has no item yet or the card has no post.
            viewHolder.itemClickAction = Action1 {
                var item = it.item
                if (item != null) {
                    var mPostCard = item.postCard
                    if (mPostCard != null) {
                        imageCountClickAction?.action(mPostCard!!)
                    }
                }
            }
            (viewHolder as FeedTextPostViewHolder).apply {
                tagClickAction = Action1 { it ->
                    if (fragment.activity != null) {
                        openTagPage(it)
                    }
                }
                userClickAction = this@SearchAllListAdapter.userClickAction
                likeClickAction = this@SearchAllListAdapter.likeClickAction
                collectClickAction = this@SearchAllListAdapter.collectClickAction
                commentBtnClickAction = this@SearchAllListAdapter.commentBtnClickAction
                shareClickAction = this@SearchAllListAdapter.shareClickAction
                moreClickAction = this@SearchAllListAdapter.moreClickAction
                historyMarkClickAction = this@SearchAllListAdapter.historyMarkClickAction
                medalClickAction = Action1 { openMedalPage(it) }
            }
        } else if (viewType == viewTypeTag) {
            viewHolder = RecommendTagViewHolder.create(fragment, recycleBin)
            // The lambda captures viewHolder, which at tap time holds this same holder, so the
            // cast succeeds.
            viewHolder.itemClickAction = Action1 { recommendTagClickAction?.action(viewHolder as RecommendTagViewHolder)}
        } else if (viewType == viewTypeEvent) {
            viewHolder = RecommendEventViewHolder.create(fragment)
            viewHolder.itemClickAction = Action1 { recommendEventClickAction?.action(viewHolder as RecommendEventViewHolder)}
        }else if (viewType == viewTypeUser) {
            viewHolder = RecommendUserViewHolder.create(fragment, recycleBin)
            // Besides the item tap, the user holder gets the follow and recommendation-reason
            // callbacks.
            viewHolder.itemClickAction = Action1 { recommendUserClickAction?.action(viewHolder as RecommendUserViewHolder) }
            (viewHolder as RecommendUserViewHolder).followForUserClickAction = followForUserClickAction
            (viewHolder as RecommendUserViewHolder).reasonClickAction = reasonClickAction
        }else if (viewType == viewTypeGroup) {
            // The group holder gets no item-tap callback, only view-more, follow and per-user
            // callbacks.
            viewHolder = RecommendGroupViewHolder.create(fragment)
            ( viewHolder as RecommendGroupViewHolder).viewMoreAction = viewMoreAction
            (viewHolder as RecommendGroupViewHolder).followGroupUserClickAction = followGroupUserClickAction
            (viewHolder as RecommendGroupViewHolder).mUserGroupUserClickAction = userGroupUserClickAction
        }else if (viewType == viewTypeCommonVideo ) {
            // The common video holder takes the page name and receives the full set of video
            // callbacks.
            viewHolder =     RecommendCommonVideoHolder.create(fragment,pageRefer.pageName)
            (viewHolder as RecommendCommonVideoHolder).bottomClickAction = bottomClickAction
            (viewHolder as RecommendCommonVideoHolder).videoUserClickAction = videoUserClickAction
            (viewHolder as RecommendCommonVideoHolder).videoLikeClickAction = videoLikeClickAction
            (viewHolder as RecommendCommonVideoHolder).videoCommentClickAction = videoCommentClickAction
            (viewHolder as RecommendCommonVideoHolder).shareClickAction = videoShareClickAction
            (viewHolder as RecommendCommonVideoHolder).moreClickAction = videoMoreClickAction
            (viewHolder as RecommendCommonVideoHolder).videoCloseClickAction = videoCloseClickAction
            (viewHolder as RecommendCommonVideoHolder).collectVideoClickAction = collectVideoClickAction
        } else if (viewType == viewTypeMusicVideo ) {
            // The wiring matches the common video branch, so any change to one branch should be
            // made to both.
            viewHolder =     RecommendMusicVideoViewHolder.create(fragment,pageRefer.pageName)
            (viewHolder as RecommendMusicVideoViewHolder).bottomClickAction = bottomClickAction
            (viewHolder as RecommendMusicVideoViewHolder).videoUserClickAction = videoUserClickAction
            (viewHolder as RecommendMusicVideoViewHolder).videoLikeClickAction = videoLikeClickAction
            (viewHolder as RecommendMusicVideoViewHolder).videoCommentClickAction = videoCommentClickAction
            (viewHolder as RecommendMusicVideoViewHolder).shareClickAction = videoShareClickAction
            (viewHolder as RecommendMusicVideoViewHolder).moreClickAction = videoMoreClickAction
            (viewHolder as RecommendMusicVideoViewHolder).videoCloseClickAction = videoCloseClickAction
            (viewHolder as RecommendMusicVideoViewHolder).collectVideoClickAction = collectVideoClickAction
        } else if (viewType == viewTypeBanner ) {
            viewHolder = FeedBannerViewHolder.create(fragment,pageRefer)
            // Item clicks go to feedBannerClickAction, and the dislike and close taps to
            // bannerClickAction.
            viewHolder.itemClickAction = Action1{ feedBannerClickAction?.action(viewHolder as FeedBannerViewHolder) }
            (viewHolder as FeedBannerViewHolder).userBannerClickAction = userBannerClickAction
            (viewHolder as FeedBannerViewHolder).disLikeClickAction = bannerClickAction
            (viewHolder as FeedBannerViewHolder).followBannerClickAction = followBannerClickAction
            (viewHolder as FeedBannerViewHolder).medalClickAction = Action1 { openMedalPage(it) }
        }

        // Null for an unknown view type, such as the -1 returned for an unrecognised card.
        return viewHolder
    }

    /**
     * FeedViewBinder.bindPayloads first tries a partial update from the payloads, and the full
     * bind below runs when it returns false.
     */
    override fun onBindActualViewHolder(holder: BaseViewHolder<FeedCard>, actualPosition: Int, payloads: MutableList<Any>) {
        val item = items[actualPosition]
        if (!FeedViewBinder.bindPayloads(holder, item, payloads)) {
            onBindActualViewHolder(holder, actualPosition)
        }
    }

    /**
     * A full bind only records lastPostId and stores the card and position on the holder.
     */
    override fun onBindActualViewHolder(holder: BaseViewHolder<FeedCard>, actualPosition: Int) {
        if(items.size < 0){
            return
        }
        val feedCard = items[actualPosition]
        // The check uses the same post and like-post types that getActualItemViewType treats as
        // posts.
        if(postType.equals(feedCard.type) || likePostType.equals(feedCard.type)) {
            lastPostId = feedCard.postCard.post_id
        }
        holder.item = feedCard
        holder.position = actualPosition
    }

    /**
     * After the base detach handling, a user-group holder cancels its pending request for more
     * users when its row leaves the window.
     */
    fun detachViewHolder(holder: BaseViewHolder<FeedCard>) {
        super.onViewDetachedFromWindow(holder)
        when(holder){
            is RecommendGroupViewHolder -> {
                holder.cancelRequestMoreUser()
            }
        }
    }

    /**
     * After the base recycle handling, any holder implementing OnViewRecycledListener is told it
     * was recycled so it can release its own state.
     */
    fun recycleViewHolder(holder: BaseViewHolder<FeedCard>) {
        super.onViewRecycled(holder)
        when(holder){
            is OnViewRecycledListener -> {
                holder.onViewRecycled()
            }
        }
    }
}
