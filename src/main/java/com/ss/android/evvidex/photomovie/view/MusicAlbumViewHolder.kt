/*
 * Drives one full-screen feed card that plays a post's images as a slideshow set to music.
 * updateWithItem fills the card and resets MusicAlbumPlayerView. playStartWithPreload, and then
 * playContinue, playPause and playStop, drive the shared MediaPlayerController together with the
 * slideshow timer, the rotating music disc and the bubble layout, so they start and stop as a
 * unit. The isPlaying flag and the starTime, playTime and playCount counters are shared across
 * these calls, and playStop reports the totals and resets them. A WeakHandler delivers delayed
 * messages that show the share icons or a one-per-day tip, and every tap is passed outward through
 * the Action1 callback fields.
 */
package com.ss.android.evvidex.photomovie.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Build
import android.os.Message
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.MusicBackgroundBuilder
import com.bytedance.common.utility.collection.WeakHandler
import com.bytedance.common.utility.date.DateUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.TestingEnvManager
import com.ss.android.evvidex.common.applog.FeedLogHelper
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.helper.HeartShapeHelper
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.MusicModel
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.music.MediaPlayerController
import com.ss.android.evvidex.common.share.model.EventLinkModel
import com.ss.android.evvidex.common.util.AnimUtil
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper
import com.ss.android.evvidex.common.view.AvatarImageView
import com.ss.android.evvidex.photomovie.controller.BaseMusicAlbumListFragment
import com.ss.android.evvidex.photomovie.model.BgModel
import com.ss.android.ui.tools.RecycleBin

import java.io.File
import java.util.ArrayList
import java.util.Random

import kotlin.math.min

import platform.android.extension.findDrawable
import platform.android.extension.noDoubleClick
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.util.action.Action1

import rx.Observable
import rx.functions.FuncN
import android.view.MotionEvent
import com.ss.android.evvidex.common.helper.HeartShapeRecycleListener

/**
 * defaultDrawableArray supplies the music-cover placeholders by palette index, mRecyclerBin is
 * passed to the bubble layout on each bind, and type decides whether the home blank tab view is
 * shown.
 */
