/*
 * Abstract activity that owns music playback through the shared MediaPlayerController instance.
 * playMusic records the model and URL and starts the player; once preparation finishes, the
 * PlaybackListener is told to resume and the player starts. onPause pauses the music, onResume
 * resumes it only if it was playing, and onDestroy stops and releases the player. Every controller
 * call is skipped while musicUrl is empty, so an activity that never played music leaves the
 * shared player alone.
 */
package com.ss.android.evvidex.photomovie.controller;

import android.media.MediaPlayer;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ss.android.evvidex.common.base.BaseActivity;
import com.ss.android.evvidex.common.model.bean.MusicModel;
import com.ss.android.evvidex.common.music.MediaPlayerController;

public abstract class BaseMusicPlayActivity extends BaseActivity {
    /**
     * -1 at start; onPause sets it to 0 when the player was playing, and onResume resumes only on
     * 0.
     */
    protected int playState = -1;
    private String musicUrl;
    private ProgressListener progressListener;
    private PlaybackListener playbackListener;
    protected MusicModel musicModel = null;

    public interface ProgressListener {
        void onProgressChanged();
    }

    public interface PlaybackListener {
        void pausePlayback(boolean showText, boolean immediate);

        void resumePlayback(boolean showText, boolean immediate);
    }

    public void playMusic(MusicModel musicModel) {
        // Ignored while finishing or inactive; a null model or empty URL is also ignored, keeping
        // the previous music.
        if (isFinishing() || !isActive) {
            return;
        }
        if (musicModel != null && !TextUtils.isEmpty(musicModel.musicUrl)) {
            this.musicModel = musicModel;
            musicUrl = this.musicModel.musicUrl;
            startPlayer(musicUrl);
        }
    }

    private void startPlayer(@NonNull String url) {
        if (progressListener != null) {
            progressListener.onProgressChanged();
        }
        // The URL serves both as the controller's tag and as the source to play.
        MediaPlayerController.Companion.getInstance().play(url, url, new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                // Preparation finishes later; if the activity became inactive in the meantime,
                // neither the listener nor the player is started.
                if (!isActive) {
                    return;
                }

                if (playbackListener != null) {
                    playbackListener.resumePlayback(false, true);
                }
                mp.start();
            }
        }, null);
    }

    protected void resumeMusic() {
        if (!TextUtils.isEmpty(musicUrl)) {
            MediaPlayerController.Companion.getInstance().playContinue();
        }
        if (playbackListener != null) {
            playbackListener.resumePlayback(false, false);
        }
        if (progressListener != null) {
            progressListener.onProgressChanged();
        }
    }

    protected void pauseMusic() {
        if (!TextUtils.isEmpty(musicUrl)) {
            MediaPlayerController.Companion.getInstance().pause();
        }
        if (playbackListener != null) {
            playbackListener.pausePlayback(false, false);
        }
    }

    public void stopMusic() {
        if (!TextUtils.isEmpty(musicUrl)) {
            MediaPlayerController.Companion.getInstance().stop();
        }
        // Clearing the URL makes the later lifecycle hooks skip all player calls.
        musicModel = null;
        musicUrl = null;
        if (playbackListener != null) {
            playbackListener.pausePlayback(false, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check comes before stopMusic, because stopMusic clears the URL that release depends
        // on.
        if (!TextUtils.isEmpty(musicUrl)) {
            stopMusic();
            MediaPlayerController.Companion.getInstance().release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(musicUrl)) {
            // Reads isPlaying before pauseMusic, since after pausing the player would no longer
            // report playing.
            if (MediaPlayerController.Companion.getInstance().isPlaying()) {
                playState = 0;
            }
            pauseMusic();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(musicUrl)) {
            if (playState == 0) { //确保只有正在播放的时候才切换回来resume
                resumeMusic();
            }
        }
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }
}
