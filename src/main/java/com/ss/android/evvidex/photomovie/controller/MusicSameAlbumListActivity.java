/*
 * Shows one music track (cover, name, author, use count and a linked event) above a three-column
 * grid of posts made with that track, and plays the track while spinning its cover images. The
 * track comes from a serialized model in the intent or, failing that, a music id. loadAlbumList
 * fetches pages from the server under a single in-flight gate, and the first post that carries a
 * music model fills in the header when only an id was given. Tapping a post saves the list, pager
 * and position in SpipeData under the music id. The detail screen opened for result hands the id
 * back, and onActivityResult restores the list and pager from that store. The add button goes
 * through login (request 1) before opening the publish flow with the track preselected.
 */
package com.ss.android.evvidex.photomovie.controller;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.bdtracker.AppUtils;
import com.bytedance.bdtracker.PageIdProvider;
import com.bytedance.bdtracker.PhotoMovieApi;
import com.bytedance.common.utility.UIUtils;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.application.EvviDexApplication;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.IntentUtils;
import com.ss.android.evvidex.common.app.PageRefer;
import com.ss.android.evvidex.common.app.PageReferKt;
import com.ss.android.evvidex.common.app.SpipeData;
import com.ss.android.evvidex.common.applog.FilmLogHelper;
import com.ss.android.evvidex.common.applog.PublishLogHelper;
import com.ss.android.evvidex.common.base.SwipeBackLayout;
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder;
import com.ss.android.evvidex.common.base.recycler.LoadMoreStatus;
import com.ss.android.evvidex.common.base.recycler.LoadMoreView;
import com.ss.android.evvidex.common.entity.PhotoSelectedPram;
import com.ss.android.evvidex.common.fragment.PageName;
import com.ss.android.evvidex.common.model.bean.Event;
import com.ss.android.evvidex.common.model.bean.MusicModel;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.common.music.MediaPlayerController;
import com.ss.android.evvidex.common.net.Pager;
import com.ss.android.evvidex.common.util.ImageLoaderUtils;
import com.ss.android.evvidex.common.util.LogFacade;
import com.ss.android.evvidex.common.util.ScreenUtil;
import com.ss.android.evvidex.common.view.GridDividerItemDecoration;
import com.ss.android.evvidex.common.view.HeaderScrollHelper;
import com.ss.android.evvidex.common.view.HeaderViewPager;
import com.ss.android.evvidex.common.view.explore.HeaderUtils;
import com.ss.android.evvidex.detail.controller.EventPageActivity;
import com.ss.android.evvidex.detail.view.EventDetailTitlebarView;
import com.ss.android.evvidex.feed.model.EventInfoModel;
import com.ss.android.evvidex.photomovie.model.MusicAlbumGridListAdapter;
import com.ss.android.evvidex.photomovie.model.MusicAlbumListPram;
import com.ss.android.evvidex.photomovie.model.MusicAlbumResultModel;
import com.ss.android.evvidex.publish.controller.PhotoPublishStartActivity;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import platform.android.extension.ViewKt;
import platform.http.PageLifecycle;
import platform.http.responsehandler.JsonResponseHandler;
import platform.http.result.FailedResult;
import platform.http.result.IResult;
import platform.util.action.Action0;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import widget.RoundedImageView;

@PageName("page_film_bgm")
public class MusicSameAlbumListActivity extends BaseMusicPlayActivity implements PageIdProvider, BaseMusicPlayActivity.PlaybackListener {
    /**
     * Request code for the post detail screen; the login screen uses request code 1, and
     * onActivityResult tells the two apart by these values.
     */
    private final int requestCode = 1001;
    /**
     * Stays null until the intent supplies a model or the first loaded post that carries one;
     * while null, the musicId field identifies the track instead.
     */
    @Nullable
    private MusicModel pageMusicModel;
    /**
     * Kept across play and pause so startRotation reuses the same animator rather than building a
     * new one on each resume.
     */
    ObjectAnimator musicPicAnimator;
    ObjectAnimator coverAnimator;

    /**
     * Carries only the music id, so the header stays unfilled until a loaded post supplies the
     * full model.
     */
    public static Intent createIntent(String referer, String musicId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("referer", referer);
        bundle.putString("music_id", musicId);
        intent.putExtras(bundle);
        intent.setClass(EvviDexApplication.instance().getApplicationContext(), MusicSameAlbumListActivity.class);
        return intent;
    }

