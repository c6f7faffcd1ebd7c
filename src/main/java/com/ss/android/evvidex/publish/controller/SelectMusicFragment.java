/*
 * Lets the user pick background music for a set of selected photos, and for music whose
 * isTccMusic() is true, enter a short name from which a bound GenTccPicService generates
 * background and watermark images. parseArguments reads the photo selection and any preselected
 * music, initializeView binds the views, and firstLoad fetches a hot-music list. onHotMusicLoaded
 * fills a horizontal list that ends with the shared placeholderMusic entry, which opens the full
 * music dialog. Dialog callbacks in musicSelectListener replace musicModel and redraw through
 * refreshSelectedMusicUi. Generated images come back as a GenTccPicResultEvent, are cached in
 * tccCache by name and photos, and are written into photoSelectedParam when the user saves.
 */
package com.ss.android.evvidex.publish.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.bdtracker.BlogApi;
import com.bytedance.bdtracker.ImageUploadPlan;
import com.bytedance.bdtracker.MusicBackgroundBuilder;
import com.bytedance.common.utility.collection.WeakHandler;
import com.google.gson.Gson;
import com.nineoldandroids.animation.ObjectAnimator;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.application.EvviDexApplication;
import com.ss.android.evvidex.common.applog.StayPageLogHelper;
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder;
import com.ss.android.evvidex.common.entity.BaseEntity;
import com.ss.android.evvidex.common.entity.IMusicBg;
import com.ss.android.evvidex.common.entity.PhotoSelectedPram;
import com.ss.android.evvidex.common.entity.PhotoUpImageItem;
import com.ss.android.evvidex.common.eventbus.GenTccPicResultEvent;
import com.ss.android.evvidex.common.fragment.PageName;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.bean.MusicModel;
import com.ss.android.evvidex.common.music.MediaPlayerController;
import com.ss.android.evvidex.common.service.GenTccPicService;
import com.ss.android.evvidex.common.util.FileUtil;
import com.ss.android.evvidex.common.util.ImageLoaderUtils;
import com.ss.android.evvidex.common.util.LogFacade;
import com.ss.android.evvidex.common.util.LogcatUtils;
import com.ss.android.evvidex.common.util.ScreenUtil;
import com.ss.android.evvidex.common.util.StringUtil;
import com.ss.android.evvidex.photomovie.controller.BaseMusicBlogDisplayFragment;
import com.ss.android.evvidex.photomovie.controller.MusicSameAlbumListActivity;
import com.ss.android.evvidex.publish.model.HotMusicModelAdapter;
import com.ss.android.evvidex.publish.model.HotMusicResultModel;
import com.ss.android.evvidex.publish.view.HotMusicModelViewHolder;
import com.ss.android.evvidex.publish.view.MusicModelViewHolder;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.jetbrains.annotations.NotNull;

import platform.android.extension.ViewKt;
import platform.http.HttpAgent;
import platform.http.PageLifecycle;
import platform.http.responsehandler.HttpToastUtils;
import platform.http.responsehandler.JsonResponseHandler;
import platform.http.result.ErrNoFailedResult;
import platform.http.result.FailedResult;
import platform.http.result.IResult;
import platform.nanoinject.NanoInject;

import rx.functions.Action1;

import widget.RoundedImageView;

/**
 * Abstract page base: subclasses must supply createHotMusicAdapter and may override the empty
 * hooks below. WeakHandler.IHandler lets handleMsg receive the delayed message that onResume
 * posts.
 */
@PageName("page_select_music")
public abstract class SelectMusicFragment extends BaseMusicBlogDisplayFragment<PhotoUpImageItem> implements WeakHandler.IHandler {

    protected TextView viewMoreView;
    protected FrameLayout saveLayout;
    protected TextView musicNameView;
    protected TextView musicTipView;
    protected RoundedImageView musicCoverView;
    protected RecyclerView hotMusicRecyclerView;
    /**
     * Holds the hot items and, appended last, the placeholderMusic entry; scrollToSelectedHot may
     * insert the current music into it.
     */
    protected HotMusicModelAdapter hotMusicAdapter;
    /**
     * Reused across playMusic and resumeMusic; startRotation receives the previous animator and
     * returns the one to keep.
     */
    protected ObjectAnimator coverAnimator;
    /**
     * Pixel size read in onCreate; applied to the cover while music plays so it looks round, and
     * reset to 0 in stopMusic.
     */
    private float coverCornerRadius;

    private LinearLayout tccNameLayout;
    private ImageView cancelAllView;
    private EditText tccNameInput;
    private TextView tccNameTipView;
    private TextView saveTextView;
    private TextView previewView;

    /**
     * A single shared instance, recognised by reference: it is the last hot-list item, clicking it
     * opens the full dialog, and canAutoPlay refuses it.
     */
    protected final MusicModel placeholderMusic = new MusicModel();

    /**
     * Set in initializeView only when the host activity implements SelectMusicCallback; otherwise
     * the back button does nothing.
     */
    @Nullable
    private SelectMusicCallback callback;

    @ColorRes
    private final int colorResId = R.color.white;
    /**
     * State shared with the generation service and the save action. When arguments are present,
     * parseArguments leaves it non-null with a non-null selectPhotoList.
     */
    public PhotoSelectedPram photoSelectedParam;

