/*
 * Picks music for the beat photo-movie flow on top of SelectMusicFragment and keeps a photo
 * selection in step with the chosen track. When hot music loads, the first track is selected and
 * played. If no photos are chosen, template images are downloaded for that track before playback
 * starts; otherwise the playlist is built from the user's photos. Opening the photo selector
 * pauses playback and sets flags that the selector callback, visibility changes and
 * onMusicPrepared all read. selectedPhotos keeps the widest selection so far, so switching to a
 * track with a higher image limit can restore photos a lower limit cut off.
 */
package com.ss.android.evvidex.publish.beat.old

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.bdtracker.FilmTemplateManager
import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.applog.PublishLogHelper
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.model.bean.MusicModel
import com.ss.android.evvidex.common.music.MediaPlayerController
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.photomovie.view.MusicAlbumPlayerView
import com.ss.android.evvidex.publish.controller.PhotoCreatePublishActivity
import com.ss.android.evvidex.publish.controller.SelectMusicFragment
import com.ss.android.evvidex.publish.filter.ParameterizeHorizontalItemDecoration
import com.ss.android.evvidex.publish.model.HotMusicModelAdapter
import com.ss.android.evvidex.publish.model.HotMusicResultModel

import platform.android.extension.bind
import platform.android.extension.getVisible
import platform.android.extension.setVisible
import platform.android.util.ToastUtils
import platform.http.PageLifecycle

class BeatSelectMusicFragment : SelectMusicFragment() {

    /**
     * Both this layout and the click mask open the photo selector. The layout is shown only while
     * no photos are chosen and the current track has started its album loop.
     */
    private val addPicLayout by bind<View>(R.id.select_music_rl_add_pic_layout)
    private val loadingProgressView by bind<ProgressBar>(R.id.filter_pager_pb_loading_progress)
    private val backIcon by bind<ImageView>(R.id.iv_add_music_back)
    private val addPicBkg by bind<View>(R.id.select_music_v_add_pic_bkg)
    private val addPicIcon by bind<View>(R.id.select_music_iv_create_icon)
    private val addPicText by bind<View>(R.id.select_music_tv_make_text)
    /**
     * 历次相册选中的图片
     */
    private var selectedPhotos: ArrayList<PhotoUpImageItem> = arrayListOf()
    /**
     * 是否弹出照片选择框
     */
    private var isPhotoDialogShown = false
    /**
     * 是否对用户可见
     */
    private var isUserVisible = false
    /**
     * Set once the album player reports a play count of 2 or more for the current track. playMusic
     * clears it, so the add-photo overlay stays hidden until the new track reaches that count.
     */
    private var isPlayStarted = false
    /*
     * 图片选择回调
     */
    private var photoSelectCallback = object : BeatLocalPhotoFragment.BeatLocalPhotoListener {
        // When stayOpen is true the dialog stays up, so playback stays paused and
        // isPhotoDialogShown stays set; only the photos and the overlay are refreshed.
        override fun onPhotosChosen(selectedPhotos: List<PhotoUpImageItem>, stayOpen: Boolean) {
            applySelectedPhotos(selectedPhotos)
            isPendingSelectResult = false
            if (!stayOpen) {
                // Clearing paused makes resumeMusicPlayback take its playMusic branch, so playback
                // restarts on a playlist built from the new photos rather than resuming the old
                // one.
                paused = false
                resumeMusicPlayback()
                isPhotoDialogShown = false
            }
            updateAddPicVisibility()
        }

        // Cancelling leaves the photos unchanged and resumes or restarts playback the same way as
        // a final choice.
        override fun onCancel() {
            isPendingSelectResult = false
            resumeMusicPlayback()
            isPhotoDialogShown = false
            updateAddPicVisibility()
        }
    }

    private fun updateAddPicVisibility() {
        // A null parameter or photo list gives false here, so the overlay is hidden in that case.
        addPicLayout?.setVisible(photoSelectedParam?.selectPhotoList?.isEmpty() == true && isPlayStarted)
    }

