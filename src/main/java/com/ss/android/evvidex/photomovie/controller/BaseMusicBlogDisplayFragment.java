/*
 * Fragment counterpart that ties the album player view's timer to BaseMusicPlayFragment's playback
 * callbacks. Views are looked up in onCreateView from the view that super returns. Playback
 * callbacks that arrive before then find albumPlayerView null and are skipped. Pager drags stop
 * the timer, and settling restarts it when canAutoPlay allows and the fragment is active.
 */
package com.ss.android.evvidex.photomovie.controller;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.model.bean.MusicModel;
import com.ss.android.evvidex.photomovie.view.MusicAlbumPlayerView;

public abstract class BaseMusicBlogDisplayFragment<T> extends BaseMusicPlayFragment
        implements WeakHandler.IHandler, BaseMusicPlayFragment.PlaybackListener, BaseMusicPlayFragment.ProgressListener {
    /**
     * A fresh no-music model per instance; musicModel starts as this object rather than null, so
     * code can test identity against it.
     */
    public final MusicModel emptyMusicModel = MusicModel.makeNoMusicModel();
    protected ProgressBar progressBar;
    public MusicAlbumPlayerView albumPlayerView;
    protected View coverView;
    public MusicModel musicModel = emptyMusicModel;
    protected WeakHandler messageHandler;

    {
        messageHandler = new WeakHandler(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPlaybackListener(this);
        setProgressListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by super must contain the player view, cover and progress bar ids
        // looked up below.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        albumPlayerView = (MusicAlbumPlayerView) view.findViewById(R.id.music_album_player_view);

        coverView = view.findViewById(R.id.coverViewPagerBlankView);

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
                    // Dragging goes through the same stop path as a music pause, and settling
                    // restarts the timer without the immediate flag.
                    onPlaybackStopped();
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (canAutoPlay() && isActive()) {
                        onPlaybackChanged(false);
                    }
                }
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.image_progressbar);
        return view;
    }

    protected abstract boolean canAutoPlay();

    @Override
    public void handleMsg(Message msg) {
        if (!isActive()) {
            return;
        }

    }

    @Override
    public void onPlaybackStopped() {
        // Guards against playback callbacks that come before onCreateView has assigned the player
        // view.
        if (albumPlayerView != null) {
            albumPlayerView.setKeepScreenOn(false);
            albumPlayerView.stopTimer(true);
        }
    }

    @Override
    public void onPlaybackChanged(boolean immediate) {
        if (albumPlayerView != null) {
            albumPlayerView.setKeepScreenOn(true);
            albumPlayerView.startTimer(immediate);
        }
    }


    @Override
    public void onProgressChanged() {
        // Same integer percentage as in the activity, e.g. index 2 of 5 backgrounds gives 60;
        // unlike onPlaybackStopped, this method has no null check.
        if (albumPlayerView.getBgCount() > 0) {
            progressBar.setProgress((albumPlayerView.getCurrentAnimIndex() + 1) * 100 / albumPlayerView.getBgCount());
        } else {
            progressBar.setProgress(0);
        }
    }

}