    /**
     * Maps a music's color index to a plate drawable, used for covers when a music has no
     * coverUrl.
     */
    private SparseIntArray plateDrawables = MusicModel.getPlateDrawableList();

    /**
     * Set when the binder connects and cleared on disconnect; onDestroy uses it to stop the
     * service.
     */
    @Nullable
    private GenTccPicService genTccPicService = null;
    /**
     * Created once in startTccService and reused; its extra is overwritten on each generation.
     */
    @Nullable
    private Intent serviceIntent = null;

    /**
     * Created lazily on the first generation. canPlayTcc also requires it, so autoplay on resume
     * works only after a generation was started here.
     */
    @Nullable
    private ServiceConnection serviceConnection = null;
    /**
     * Weak, so onDestroy can unbind from the activity without keeping it alive.
     */
    private WeakReference<Activity> activityRef = null;

    /**
     * Generated image plans keyed by tccCacheKey. Entries are never removed here, and
     * findCachedTcc ignores stale ones.
     */
    private HashMap<String, ImageUploadPlan> tccCache = new HashMap<>();

    /**
     * Produces the cover background list from the selected photos and, after onMusicUsed, from the
     * chosen music.
     */
    protected MusicBackgroundBuilder musicBackgroundBuilder = new MusicBackgroundBuilder();

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_select_music;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDimension returns pixels, the unit setCornerRadius receives in playMusic.
        coverCornerRadius = EvviDexApplication.instance().getResources().getDimension(R.dimen.music_item_size);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration for onEventMainThread; onDestroyView unregisters it, so each view creation
        // and destruction stays paired.
        EventBus.getDefault().register(this);
        activityRef = new WeakReference<>(getActivity());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean canAutoPlay() {
        // False for the empty choice, null, time music and the placeholder entry. For example,
        // after a user taps the placeholder without choosing, musicModel stays as it was and is
        // unaffected, but placeholderMusic itself would never autoplay.
        return musicModel != emptyMusicModel && musicModel != null && !musicModel.isTimeMusic() && musicModel != placeholderMusic;
    }

    /**
     * Hook read by onHotMusicLoaded before playing the preselected music.
     */
    protected boolean shouldAutoPlay() {
        return true;
    }

    @Override
    public void firstLoad() {
        loadHotMusic();
    }