    /**
     * Tags the shared photo parameter with this flow's source and seeds selectedPhotos from any
     * photos passed in.
     */
    override fun parseArguments(arguments: Bundle?) {
        super.parseArguments(arguments)
        photoSelectedParam?.let {
            it.from = "bypass_film"
            selectedPhotos = ArrayList(it.selectPhotoList)
        }
    }

    override fun initializeView(view: View, savedInstanceState: Bundle?) {
        super.initializeView(view, savedInstanceState)
        val fakeStatusBar = view.findViewById<View>(R.id.fake_status_bar)
        fakeStatusBar.setVisible(true)

        // This same listener is used for the add-photo layout and the full click mask, and it logs
        // the photo count at the moment of the tap.
        val clickAdd = object : View.OnClickListener {
            override fun onClick(v: View?) {
                showPhotoSelector()
                PublishLogHelper.newMusicAlbum(
                        "start_make",
                        "photo",
                        this@BeatSelectMusicFragment.musicModel?.musicId?.toString() ?: "",
                        photoSelectedParam?.selectPhotoList?.size ?: 0)
            }
        }
        addPicLayout?.let {
            it.setVisible(false)
            it.setOnClickListener(clickAdd)
        }

        view.findViewById<View>(R.id.select_music_v_click_mask).setOnClickListener(clickAdd)

        // The list height is fixed first, then the album player listener is attached, before the
        // first playback can report play counts.
        adjustRecyclerHeight()
        bindPlayListener()
        //loadingProgressView的颜色替换
        loadingProgressView?.let { progressBar ->
            activity?.let {
                val progressDrawable = progressBar.getIndeterminateDrawable()
                // The indeterminate spinner is tinted with the theme colour and starts hidden;
                // showLoadingProgress reveals it only while template images download.
                progressDrawable.setColorFilter(ContextCompat.getColor(it, R.color.theme_1), PorterDuff.Mode.MULTIPLY)
            }
            progressBar.setVisible(false)
        }
        updateSaveLayoutVisibility()
        //初始化顶部操作
        backIcon?.setImageResource(R.drawable.ic_exit)
        val titleView = view.findViewById<TextView>(R.id.select_music_tv_title)
        titleView?.setText("")
        if(activity != null && hotMusicRecyclerView != null){
            hotMusicRecyclerView!!.setPadding(0, 0, 0, 0)
        }

    }

    private fun updateSaveLayoutVisibility() {
        photoSelectedParam?.let {
            // Uses the same two-photo minimum that onNextClick enforces. INVISIBLE keeps the space
            // reserved in the layout.
            saveLayout.visibility = if (it.selectPhotoList.size >= 2) View.VISIBLE else View.INVISIBLE

        }
    }

    private fun showLoadingProgress() {
        loadingProgressView?.setVisible(true)
    }

    private fun hideLoading() {
        loadingProgressView?.setVisible(false)
    }

    private fun bindPlayListener() {
        albumPlayerView.setOnPlayListener(object : MusicAlbumPlayerView.OnPlayListener {
            override fun onLifecycleInactive(lifecycle: PageLifecycle?) {

            }

            // The overlay fades in only when it goes from hidden to shown, so later counts of 2 or
            // more don't restart the animation. Any count below 2 hides it again.
            override fun onPlayCountChanged(playCount: Int) {
                LogcatUtils.e("FTem " + playCount)
                if (playCount >= 2) {
                    isPlayStarted = true
                    val show = photoSelectedParam?.selectPhotoList?.isEmpty() == true
                    addPicLayout?.let {
                        if (show && !it.getVisible()) {
                            it.setVisible(show)
                            playIntroAnimation()
                        }
                    }
                } else {
                    addPicLayout?.setVisible(false)
                }
            }

            override fun onTick(lifecycle: PageLifecycle?, first: Int, second: Int, third: Int) {

            }

            override fun onIndexChanged(from: Int, to: Int) {
            }
        })
    }