@LayoutResource(R.layout.widget_music_album_item)
class MusicAlbumViewHolder(
        val fragment: BaseMusicAlbumListFragment,
        itemView: View,
        val pageName: String,
        val defaultDrawableArray: SparseArray<Drawable>,
        private val mRecyclerBin: RecycleBin<View>,
        val type: String) : BaseViewHolder<PostCard>(itemView), WeakHandler.IHandler {

    lateinit var musicAlbumPlayerView: MusicAlbumPlayerView

    private lateinit var mFilmShareImageView: FilmShareIconView

    private lateinit var flCoverView: FrameLayout
    private lateinit var rlMusicLayout: RelativeLayout
    private lateinit var ivlike: ImageView
    private lateinit var llShare: FrameLayout

    private lateinit var ivShare: ImageView

    private lateinit var ivAvatar: AvatarImageView

    private lateinit var ctvFollow: CheckedTextView
    private lateinit var ivlikeCount: TextView
    private lateinit var ivComment: ImageView
    private lateinit var ivCommentCount: TextView

    private lateinit var ivShareCount: TextView

    private lateinit var ivMusicImage: ImageView

    private lateinit var tvMusicName: TextView
    private lateinit var tvMusicGatherTip: TextView

    private lateinit var tvUserName: TextView

    private lateinit var tvTagName: TextView

    private lateinit var tvExcerpt: TextView

    private lateinit var ivPlayButton: ImageView

    private lateinit var pbProgressBar: ProgressBar

    private lateinit var blankTabView: View

    private lateinit var bubbleLayout: BubbingLayout

    private lateinit var loadingProgressBar: ProgressBar

    /**
     * The disc rotation animator is created on first use and reused; cancelRotateAnimator and
     * stopRotateAnimator stop it without discarding it.
     */
    private var mObjectAnimator: ObjectAnimator? = null
    /**
     * The running share-icon pulse set, kept so cleanDouyinShareAnim can cancel it before the card
     * is rebound.
     */
    private var mDouyinAnim: AnimatorSet? = null

    /**
     * Guards timerStart so repeated start calls do not restart the timer, disc rotation or
     * bubbles; only timerStop clears it.
     */
    var isPlaying = false

    private var musicUrl: String? = null

    private var playAShareAnim = false

    /**
     * Messages sent here come back through handleMsg; a WeakHandler is used so pending messages do
     * not keep the holder alive.
     */
    private val mHandler = WeakHandler(this)

    /**
     * starTime marks when the current playing stretch began, and playTime adds up finished
     * stretches. playCount is pushed in by the player view; playStop reports all three and then
     * resets them.
     */
    private var starTime: Long = 0
    private var playTime: Long = 0
    private var playCount = 1

    /**
     * Reused for every bind: postCard is replaced and loadFromPostCard rebuilds bgList, which is
     * passed to the player view.
     */
    private val mFilmAnimViewModel = MusicBackgroundBuilder()

    /**
     * Each tap is forwarded to whichever callback the owner has set; while a callback is null, its
     * tap does nothing.
     */
    var commentClickAction: Action1<MusicAlbumViewHolder>? = null
    var followClickAction: Action1<MusicAlbumViewHolder>? = null
    var userClickAction: Action1<MusicAlbumViewHolder>? = null
    var musicClickAction: Action1<MusicAlbumViewHolder>? = null
    var likeClickAction: Action1<MusicAlbumViewHolder>? = null
    var shareClickAction: Action1<MusicAlbumViewHolder>? = null
    var tagClickAction: Action1<MusicAlbumViewHolder>? = null
    var itemViewClickAction: Action1<MusicAlbumViewHolder>? = null

    override fun init() {
        musicAlbumPlayerView = itemView.findViewById(R.id.music_album_player_view)
        // The number of backgrounds the player view may keep ready is set once per holder from the
        // device-dependent DEFAULT_PRELOAD_SIZE.
        musicAlbumPlayerView.setBgOffscreenLimit(DEFAULT_PRELOAD_SIZE)

        flCoverView = itemView.findViewById(R.id.cover_view)
        // A single tap on the cover is treated as a tap on the whole card, and a double tap shows
        // a heart and may like the post. The heart image views are recycled in a new RecycleBin
        // that belongs to this helper, not in mRecyclerBin.
        HeartShapeHelper(itemView.context, flCoverView, RecycleBinHeartListener(RecycleBin<View>(), R.id.heart_shape_recycle_id)).apply {
            setOnSingleClickAction {
                itemViewClickAction?.action(this@MusicAlbumViewHolder)
            }
            setOnDoubleClickAction(HeartTouchAction(this, this@MusicAlbumViewHolder))
        }
        ivAvatar = itemView.findViewById(R.id.iv_avatar)
        ctvFollow = itemView.findViewById(R.id.iv_follow_btn)
        ivlike = itemView.findViewById(R.id.iv_like_btn)
        ivlikeCount = itemView.findViewById(R.id.tv_like_count)
        ivComment = itemView.findViewById(R.id.iv_comment_btn)
        ivCommentCount = itemView.findViewById(R.id.tv_comment_count)
        llShare = itemView.findViewById(R.id.iv_share_btn)
        ivShare = itemView.findViewById(R.id.share_image)
        mFilmShareImageView = itemView.findViewById(R.id.share_image_anim_view)
        ivShareCount = itemView.findViewById(R.id.tv_share_count)
        rlMusicLayout = itemView.findViewById(R.id.fl_music_image_layout)
        ivMusicImage = itemView.findViewById(R.id.iv_music_image)
        tvMusicGatherTip = itemView.findViewById(R.id.tv_music_gather_tip)
        tvExcerpt = itemView.findViewById(R.id.tv_excerpt)
        tvUserName = itemView.findViewById(R.id.tv_username)
        tvTagName = itemView.findViewById(R.id.tv_tag)
        tvMusicName = itemView.findViewById(R.id.tv_music_name)
        ivPlayButton = itemView.findViewById(R.id.ib_play)
        pbProgressBar = itemView.findViewById(R.id.image_progressbar)
        blankTabView = itemView.findViewById(R.id.music_home_tab_blank_view)
        bubbleLayout = itemView.findViewById(R.id.bubble_layout)
        loadingProgressBar = itemView.findViewById(R.id.music_album_detail_pb_loading)
        // Tints the indeterminate spinner with theme_1 using MULTIPLY mode; this changes the
        // drawable obtained from this progress bar.
        loadingProgressBar.indeterminateDrawable.setColorFilter(ContextCompat.getColor(itemView.context, R.color.theme_1), PorterDuff.Mode.MULTIPLY)
        ivAvatar.noDoubleClick {
            userClickAction?.action(this)
        }
        tvUserName.noDoubleClick {
            userClickAction?.action(this)
        }
        ctvFollow.noDoubleClick {
            followClickAction?.action(this)
        }
        ivlike.noDoubleClick {
            likeClickAction?.action(this)
        }
        ivComment.noDoubleClick {
            commentClickAction?.action(this)
        }
        llShare.noDoubleClick {
            shareClickAction?.action(this)
        }
        tvTagName.noDoubleClick {
            tagClickAction?.action(this)
        }
        rlMusicLayout.noDoubleClick {
            musicClickAction?.action(this)
        }
        tvMusicName.noDoubleClick {
            musicClickAction?.action(this)
        }
        // The player view is reset before the listener is attached, so the first bind starts from
        // a clean state.
        musicAlbumPlayerView.restart()
        musicAlbumPlayerView.setOnPlayListener(object : MusicAlbumPlayerView.OnPlayListener {
            override fun onTick(lifecycle: PageLifecycle?, currentMs: Int, countMs: Int, playCount: Int) {
                // The progress bar counts from 1, so a tick value of n shows as n + 1, matching
                // the progress of 1 set on bind and in playSetup.
                pbProgressBar.progress = currentMs + 1
            }

            // When the count reaches exactly 2, one share-animation message is posted. Every count
            // above 1 logs a "finish" event to both feed loggers, so the third pass logs again
            // without posting a second message.
            override fun onPlayCountChanged(playCount: Int) {
                this@MusicAlbumViewHolder.playCount = playCount
                if (this@MusicAlbumViewHolder.playCount == 2) {
                    mHandler.sendEmptyMessage(MESSAGE_SHARE_ANIM)
                }
                if (this@MusicAlbumViewHolder.playCount > 1) {
                    FeedLogHelper.postRecommendPostUserAction(item, "finish")
                    FeedLogHelper.feedRecommendEvent(item, "finish")
                }
                LogcatUtils.v("playCount:" + this@MusicAlbumViewHolder.playCount + " adapterCount:" + musicAlbumPlayerView.getBgCount() + " isTimeMusic:" + item?.musicModel?.isTimeMusic)
            }

            override fun onIndexChanged(from: Int, to: Int) {

            }

            // Stops the timer without the pause flag when the page lifecycle goes inactive.
            override fun onLifecycleInactive(lifecycle: PageLifecycle?) {
                timerStop(false)
            }
        })

    }

    /**
     * Resets progress and playback visuals first, then rebuilds the slideshow from the post, and
     * then fills the author, share icon, counts, excerpt, tag and music name.
     */
    override fun updateWithItem(model: PostCard) {
        // A post without an images list is skipped completely, so the card keeps showing whatever
        // it was bound to before.
        if (model.images == null) return
        bubbleLayout.setRecycleBin(mRecyclerBin)
        blankTabView.setVisible(type == TYPE_HOME)
        playAShareAnim = false
        pbProgressBar.progress = 1

        // Tcc music uses its own maxProgress, falling back to the image count. Timed music is
        // capped by the shorter of timerArray and images: for example, 12 timers and 8 images give
        // a maximum of 8.
        if (model.musicModel != null && model.musicModel!!.isTccMusic) {
            pbProgressBar.max = model.musicModel?.maxProgress?:model.images.size
        }else {
            pbProgressBar.max = if (model.musicModel != null && model.musicModel!!.isTimeMusic) {
                if (model.musicModel!!.timerArray.size > model.images.size) {
                    model.images.size
                } else {
                    model.musicModel!!.timerArray.size
                }
            } else {
                model.images.size
            }
        }

        mFilmAnimViewModel.postCard = model
        mFilmAnimViewModel.loadFromPostCard()
        musicAlbumPlayerView.update(fragment, model.musicModel, model, mFilmAnimViewModel.bgList, null)
        // restart follows update so the freshly loaded backgrounds begin from their start.
        musicAlbumPlayerView.restart()
        musicUrl = model.musicModel?.musicUrl
        ivPlayButton.visibility = View.GONE

        ivShare.setVisible(true)
        // Cancelling the pulse makes its end listener switch the icon to the "more" image, so this
        // call must come before the share icon is chosen below; otherwise the cancel would
        // overwrite the choice.
        cleanDouyinShareAnim()
        model.site?.let {
            // On the user's own post, a just-published post gets the pulsing icon and any other
            // gets the "more" icon; posts by others always get the download icon.
            if (isSameUser()) {
                if (model.justPost) {
                    ivShare.setImageResource(R.drawable.douyin_icon_144)
                    startDouyinShareAnim()
                } else {
                    ivShare.setImageResource(R.drawable.ic_more_music_album_container)
                }
            } else {
                ivShare.setImageResource(R.drawable.icon_download_music_album)
            }

            ivAvatar.updateItem(fragment, it.icon, it.verifications, it.verification_list)
            updateUserFollow(it.is_following)
            tvUserName.text = "@" + it.name
            // isSelf equal to 1 adds a lock icon at the end of the user name; any other value
            // clears the compound drawables left over from an earlier bind.
            if (model.isSelf == 1) {
                tvUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.film_private_lock_icon, 0)
            } else {
                tvUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        } ?: let {
            // With no site data the follow button is forced visible and the download icon is used,
            // because there is no author to compare against.
            ctvFollow.visibility = View.VISIBLE
            ivShare.setImageResource(R.drawable.icon_download_music_album)
        }
        // An empty cover URL shows the palette placeholder directly; otherwise the same
        // placeholder is shown while the cover loads.
        val musicCover = model.musicModel?.coverUrl
        if (TextUtils.isEmpty(musicCover)) {
            ivMusicImage.setImageDrawable(getDefaultDrawable(model.musicModel))
        } else {
            ImageLoaderUtils.displayImage(fragment, musicCover, ivMusicImage, getDefaultDrawable(model.musicModel))
        }
        initLike(model.is_favorite, model.favorites)

        // A count of zero or less is shown as empty text rather than "0"; the same rule is used in
        // initLike.
        ivlikeCount.text = if (model.favorites > 0) model.favorites.toString() else ""
        ivCommentCount.text = if (model.comments > 0) model.comments.toString() else ""
        ivShareCount.text = if (model.shares > 0) model.shares.toString() else ""

        if (TextUtils.isEmpty(model.excerpt)) {
            tvExcerpt.visibility = View.GONE
        } else {
            tvExcerpt.visibility = View.VISIBLE
            tvExcerpt.text = model.excerpt
        }
        // Only the first tag chosen by EventLinkModel.getFirstShowTag is shown. If it is null, the
        // view is still visible and reads "# null".
        tvTagName.visibility = if (model.tags.isNullOrEmpty()) View.GONE else {
            val tagEntity = EventLinkModel.getFirstShowTag(model.tags)
            tvTagName.text = "# ${tagEntity?.tag_name}"
            val rightDrawable = itemView.findDrawable(R.drawable.ic_film_event_next) as BitmapDrawable
            // setCompoundDrawables does not size drawables itself, so each bounds rectangle is set
            // to the bitmap's own pixel size first.
            rightDrawable.bounds = Rect(0, 0, rightDrawable.bitmap.width, rightDrawable.bitmap.height)
            // Event tags get a prize icon on the left as well as the arrow on the right; other
            // tags get only the arrow.
            if (tagEntity != null && tagEntity.isEventTag()) {
                val leftDrawable = itemView.findDrawable(R.drawable.ic_prize) as BitmapDrawable
                leftDrawable.bounds = Rect(0, 0, leftDrawable.bitmap.width, leftDrawable.bitmap.height)
                tvTagName.setCompoundDrawables(leftDrawable, null, rightDrawable, null)
            } else {
                tvTagName.setCompoundDrawables(null, null, rightDrawable, null)
            }

            View.VISIBLE
        }
        val musicName = model.musicModel?.musicName
        if (TextUtils.isEmpty(musicName)) {
            tvMusicName.visibility = View.GONE
        } else {
            tvMusicName.visibility = View.VISIBLE
            tvMusicName.text = "@$musicName"
        }
    }

    /**
     * The follow button is hidden when the user already follows the author or when the post is the
     * user's own. The new state is written back into the item so a later bind shows the same
     * thing.
     */
    fun updateUserFollow(is_following: Boolean) {
        ctvFollow.run {
            isChecked = is_following
            visibility = if (isChecked || isSameUser()) View.GONE else View.VISIBLE
        }
        item?.site?.is_following = is_following
    }

    /**
     * isChange adjusts the stored count by one, and the result never drops below zero: unliking a
     * post with 0 favorites gives -1, which is clamped to 0. The like state and the count are then
     * written back into the item.
     */
    fun updateLike(is_like: Boolean, isChange: Boolean) {
        var likeCount = item?.favorites ?: 0

        if (isChange) {
            if (is_like) {
                likeCount += 1
            } else {
                likeCount -= 1
                likeCount = if (likeCount <= 0) 0 else likeCount
            }
        }
        initLike(is_like, likeCount)
        item?.is_favorite = is_like
        item?.favorites = likeCount
    }

    /**
     * Also resets the scale to 1, because a cancelled pulse would otherwise leave the icon at
     * whatever scale it had reached.
     */
    private fun cleanDouyinShareAnim() {
        mDouyinAnim?.cancel()
        ivShare.clearAnimation()
        ivShare.scaleX = 1f
        ivShare.scaleY = 1f
    }

    /**
     * The shrink pass runs 7 times (one run plus 6 reversed repeats) at 1000 ms each, so it ends
     * on a forward pass at 0.85. The return to full size then takes another 1000 ms, 8 seconds in
     * all.
     */
    private fun startDouyinShareAnim() {
        val scaleOut = ObjectAnimator.ofPropertyValuesHolder(ivShare,
                PropertyValuesHolder.ofFloat("scaleX", 1.2f, 0.85f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f, 0.85f))
        scaleOut.duration = 1000
        scaleOut.repeatCount = 6
        scaleOut.repeatMode = ValueAnimator.REVERSE
        val scaleIn = ObjectAnimator.ofPropertyValuesHolder(ivShare,
                PropertyValuesHolder.ofFloat("scaleX", 0.85f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.85f, 1f))
        scaleIn.duration = 1000

        mDouyinAnim = AnimatorSet().apply {
            play(scaleIn).after(scaleOut)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

                // Fires both on a natural end and after cancel(), so either way the icon ends up
                // as the "more" image.
                override fun onAnimationEnd(animation: Animator) {
                    ivShare.setImageResource(R.drawable.ic_more_music_album_container)
                }

                override fun onAnimationCancel(animation: Animator) {

                }

            })
            start()
        }
    }

    private fun initLike(is_like: Boolean, likeCount: Int) {
        ivlike.isSelected = is_like
        ivlikeCount.text = if (likeCount > 0) likeCount.toString() else ""
    }


    /**
     * Downloads one image into Glide's cache only to warm it. The post id is emitted whether the
     * load succeeds or fails, so one broken image cannot stall playback. If genGlideRequests
     * returns null, nothing is emitted at all.
     */
    private fun createPreloadImageObservable(imageUrl: String, postId: String): Observable<String> {
        return Observable.create { s ->
            ImageLoaderUtils.genGlideRequests(fragment, itemView.context)?.let {
                it.downloadOnly()?.load(Urls.API_IMAGE_SERVER_URL + imageUrl)
                        ?.listener(object : RequestListener<File> {
                            override fun onResourceReady(resource: File?, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                s.onNext(postId)
                                return false
                            }

                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                                s.onNext(postId)
                                return false
                            }
                        })
                        ?.preload()
            }
        }
    }

    /**
     * Emits the post id once the shared media player has prepared the track.
     */
    private fun createPreloadMusicObservable(postId: String, url: String, tag: String): Observable<String> {
        return Observable.create(PlayMusicOnSubscribe(postId, url, tag))
    }

    /**
     * Does nothing unless a post with a non-empty music URL and post id is bound. Prefetching
     * waits for the music and the first images together before starting; otherwise playback starts
     * as soon as the player is prepared.
     */
    fun playStartWithPreload() {
        if (item == null || item!!.musicModel == null
                || item!!.musicModel!!.musicUrl.isNullOrEmpty() || item!!.post_id.isNullOrEmpty()
        ) {
            return
        }
        // The visual reset and the start time happen before any asynchronous work, so the card
        // looks restarted while the spinner shows.
        playSetup()

        if (item!!.musicModel!!.prefetch && item!!.musicModel!!.prefetchCount > 0) {
            loadingProgressBar.setVisible(true)
            Observable.zip(mutableListOf<Observable<String>>().apply {
                add(createPreloadMusicObservable(item!!.post_id, item!!.musicModel!!.musicUrl, item!!.post_id))
                // At most prefetchCount images are preloaded, and never more than the post has: 10
                // images with a prefetchCount of 3 give 3.
                val max = min(item!!.images.size, item!!.musicModel!!.prefetchCount)
                item?.musicModel?.let {
                    if (it.isTccMusic) {
                        val tccBgList = it.getTccBgList(null)
                        val pathList = ArrayList<String>()
                        var index = 0
                        // distinct file paths of the leading backgrounds, at most max of them
                        while (pathList.size < max && index < tccBgList.size) {
                            val bg = tccBgList[index]
                            // Entries that are not BgModel, and paths already collected, are
                            // skipped but still use up an index, so fewer than max paths can
                            // result.
                            if (bg is BgModel) {
                                val filePath = bg.getShowFilePath()
                                if (filePath != null && !pathList.contains(filePath)) {
                                    pathList.add(filePath)
                                }
                            }
                            index++
                        }
                        pathList.forEach { filePath ->
                            add(createPreloadImageObservable(filePath, item!!.post_id))
                        }

                    } else {
                        // Plain posts preload the "f" variant of each of the first max images; the
                        // path built from the image_url string is placed after
                        // API_IMAGE_SERVER_URL.
                        for (i in 0 until max) {
                            add(createPreloadImageObservable(itemView.context.resources.getString(R.string.image_url, item!!.images[i].user_id, "f", item!!.images[i].img_id), item!!.post_id))
                        }
                    }

                }
            }, FuncN<Boolean> {
                // zip combines the values once every source has emitted. item!!.post_id is read at
                // this point, so if the holder was rebound to another post in the meantime the ids
                // differ and the combined result is false.
                it.forEach {
                    if (it is String && !TextUtils.equals(it, item!!.post_id)) {
                        return@FuncN false
                    }
                }
                true
            }).subscribe({
                // Playback also needs fragment.canPlay() to be true when the preload finishes;
                // otherwise the track is left prepared but not started.
                if (it == true && fragment.canPlay()) {
                    playStart()
                }
            }, ErrorLogAction.instance)
        } else {
            // musicUrl was set from the same music model in updateWithItem, and the guard above
            // has already checked that it is non-empty.
            MediaPlayerController.instance.play(item?.post_id ?: "", musicUrl!!, MediaPlayer.OnPreparedListener {
                if (fragment.canPlay()) {
                    playStart()
                }
            }, null)
        }

    }

    /**
     * Hides the play button, rewinds the slideshow and progress, hides the share icons and records
     * the start of a playing stretch.
     */
    private fun playSetup() {
        LogcatUtils.v("playSetup")
        ivPlayButton.visibility = View.GONE
        musicAlbumPlayerView.restart()
        pbProgressBar.progress = 1
        mFilmShareImageView.reset()
        starTime = System.currentTimeMillis()
    }

    /**
     * Starts the prepared media player, hides the loading spinner and starts the timer with true,
     * then keeps the screen on while playing.
     */
    private fun playStart() {
        LogcatUtils.v("playStart")
        MediaPlayerController.instance.tryStartMediaPlayer()
        loadingProgressBar.setVisible(false)
        timerStart(true)
        itemView.keepScreenOn = true
    }

    /**
     * Resumes after playPause: the timer restarts with false and a new playing stretch begins, so
     * paused time is not counted.
     */
    fun playContinue() {
        LogcatUtils.v("playContinue")
        itemView.keepScreenOn = true
        ivPlayButton.visibility = View.GONE
        MediaPlayerController.instance.playContinue()
        timerStart(false)
        starTime = System.currentTimeMillis()
    }

    /**
     * Adds the stretch since starTime to playTime. For example, playing 4 s and pausing gives 4000
     * ms; continuing and stopping 3 s later gives 7000 ms in total. It always returns true.
     */
    fun playPause(): Boolean {
        LogcatUtils.v("playPause")
        itemView.keepScreenOn = false
        ivPlayButton.visibility = View.VISIBLE
        MediaPlayerController.instance.pause()
        timerStop(true)
        playTime += System.currentTimeMillis() - starTime
        return true
    }

    /**
     * Ends playback for this card, hides the share icons, reports the listening totals, and
     * rewinds the disc rotation to zero.
     */
    fun playStop() {
        LogcatUtils.v("playStop")
        playShareAnim(ivShare, false)
        MediaPlayerController.instance.stop()
        mFilmShareImageView.reset()
        itemView.keepScreenOn = false
        timerStop(false)
        // starTime is 0 only after a previous stop, so stopping twice in a row reports the session
        // only once.
        if (starTime != 0L) {
            playTime += System.currentTimeMillis() - starTime
            LogFacade.clickMusicAlbumPlay(item, playTime, playCount, item?.musicModel?.musicId.toString(), pageName)
            playCount = 1
            playTime = 0
            starTime = 0
        }
        stopRotateAnimator(rlMusicLayout)
    }

    /**
     * Any message is dropped if the fragment is already destroyed, and the timer is stopped.
     * Messages for a post without a music model are ignored.
     */
    override fun handleMsg(msg: Message?) {
        msg?.let {
            if (fragment.isDestroyed) {
                timerStop(true)
                return
            }

            getItem()?.musicModel?.also {
                // The tip is skipped when the stored date string equals today's, unless the
                // testing switch forces it. In that case only posts by other users show the share
                // icons.
                if (msg.what == MESSAGE_SHARE_ANIM) {
                    val lastData = SharedPrefHelper.getInstance().getString("last_show_music_gather_tip_date", "")
                    val curDate = DateUtils.getDateString(EvviDexApplication.instance(), System.currentTimeMillis())
                    // the gather tip is shown at most once a day, otherwise the share icons animate
                    if (!TextUtils.isEmpty(lastData) && lastData == curDate
                            && !TestingEnvManager.isBubbleAlways()) {
                        if (!isSameUser()) {
                            playShareAnim(ivShare, true)
                        }
                    } else {
                        AnimUtil.animateViewHorizontal(true, tvMusicGatherTip, 300, null)
                        AppUtils.setLoggingEnabled(true)
                        SharedPrefHelper.getInstance().editor.putString("last_show_music_gather_tip_date", curDate).apply()
                        // Schedules the matching slide-out of the tip 2 seconds after it appears.
                        mHandler.sendEmptyMessageDelayed(MESSAGE_DISMISS_TIP_ANIM,2000)
                    }
                } else if (msg.what == MESSAGE_DISMISS_TIP_ANIM) {
                    AnimUtil.animateViewHorizontal(false, tvMusicGatherTip, 300, null)
                }
            }


        }
    }

    /**
     * No-op for posts without music or when already playing. Otherwise it starts the slideshow
     * timer, the disc rotation and the bubbles together.
     */
    private fun timerStart(start: Boolean) {
        getItem()?.musicModel?:return
        if (isPlaying) return
        isPlaying = true
        musicAlbumPlayerView.startTimer(start)
        starRotateAnimator(rlMusicLayout)
        bubbleLayout.start(200)
    }

    /**
     * The rotation play time saved by cancelRotateAnimator; starRotateAnimator resumes from it and
     * stopRotateAnimator clears it.
     */
    private var currentValue: Long = 0
    /**
     * Always runs in full, even when not playing, and also drops any pending share-animation
     * message so the icons cannot appear after the card stops.
     */
    private fun timerStop(pause: Boolean) {
        musicAlbumPlayerView.stopTimer(pause)
        bubbleLayout.stop()
        isPlaying = false
        mHandler.removeMessages(MESSAGE_SHARE_ANIM)
        cancelRotateAnimator(rlMusicLayout)
    }

    /**
     * The palette index is picked at random the first time and stored in the model. The same post
     * then keeps the same placeholder colour when it is bound again.
     */
    private fun getDefaultDrawable(model: MusicModel?): Drawable {
        var resId = if (model ?. colorResSet?:false) model ?. colorResIndex?:-1 else -1
        val plateList = MusicModel.plateDrawableList
        if (resId < 0 || resId > plateList.size()) {
            resId = Random(System.currentTimeMillis()).nextInt(plateList.size())
            model?.colorResIndex = resId
            model?.colorResSet = true
        }
        return defaultDrawableArray[resId]
    }

    /**
     * One cycle turns the view through 720 degrees over 5000 ms with a linear speed, repeating
     * forever; a start request is ignored while the animator is already started.
     */
    private fun starRotateAnimator(animView: View) {
        if (mObjectAnimator == null) {
            mObjectAnimator = ObjectAnimator.ofFloat(animView, "rotation", 0f, 360f, 720f)
            mObjectAnimator?.duration = 5000
            mObjectAnimator?.interpolator = LinearInterpolator()
            mObjectAnimator?.repeatCount = ValueAnimator.INFINITE
        }
        mObjectAnimator ?. let {
            if (!it.isStarted) {

                it.start()

                // Resumes the turn where the last cancel left it: a saved play time of 12300 ms
                // restarts at 2300 ms into the cycle.
                currentValue.takeIf {
                    it > 0
                }?.let {
                    mObjectAnimator?.currentPlayTime = it % 5000
                }
            }
        }
    }

    /**
     * Used for pauses: saves the play time before cancelling so the next start continues the angle
     * instead of jumping back.
     */
    private fun cancelRotateAnimator(musicIcon: View) {
        currentValue = mObjectAnimator?.currentPlayTime ?: 0
        mObjectAnimator?.cancel()
        musicIcon.clearAnimation()
        musicIcon.animate()?.cancel()
    }

    /**
     * Used on a full stop: ends the animator and clears the saved time, so the next start begins
     * at 0 degrees.
     */
    private fun stopRotateAnimator(musicIcon: View) {
        mObjectAnimator?.cancel()
        mObjectAnimator?.end()
        currentValue = 0
        musicIcon.clearAnimation()
        musicIcon.animate()?.cancel()
    }

    private fun playShareAnim(bgView: View, start: Boolean) {
        if (start) {
            mFilmShareImageView.showIcons(bgView)
        } else {
            mFilmShareImageView.hideIcons(bgView)
        }
    }

    /**
     * Compares the post's site id with the signed-in user's id; with no site, the left side is
     * null.
     */
    private fun isSameUser(): Boolean {
        return item?.site?.site_id == AccountManager.userId
    }

    companion object {

        /**
         * Fixed once per process. Oreo or later, or high memory, gives 3; mid memory gives 2; low
         * memory gives 2 above API 23 and 1 otherwise; the trim category gives 1; anything else
         * gives 3.
         */
        val DEFAULT_PRELOAD_SIZE =
                when {
                    AppUtils.isOreoOrLater() || AppSettingManager.isHighMemoryCategory() -> 3
                    AppSettingManager.isMidMemoryCategory() -> 2
                    AppSettingManager.isLowMemoryCategory() -> if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) 2 else 1
                    AppSettingManager.isTrimMemoryCategory() -> 1
                    else -> 3
                }


        /**
         * What values handled by handleMsg: one reveals the share icons or the daily tip, the
         * other slides the tip out.
         */
        private const val MESSAGE_SHARE_ANIM = 101
        private const val MESSAGE_DISMISS_TIP_ANIM = 102

        /**
         * Values for the type argument; only TYPE_HOME is checked here, to show the blank tab
         * view.
         */
        const val TYPE_NORMAL="type_normal"
        const val TYPE_USER="type_user"
        const val TYPE_HOME="type_home"

        /**
         * A non-null itemView is reused as is; otherwise the layout from the LayoutResource
         * annotation is inflated into parent.
         */
        @JvmStatic
        fun make(fragment: BaseMusicAlbumListFragment, pageName: String, parent: ViewGroup?,
                 defaultDrawableArray: SparseArray<Drawable>,
                 recyclerBin: RecycleBin<View>,
                 type: String,
                 itemView: View?): MusicAlbumViewHolder {
            return MusicAlbumViewHolder(fragment, (itemView ?: BaseViewHolder.makeView(MusicAlbumViewHolder::class.java, parent)),
                    pageName,
                    defaultDrawableArray,
                    recyclerBin,
                    type)
        }

    }

    /**
     * The constructor's arguments line up with the direct play call in playStartWithPreload: path
     * takes the post id, key takes the music URL, and value is the item emitted once the player is
     * prepared. It only ever emits onNext; it never completes or reports an error.
     */
    internal class PlayMusicOnSubscribe(private val path: String, private val key: String, private val value: String) : rx.Observable.OnSubscribe<String> {
        override fun call(o: rx.Subscriber<in String>) {
            play(o)
        }

        // Emits the value once the player is prepared
        fun play(subscriber: rx.Subscriber<in String>) {
            MediaPlayerController.instance.play(this.path, this.key, MediaPlayer.OnPreparedListener { subscriber.onNext(this.value) }, null)
        }

    }

    /**
     * Handles a double tap on the cover: the heart is always drawn at the touch point, but the
     * like callback runs only when the post is not already liked, so a double tap never removes a
     * like.
     */
    internal class HeartTouchAction(private val helper: HeartShapeHelper, private val holder: MusicAlbumViewHolder) : Action1<MotionEvent> {
        override fun action(o: MotionEvent) {
            onHeartTouch(o)
        }

        fun onHeartTouch(it: MotionEvent) {
            helper.showHeartView(it)
            val card: PostCard? = this.holder.item
            if (card != null && !card.is_favorite) {
                val likeClickAction = this.holder.likeClickAction
                likeClickAction?.action(this.holder)
            }
        }
    }

    /**
     * Stores and fetches heart image views under one recycleKey in the given bin; a null view
     * passed to put is ignored.
     */
    class RecycleBinHeartListener(private val bin: RecycleBin<View>, private val recycleKey: Int) : HeartShapeRecycleListener {

        override fun put(imageView: ImageView?) {
            if (imageView != null) {
                this.bin.put(recycleKey, imageView)
            }
        }

        override fun get(): ImageView? {
            return this.bin.get(recycleKey) as ImageView?
        }

        override fun clearViewByRecycleKey() {
            this.bin.clear(recycleKey)
        }
    }

    /**
     * A single shared error handler for the preload zip, which sends the throwable to
     * LogcatUtils.logException.
     */
    internal class ErrorLogAction : rx.functions.Action1<Throwable?> {
        override fun call(throwable: Throwable?) {
            logError(throwable as Throwable)
        }

        fun logError(throwable: Throwable) {
            LogcatUtils.logException(throwable)
        }

        companion object {
            val instance = ErrorLogAction()
        }
    }

}
