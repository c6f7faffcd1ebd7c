/*
 * Builds the page around a RecyclerView whose adapter takes the head info view as its header and
 * the comments as items. onCreate binds a VideoCard from the intent at once, or fetches the card
 * first when only a vid is given. bindVideo then feeds the face view and the header and asks for
 * the first comment page through pager. setHeadActions wires the header clicks to the like,
 * collect and follow helpers, which change the card in place and redraw the header.
 */
package com.ss.android.evvidex.detail.controller

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.CollectHttpApi
import com.bytedance.bdtracker.UserApi
import com.bytedance.bdtracker.VideoApi
import com.bytedance.bdtracker.VideoCommentPopupWindow
import com.ss.android.evvidex.R
import com.ss.android.evvidex.comment.controller.PostCommentListViewWrapper
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.eventbus.VideoLikeEvent
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.share.ShareUtils
import com.ss.android.evvidex.common.video.view.VideoFaceView
import com.ss.android.evvidex.detail.model.CommentListResultModel
import com.ss.android.evvidex.detail.model.CommentModel
import com.ss.android.evvidex.detail.model.VideoDetailRecomListAdapter
import com.ss.android.evvidex.detail.model.VideoDetailResultModel
import com.ss.android.evvidex.detail.view.VideoDetailHeadInfoView
import de.greenrobot.event.EventBus
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2

/**
 * Detail page of one video: the player face with its cover, the video's info and its comments.
 * A long press on a comment offers its operations. Without a card in the intent the video is
 * fetched by id. The header's like, collect, share, comment, author and follow act as on the other
 * video pages.
 */
class VideoDetailActivity : BaseActivity() {

    lateinit var faceView: VideoFaceView
    private lateinit var headInfoView: VideoDetailHeadInfoView
    private lateinit var adapter: VideoDetailRecomListAdapter
    /**
     * Passed to each comment request and moved on with the beforeTimestamp of each reply.
     */
    private val pager = Pager()
    /**
     * The server's comment total shown in the header. removeComment lowers it but never below 0.
     */
    private var commentCount = 0

