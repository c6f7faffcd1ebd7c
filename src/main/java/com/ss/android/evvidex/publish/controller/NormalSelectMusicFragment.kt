/*
 * Adapts the shared music picker for ordinary photo posts. The hot-music list gets a leading empty
 * entry that means no music. Clicking a row moves the selected flag and either plays the song or
 * stops playback, and playing redraws the cover from the selected photos. Once hot music has
 * loaded, a guide bubble may be anchored to the first real song, and the setting that allows it is
 * cleared after it shows. The companion builds the argument bundle and the fragment, and
 * openPublishPage passes the same photo parameter on to PhotoCreatePublishActivity.
 */
package com.ss.android.evvidex.publish.controller

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.TestingEnvManager
import com.ss.android.evvidex.common.applog.PublishLogHelper
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.model.bean.MusicModel
import com.ss.android.evvidex.common.music.MediaPlayerController
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.publish.model.HotMusicModelAdapter
import com.ss.android.evvidex.publish.model.HotMusicResultModel

class NormalSelectMusicFragment : SelectMusicFragment() {

    override fun initializeView(view: View, savedInstanceState: Bundle?) {
        super.initializeView(view, savedInstanceState)
        // Index 0 is reserved for emptyMusicModel, so real songs start at index 1, which
        // showCreateMusicTip relies on. The base initializeView must already have created
        // hotMusicAdapter, otherwise the !! throws.
        hotMusicAdapter!!.add(0, emptyMusicModel)
    }

    override fun createHotMusicAdapter(): HotMusicModelAdapter {
        return HotMusicModelAdapter(this, false)
    }

    override fun onHotMusicLoaded(data: HotMusicResultModel) {
        super.onHotMusicLoaded(data)
        if (hotMusicAdapter != null && !data.list.isNullOrEmpty() && hotMusicAdapter!!.itemCount == 0
                || hotMusicAdapter!!.itemCount == 1) {
            // Posting to the RecyclerView delays the tip until after the pending layout pass, so
            // getChildAt can find laid-out rows.
            hotMusicRecyclerView!!.post { showCreateMusicTip() }
        }
    }

    private fun showCreateMusicTip() {
        val musicTip = AppSettingManager.instance().appTipInfo
        // The bubble shows while the stored setting still allows it, or every time when the
        // testing environment forces bubbles; in both cases the setting is switched off and saved
        // after showing.
        if (musicTip.showCreateMusicFilmTip || TestingEnvManager.isBubbleAlways()) {
            val musics = hotMusicAdapter!!.items
            val recyclerView: RecyclerView? = hotMusicRecyclerView
            // musics[1] is the first real song after the empty entry, and the bubble is anchored
            // to child view 1, so at least two rows must be attached.
            if (musics.size > 1 && musics[1].isTimeMusic && isViewCreated && recyclerView != null) {
                if (recyclerView.childCount > 1) {
                    mDialogFactory.showCreateMusicGuideDialog(recyclerView.getChildAt(1))
                    musicTip.showCreateMusicFilmTip = false
                    AppSettingManager.instance().modifyAppTip(musicTip)
                }
            }
        }
    }


    override fun playMusic(music: MusicModel?) {
        // The builder takes the fragment's current selection, not the music argument, before
        // loading backgrounds from the selected photos.
        musicBackgroundBuilder.musicModel = this.musicModel
        musicBackgroundBuilder.loadFromSelectedPhotos()
        // A null or non-TCC song redraws the cover from the photo backgrounds, while TCC music
        // skips this render.
        if (music == null || !music.isTccMusic) {
            renderCover(this, musicBackgroundBuilder.bgList, null)
        }
        super.playMusic(music)
    }

    override fun openPublishPage() {
        super.openPublishPage()
        val photoSelectedPram = photoSelectedParam
        // Without a photo parameter, nothing is opened or logged.
        if (photoSelectedPram != null) {
            startActivity(PhotoCreatePublishActivity.createIntent(this, photoSelectedPram))
            PublishLogHelper.enterEdit(pageName, photoSelectedPram.selectPhotoList.size, false, photoSelectedPram.tryFilter)
        }
    }

    override fun onHotMusicClicked(musicModel: MusicModel?) {
        super.onHotMusicClicked(musicModel)
        if (musicModel != null) {
            // Clicking the song that is already selected and playing only stops it when it is TCC
            // music; otherwise nothing happens beyond the base handler.
            if (this@NormalSelectMusicFragment.musicModel != null && this@NormalSelectMusicFragment.musicModel == musicModel && MediaPlayerController.instance.isPlaying) {
                if (musicModel == this@NormalSelectMusicFragment.musicModel && musicModel.isTccMusic) {
                    stopMusic()
                    setPreviewEnabled(true)
                }

            } else {
                // 当改变选择项时改变当前选择的背景音乐，并设置当前音乐和新音乐状态
                if (this@NormalSelectMusicFragment.musicModel !== musicModel) {
                    this@NormalSelectMusicFragment.musicModel?.selected = false
                    musicModel.selected = true
                    hotMusicAdapter!!.notifyDataSetChanged()
                }
                // The selection is stored even when it is the empty entry, so later clicks compare
                // against it.
                this@NormalSelectMusicFragment.musicModel = musicModel
                setPreviewEnabled(true)
                // This is an identity check against the sentinel. Choosing the empty entry means
                // no music, so playback stops and no selection change or click log is emitted.
                if (this@NormalSelectMusicFragment.musicModel !== emptyMusicModel) {
                    onMusicSelectionChanged()
                    // TCC music is never played here; playback is stopped instead.
                    if (!musicModel.isTccMusic) {
                        playMusic(musicModel)
                    } else {
                        stopMusic()
                    }
                    LogFacade.clickMusicSelect("music_add", "use", musicModel.musicId)
                } else {
                    stopMusic()
                }
            }
        }
    }

    override fun setDialogOpen(visible: Boolean) {
        super.setDialogOpen(visible)
        // Every call logs a "more" click, whether the dialog is opening or closing.
        LogFacade.clickMusicSearch("more")
    }

    companion object factory {

        fun createFragment(args: Bundle): SelectMusicFragment {
            val fragment = NormalSelectMusicFragment()
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun createArguments(photoSelectedPram: PhotoSelectedPram, referer: String): Bundle {
            val arguments = Bundle()
            arguments.putString("referer", referer)
            // The key matches the one createIntent in PhotoCreatePublishActivity uses for the same
            // parameter.
            arguments.putSerializable("photo_selected_pram", photoSelectedPram)
            return arguments
        }
    }

}
