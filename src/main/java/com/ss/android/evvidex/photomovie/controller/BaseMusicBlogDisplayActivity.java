/*
 * Abstract activity base that ties a MusicAlbumPlayerView's page timer to music playback. It
 * registers itself as the playback and progress listener of BaseMusicPlayActivity, so music start,
 * pause and resume turn into startTimer and stopTimer on the player view. Dragging the pager
 * pauses playback, and settling resumes it when the subclass's canAutoPlay allows and the activity
 * is active. Played time accumulates across intervals in totalPlayedMillis, and the progress bar
 * shows how far the animation index has advanced through the backgrounds. Subclasses build their
 * own views in initViews, which runs at the end of onCreate.
 */
package com.ss.android.evvidex.photomovie.controller;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.photomovie.view.MusicAlbumPlayerView;

import platform.android.extension.ActivityKt;
import platform.android.util.ImmersedStatusBarHelper;
import platform.http.PageLifecycle;

public abstract class BaseMusicBlogDisplayActivity<T> extends BaseMusicPlayActivity
        implements WeakHandler.IHandler, BaseMusicPlayActivity.PlaybackListener, BaseMusicPlayActivity.ProgressListener {
    protected ProgressBar progressBar;
    protected MusicAlbumPlayerView albumPlayerView;
    protected View coverView;
    protected int currentPage = 1;
    /**
     * Sum of all closed play intervals in milliseconds; playStartTime is 0 while no interval is
     * open.
     */
    protected long totalPlayedMillis = 0;
    protected long playStartTime = 0;
    protected WeakHandler messageHandler;

    {
        // Built in the instance initializer, so it exists before onCreate; handleMsg drops every
        // message once the activity is inactive.
        messageHandler = new WeakHandler(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this class so that the base class's playMusic, pauseMusic, resumeMusic and
        // stopMusic reach the timer and progress bar.
        setPlaybackListener(this);
        setProgressListener(this);

        albumPlayerView = findViewById(R.id.music_album_player_view);

        albumPlayerView.addPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                onProgressChanged();
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // Starting a drag stops the page timer and closes the current play interval.
                    pausePlayback(true, false);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (canAutoPlay() && isActive) {
                        resumePlayback(true, false);
                    }
                }
            }
        });

        albumPlayerView.setOnPlayListener(new MusicAlbumPlayerView.OnPlayListener() {
            @Override
            public void onPlayCountChanged(int count) {
                // Keeps currentPage in step with the play count reported by the player view.
                currentPage = count;
            }

            @Override
            public void onTick(@Nullable PageLifecycle lifecycle, int globalIndex, int animIndex, int page) {

            }

            @Override
            public void onIndexChanged(int animIndex, int globalIndex) {

            }

            @Override
            public void onLifecycleInactive(@Nullable PageLifecycle lifecycle) {

            }
        });

        coverView = findViewById(R.id.coverViewPagerBlankView);
        progressBar = findViewById(R.id.image_progressbar);

        // Runs last, so subclasses can already use albumPlayerView, coverView and progressBar.
        initViews();
    }

    @Override
    public void handleMsg(Message msg) {
        if (!isActive) {
            return;
        }

    }

    protected abstract boolean isMusicEnabled();

    protected abstract void initViews();

    protected abstract boolean canAutoPlay();


    @Override
    public void pausePlayback(boolean showText, boolean immediate) {
        albumPlayerView.setKeepScreenOn(false);
        // The immediate flag reaches stopTimer inverted.
        albumPlayerView.stopTimer(!immediate);
        // Example: a resume at 1000 ms followed by a pause at 4000 ms adds 3000. Because
        // playStartTime is then reset to 0, a second pause adds nothing.
        if (playStartTime > 0) {
            long endTime = System.currentTimeMillis();
            totalPlayedMillis += (endTime - playStartTime);
            playStartTime = 0;
        }
    }

    @Override
    public void resumePlayback(boolean showText, boolean immediate) {
        albumPlayerView.setKeepScreenOn(true);
        albumPlayerView.startTimer(immediate);
        playStartTime = System.currentTimeMillis();
    }


    @Override
    public void onProgressChanged() {
        if (albumPlayerView.getBgCount() > 0) {
            // Integer percentage of animations reached, e.g. index 2 of 5 backgrounds gives 3 *
            // 100 / 5 = 60, and the last index gives 100; the zero check avoids dividing by zero.
            progressBar.setProgress((albumPlayerView.getCurrentAnimIndex() + 1) * 100 / albumPlayerView.getBgCount());
        } else {
            progressBar.setProgress(0);
        }
    }

    @Override
    public void setStatusBar() {
        ImmersedStatusBarHelper.setTranslucentForImageViewInFragment(this, null);
        // The transparent status bar fill and the translucent overlay are applied only on API 23
        // (M) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityKt.fillStatusBarColor(this, R.color.transparent, false, 1.0f);

            ImmersedStatusBarHelper.addTranslucentView(this, 0
                    , 255, 255, 255);
        }
    }

}