    /**
     * Fades the background to 0.27 alpha and the icon and text to full alpha together over 3000
     * ms, slowing toward the end.
     */
    private fun playIntroAnimation() {
        val animatorSet = AnimatorSet()
        val alphaBg = ObjectAnimator.ofFloat(addPicBkg, "alpha", 0f, 0.27f)
        alphaBg.interpolator = DecelerateInterpolator()
        alphaBg.duration = 3000

        val alphaIcon = ObjectAnimator.ofFloat(addPicIcon, "alpha", 0f, 1f)
        alphaIcon.interpolator = DecelerateInterpolator()
        alphaIcon.duration = 3000

        val alphaText = ObjectAnimator.ofFloat(addPicText, "alpha", 0f, 1f)
        alphaText.interpolator = DecelerateInterpolator()
        alphaText.duration = 3000

        animatorSet.play(alphaBg).with(alphaIcon).with(alphaText)
        animatorSet.start()
    }

    /**
     * While the photo dialog is up, visibility changes neither resume nor pause playback. This
     * stops a page switch from undoing the pause the dialog set. isUserVisible is still recorded
     * for canAutoPlay and onHotMusicLoaded.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isUserVisible = isVisibleToUser
        if (!isPhotoDialogShown) {
            if (isVisibleToUser) {
                PublishLogHelper.newMusicAlbum("visit")
                resumeMusicPlayback()
            } else {
                pausePlayback()
            }
        }
    }

    /**
     * Selects the first loaded item only when nothing real is selected yet (null or
     * emptyMusicModel). It marks that model with the current photo count and plays it only if the
     * page is visible.
     */
    override fun onHotMusicLoaded(data: HotMusicResultModel) {
        super.onHotMusicLoaded(data)
        hotMusicAdapter?.let {
            val items = it.getItems()
            if (items != null && items.isNotEmpty()) {
                if (this@BeatSelectMusicFragment.musicModel == null || this@BeatSelectMusicFragment.musicModel == emptyMusicModel) {
                    this@BeatSelectMusicFragment.musicModel = items[0]
                }
                this@BeatSelectMusicFragment.musicModel?.setCurrentSelectCount(photoSelectedParam?.selectPhotoList?.size ?: 0)
                this@BeatSelectMusicFragment.musicModel?.setSelected(true)
                it.notifyItemChanged(0)
                updateMusicTitle(true)
                if (isUserVisible) {
                    playMusic(this@BeatSelectMusicFragment.musicModel)
                }
            }
        }

    }

    override fun setupHotMusicList(recyclerView: RecyclerView?, musicAdapter: HotMusicModelAdapter?) {
        super.setupHotMusicList(recyclerView, musicAdapter)
        activity?.let {
            // The 8 dp spacing in pixels is passed as twice, once and twice that value. At density
            // 2 it is 16 px, giving 32, 16 and 32.
            val space = UIUtils.dip2Px(it, 8.0f).toInt()
            recyclerView?.addItemDecoration(ParameterizeHorizontalItemDecoration(space * 2, space, space * 2))
        }
    }

    /**
     * Resets the overlay state, then chooses a path. With no photos the template images must
     * arrive first, so playback and hiding the spinner happen in the download callback. With
     * photos, the playlist is rebuilt from them before super.playMusic. A null model goes straight
     * to the parent.
     */
    override fun playMusic(musicModel: MusicModel?) {
        if (musicModel != null) {
            isPlayStarted = false
            updateAddPicVisibility()
            // 未选图时先按音乐模板准备图片，再播放
            if (photoSelectedParam?.selectPhotoList?.isEmpty() == true) {
                showLoadingProgress()
                val instance = FilmTemplateManager.getInstance()
                instance.downloadTemplateImages(this as PageLifecycle, activity, musicModel) {
                    applyMusicPlaylist(musicModel)
                    super.playMusic(musicModel)
                    hideLoading()
                }
            } else {
                applyPlaylistWithPhotos()
                super.playMusic(musicModel)
            }
        } else {
            super.playMusic(musicModel)
        }

    }

