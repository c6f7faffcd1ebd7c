/*
 * Plays one video at a time in a vertical list that snaps a page at a time. The adapter's
 * callbacks route every tap to this fragment. The scroll listener, the post after the first layout
 * and onResume each call playSnapped, which starts the fully visible holder through the presenter
 * unless that position is already playingPosition. onPause pauses the video and resets
 * playingPosition to -1 so that the next onResume starts the snapped video again, and
 * onDestroyView releases the player. loadMore appends the category's next pages through the shared
 * pager, one request at a time under the loading flag.
 */
package com.ss.android.evvidex.video.controller

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.ss.android.evvidex.common.video.model.PlayModel
import com.bytedance.bdtracker.RecommendFeedResponseHandler
import com.bytedance.bdtracker.UserApi
import com.bytedance.bdtracker.VideoApi
import com.bytedance.bdtracker.VideoPlayerPresenter
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.base.BackHandledFragment
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment
import com.ss.android.evvidex.common.eventbus.VideoLikeEvent
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.share.ShareUtils
import com.ss.android.evvidex.detail.controller.VideoDetailActivity
import com.ss.android.evvidex.video.model.HomeVideoListAdapter
import com.ss.android.evvidex.video.model.VideoRcmdListResultModel
import com.ss.android.evvidex.video.view.HomeVideoViewHolder
import de.greenrobot.event.EventBus
import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action1

/**
 * The home videos of one category full screen, one per page: the snapped video plays, a tap on it
 * pauses or resumes, and the category's next page is loaded at the last video. Its author, follow,
 * like, comment and share act as on the video tab (VideoHomeFragment). Arguments come from
 * createBundle, the videos under "video_list".
 */