    override fun getViewLayout(): Int = R.layout.activity_video_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        faceView = findViewById(R.id.video_detail_face_view)!!
        headInfoView = VideoDetailHeadInfoView(this)
        setHeadActions()
        adapter = VideoDetailRecomListAdapter(this)
        adapter.addHeaderView(headInfoView)
        adapter.setCommentLongClickAction(CommentAction<CommentModel>(this))
        adapter.itemLongClickAction = CommentViewHolderAction<BaseViewHolder<CommentModel>>(this)
        val recyclerView = findViewById<RecyclerView>(R.id.video_detail_rv)!!
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // as? yields null for a missing extra or one of another type, and the vid path is taken
        // then.
        val card = intent.getSerializableExtra(KEY_CARD) as? VideoCard
        if (card != null) {
            bindVideo(card)
        } else {
            val vid = intent.getStringExtra(KEY_VID)
            if (vid.isNullOrEmpty()) {
                finish()
                return
            }
            // Only success is handled, so a failed fetch leaves the page without a video.
            VideoApi.fetchRecommendVideo(vid, object : JsonResponseHandler<VideoDetailResultModel>() {
                override fun lifecycle(): PageLifecycle? = this@VideoDetailActivity

                override fun success(data: VideoDetailResultModel) {
                    bindVideo(data.videoModel)
                }
            })
        }
    }

    override fun firstLoad() {
    }

    private fun bindVideo(card: VideoCard) {
        faceView.setVideoData(this, card, pageName)
        headInfoView.setVideoCard(this, card)
        VideoApi.fetchCommentList(pager, card.vid, 0, object : JsonResponseHandler<CommentListResultModel>() {
            override fun lifecycle(): PageLifecycle? = this@VideoDetailActivity

            override fun success(data: CommentListResultModel) {
                // Records where the next comment page starts. The new comments are then appended
                // to the adapter's items.
                pager.next(data.beforeTimestamp)
                commentCount = data.comments
                headInfoView.setCommentCount(commentCount)
                adapter.items.addAll(data.commentList)
                adapter.notifyDataSetChanged()
            }
        })
    }

    private fun setHeadActions() {
        headInfoView.userClickAction = Action1 { IntentUtils.startUserPageActivity(this, it.siteId.toString(), pageName) }
        headInfoView.shareClickAction = Action2 { type, card -> ShareUtils.shareVideo(this, card, type) }
        // With no card bound yet, the click opens nothing.
        headInfoView.commentClickAction = Action0 {
            headInfoView.videoCard?.let { VideoCommentPopupWindow(this, PostCommentListViewWrapper.CommentTheme.LIGHT, it, false, null, pageName, null).show() }
        }
        // liked is the header's current state. The request asks for its opposite, and only for a
        // signed-in user.
        headInfoView.favoriteClickAction = Action2 { liked, card -> if (signedIn()) like(card, !liked) }
        // takeIf stops a guest, whom signedIn has already sent to login.
        headInfoView.collectClickAction = Action0 { headInfoView.videoCard?.takeIf { signedIn() }?.let { collect(it, !it.isCollected) } }
        headInfoView.followClickAction = Action2 { follow, card -> follow(card, follow) }
    }

    /**
     * Returns the login state and, as a side effect, opens login for a guest.
     */
    private fun signedIn(): Boolean = AccountManager.isLogin().also { if (!it) IntentUtils.startLoginStartActivity(this, pageName) }

    /** The like shows at once; a failed request shows the old state again. */
    private fun like(card: VideoCard, like: Boolean) {
        showLike(card, like)
        // For example, a card with 10 favorites shows 11 at once when liked. If the request fails,
        // showLike(card, false) brings it back to 10. On success, a VideoLikeEvent carries the
        // already updated count to listeners.
        VideoApi.setVideoLike(card.vid, like, { success, _ ->
            if (success) EventBus.getDefault().post(VideoLikeEvent(card.vid, like, card.favorites, AccountManager.getSiteBase(), card))
            else showLike(card, !like)
        }, this, pageName)
    }

    private fun showLike(card: VideoCard, like: Boolean) {
        // Adds or subtracts one on each call, with no lower bound.
        card.favorites += if (like) 1 else -1
        card.liked = like
        headInfoView.setFavoriteState(like, card.favorites)
    }

    /** The follow button shows the new state before it calls; a guest's or a failed follow shows the old one again. */
    private fun follow(card: VideoCard, follow: Boolean) {
        val author = card.author
        if (author == null || !signedIn()) {
            // The reset passes !follow, with isFollower unchanged.
            headInfoView.setFollowState(!follow, card.isFollower)
            return
        }
        UserApi.followFromActivity(this, follow, author.siteId.toString(), pageName) {
            // A non-null reply counts as success and stores the new state on the author. A null
            // reply resets the button.
            if (it != null) author.isFollowing = follow else headInfoView.setFollowState(!follow, card.isFollower)
        }
    }

    private fun collect(card: VideoCard, collect: Boolean) {
        val handler = object : SimpleJsonResponseHandler() {
            override fun lifecycle(): PageLifecycle? = this@VideoDetailActivity

            // Unlike the like, nothing changes until the server answers. For example, collectNum 3
            // becomes 4 after a successful collect.
            override fun success() {
                card.isCollected = collect
                card.collectNum += if (collect) 1 else -1
                headInfoView.setCollectState(collect, card.collectNum)
            }
        }
        if (collect) CollectHttpApi.collectVideo(card.vid, handler) else CollectHttpApi.deleteVideoCollect(card.vid, handler)
    }

    /** Drops a deleted comment from the list and the count. */
    fun removeComment(comment: CommentModel) {
        // Removed by equality. The count still drops by one even if the list did not hold the
        // comment.
        adapter.items.remove(comment)
        commentCount = maxOf(0, commentCount - 1)
        headInfoView.setCommentCount(commentCount)
        adapter.notifyDataSetChanged()
    }

    companion object {
        private const val KEY_VID = "vid"
        private const val KEY_TT_VIDEO_ID = "tt_video_id"
        private const val KEY_CARD = "video_card"
        private const val KEY_POSITION = "position"
        private const val KEY_KEEP_PLAY = "keep_play"
        private const val KEY_TO_DETAIL = "to_detail"

        /**
         * position is where playback stood on the opening page; keepPlay and toDetail tell that it
         * was playing and that the user asked for the detail. The caller sets the class.
         */
        @JvmStatic
        fun createIntent(refer: PageRefer, vid: String, ttVideoId: String, card: VideoCard?, position: Long,
                         keepPlay: Boolean, toDetail: Boolean): Intent = Intent().apply {
            putExtra("referer", refer.pageName)
            putExtra(KEY_VID, vid)
            putExtra(KEY_TT_VIDEO_ID, ttVideoId)
            // Only a non-null card is stored. Without one, onCreate fetches the video by vid.
            card?.let { putExtra(KEY_CARD, it) }
            putExtra(KEY_POSITION, position)
            putExtra(KEY_KEEP_PLAY, keepPlay)
            putExtra(KEY_TO_DETAIL, toDetail)
        }

        @JvmStatic
        fun transToDetail(refer: PageRefer, vid: String, ttVideoId: String, card: VideoCard?, position: Long,
                          keepPlay: Boolean, toDetail: Boolean): Intent =
            createIntent(refer, vid, ttVideoId, card, position, keepPlay, toDetail)

        @JvmStatic
        fun newIntent(refer: PageRefer, vid: String, ttVideoId: String, card: VideoCard?, position: Long,
                      keepPlay: Boolean, toDetail: Boolean): Intent =
            createIntent(refer, vid, ttVideoId, card, position, keepPlay, toDetail)

        /** Opens a video known only by id, e.g. from a link. */
        @JvmStatic
        fun newIntent(pageRefer: String, vid: String): Intent = Intent().apply {
            // Only referer and vid are set, so onCreate takes the fetch path for this intent.
            putExtra("referer", pageRefer)
            putExtra(KEY_VID, vid)
        }
    }
}