    /**
     * After the parent sets the title, this recolours the "more" entry, hides the tip and marquees
     * the name. A real track shows its name and suggestCount separated by spaces; emptyMusicModel,
     * placeholderMusic or null show the default tip string. The overlay is re-evaluated last
     * because play state may have changed.
     */
    override fun updateMusicTitle(hideCheckBox: Boolean) {
        super.updateMusicTitle(hideCheckBox)
        if (activity != null) {
            viewMoreView?.let {
                it.setTextColor(resources.getColor(R.color.black))
                it.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right_black_music, 0)
            }
            musicTipView?.setVisible(false)
            musicNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE)

            if (null != this@BeatSelectMusicFragment.musicModel && this@BeatSelectMusicFragment.musicModel != emptyMusicModel && this@BeatSelectMusicFragment.musicModel != placeholderMusic) {
                val musicName = this@BeatSelectMusicFragment.musicModel!!.musicName
                val recommend = this@BeatSelectMusicFragment.musicModel!!.suggestCount
                musicNameView.setText(String.format("%s      %s", musicName, recommend))
            } else {
                musicNameView.setText(R.string.default_music_name_recommand_tip)
            }
        }
        updateAddPicVisibility()
    }

    /**
     * Caps the shared photo list to the track's image limit, without losing the full selection.
     * First, if the shared list has grown beyond selectedPhotos, selectedPhotos takes a copy of
     * it. Example: 9 remembered photos and a limit of 6 leave the first 6 in the list. A later
     * track with limit 9 brings all 9 back, because selectedPhotos still holds them.
     */
    private fun trimPhotosToLimit(musicModel: MusicModel?) {
        musicModel?.let {
            photoSelectedParam?.let {
                val max = musicModel.getImageMaxLimit()
                if (selectedPhotos.size < photoSelectedParam!!.selectPhotoList.size) {
                    selectedPhotos = ArrayList(photoSelectedParam!!.selectPhotoList)
                }
                if (selectedPhotos.size > max) {
                    it.selectPhotoList = ArrayList(selectedPhotos.subList(0, max))
                } else {
                    it.selectPhotoList = ArrayList(selectedPhotos)
                }
                // The model's select count is set to the trimmed size so the adapter can show how
                // many photos this track will use.
                musicModel.setCurrentSelectCount(it.selectPhotoList?.size ?: 0)
            }
        }
    }

    /**
     * 调整列表可视高度
     */
    private fun adjustRecyclerHeight(): Unit {
        // Sets the list to exactly one cell height, including the gap.
        val size = resources.getDimensionPixelSize(R.dimen.beat_music_cell_height_with_gap)
        hotMusicRecyclerView?.let {
            val layoutParams = it.layoutParams
            layoutParams.height = size
            it.layoutParams = layoutParams
        }
    }

    /**
     * Writes the chosen photos into the shared parameter. selectedPhotos takes them only if they
     * differ within the shared prefix or add more items. Example: remembered [A,B,C] and new [A,B]
     * keep [A,B,C]; new [A,D] replaces it. The playlist is then rebuilt from photos, or from the
     * music model when the selection is empty.
     */
    private fun applySelectedPhotos(selectedPhotos: List<PhotoUpImageItem>): Unit {
        photoSelectedParam.selectPhotoList = ArrayList(selectedPhotos)

        if (hasPhotoListChanged(selectedPhotos)
                || selectedPhotos.size > this.selectedPhotos.size) {
            this.selectedPhotos = ArrayList(selectedPhotos)
        }

        updateSaveLayoutVisibility()

        if (selectedPhotos.isNotEmpty()) {
            applyPlaylistWithPhotos()
        } else {
            this@BeatSelectMusicFragment.musicModel?.let {
                applyMusicPlaylist(it)
            }
        }

        this@BeatSelectMusicFragment.musicModel?.let {
            it.setCurrentSelectCount(selectedPhotos.size)
        }

        // A full refresh updates the select count shown on every row, not just the current one.
        hotMusicAdapter.notifyDataSetChanged()
    }

    /**
     * Gives the builder both the photo parameter and the current model before loading, then
     * renders the resulting background list as the cover.
     */
    private fun applyPlaylistWithPhotos() {
        musicBackgroundBuilder.selectedPhotos = photoSelectedParam
        musicBackgroundBuilder.musicModel = this.musicModel
        musicBackgroundBuilder.loadFromSelectedPhotos()
        renderCover(this as PageLifecycle, musicBackgroundBuilder.bgList, null)
    }

    /**
     * Sets only the music model on the builder. The builder's photo parameter stays whatever was
     * last assigned, which is how template images are used when no photos are chosen.
     */
    private fun applyMusicPlaylist(musicModel: MusicModel)  {
        musicBackgroundBuilder.musicModel = musicModel
        musicBackgroundBuilder.loadFromSelectedPhotos()
        renderCover(this as PageLifecycle, musicBackgroundBuilder.bgList, null)
    }

    /**
     * If the photo dialog opened while the track was still preparing, the track is paused once it
     * is ready so it won't play behind the dialog. The flag is cleared so this happens only once.
     */
    override fun onMusicPrepared(needVip: Boolean) {
        super.onMusicPrepared(needVip)
        if (isPendingSelectResult) {
            isPendingSelectResult = false
            pauseMusic()
        }
    }

    /**
     * Needs at least two photos to go on. Otherwise it shows a toast and stays on this page.
     */
    override fun onNextClick() {
        super.onNextClick()
        photoSelectedParam?.let {
            if (it.selectPhotoList.size < 2) {
                ToastUtils.show(R.string.please_select_two_photos)
            } else {
                startActivity(PhotoCreatePublishActivity.factory.createIntent(this as PageRefer, it))
                PublishLogHelper.enterBeatMusic(it.selectPhotoList.size)
            }
        }
    }

    override fun onMusicChanged(musicModel: MusicModel) {
        // The parent's music-change handling runs first.
        super.onMusicChanged(musicModel)
        // Trimming runs before the playlist is built, so the playlist keeps to the new limit.
        trimPhotosToLimit(musicModel)
        if (photoSelectedParam?.selectPhotoList?.isNotEmpty() == true) {
            applyPlaylistWithPhotos()
        } else {
            applyMusicPlaylist(musicModel)
        }
    }

    /**
     * The adapter gets this fragment as its page lifecycle. The second argument is fixed to true
     * for this flow.
     */
    override fun createHotMusicAdapter(): HotMusicModelAdapter {
        return HotMusicModelAdapter(this as PageLifecycle, true)
    }

    override fun onMoreMusicClick(hasScroll: Boolean) {
        super.onMoreMusicClick(hasScroll)
        // The source is "music" when the list was scrolled and "photo" otherwise. An empty id and
        // a count of -1 are sent because no track or count applies here.
        PublishLogHelper.newMusicAlbum(
                "select_more_music",
                if (hasScroll) "music" else "photo",
                 "",
                 -1)
    }

    /**
     * Local music is turned off for this flow.
     */
    override fun isLocalMusicEnabled(): Boolean {
        return false
    }

    /**
     * Track checkboxes are turned off here.
     */
    override fun isCheckBoxEnabled(): Boolean {
        return false
    }

    override fun isBeatMode(): Boolean {
        return true
    }

    /**
     * Auto-play is off while the photo dialog is up or the page is hidden; otherwise the parent
     * decides.
     */
    override fun canAutoPlay(): Boolean {
        return when {
            isPhotoDialogShown -> false
            isUserVisible -> super.canAutoPlay()
            else -> false
        }
    }

    /**
     * New items go at the head of the list, matching onHotMusicLoaded, which selects items[0].
     */
    override fun getInsertIndex(): Int {
        return 0
    }

    override fun onHotMusicClicked(musicModel: MusicModel?) {
        if (musicModel != null) {
            // 再次点击当前选中的歌曲时重新选图
            if (this@BeatSelectMusicFragment.musicModel != null && this@BeatSelectMusicFragment.musicModel == musicModel) {
                showPhotoSelector()
                PublishLogHelper.newMusicAlbum(
                        "start_make",
                        "music",
                        this@BeatSelectMusicFragment.musicModel?.musicId?.toString() ?: "",
                        photoSelectedParam?.selectPhotoList?.size ?: 0)
                return
            }

            if (this@BeatSelectMusicFragment.musicModel != null && this@BeatSelectMusicFragment.musicModel == musicModel && MediaPlayerController.instance.isPlaying) {
                if (musicModel == this@BeatSelectMusicFragment.musicModel && musicModel.isTccMusic()) {
                    stopMusic()
                    updateMusicTitle(true)
                }
                return
            }

            // A different instance triggers the switch: deselect the old track, trim photos to the
            // new limit, refresh rows and stop current playback before the new model is stored.
            if (this@BeatSelectMusicFragment.musicModel !== musicModel) {
                this@BeatSelectMusicFragment.musicModel?.setSelected(false)
                trimPhotosToLimit(musicModel)
                musicModel.setSelected(true)
                hotMusicAdapter.notifyDataSetChanged()
                stopMusic()
            }
            this@BeatSelectMusicFragment.musicModel = musicModel
            updateMusicTitle(true)

            // Only non-TCC tracks are played here. A TCC track or emptyMusicModel becomes selected
            // but stays stopped.
            if (this@BeatSelectMusicFragment.musicModel !== emptyMusicModel) {
                if (!this@BeatSelectMusicFragment.musicModel!!.isTccMusic()) {
                    playMusic(this@BeatSelectMusicFragment.musicModel)
                } else {
                    stopMusic()
                }
            } else {
                stopMusic()
            }
        }
    }

    /**
     * Set when the photo dialog opens. It is cleared by either selector callback or by
     * onMusicPrepared, whichever runs first.
     */
    private var  isPendingSelectResult: Boolean=false

    /**
     * Does nothing when no track is selected. Otherwise it caps the list at the track's limit,
     * hands the dialog the parameter, limit and callback, and pauses playback.
     * isPendingSelectResult is set after the pause so a later onMusicPrepared can pause again.
     */
    private fun showPhotoSelector() {
        this@BeatSelectMusicFragment.musicModel?.let {
            val max = it.getImageMaxLimit()
            photoSelectedParam.maxSelectImageCount = max
            val size = selectedPhotos.size
            if (size < 0 || max <= size) {
                // When the remembered selection reaches the limit, a capped copy is passed. Below
                // the limit, the selectedPhotos list object itself is assigned.
                photoSelectedParam.selectPhotoList = ArrayList(selectedPhotos.subList(0, max))
            } else {
                photoSelectedParam.selectPhotoList = selectedPhotos
            }
            photoSelectedParam.musicModel = this@BeatSelectMusicFragment.musicModel
            mDialogFactory.showBypassPhotoSelectFragment(photoSelectedParam, max, photoSelectCallback)
            isPhotoDialogShown = true
            pausePlayback()
            isPendingSelectResult = true
        }
    }

    /**
     * Compares items by position only up to the shorter length, so a list that only grows or
     * shrinks at the end counts as unchanged. The caller checks growth separately.
     */
    private fun hasPhotoListChanged(newSelectedPhotos: List<PhotoUpImageItem>): Boolean {
        for (i in 0 until Math.min(newSelectedPhotos.size, selectedPhotos.size)) {
            if (newSelectedPhotos[i] != selectedPhotos[i]) {
                return true
            }
        }

        return false
    }

    /**
     * Also stops the album player's timer so the slideshow halts with the music.
     */
    private fun pausePlayback() {
        pauseMusic()
        if (albumPlayerView != null) albumPlayerView.stopTimer(true)
    }

    /**
     * Needs a created view and a selected track. A paused player still tagged for this page
     * resumes where it stopped. Any other state restarts through playMusic, which also rebuilds
     * the playlist.
     */
    private fun resumeMusicPlayback() {
        val selectModel = this@BeatSelectMusicFragment.musicModel
        if (isViewCreated && selectModel != null) {
            if (paused && getGlobalTag() == getPlayerTag()) {
                resumeMusic()
            } else {
                playMusic(this@BeatSelectMusicFragment.musicModel)
            }
        }
    }

    companion object

}
