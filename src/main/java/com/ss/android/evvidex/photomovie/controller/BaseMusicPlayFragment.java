/*
 * Fragment version of the music base: it plays through the shared MediaPlayerController under a
 * tag made of the URL plus the class's simple name. In onDestroyView it stops and releases the
 * shared player only if the controller's current tag is still this fragment's, so a fragment that
 * has since taken over the player keeps it. The paused flag follows pause, resume, stop and
 * prepared start. playState records whether onPause interrupted playback, and isResumable lets
 * subclasses block the automatic resume.
 */
package com.ss.android.evvidex.photomovie.controller;

import android.media.MediaPlayer;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ss.android.evvidex.common.base.BaseFragment;
import com.ss.android.evvidex.common.model.bean.MusicModel;
import com.ss.android.evvidex.common.music.MediaPlayerController;

public abstract class BaseMusicPlayFragment extends BaseFragment {
    protected int playState = -1;
    /**
     * True only after pauseMusic; resume, stop and a prepared start all reset it to false.
     */
    public boolean paused = false;
    private String musicUrl;
    private ProgressListener progressListener;
    private PlaybackListener playbackListener;

    public interface ProgressListener {
        void onProgressChanged();
    }

    public interface PlaybackListener {
        void onPlaybackStopped();

        void onPlaybackChanged(boolean immediate);
    }

    protected void playMusic(MusicModel musicModel) {
        // Unlike the activity, there is no active check here; only the prepared callback checks
        // isActive.
        if (musicModel != null && !TextUtils.isEmpty(musicModel.musicUrl)) {
            musicUrl = musicModel.musicUrl;
            startPlayer(musicUrl);
        }
    }


    private void startPlayer(@NonNull final String url) {
        if (progressListener != null) {
            progressListener.onProgressChanged();
        }
        // The tag is computed from the musicUrl just assigned, so it matches what getPlayerTag
        // returns later for the same URL.
        MediaPlayerController.Companion.getInstance().play(getPlayerTag(), url, new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                // If the fragment became inactive before preparation finished, the player is not
                // started and paused keeps its previous value.
                if (isActive()) {
                    mp.start();
                    paused = false;
                    if (playbackListener != null) {
                        playbackListener.onPlaybackChanged(true);
                    }
                }
            }
        }, null);
    }

    protected void resumeMusic() {
        paused = false;
        if (!TextUtils.isEmpty(musicUrl)) {
            MediaPlayerController.Companion.getInstance().playContinue();
        }
        if (playbackListener != null) {
            playbackListener.onPlaybackChanged(false);
        }
        if (progressListener != null) {
            progressListener.onProgressChanged();
        }
    }

    protected void pauseMusic() {
        paused = true;
        if (!TextUtils.isEmpty(musicUrl)) {
            MediaPlayerController.Companion.getInstance().pause();
        }
        if (playbackListener != null) {
            playbackListener.onPlaybackStopped();
        }
    }

    protected void stopMusic() {
        paused = false;
        if (!TextUtils.isEmpty(musicUrl)) {
            MediaPlayerController.Companion.getInstance().stop();
        }
        musicUrl = null;
        if (playbackListener != null) {
            playbackListener.onPlaybackStopped();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(musicUrl)) {
            if (MediaPlayerController.Companion.getInstance().isPlaying()) {
                // Reset to -1 when not playing, so onResume only resumes music that was playing at
                // the most recent pause.
                playState = 0;
            } else {
                playState = -1;
            }
            pauseMusic();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subclasses return false from isResumable to keep music paused when the fragment comes
        // back.
        if (isResumable()) {
            if (!TextUtils.isEmpty(musicUrl) && playState == 0) { //确保只有正在播放的时候才切换回来resume
                resumeMusic();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Compares this fragment's tag with the controller's current tag before stopping; with a
        // null musicUrl the tag would differ anyway, and the empty check skips that case first.
        if (!TextUtils.isEmpty(musicUrl) && TextUtils.equals(getPlayerTag(), getGlobalTag())) {
            stopMusic();
            MediaPlayerController.Companion.getInstance().release();
        }
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    protected String getPlayerTag() {
        // String concatenation turns a null musicUrl into the text "null" before the class name.
        return musicUrl + this.getClass().getSimpleName();
    }

    protected String getGlobalTag() {
        return MediaPlayerController.Companion.getInstance().getMTag();
    }

    protected boolean isResumable() {
        return true;
    }
}
