/*
 * Shows one post card as a music album and plays its music. onCreate reads the serialized
 * "post_card" extra. When the card has images and a music model, it fills the background builder,
 * passes the built background list to the album player view and starts playback; otherwise it only
 * shows a message. Taps on a background item or on the cover toggle playback according to the
 * shared media player's state. Pauses and resumes that the user did not start hide or show the
 * play button, and onDestroy logs the total played time for the card's music.
 */
package com.ss.android.evvidex.photomovie.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bytedance.bdtracker.MusicBackgroundBuilder;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.entity.ImageEntity;
import com.ss.android.evvidex.common.fragment.PageName;
import com.ss.android.evvidex.common.model.bean.MusicModel;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.common.music.MediaPlayerController;
import com.ss.android.evvidex.common.util.LogFacade;

import platform.android.extension.ViewKt;
import platform.http.responsehandler.HttpToastUtils;
import platform.util.action.Action0;

import rx.functions.Action1;

@PageName("user_page_film")
public class MusicBlogDisplayActivity extends BaseMusicBlogDisplayActivity<ImageEntity> implements WeakHandler.IHandler {

    /**
     * Stays null until onCreate reads the intent extra, so onDestroy checks it before logging.
     */
    private PostCard postCard = null;
    private MusicBackgroundBuilder musicHelper = new MusicBackgroundBuilder();
    private ImageView playButtonView;

    public void onBackClicked(View v) {
        finish();
    }

    @Override
    protected boolean isMusicEnabled() {
        return true;
    }

    /**
     * Decides from the shared MediaPlayerController singleton rather than local state: a playing
     * player gets playState 1 and is paused, anything else gets playState 0 and is resumed.
     */
    private void togglePlayback() {
        if (MediaPlayerController.Companion.getInstance().isPlaying()) {
            playState = 1;
            pauseMusic();
        } else {
            playState = 0;
            resumeMusic();
        }
    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_music_blog_display;
    }

    @Override
    public void firstLoad() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postCard = (PostCard) getIntent().getSerializableExtra("post_card");
        // The card needs a non-null, non-empty image list and a music model. If any of them is
        // missing, nothing is loaded or played, and onDestroy skips logging when the music model
        // is null.
        if (postCard != null && postCard.getImages() != null && postCard.getImages().size() != 0 && postCard.musicModel != null) {
            // setPostCard and loadFromPostCard must run before update, because update reads the
            // background list they fill.
            musicHelper.setPostCard(postCard);
            musicHelper.loadFromPostCard();
            albumPlayerView.update(this, postCard.musicModel, postCard, musicHelper.getBgList(), null, 0);
            playMusic(postCard.musicModel);
        } else {
            HttpToastUtils.show("数据不全");
        }
    }

    @Override
    protected boolean canAutoPlay() {
        return true;
    }

    @Override
    public void playMusic(MusicModel musicModel) {
        super.playMusic(musicModel);
        // The album view is marked as playing. The cover is shown only for timed music, and
        // tapping it toggles playback.
        albumPlayerView.setPlaying(true);
        if (musicModel.isTimeMusic()) {
            coverView.setVisibility(View.VISIBLE);
        } else {
            coverView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        playButtonView = findViewById(R.id.imageview_play);

        // isMusicEnabled returns true in this class, so both tap handlers are always registered.
        if (isMusicEnabled()) {
            albumPlayerView.getMBgAdapter().setOnBgClick(new Action0() {
                @Override
                public void action() {
                    togglePlayback();
                }
            });

            ViewKt.noDoubleClick(coverView, new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    togglePlayback();
                }
            });
        }
    }

    @Override
    public void resumePlayback(boolean byUser, boolean internal) {
        super.resumePlayback(byUser, internal);
        // Only resumes the user did not start change the button: passing true hides it, because
        // playback is running again.
        if (!byUser)
            setPlayButtonVisible(true);
    }

    @Override
    public void pausePlayback(boolean byUser, boolean internal) {
        super.pausePlayback(byUser, internal);
        // A pause the user did not start passes false, which shows the play button unless the
        // activity is finishing.
        if (!byUser)
            setPlayButtonVisible(false);
    }

    /**
     * The argument means "playback is running". True hides the button; false shows it, except
     * while finishing, so the button does not flash on during teardown.
     */
    private void setPlayButtonVisible(boolean playing) {
        if (playing) {
            playButtonView.setVisibility(View.GONE);
        } else if (!isFinishing()) {
            playButtonView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // totalPlayedMillis and currentPage come from the base class and are read after
        // super.onDestroy has run.
        if (postCard != null && postCard.musicModel != null) {
            LogFacade.clickMusicAlbumPlay(postCard, totalPlayedMillis,
                    currentPage, String.valueOf(postCard.musicModel.musicId), getPageName());
        }
    }
}