    /**
     * Order matters: the adapter exists before setupHotMusicList attaches it, bindTccViews runs
     * before refreshSelectedMusicUi touches tccNameLayout, and firstLoad starts the network
     * request only after the list is ready to receive items.
     */
    @Override
    public void initializeView(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        super.initializeView(contentView, savedInstanceState);
        musicCoverView = contentView.findViewById(R.id.iv_select_music_cover);
        musicNameView = contentView.findViewById(R.id.tv_music_name);
        musicTipView = contentView.findViewById(R.id.tv_music_tip);
        progressBar.setVisibility(View.GONE);
        viewMoreView = contentView.findViewById(R.id.select_music_tv_view_more);
        hotMusicRecyclerView = contentView.findViewById(R.id.recyclerview_hot_music);
        hotMusicAdapter = createHotMusicAdapter();
        setupHotMusicList(hotMusicRecyclerView, hotMusicAdapter);
        final ImageView backView = contentView.findViewById(R.id.iv_add_music_back);
        saveLayout = contentView.findViewById(R.id.layout_add_music_save);
        saveTextView = contentView.findViewById(R.id.tv_add_music_save);
        ViewKt.noDoubleClick(backView, onBackAction);
        ViewKt.noDoubleClick(saveLayout, onSaveAction);
        bindTccViews(contentView);
        refreshSelectedMusicUi(false);
        // Same dialog as the placeholder item, but reports false to setDialogOpen where the
        // placeholder path reports true.
        contentView.findViewById(R.id.select_music_tv_view_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogFactory.showSelectMusicDialog(true, musicModel, musicSelectListener);
                setDialogOpen(false);
            }
        });

        firstLoad();
        if (getActivity() instanceof SelectMusicCallback) {
            callback = (SelectMusicCallback) getActivity();
        }
        // Marks the placeholder with id -1 each time the view is built.
        placeholderMusic.musicId = -1;
        // First cover render uses the photo-based background with no watermarks.
        renderCover(SelectMusicFragment.this, musicBackgroundBuilder.getBgList(), null);
        if (!supportsCover()) {
            musicCoverView.setImageResource(R.drawable.music_douyin_small_icon);
        }
    }

    /**
     * Wires the name input used by tcc music: a length watcher, a clear button, and a preview
     * button that starts image generation.
     */
    private void bindTccViews(View contentView) {
        tccNameLayout = contentView.findViewById(R.id.rl_edit_ttc_name);
        tccNameInput = contentView.findViewById(R.id.et_input_tcc_name);
        tccNameInput.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        cancelAllView = contentView.findViewById(R.id.iv_cancel_all);
        tccNameTipView = contentView.findViewById(R.id.tv_tcc_name_tip);
        previewView = contentView.findViewById(R.id.tv_preview);

        // Caps the name at 7. Over the cap a length tip shows; empty input shows the prompt tip,
        // disables preview and hides the clear button.
        StringUtil.addMaxLengthTextChangeWatcherToEditText(tccNameInput, 7, new StringUtil.ITextLengthChangedListener() {
            @Override
            public void afterTextChanged(int inputLength, int maxLength) {
                if (inputLength > 0) {
                    if (inputLength > maxLength) {
                        tccNameTipView.setText(R.string.tip_tcc_name_length_exceed);
                        tccNameTipView.setVisibility(View.VISIBLE);
                    } else {
                        tccNameTipView.setVisibility(View.GONE);
                    }
                    previewView.setEnabled(true);
                    cancelAllView.setVisibility(View.VISIBLE);
                } else if (inputLength == 0) {
                    tccNameTipView.setVisibility(View.VISIBLE);
                    tccNameTipView.setText(R.string.tip_tcc_name_input);
                    previewView.setEnabled(false);
                    cancelAllView.setVisibility(View.INVISIBLE);
                }

                // After each edit, a cached, still-valid result for this name and these photos
                // re-enables save and stores the name. For example, retyping a name generated
                // earlier for the same first two photos enables save without a new generation; any
                // other text disables it.
                String tccName = tccNameInput.getText().toString();
                ImageUploadPlan uploadPlan = findCachedTcc(tccName, photoSelectedParam);
                if (uploadPlan == null) {
                    setPreviewEnabled(false);
                } else {
                    photoSelectedParam.evvidexChaoName = tccName;
                    setPreviewEnabled(true);
                }
            }
        });
        // The clear button shows only while the field has focus and holds text.
        tccNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == tccNameInput) {
                    if (hasFocus && tccNameInput.getText().toString().length() > 0) {
                        cancelAllView.setVisibility(View.VISIBLE);
                    } else {
                        cancelAllView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        ViewKt.noDoubleClick(cancelAllView, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                tccNameInput.setText("");
                cancelAllView.setVisibility(View.INVISIBLE);
            }
        });

        // Preview flow: log the click, refuse a second run while tccGenerating is set, reuse a
        // cached result if present, otherwise show a progress dialog, check the name with
        // checkSensitiveWord and, on success, start the service.
        ViewKt.noDoubleClick(previewView, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Clicks while preview is disabled, such as with an empty name, do nothing.
                if (previewView.isEnabled()) {
                    LogFacade.clickMusicSelect("music_result", "preview", musicModel == null ? 0 : musicModel.musicId);
                    // Any click during a run gets a toast instead of a second generation.
                    if (!tccGenerating) {
                        tccGenerating = true;

                        final String tccName = tccNameInput.getText().toString();
                        ImageUploadPlan uploadPlan = findCachedTcc(tccName, photoSelectedParam);
                        if (uploadPlan != null) {
                            // A cached plan needs no service run, so the flag is cleared at once.
                            tccGenerating = false;
                            applyTccResult(tccName, uploadPlan.getBgList(), uploadPlan.getWaterMarkList());
                        } else {
                            mDialogFactory.showProgressDialog(EvviDexApplication.instance().getResources().getString(R.string.tcc_pic_loading), true);
                            //PicService的生成。检查是否含有违禁词，没有再传给PicService
                            BlogApi.checkSensitiveWord(tccName, new JsonResponseHandler<BaseEntity>() {
                                @Override
                                public void success(@NotNull BaseEntity o) {
                                    BaseEntity baseEntity = o;
                                    onCheckPassed(baseEntity);
                                }

                                public void onCheckPassed(@NotNull BaseEntity baseEntity) {
                                    startTccService(tccName);
                                }

                                @Override
                                public void errNoFailed(@NotNull ErrNoFailedResult result) {
                                    super.errNoFailed(result);
                                }

                                // Only a result type other than 0 clears the flag and dialog here;
                                // for type 0 they stay until onEventMainThread receives the
                                // service result.
                                @Override
                                public void end(@NotNull IResult result) {
                                    super.end(result);
                                    if (result.type() != 0) {
                                        tccGenerating = false;
                                        mDialogFactory.dissProgressDialog();
                                    }
                                }
                            });

                        }
                    } else {
                        HttpToastUtils.show("图片生成中，请稍候");
                    }
                }
            }
        });
    }

    /**
     * Toggles the save button, not previewView. It is false while tcc music is still waiting for
     * generated images.
     */
    protected void setPreviewEnabled(boolean enabled) {
        saveLayout.setEnabled(enabled);
        saveTextView.setEnabled(enabled);
    }

    /**
     * Without arguments, only the empty-music fallback at the end runs and photoSelectedParam
     * stays as it was.
     */
    @Override
    public void parseArguments(Bundle arguments) {
        if (arguments != null) {
            photoSelectedParam = (PhotoSelectedPram) arguments.getSerializable("photo_selected_pram");

            // When the hook is on, a Gson serialize-and-parse round trip turns the bundle object
            // into an independent copy; if it fails, the trace is printed and the deserialized
            // object is kept.
            if (isGsonCopyEnabled()) {
                try {
                    Gson gson = NanoInject.instance().get(Gson.class);
                    photoSelectedParam = gson.fromJson(gson.toJson(photoSelectedParam), PhotoSelectedPram.class);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (photoSelectedParam == null) {
                photoSelectedParam = new PhotoSelectedPram();
            }
            // Music comes from its own argument first, then from the photo selection, and finally
            // falls back to the selected emptyMusicModel.
            musicModel = (MusicModel) arguments.getSerializable("selected_music_model");
            if (musicModel == null) {
                musicModel = photoSelectedParam.musicModel;
            } else if (emptyMusicModel.equals(musicModel)) {
                emptyMusicModel.setSelected(true);
            }
            // An empty list replaces a missing one so the background builder and tccCacheKey can
            // read it.
            if (photoSelectedParam.selectPhotoList == null) {
                photoSelectedParam.selectPhotoList = new ArrayList<PhotoUpImageItem>();
            }
            musicBackgroundBuilder.setSelectedPhotos(photoSelectedParam);
            musicBackgroundBuilder.loadFromSelectedPhotos();
        }
        if (musicModel == null) {
            musicModel = emptyMusicModel;
            musicModel.setSelected(true);
        }
    }

    protected boolean isGsonCopyEnabled() {
        return false;
    }

    /**
     * Writes the current photo selection and music back into the arguments bundle under the keys
     * parseArguments reads, so a recreated fragment resumes with the user's choice.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putSerializable("photo_selected_pram", photoSelectedParam);
            arguments.putSerializable("selected_music_model", musicModel);
        }
    }

    private Action1<Void> onBackAction = new Action1<Void>() {
        @Override
        public void call(Void aVoid) {
            if (callback != null) {
                callback.onFragmentReady(SelectMusicFragment.this);
            }
        }
    };

    /**
     * The empty choice is saved as null music. Tcc music copies the cached image lists into fresh
     * ArrayLists, so later edits to the cache entry do not reach the saved selection. Afterwards
     * the onMusicSelectionChanged hook runs.
     */
    private Action1<Void> onSaveAction = new Action1<Void>() {
        @Override
        public void call(Void aVoid) {
            if (musicModel == emptyMusicModel) {
                photoSelectedParam.musicModel = null;
            } else {
                photoSelectedParam.musicModel = musicModel;
                if (musicModel.isTccMusic()) {
                    ImageUploadPlan uploadPlan = findCachedTcc(photoSelectedParam.evvidexChaoName, photoSelectedParam);
                    photoSelectedParam.tccBgList = new ArrayList<>(uploadPlan.getBgList());
                    photoSelectedParam.tccWaterMarkList = new ArrayList<>(uploadPlan.getWaterMarkList());
                }
            }
            onMusicSelectionChanged();
        }
    };

    /**
     * Hook called after onSaveAction has written the selection.
     */
    protected void onMusicSelectionChanged() {
    }

    /**
     * Horizontal list with nested scrolling off. The placeholder item, matched by reference, opens
     * the full dialog; other items go to onHotMusicClicked and then the list scrolls to the
     * current selection.
     */
    protected void setupHotMusicList(RecyclerView mHotRv, HotMusicModelAdapter adapter) {
        mHotRv.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mHotRv.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHotRv.setLayoutManager(linearLayoutManager);
        adapter.itemClickAction = new platform.util.action.Action1<BaseViewHolder<MusicModel>>() {
            @Override
            public void action(@NotNull BaseViewHolder<MusicModel> holder) {
                MusicModel model = holder.getItem();
                // 配置, "使用抖音配乐"按钮,和推荐音乐最后一栏; 使用了同一个对象placeholderMusic
                if (placeholderMusic == model) {
                    mDialogFactory.showSelectMusicDialog(true, musicModel, musicSelectListener);
                    setDialogOpen(true);
                } else {
                    onHotMusicClicked(model);
                    scrollToSelectedHot();
                }
            }
        };
        mHotRv.setAdapter(adapter);
    }

    protected abstract HotMusicModelAdapter createHotMusicAdapter();

    /**
     * indexOf matches by equals. If the current music is absent, as after picking from the full
     * dialog, it is inserted at getInsertIndex. For example, 20 hot items plus the placeholder
     * become 22 with the new item at position 1, and the list scrolls there. Nothing happens for
     * an empty list or the empty choice.
     */
    private void scrollToSelectedHot() {
        if (hotMusicAdapter != null && hotMusicAdapter.getItems().size() > 0 && musicModel != null && musicModel != emptyMusicModel) {
            int position = hotMusicAdapter.getItems().indexOf(musicModel);
            if (position < 0) {
                position = getInsertIndex();
                hotMusicAdapter.getItems().add(position, musicModel);
                hotMusicAdapter.notifyDataSetChanged();
            }
            hotMusicRecyclerView.scrollToPosition(position);
        }
    }

    /**
     * Three cases: tcc music shows the name input and disables save until images exist; other
     * music hides it and re-renders the photo cover; the empty choice shows default texts.
     * changeMusicSelect matters only for the empty choice, where it re-sizes the cover and resets
     * its background.
     */
    protected void refreshSelectedMusicUi(boolean changeMusicSelect) {
        if (musicModel != null) {
            if (musicModel != emptyMusicModel) {
                musicNameView.setText(musicModel.musicName);
                if (musicModel.isTimeMusic()) {
                    coverView.setVisibility(View.VISIBLE);
                } else {
                    coverView.setVisibility(View.GONE);
                }

                if (TextUtils.isEmpty(musicModel.desc)) {
                    musicTipView.setText(R.string.select_music_tip);
                } else {
                    musicTipView.setText(musicModel.desc);
                }
                if (supportsCover()) {
                    if (TextUtils.isEmpty(musicModel.coverUrl)) {
                        // The color index is assigned at random in onHotMusicLoaded.
                        musicCoverView.setImageResource(plateDrawables.get(musicModel.getColorResIndex()));
                    } else {
                        ImageLoaderUtils.displayImage(this, musicModel.coverUrl, musicCoverView, R.drawable.ic_music_plate);
                    }
                }

                if (musicModel.isTccMusic()) {
                    tccNameLayout.setVisibility(View.VISIBLE);
                    setPreviewEnabled(false);
                    adjustCoverWhenLaidOut();
                    albumPlayerView.setBackground(musicModel, colorResId);
                } else {
                    tccNameLayout.setVisibility(View.GONE);
                    setPreviewEnabled(true);
                    renderCover(this, musicBackgroundBuilder.getBgList(), null);
                    albumPlayerView.resetAdapters();
                }
            } else {
                if (changeMusicSelect) {
                    adjustCoverWhenLaidOut();
                    albumPlayerView.setBackground(musicModel, colorResId);
                }
                tccNameLayout.setVisibility(View.GONE);
                setPreviewEnabled(true);

                albumPlayerView.resetCovers();
                coverView.setVisibility(View.GONE);
                musicNameView.setText(R.string.default_music_name_recommand_tip);
                musicTipView.setText(R.string.select_music_tip);
                if (supportsCover()) {
                    musicCoverView.setImageResource(R.drawable.ic_select_no_music_small);
                }
            }
        }
    }

    /**
     * Skipped until albumPlayerView exists. Sizing is requested before update so the cover matches
     * the current music's preview mode.
     */
    protected void renderCover(PageLifecycle lifecycle, List<IMusicBg> bgList, ArrayList<String> waterMarkList) {
        if (albumPlayerView != null) {
            adjustCoverWhenLaidOut();
            albumPlayerView.update(lifecycle, musicModel, null, bgList, waterMarkList, colorResId);
        }
    }

    /**
     * A view with zero width or height is not yet laid out, so sizing waits for one global layout
     * pass. layoutListenerAdded keeps the listener from being registered twice.
     */
    private void adjustCoverWhenLaidOut() {
        if (albumPlayerView == null) {
            return;
        }
        if (albumPlayerView.getWidth() == 0 || albumPlayerView.getHeight() == 0) {
            ViewTreeObserver viewTreeObserver = albumPlayerView.getViewTreeObserver();
            if (viewTreeObserver != null && !layoutListenerAdded && viewTreeObserver.isAlive()) {
                layoutListenerAdded = true;
                viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
            }
        } else {
            adjustCoverSize();
        }
    }

    private boolean layoutListenerAdded = false;
    /**
     * Runs once: it sizes the cover, then removes itself and clears the flag so a later call can
     * register it again.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            adjustCoverSize();
            ViewTreeObserver viewTreeObserver = albumPlayerView.getViewTreeObserver();
            if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                layoutListenerAdded = false;
                viewTreeObserver.removeOnGlobalLayoutListener(SelectMusicFragment.this.layoutListener);
            }
        }
    };

    /**
     * Special preview music gets a width scaled from its height by the screen's aspect ratio and
     * is centered. For example, with height 1000 on a 1080x1920 screen the width is
     * (int)(1080000/1920f)=562 and each side margin is (1080-562)/2=259. Other music fills the
     * screen width with no margins. Layout params are set only when something changes, and only
     * for MarginLayoutParams.
     */
    private void adjustCoverSize() {
        int screenWidth = ScreenUtil.getScreenWidth(albumPlayerView.getContext());
        int screenHeight = ScreenUtil.getScreenHeight(albumPlayerView.getContext());
        if (musicModel != null) {
            ViewGroup.LayoutParams lp = albumPlayerView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams vmml = (ViewGroup.MarginLayoutParams) lp;
                int width = albumPlayerView.getWidth();
                if (musicModel.specialPreview || musicModel.specialPreviewV2 == 2) {
                    int height = albumPlayerView.getHeight();
                    if (height > 0 && screenHeight != 0) {
                        vmml.width = (int) (height * screenWidth / (float) screenHeight);
                        vmml.rightMargin = vmml.leftMargin = (screenWidth - vmml.width) / 2;
                        albumPlayerView.setLayoutParams(vmml);
                    }
                } else {
                    if (width != screenWidth) {
                        vmml.width = screenWidth;
                        vmml.leftMargin = 0;
                        vmml.rightMargin = 0;
                        albumPlayerView.setLayoutParams(vmml);
                    }
                }
            }
        }
    }

    /**
     * Starts the cover rotation from offset 0 and rounds the cover while playing.
     */
    @Override
    public void playMusic(MusicModel musicModel) {
        super.playMusic(musicModel);
        albumPlayerView.setPlaying(true);
        if (supportsCover()) {
            coverAnimator = MusicSameAlbumListActivity.startRotation(coverAnimator, musicCoverView, rotationDuration, 0L, this);
            musicCoverView.setCornerRadius(coverCornerRadius);
        }
    }

    protected boolean supportsCover() {
        return true;
    }

    /**
     * Cancels the rotation and restores an unrotated, square-cornered cover.
     */
    @Override
    public void stopMusic() {
        super.stopMusic();
        albumPlayerView.setPlaying(false);
        if (supportsCover()) {
            MusicSameAlbumListActivity.cancelRotation(coverAnimator, musicCoverView);
            musicCoverView.setRotation(0.0F);
            musicCoverView.setCornerRadius(0.0F);
        }
    }

    /**
     * Rotation offset returned by cancelRotation on pause and passed back on resume so the cover
     * continues where it stopped; stopAnimations(false) zeroes it.
     */
    private long savedRotation = 0L;
    /**
     * Passed to startRotation as the rotation duration.
     */
    private int rotationDuration = 4000;

    /**
     * Pausing keeps the rotation offset for resumeMusic.
     */
    @Override
    public void pauseMusic() {
        super.pauseMusic();
        stopAnimations(true);
    }

    @Override
    public void resumeMusic() {
        super.resumeMusic();
        if (musicCoverView != null) {
            if (supportsCover()) {
                coverAnimator = MusicSameAlbumListActivity.startRotation(coverAnimator, musicCoverView, rotationDuration, savedRotation, this);
            }
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        stopAnimations(false);
        super.onDestroyView();
    }

    /**
     * Guards against overlapping generations. The cached path, a failed name check, and the result
     * event each clear it.
     */
    private boolean tccGenerating = false;

    /**
     * Under the EventBus naming convention this runs on the main thread. The flag is cleared even
     * if the page is gone; success caches the plan before applying it, and failure shows a toast.
     */
    public void onEventMainThread(GenTccPicResultEvent genTccPicResultEvent) {
        tccGenerating = false;
        if (!isDestroyed()) {
            mDialogFactory.dissProgressDialog();
            if (genTccPicResultEvent.isSuccess) {
                cacheTccResult(genTccPicResultEvent);
                applyTccResult(genTccPicResultEvent.photoSelectedPram.evvidexChaoName,
                        genTccPicResultEvent.photoSelectedPram.tccBgList,
                        genTccPicResultEvent.photoSelectedPram.tccWaterMarkList
                );
            } else {
                HttpToastUtils.show(R.string.pic_generate_failed);
            }
        }
    }

    /**
     * Acts only while the current music is tcc. The lists are copied so photoSelectedParam does
     * not share the event's or cache's lists. The cover is rebuilt from their file paths, and the
     * name input is hidden with save enabled.
     */
    private void applyTccResult(String evvidexChaoName, List<PhotoUpImageItem> bgList, List<PhotoUpImageItem> waterMarkList) {
        if (musicModel != null && musicModel.isTccMusic()) {
            if (musicModel != emptyMusicModel) {
                playMusic(musicModel);
            }
            photoSelectedParam.evvidexChaoName = evvidexChaoName;
            photoSelectedParam.tccBgList = new ArrayList<>(bgList);
            photoSelectedParam.tccWaterMarkList = new ArrayList<>(waterMarkList);
            renderCover(this, musicModel.getTccBgList(PhotoSelectedPram.getPathList(photoSelectedParam.tccBgList)), PhotoSelectedPram.getPathList(photoSelectedParam.tccWaterMarkList));
            albumPlayerView.resetAdapters();
            tccNameLayout.setVisibility(View.GONE);
            setPreviewEnabled(true);
        }
    }

    /**
     * Name followed by the file ids of the first two photos, so the same name on other photos is a
     * different entry. For example, name "abc" with ids 11 and 12 gives "abc11_12". With fewer
     * than two photos the lookup throws and the key is the name alone.
     */
    private String tccCacheKey(String evvidexChaoName, PhotoSelectedPram photoSelectedParam) {
        try {
            return evvidexChaoName + photoSelectedParam.selectPhotoList.get(0).getFileId() + "_" + photoSelectedParam.selectPhotoList.get(1).getFileId();
        } catch (Throwable ignored) {
        }
        return evvidexChaoName;
    }

    /**
     * A newer result with the same key replaces the older one.
     */
    private void cacheTccResult(GenTccPicResultEvent genTccPicResultEvent) {
        ImageUploadPlan imageUploadPlan = new ImageUploadPlan(genTccPicResultEvent.photoSelectedPram.evvidexChaoName, genTccPicResultEvent.photoSelectedPram.tccBgList, genTccPicResultEvent.photoSelectedPram.tccWaterMarkList);
        tccCache.put(tccCacheKey(genTccPicResultEvent.photoSelectedPram.evvidexChaoName, genTccPicResultEvent.photoSelectedPram), imageUploadPlan);
    }

    /**
     * Returns null for a missing plan, an empty background or watermark list, or any listed file
     * no longer on disk, so deleted images force a new generation.
     */
    private ImageUploadPlan findCachedTcc(String evvidexChaoName, PhotoSelectedPram photoSelectedParam) {
        String key = tccCacheKey(evvidexChaoName, photoSelectedParam);
        ImageUploadPlan imageUploadPlan = tccCache.get(key);
        if (imageUploadPlan == null || imageUploadPlan.getBgList().isEmpty() || imageUploadPlan.getWaterMarkList().isEmpty()) {
            return null;
        }
        for (PhotoUpImageItem photoUpImageItem : imageUploadPlan.getBgList()) {
            if (!FileUtil.exists(photoUpImageItem.getFilePath())) {
                return null;
            }
        }
        for (PhotoUpImageItem photoUpImageItem : imageUploadPlan.getWaterMarkList()) {
            if (!FileUtil.exists(photoUpImageItem.getFilePath())) {
                return null;
            }
        }
        return imageUploadPlan;
    }

    /**
     * Unbinding an unbound connection throws IllegalArgumentException, which is logged here. The
     * service was also started, so it is stopped explicitly once a binder has connected.
     */
    @Override
    public void onDestroy() {
        stopAnimations(false);
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null && serviceConnection != null) {
                try {
                    activity.unbindService(serviceConnection);
                } catch (IllegalArgumentException e) {
                    LogcatUtils.logException(e);
                }
            }
        }

        if (genTccPicService != null && serviceIntent != null) {
            genTccPicService.stopService(serviceIntent);
        }

        super.onDestroy();
    }

    /**
     * pause=true keeps the rotation offset for resume, false zeroes it. The method also stops
     * animations in the hot-list and dialog-list holders attached to the current music.
     */
    private void stopAnimations(boolean pause) {
        if (supportsCover()) {
            savedRotation = MusicSameAlbumListActivity.cancelRotation(coverAnimator, musicCoverView);
            if (!pause) {
                savedRotation = 0L;
            }
        }

        if (musicModel != null) {
            if (musicModel.getHotMusicViewHolder() != null) {
                BaseViewHolder<MusicModel> viewHolder = musicModel.getHotMusicViewHolder();
                if (viewHolder instanceof HotMusicModelViewHolder) {
                    HotMusicModelViewHolder hotMusicModelViewHolder = (HotMusicModelViewHolder) viewHolder;
                    hotMusicModelViewHolder.stopAnimation(pause);
                }
            }
            if (musicModel.getCurrentPlayViewHolder() != null) {
                com.chad.library.adapter.base.BaseViewHolder viewHolder = musicModel.getCurrentPlayViewHolder();
                if (viewHolder instanceof MusicModelViewHolder) {
                    MusicModelViewHolder musicSameViewHolder = (MusicModelViewHolder) viewHolder;
                    musicSameViewHolder.stopAnimate(pause);
                }
            }
        }
    }

    @Override
    public String[] necessaryPermissions() {
        return new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    }

    /**
     * Requests page 1 with up to maxHotCount items. lifecycle() ties the request to this page, and
     * failures use the handler's default handling.
     */
    private void loadHotMusic() {
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("page", "1");
                put("count", String.valueOf(maxHotCount));
            }
        };
        HttpAgent.get(Urls.TC_HOT_MUSIC, params, new JsonResponseHandler<HotMusicResultModel>() {
            @Override
            public void success(@NotNull HotMusicResultModel o) {
                handleResult(o);
            }

            @Override
            public PageLifecycle lifecycle() {
                return SelectMusicFragment.this;
            }

            public void handleResult(@NotNull HotMusicResultModel resultModel) {
                onHotMusicLoaded(resultModel);
            }

            @Override
            public void failed(@NotNull FailedResult result) {
                super.failed(result);
            }
        });
    }

    private final int maxHotCount = 20;

    /**
     * Fills the list only while it holds 0 or 1 items, so repeated loads do not duplicate it. The
     * preselected music is swapped for its equal instance from the response so later reference
     * checks and selection marks hit the listed object.
     */
    protected void onHotMusicLoaded(@NotNull HotMusicResultModel resultModel) {
        int totalSize = resultModel.list.size();
        if (totalSize <= 0) {
            return;
        }
        if (hotMusicAdapter != null) {
            if (hotMusicAdapter.getItemCount() == 1 || hotMusicAdapter.getItemCount() == 0) {
                if (musicModel != null && musicModel != emptyMusicModel) {
                    for (MusicModel item : resultModel.list) {
                        if (musicModel.equals(item)) {
                            musicModel = item;
                            musicModel.setSelected(true);
                            break;
                        }
                    }
                }

                for (MusicModel item : resultModel.list) {
                    // Each item gets a random plate color, used when it has no cover URL.
                    item.setColorResIndex(new Random().nextInt(MusicModel.Companion.getColorResSize()));
                }

                // Tcc music is not autoplayed here because it needs generated images first.
                if (musicModel != null && musicModel != emptyMusicModel) {
                    if (!musicModel.isTccMusic() && shouldAutoPlay()) {
                        playMusic(musicModel);
                    }
                }
                refreshSelectedMusicUi(false);
                // For example, 25 returned items give 20 hot entries plus the placeholder, 21 in
                // all.
                int length = Math.min(maxHotCount, totalSize);
                // 标记"热门音乐"
                for (int i = 0; i < length; i++) {
                    resultModel.list.get(i).setHot(true);
                }
                // 添加"热门音乐"列表
                hotMusicAdapter.addItems(resultModel.list.subList(0, length));
                // 配置, "使用抖音配乐"按钮,和推荐音乐最后一栏; 使用了同一个对象placeholderMusic
                hotMusicAdapter.getItems().add(placeholderMusic);

                hotMusicAdapter.notifyDataSetChanged();

                scrollToSelectedHot();
            }
        }
    }

    /**
     * Slot where scrollToSelectedHot inserts a music missing from the hot list; the default 1 is
     * the second position.
     */
    protected int getInsertIndex() {
        return 1;
    }

    @Override
    public void onPause() {
        super.onPause();
        StayPageLogHelper.INSTANCE.stayPageFragment(SelectMusicFragment.this, mStartTime, mReferer, "");
    }

    /**
     * Clears the private child fragment manager field of the support Fragment by reflection; a
     * missing or inaccessible field is ignored.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
    }

    /**
     * Does nothing without a live activity. The name and music are written into photoSelectedParam
     * before it is put into the intent, so the service receives them. startService plus
     * bindService keeps the service running after unbinding until it is stopped.
     */
    private void startTccService(String evvidexChaoName) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (serviceIntent == null) {
            serviceIntent = new Intent(activity, GenTccPicService.class);
        }
        photoSelectedParam.evvidexChaoName = evvidexChaoName;
        photoSelectedParam.musicModel = musicModel;

        serviceIntent.putExtra("photo_selected_param", photoSelectedParam);

        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Other binder types leave genTccPicService null.
                    if (service instanceof GenTccPicService.MyBinder) {
                        GenTccPicService.MyBinder binder = (GenTccPicService.MyBinder) service;
                        genTccPicService = binder.getService();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    genTccPicService = null;
                    mDialogFactory.dissProgressDialog();
                }
            };
        }
        activity.startService(serviceIntent);
        activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    protected void onHotMusicClicked(MusicModel model) {
    }

    /**
     * Hook called at the end of onMusicUsed with the adopted music.
     */
    protected void onMusicChanged(@NotNull MusicModel musicModel) {
    }

    /**
     * Receives true from the placeholder item and false from the view-more link.
     */
    protected void setDialogOpen(boolean b) {
    }

    // Hooks the pages built on this one override; this page itself does nothing in them.
    protected void updateMusicTitle(boolean hideCheckBox) {
    }

    protected void onMusicPrepared(boolean needVip) {
    }

    protected void onNextClick() {
    }

    protected void onMoreMusicClick(boolean hasScroll) {
    }

    protected void openPublishPage() {
    }

    protected boolean isLocalMusicEnabled() {
        return true;
    }

    protected boolean isCheckBoxEnabled() {
        return true;
    }

    protected boolean isBeatMode() {
        return false;
    }

    /**
     * For tcc music with valid cached images, posts message 100 after 200 ms so playback resumes
     * once the page is showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (canPlayTcc()) {
            messageHandler.sendEmptyMessageDelayed(100, 200);
        }
    }

    /**
     * A non-null serviceConnection shows that a generation was started by this instance.
     */
    private boolean canPlayTcc() {
        return photoSelectedParam != null && musicModel != null && musicModel.isTccMusic() && serviceConnection != null && findCachedTcc(photoSelectedParam.evvidexChaoName, photoSelectedParam) != null;
    }

    /**
     * Checks again on delivery because playback or selection may change during the delay; msg.what
     * is not inspected.
     */
    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        if (!MediaPlayerController.Companion.getInstance().isPlaying() && canPlayTcc()) {
            playMusic(musicModel);
        }
    }

    /**
     * Callbacks from the full music dialog.
     */
    SelectMusicListDialogFragment.MusicSelectListener musicSelectListener = new SelectMusicListDialogFragment.MusicSelectListener() {
        @Override
        public void onDismissWithMusic(@Nullable DialogInterface dialog, MusicModel musicModel) {
            // The same instance means no change. Otherwise the current selection's playback is
            // restored: the empty choice stops, and tcc music stays silent.
            if (musicModel == SelectMusicFragment.this.musicModel) {
                return;
            }
            if (emptyMusicModel.equals(SelectMusicFragment.this.musicModel)) {
                stopMusic();
            } else if (!SelectMusicFragment.this.musicModel.isTccMusic()) {
                playMusic(SelectMusicFragment.this.musicModel);
            }
        }

        @Override
        public void onMusicUsed(@NotNull MusicModel musicModel) {
            boolean found = false;
            for (MusicModel item : hotMusicAdapter.getItems()) {
                if (item.equals(musicModel)) {
                    item.setSelected(true);
                    SelectMusicFragment.this.musicModel = item;
                    found = true;
                } else {
                    item.setSelected(false);
                }
            }
            hotMusicAdapter.notifyDataSetChanged();
            if (!found) {
                // 选中了全部音乐列表中的音乐
                SelectMusicFragment.this.musicModel = musicModel;
            }
            musicBackgroundBuilder.setMusicModel(SelectMusicFragment.this.musicModel);
            musicBackgroundBuilder.loadFromSelectedPhotos();

            refreshSelectedMusicUi(true);
            scrollToSelectedHot();
            onMusicChanged(SelectMusicFragment.this.musicModel);
        }

        @Override
        public void onMusicSelected(@NotNull MusicModel musicModel) {
            if (emptyMusicModel.equals(musicModel)) {
                stopMusic();
            } else {
                playMusic(musicModel);
            }
        }

        @Override
        public void onTccMusicPlayed(@NotNull MusicModel musicModel) {
            boolean found = false;
            for (MusicModel item : hotMusicAdapter.getItems()) {
                if (item.equals(musicModel)) {
                    item.setSelected(true);
                    SelectMusicFragment.this.musicModel = item;
                    found = true;
                } else {
                    item.setSelected(false);
                }
            }
            if (!found) {
                // 选中了全部音乐列表中的音乐
                SelectMusicFragment.this.musicModel = musicModel;
            }
            hotMusicAdapter.notifyDataSetChanged();
            refreshSelectedMusicUi(true);
            stopMusic();
            scrollToSelectedHot();
        }
    };

    /**
     * Implemented by the host activity, detected in initializeView and called from the back
     * button.
     */
    public interface SelectMusicCallback {
        void onFragmentReady(SelectMusicFragment selectMusicFragment);
    }
}