    /**
     * Carries the whole model plus the referral bundle built from the given PageRefer, so the
     * header can be bound before any request returns.
     */
    public static Intent createIntentForModel(PageRefer pageRefer, MusicModel musicModel) {
        Intent intent = new Intent(pageRefer.getActivityContext(), MusicSameAlbumListActivity.class);
        Bundle bundle = PageReferKt.newBundle(pageRefer);
        bundle.putSerializable("music_model", musicModel);
        intent.putExtras(bundle);
        return intent;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        SwipeBackLayout swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.base_swipe_layout, null);
        swipeBackLayout.attachToActivity(this);
        super.onCreate(savedInstanceState);
        AppUtils.finishExtraInstances(AppUtils.getMemoryCategoryLevel(), this);
    }

    /**
     * Plays the page track after a 200 ms timer delivered on the main thread; does nothing when no
     * model is known yet.
     */
    private void loadMusicDelayed() {
        if (pageMusicModel == null) {
            return;
        }
        Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        playMusic(pageMusicModel);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // errors are ignored
                    }
                });
    }

    /**
     * Returns the animator's play time read before cancelling (0 when there is no animator), which
     * a caller can pass back to startRotation to resume at the same angle. It also clears any view
     * animation and ViewPropertyAnimator on the view, but it leaves the view at its current
     * rotation.
     */
    public static long cancelRotation(ObjectAnimator animationDrawable, View drawableView) {
        long currentPlayTime = 0;
        if (animationDrawable != null) {
            currentPlayTime = animationDrawable.getCurrentPlayTime();
            animationDrawable.cancel();
        }
        if (drawableView != null) {
            drawableView.clearAnimation();
            ViewPropertyAnimator viewPropertyAnimator = drawableView.animate();
            if (viewPropertyAnimator != null) {
                viewPropertyAnimator.cancel();
            }
        }
        return currentPlayTime;
    }

    /**
     * When true, binding the music info starts playback at once and the play toggle resumes rather
     * than starting fresh.
     */
    private boolean playRequested = false;
    private RoundedImageView coverImageView;
    private ImageView playIcon;
    private TextView musicNameView;
    private TextView authorView;
    private TextView useCountView;
    private RecyclerView albumRecyclerView;

    /**
     * Paging cursor for load-more requests: reset when page one succeeds, advanced after each
     * later page, and replaced by the pager restored from the detail screen.
     */
    private Pager pager = new Pager();

    @Override
    public int getViewLayout() {
        return R.layout.activity_same_music_album_list;
    }

    /**
     * The intent model takes precedence; the id is used only when no model is present and the id
     * is non-empty. Page one is requested either way, and with neither value loadAlbumList shows
     * the no-content state.
     */
    private void readIntentExtras() {
        pageMusicModel = (MusicModel) getIntent().getSerializableExtra("music_model");
        if (pageMusicModel != null) {
            bindMusicInfo(pageMusicModel);
        } else {
            String musicId = getIntent().getStringExtra("music_id");
            if (!TextUtils.isEmpty(musicId)) {
                this.musicId = musicId;
            }
        }
        loadAlbumList(true);
    }

    /**
     * Fills the header texts, cover and title from the model and makes the cover a play/pause
     * toggle, like the title-bar icon.
     */
    private void bindMusicInfo(MusicModel musicModel) {
        musicNameView.setText(musicModel.musicName);
        authorView.setText(musicModel.authorName);
        bindCover(musicModel);
        if (playRequested) {
            playMusic(musicModel);
        }
        ViewKt.noDoubleClick(coverImageView, playToggleAction);
        titlebarView.setTitleValue(musicModel.musicName);
    }

    /**
     * Always requests from page one, ignoring the current pager.
     */
    @Override
    public void firstLoad() {
        loadAlbumList(true);
    }

    @Nullable
    private Event event;

    @Nullable
    private String musicId;

    private MusicAlbumGridListAdapter albumAdapter;
    private LoadMoreView loadMoreView;
    private RelativeLayout headerLayout;
    private HeaderViewPager headerViewPager;
    private EventDetailTitlebarView titlebarView;
    private ImageView addAlbumView;

    /**
     * Resolves the id with the model first and the intent id second. With neither, it shows no
     * content and sends no request. Any call made while a request is pending returns at once, for
     * example a load-more fired during the first load; end() clears the gate. An earlier error
     * state on the adapter is cleared so its load-more footer can try again.
     */
    private void loadAlbumList(boolean isFirstPage) {
        String musicId;
        if (pageMusicModel != null) {
            musicId = String.valueOf(pageMusicModel.musicId);
        } else if (this.musicId != null) {
            musicId = this.musicId;
        } else {
            showNoContent();
            return;
        }
        if (requestInFlight) {
            return;
        }
        requestInFlight = true;
        if (albumAdapter.getStatus() == LoadMoreStatus.ERROR) {
            albumAdapter.setError(false);
        }
        // Page one is requested with a fresh Pager, so the stored pager is neither read nor
        // changed until a result arrives.
        PhotoMovieApi.loadMusicAlbumList(isFirstPage ? Pager.newPager() : pager, musicId, new JsonResponseHandler<MusicAlbumResultModel>() {
            @Override
            public void success(@NotNull MusicAlbumResultModel result) {
                handleAlbumResult((MusicAlbumResultModel) result);
            }

            @Nullable
            @Override
            public PageLifecycle lifecycle() {
                return MusicSameAlbumListActivity.this;
            }

            // Applies one page of results to the header, the event line, the use count and the
            // grid, then picks the empty or loaded state from the adapter's total item count.
            public void handleAlbumResult(@NotNull MusicAlbumResultModel model) {
                // Only when the page was opened by id: adopts the music model of the first post in
                // this page that has one.
                if (pageMusicModel == null && !model.list.isEmpty()) {
                    for (PostCard postCard : model.list) {
                        if (postCard.musicModel != null) {
                            pageMusicModel = postCard.musicModel;
                            bindMusicInfo(pageMusicModel);
                            break;
                        }
                    }
                }
                // No post on page one had a model, so the cover gets a random placeholder shape
                // instead of an image.
                if (pageMusicModel == null && isFirstPage && !model.list.isEmpty()) {
                    bindCover(null);
                }
                event = model.event;
                bindEventInfo();
                // Despite its name, this only renders the use-count text.
                startPlayer(model.counts);
                if (!model.list.isEmpty()) {
                    // Page one replaces the adapter items and resets the shared pager; later pages
                    // append and advance it.
                    if (isFirstPage) {
                        pager.reset(0);
                        albumAdapter.setItems(model.list);
                        albumAdapter.notifyDataSetChanged();
                    } else {
                        pager.next(0);
                        albumAdapter.addItems(model.list);
                        albumAdapter.notifyDataSetChanged();
                        // Posted so the header pager lays out again only after the grid has taken
                        // in the added items.
                        headerViewPager.post(new Runnable() {
                            @Override
                            public void run() {
                                headerViewPager.requestLayout();
                            }
                        });
                    }
                } else {
                    // An empty page ends load-more; on page one the adapter stays empty, so the
                    // check below shows no content.
                    albumAdapter.setNoMoreData(true);
                }
                if (albumAdapter.getItems().size() == 0) {
                    showNoContent();
                } else {
                    loadingFinished();
                }
            }

            @Override
            public void failed(@NotNull FailedResult result) {
                // Marks the load-more footer as failed. Only when nothing is listed yet does it
                // swap in the full no-connection view and mark the result handled before the base
                // handler sees it.
                albumAdapter.setError(true);
                if (albumAdapter.getItems().size() == 0) {
                    showNoConnect();
                    result.setIsHandled(true);
                }
                super.failed(result);
            }

            @Override
            public void end(@NotNull IResult result) {
                // Releases the gate set before the request; until this runs, every loadAlbumList
                // call returns early.
                super.end(result);
                requestInFlight = false;
            }
        });
    }

    private boolean requestInFlight = false;


    /**
     * Appends a fixed suffix to the count and bolds only the count; for "12" the span covers
     * characters 0 to 2, so just "12" is bold. It is called with "0" during setup.
     */
    private void startPlayer(String userCount) {
        String useInfo = userCount + "\u4eba\u4f7f\u7528";
        SpannableStringBuilder builder = new SpannableStringBuilder(useInfo);
        StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
        builder.setSpan(bss, 0, userCount.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        useCountView.setText(builder);
    }

    /**
     * Hidden when there is no event. Otherwise the text is "#tag-prize" with "#tag-" bold: tag
     * "abc" and prize "win" give "#abc-win", bold over 5 characters. Past 20 characters the text
     * shrinks to "#tag" and all of it is bold.
     */
    private void bindEventInfo() {
        if (event == null) {
            eventView.setVisibility(View.GONE);
        } else {
            eventView.setVisibility(View.VISIBLE);
            String eventName = "#" + event.getTag_name() + "-";
            String eventInfo = eventName + event.prize_desc;
            String eventInfoDesc = "#" + event.getTag_name();
            if (eventInfo.length() > 20) {
                eventInfo = eventInfoDesc;
                eventName = eventInfoDesc;
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(eventInfo);
            StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
            builder.setSpan(bss, 0, eventName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            eventView.setText(builder);
        }
    }

    /**
     * For the detail request with RESULT_OK, the returned music id keys into SpipeData. A
     * non-empty stored list replaces the grid and pager, and load-more is re-enabled. After a
     * login request that succeeds, the publish flow continues.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                String musicId = data.getStringExtra("music_id");
                if (TextUtils.isEmpty(musicId)) {
                    return;
                }
                Object postData = SpipeData.instance().getMusicAlbumData(musicId);
                if (postData instanceof MusicAlbumListPram) {
                    MusicAlbumListPram pram = (MusicAlbumListPram) postData;
                    if (!pram.getList().isEmpty()) {
                        pager = pram.getPager();
                        albumAdapter.setItems(pram.getList());
                        albumAdapter.notifyDataSetChanged();
                        albumAdapter.setNoMoreData(false);
                    }
                }
            }
            // Runs whatever the detail screen's result code was: playback restarts after the delay
            // unless playState is 1, which the toggle sets when the user pauses.
            if (playState == 0) {
                loadMusicDelayed();
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                startPublish();
            }
        }
    }

    /**
     * Click handler for the add button: publishes at once when logged in, otherwise starts login
     * for result with request code 1, which onActivityResult turns into startPublish.
     */
    private Action1<Void> loginAction = new Action1<Void>() {
        @Override
        public void call(Void unused) {
            onLoginClick(unused);
        }

        public void onLoginClick(Void unused) {
            if (AccountManager.instance().isLogin()) {
                startPublish();
            } else {
                IntentUtils.startLoginStartActivityForResult(MusicSameAlbumListActivity.this, getPageName(), 1);
            }
        }
    };

    /**
     * Needs the page model; without it nothing is opened or logged. It opens the publish flow with
     * this track preselected and then records the two log events.
     */
    private void startPublish() {
        if (pageMusicModel == null) {
            return;
        }
        PhotoSelectedPram photoSelectedPram = new PhotoSelectedPram();
        photoSelectedPram.musicModel = pageMusicModel;
        startActivity(PhotoPublishStartActivity.createIntent(
                getPageName(), "musicPost", photoSelectedPram, false, getReferContentId()));
        PublishLogHelper.enterRelease(getPageName(), "photo", 0, false);
        FilmLogHelper.clickEnterSameMusicPublish(String.valueOf(pageMusicModel.musicId),
                getPageName(), getPageRefer());
    }

    /**
     * Builds the animator only on the first call; each cycle of duration ms turns the view through
     * 720°, linearly and forever. The caller must keep the returned animator, as the field
     * assignments in resumePlayback do. When a lifecycle is given, any update while it is inactive
     * cancels the rotation. An animator that is already started is returned untouched.
     */
    public static ObjectAnimator startRotation(ObjectAnimator animationDrawable, View drawableView, int duration, long currentPlayTime, final PageLifecycle lifecycle) {
        if (drawableView == null) {
            return animationDrawable;
        }
        if (animationDrawable == null) {
            final ObjectAnimator finalAnimationDrawable = ObjectAnimator.ofFloat(
                    drawableView, "rotation", 0.0F, 360.0F, 720.0F);
            animationDrawable = finalAnimationDrawable;
            animationDrawable.setInterpolator(new LinearInterpolator());
            animationDrawable.setDuration(duration);
            animationDrawable.setRepeatCount(ObjectAnimator.INFINITE);
            if (lifecycle != null) {
                animationDrawable.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (!lifecycle.isActive()) {
                            cancelRotation(finalAnimationDrawable, drawableView);
                        }
                    }
                });
            }
        }
        if (animationDrawable.isStarted()) {
            return animationDrawable;
        }
        animationDrawable.start();
        // The offset is taken modulo duration: 5000 ms with a 4000 ms duration seeks to 1000 ms, a
        // quarter cycle or 180°. The callers here pass 0, so they always start from the beginning.
        if (currentPlayTime > 0) {
            animationDrawable.setCurrentPlayTime(currentPlayTime % duration);
        }
        return animationDrawable;
    }


    /**
     * Playing state: keeps the screen on, switches both icons to pause, rounds the cover and spins
     * both the cover and the title-bar picture over a 4000 ms cycle.
     */
    @Override
    public void resumePlayback(boolean fromFocus, boolean createPlayer) {
        coverImageView.setKeepScreenOn(true);
        playIcon.setImageResource(R.drawable.ic_video_pause);
        titlebarView.getIvShareBlack().setImageResource(R.drawable.ic_pause_music);
        // The cover becomes a 90dp-radius circle while it spins. pausePlayback restores 5dp and
        // angle 0.
        coverImageView.setCornerRadius(UIUtils.dip2Px(EvviDexApplication.instance(), 90));
        coverAnimator = startRotation(coverAnimator, coverImageView, 4000, 0, this);
        musicPicAnimator = startRotation(musicPicAnimator, titlebarView.getIvMusicPic(), 4000, 0, this);
        if (pageMusicModel != null) {
            LogFacade.filmBgMusicPlay(String.valueOf(pageMusicModel.musicId));
        }
    }

    /**
     * Reverses resumePlayback. Rotation is set back to 0 by hand because cancelRotation leaves
     * each view at whatever angle it had reached.
     */
    @Override
    public void pausePlayback(boolean fromFocus, boolean pausePlayer) {
        coverImageView.setKeepScreenOn(false);
        playIcon.setImageResource(R.drawable.ic_video_play);
        cancelRotation(musicPicAnimator, titlebarView.getIvMusicPic());
        titlebarView.getIvMusicPic().setRotation(0);
        cancelRotation(coverAnimator, coverImageView);
        coverImageView.setRotation(0);
        coverImageView.setCornerRadius(((int) UIUtils.dip2Px(EvviDexApplication.instance(), 5)));
        titlebarView.getIvShareBlack().setImageResource(R.drawable.ic_play_music);
    }

    /**
     * Picks the shape from the model's color index when it is set and within range; otherwise it
     * picks a random one. An index of 7 with 5 shapes falls back to a random 0 to 4, and a null
     * model always gets a random shape. With a cover URL the shape is only the placeholder while
     * the image loads.
     */
    private void bindCover(@Nullable MusicModel musicModel) {
        String coverUrl = musicModel != null ? musicModel.coverUrl : null;
        int musicCoverShapeRes = musicModel != null && musicModel.getColorResSet() ?
                musicModel.getColorResIndex() : -1;
        if (musicCoverShapeRes < 0 || musicCoverShapeRes >= roundCornerShapes.size()) {
            Random random = new Random();
            musicCoverShapeRes = random.nextInt(roundCornerShapes.size());
        }
        int shapeRes = roundCornerShapes.get(musicCoverShapeRes);
        if (!TextUtils.isEmpty(coverUrl)) {
            Drawable placeholderDrawable = getResources().getDrawable(shapeRes);
            ImageLoaderUtils.displayImage(this, coverUrl, coverImageView, placeholderDrawable);
            ImageLoaderUtils.displayImage(this, coverUrl, titlebarView.getIvMusicPic(), placeholderDrawable);
        } else {
            coverImageView.setImageResource(shapeRes);
            titlebarView.getIvMusicPic().setImageResource(shapeRes);
        }
        titlebarView.getIvMusicPic().setVisibility(View.VISIBLE);
    }

    /**
     * bindCover reads it through get() with positions 0 to size()-1, so its keys are expected to
     * match those positions.
     */
    private final SparseIntArray roundCornerShapes = MusicModel.getRoundCornerShapeList();

    /**
     * Finds the views, wires the adapter and listeners, and calls readIntentExtras last, because
     * binding the music info writes into the views found here, including titlebarView.
     */
    @Override
    public void initializeView(@Nullable Bundle savedInstanceState) {
        super.initializeView(savedInstanceState);
        setPlaybackListener(this);
        coverImageView = findViewById(R.id.music_front_image_view);
        playIcon = findViewById(R.id.musicPlayIv);
        musicNameView = findViewById(R.id.music_name_textview);
        authorView = findViewById(R.id.music_author_textview);
        useCountView = findViewById(R.id.music_use_count_textview);
        albumRecyclerView = findViewById(R.id.musicAlbumRecyclerView);
        addAlbumView = findViewById(R.id.add_music_album_iv_send);
        eventView = findViewById(R.id.photo_film_event_textview);
        ViewKt.noDoubleClick(eventView, eventClickAction);
        // The adapter's column count of 3 matches the span count of the grid manager below.
        albumAdapter = new MusicAlbumGridListAdapter(this, this, 3);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        albumRecyclerView.setLayoutManager(layoutManager);
        albumRecyclerView.setItemViewCacheSize(0);
        albumRecyclerView.setAdapter(albumAdapter);
        int spacing = HeaderUtils.dp2px(EvviDexApplication.instance(), 1);
        albumRecyclerView.addItemDecoration(
                new GridDividerItemDecoration(spacing, spacing, getResources().getColor(R.color.sezhi_1)));
        // Saves the list, pager and tapped position under the music id so the detail screen can
        // page on from the same point, then opens it for result with requestCode. Nothing happens
        // while the page model is unknown.
        albumAdapter.itemClickAction = new platform.util.action.Action1() {
            @Override
            public void action(@NotNull Object baseViewHolder) {
                onItemClick((BaseViewHolder) baseViewHolder);
            }

            public void onItemClick(@NotNull BaseViewHolder<PostCard> holder) {
                if (pageMusicModel == null) {
                    return;
                }
                String musicId = String.valueOf(pageMusicModel.musicId);
                if (!albumAdapter.getItems().isEmpty()) {

                    MusicAlbumListPram pram = new MusicAlbumListPram(
                            holder.getItemPosition(), pager, (ArrayList) albumAdapter.getItems());
                    SpipeData.instance().setMusicAlbumData(musicId, pram);
                }
                Intent intent = MusicAlbumSameListDetailActivity.createIntent(
                        PageReferKt.newRefer(getPageName(), getPageRefer(), MusicSameAlbumListActivity.this, ""),
                        pageMusicModel);
                MusicSameAlbumListActivity.this.startActivityForResult(intent, requestCode);
                MusicSameAlbumListActivity.this.overridePendingTransition(
                        getCompatInAnimResId(false), R.anim.out_from_stop);
            }
        };

        loadMoreView = new LoadMoreView(this);
        loadMoreView.setExcludeTabView(true);
        albumAdapter.addLoadMoreView(loadMoreView);
        // Load-more is ignored while the grid is empty, so a page-two request never runs before
        // page one has filled the list.
        albumAdapter.loadMoreAction = new platform.util.action.Action1() {
            @Override
            public void action(@NotNull Object s) {
                onLoadMore((String) s);
            }

            public void onLoadMore(@NotNull String s) {
                if (albumAdapter.getItems().size() != 0) {
                    loadAlbumList(false);
                }
            }
        };

        headerLayout = findViewById(R.id.music_header_layout);
        headerViewPager = findViewById(R.id.header_view_pager);
        headerViewPager.setTopOffset(getResources().getDimensionPixelOffset(R.dimen.title_bar_height));
        headerViewPager.setCurrentScrollableContainer(new HeaderScrollHelper.ScrollableContainer() {
            @Override
            public View getScrollableView() {
                return albumRecyclerView;
            }
        });
        // The title bar fades in with scroll progress: currentY 150 of maxY 300 gives alpha 0.5. A
        // maxY of 0 gives 0 without dividing, and scrolling past maxY stays at 1.
        headerViewPager.setOnScrollListener(new HeaderViewPager.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                if (maxY == 0) {
                    setTitlebarAlpha(0.0f);
                } else {
                    if (currentY <= maxY) {
                        float percentage = currentY * 1.0f / maxY;
                        setTitlebarAlpha(percentage);
                    } else {
                        setTitlebarAlpha(1.0f);
                    }
                }
            }
        });
        // Hides the add button while the grid moves and shows it when scrolling stops. The flag
        // keeps repeated state changes from restarting the same 400 ms animation.
        albumRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !addButtonShown) {
                    showView(addAlbumView);
                    addButtonShown = true;
                } else if (newState != RecyclerView.SCROLL_STATE_IDLE && addButtonShown) {
                    hideView(addAlbumView);
                    addButtonShown = false;
                }
            }
        });
        titlebarView = findViewById(R.id.titlebar_view);
        ViewKt.noDoubleClick(addAlbumView, loginAction);
        // One-shot: after the first layout, sets the loading view's height to the screen height
        // minus the grid's top in the window, so the loading and empty states fill the area below
        // the header. loadingView is assigned below, before this callback can run.
        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                albumRecyclerView.getLocationInWindow(locationInWindow);
                FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
                layoutParam.height = ScreenUtil.getScreenHeight(EvviDexApplication.instance()) - locationInWindow[1];
                headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        loadingView = findViewById(R.id.loading_view);
        setLoadView(loadingView);
        startPlayer("0");
        titlebarView.setBackClickAction(new Action0() {
            @Override
            public void action() {
                MusicSameAlbumListActivity.this.onBackPressed();
            }
        });
        titlebarView.getIvBackWhite().setImageResource(R.drawable.event_detail_back_black);
        titlebarView.getIvShareWhite().setVisibility(View.INVISIBLE);
        // The title bar starts fully transparent, matching scroll position 0 in the header scroll
        // listener.
        titlebarView.updateTitlebarAlpha(0);
        ViewKt.noDoubleClick(titlebarView.getIvShareBlack(), playToggleAction);
        titlebarView.getIvShareBlack().setImageResource(R.drawable.ic_play_music);
        readIntentExtras();
    }

    private int[] locationInWindow = new int[2];

    View loadingView;
    private TextView eventView;
    /**
     * Opens the event page for the bound event and logs the click only for photo-film event types.
     * setClass points the intent at this activity's context.
     */
    private Action1<Void> eventClickAction = new Action1<Void>() {
        @Override
        public void call(Void unused) {
            onEventClick(unused);
        }

        public void onEventClick(Void unused) {
            if (event != null) {
                if (EventInfoModel.isPhotoFilm(event.getEvent_type())) {
                    FilmLogHelper.clickFilmEvent(event.getTag_id(), getPageName(), getPageRefer());
                }
                Intent intent = EventPageActivity.createIntent(getPageName(), event.getTag_id(), event.getTag_name());
                intent.setClass(MusicSameAlbumListActivity.this, EventPageActivity.class);
                MusicSameAlbumListActivity.this.startActivity(intent);
            }
        }
    };
    private boolean addButtonShown = true;//加号icon出现的开关
    /**
     * If the shared player is playing, it pauses and sets playState to 1. If a play was requested
     * or the user had paused, it resumes. Otherwise it starts the page track from scratch, and
     * only when the model is known.
     */
    private Action1<Void> playToggleAction = new Action1<Void>() {
        @Override
        public void call(Void unused) {
            onPlayToggle(unused);
        }

        public void onPlayToggle(Void v) {
            if (MediaPlayerController.Companion.getInstance().isPlaying()) {
                playState = 1;
                pauseMusic();
            } else if (playRequested || playState == 1) {
                playState = 0;
                resumeMusic();
            } else {
                playState = 0;
                if (pageMusicModel != null) {
                    playMusic(pageMusicModel);
                }
            }
        }
    };

    /**
     * Grows the view back to full opacity and scale over 400 ms; hideView drives the same
     * properties to 0, so the view keeps its place in the layout while hidden.
     */
    private void showView(final View view) {
        PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 1f);
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("scaleX", 1f);
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("scaleY", 1f);
        ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(view, holderAlpha, holderX, holderY);
        oa.setDuration(400);
        oa.start();
    }

    private void hideView(final View view) {
        PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 0f);
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("scaleX", 0f);
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("scaleY", 0f);
        ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(view, holderAlpha, holderX, holderY);
        oa.setDuration(400);
        oa.start();
    }

    /**
     * 代码更新 titlebar alpha
     */
    private void setTitlebarAlpha(float alpha) {
        titlebarView.updateTitlebarAlpha(alpha);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.clearMusicAlbumCache();
    }

    /**
     * Uses the model id first, then the intent id, else an empty string.
     */
    @NotNull
    @Override
    public String getPageId() {
        return pageMusicModel != null ? String.valueOf(pageMusicModel.musicId) : musicId != null ? musicId : "";
    }

    /**
     * Fades out when this screen closes.
     */
    @Override
    public void finishTransition() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