@PageName("tab_home_video_immersion")
class HomeVideoFullScreenFragment : BackHandledFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: HomeVideoListAdapter
    private lateinit var presenter: VideoPlayerPresenter
    private val pager = Pager()
    /**
     * This is the category feed address; when it is null, loadMore returns without a request.
     */
    private var url: String? = null
    /**
     * This flag is set while a page request runs, so repeated load-more callbacks from the adapter
     * send only one request.
     */
    private var loading = false
    /**
     * This is the adapter position the presenter was last told to play; -1 means none, so the next
     * playSnapped starts whatever is snapped.
     */
    private var playingPosition = -1
    /**
     * This is the card whose share button was tapped last; shareListener reads it once the dialog
     * returns a platform.
     */
    private var shareVideoCard: VideoCard? = null

    override fun getLayoutResId(): Int = R.layout.fragment_home_video_full_screen

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: Bundle()
        url = args.getString(KEY_URL)
        // Entries that are not VideoCard, or a missing list, are dropped, which leaves an empty
        // list instead of a failure.
        val videos = (args.getSerializable("video_list") as? ArrayList<*>)?.filterIsInstance<VideoCard>().orEmpty()
        presenter = VideoPlayerPresenter(requireActivity(), pageName)

        adapter = HomeVideoListAdapter(this, pageName)
        adapter.setMuted(args.getBoolean(KEY_MUTED))
        // The adapter gets a mutable copy because loadMore later adds to adapter.items in place.
        adapter.items = ArrayList(videos)
        adapter.setPageViewClickAction(Action1 { holder -> togglePlay(holder) })
        adapter.setVideoBackAction(Action1 { activity?.onBackPressed() })
        adapter.setLoadMoreAction(Action0 { loadMore() })
        adapter.setUserClickAction(Action1 { holder ->
            holder.item?.author?.let { IntentUtils.startUserPageActivity(activity, it.siteId.toString(), pageName) }
        })
        adapter.setFollowClickAction(Action1 { holder -> follow(holder) })
        adapter.setLikeClickAction(Action1 { holder -> like(holder) })
        adapter.setCommentClickAction(Action1 { holder -> holder.item?.let { openDetail(it) } })
        adapter.setShareClickAction(Action1 { holder ->
            shareVideoCard = holder.item
            mDialogFactory.showShareCommDialog(shareListener)
        })

        recyclerView = view.findViewById(R.id.video_full_screen_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        // The snap helper settles each fling on one full-screen item, so the first completely
        // visible item is the one to play.
        PagerSnapHelper().attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                // A new video starts only once scrolling stops, and it never seeks after a swipe.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) playSnapped(0L)
            }
        })

        // The list opens at the video that was tapped, found by its vid; its position in the feed
        // is used when the vid is not in the list.
        val vid = args.getString(KEY_VID)
        // For example, vid "b" in [a, b, c] gives 1; a vid that is not found gives -1, and the
        // stored position is used instead.
        val start = videos.indexOfFirst { it.vid == vid }.takeIf { it >= 0 } ?: args.getInt(KEY_POSITION)
        // A position outside the list leaves the list at its top.
        if (start in videos.indices) recyclerView.scrollToPosition(start)
        val seekTo = if (args.getBoolean(KEY_KEEP_PLAY)) args.getLong(KEY_CURRENT_POSITION) else 0L
        // This is posted so that layout has run and the snapped holder exists; the playback time
        // carries over only when keep_play was set.
        recyclerView.post { playSnapped(seekTo) }
    }

    private fun snappedHolder(): HomeVideoViewHolder? {
        // This returns null while no item is fully visible, as in mid-scroll, or when the holder
        // is not a HomeVideoViewHolder.
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return null
        val position = layoutManager.findFirstCompletelyVisibleItemPosition()
        if (position == RecyclerView.NO_POSITION) return null
        return recyclerView.findViewHolderForAdapterPosition(position) as? HomeVideoViewHolder
    }

    private fun playModelOf(holder: HomeVideoViewHolder): PlayModel? {
        val card = holder.item ?: return null
        // When the card has no author, the site id part becomes the string "null", because
        // Kotlin's toString on a null gives that.
        return PlayModel(card.ttVideoId, card.vid, card.author?.siteId.toString(), holder.itemPosition)
    }

    private fun playSnapped(seekTo: Long) {
        val holder = snappedHolder() ?: return
        // A settled scroll that ends on the same position does not restart the video that is
        // already playing.
        if (holder.itemPosition == playingPosition) return
        val playModel = playModelOf(holder) ?: return
        // The position is recorded before the play call, so a repeated call for this position
        // returns early.
        playingPosition = holder.itemPosition
        presenter.playRemoteVideo(playModel, holder.videoPlayView)
        // Zero means no seek; a positive time is applied after the play call.
        if (seekTo > 0) presenter.seekVideo(seekTo)
    }

    private fun togglePlay(holder: HomeVideoViewHolder) {
        val playModel = playModelOf(holder) ?: return
        // Pausing or resuming is left to the presenter, which gets the same play model that
        // playSnapped builds.
        presenter.togglePlay(playModel, holder.videoPlayView)
    }

    private val shareListener = ShareDialogFragment.ShareDialogListener { info ->
        shareVideoCard?.let { ShareUtils.shareVideo(this, it, info.shareBtnType) }
        mDialogFactory.dismissShareDialog()
    }

    /**
     * This returns the login state and, when signed out, opens login as a side effect, so callers
     * only need to return on false.
     */
    private fun signedIn(): Boolean = AccountManager.isLogin().also { if (!it) IntentUtils.startLoginStartActivity(activity, pageName) }

    /** The like shows at once; a failed request shows the old state again. */
    private fun like(holder: HomeVideoViewHolder) {
        val card = holder.item ?: return
        if (!signedIn()) return
        // For a liked card, like becomes false and the button shows unliked at once; card.liked
        // itself is not changed here.
        val like = !card.liked
        holder.updateLike(like)
        // On success, the new state goes out on EventBus as a VideoLikeEvent; on failure,
        // updateLike(!like) redraws the previous state.
        VideoApi.setVideoLike(card.vid, like, { success, _ ->
            if (success) EventBus.getDefault().post(VideoLikeEvent(card.vid, like, card.favorites, AccountManager.getSiteBase(), card))
            else holder.updateLike(!like)
        }, this, pageName)
    }

    private fun follow(holder: HomeVideoViewHolder) {
        val author = holder.item?.author ?: return
        // The follow button changes only when the callback receives a non-null result.
        if (signedIn()) UserApi.followFromFragment(this, true, author.siteId.toString(), pageName) { if (it != null) holder.updateUserFollow(true) }
    }

    /** The video's detail, with its comments, as the video tab opens it for a comment. */
    private fun openDetail(card: VideoCard) {
        val intent = VideoDetailActivity.createIntent(this, card.vid, card.ttVideoId, card, 0L, false, true)
        startActivity(intent.setClass(requireActivity(), VideoDetailActivity::class.java))
    }

    private fun loadMore() {
        val categoryUrl = url ?: return
        // When a request is already running, a new load-more is dropped rather than queued.
        if (loading) return
        loading = true
        // This asks, as a load-more, for the videos after the adapter's last video id under this
        // category url.
        VideoApi.fetchVideoListByUrl(pager, true, adapter.getLastVideoId(), categoryUrl,
            object : RecommendFeedResponseHandler<VideoRcmdListResultModel>() {
                override fun success(result: VideoRcmdListResultModel) {
                    loading = false
                    // The pager moves to the answer's before_timestamp, ready for the next
                    // request.
                    pager.next(result.beforeTimestamp)
                    // Feed cards that carry no video card are dropped.
                    val videos = result.feedList.mapNotNull { it.videoCard }
                    if (videos.isNotEmpty()) {
                        // The new videos are inserted as a range at the old end, so existing
                        // holders, including the playing one, are not rebound.
                        val start = adapter.items.size
                        adapter.items.addAll(videos)
                        adapter.notifyItemRangeInserted(start, videos.size)
                    }
                }

                override fun lifecycle(): PageLifecycle? = this@HomeVideoFullScreenFragment

                override fun failed(r: platform.http.result.FailedResult) {
                    // Clearing the flag lets the next load-more callback try again.
                    loading = false
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // After onPause, playingPosition is -1, so this starts the snapped video again with no
        // seek.
        recyclerView.post { playSnapped(0L) }
    }

    override fun onPause() {
        super.onPause()
        presenter.pauseVideo()
        // This reset keeps onResume's playSnapped from skipping the snapped video as if it were
        // already playing.
        playingPosition = -1
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.releaseVideo()
    }

    override fun onBackPressed(): Boolean = false

    companion object {
        private const val KEY_PAGE_NAME = "page_name"
        private const val KEY_CATEGORY = "category"
        private const val KEY_URL = "url"
        private const val KEY_MUTED = "muted"
        private const val KEY_VID = "vid"
        private const val KEY_KEEP_PLAY = "keep_play"
        private const val KEY_CURRENT_POSITION = "current_position"
        private const val KEY_POSITION = "position"

        @JvmStatic
        fun createBundle(pageName: String, category: String?, url: String?, muted: Boolean, vid: String,
                         keepPlay: Boolean, currentPosition: Long, position: Int): Bundle {
            // The bundle holds everything onViewCreated reads except the videos, which the caller
            // adds under "video_list".
            return Bundle().apply {
                putString(KEY_PAGE_NAME, pageName)
                putString(KEY_CATEGORY, category)
                putString(KEY_URL, url)
                putBoolean(KEY_MUTED, muted)
                putString(KEY_VID, vid)
                putBoolean(KEY_KEEP_PLAY, keepPlay)
                putLong(KEY_CURRENT_POSITION, currentPosition)
                putInt(KEY_POSITION, position)
            }
        }

        @JvmStatic
        fun newInstance(activity: Activity, bundle: Bundle): HomeVideoFullScreenFragment {
            // The bundle from createBundle, with "video_list" added, becomes the fragment's
            // arguments.
            return HomeVideoFullScreenFragment().apply { arguments = bundle }
        }
    }
}
