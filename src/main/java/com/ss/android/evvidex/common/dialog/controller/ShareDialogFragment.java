/*
 * Runs a bottom-sheet share dialog whose visible sections depend on a share type string passed in
 * the fragment arguments. The factory methods pack the type and its payload into the arguments,
 * and onCreate unpacks them into fields. onCreateView then shows the matching card, link or circle
 * section, and onViewCreated wires the platform lists and cancel buttons. Choosing the first card
 * option asks for storage permissions, then reuses or renders a card image and keeps its path in
 * photoPath, which saved state carries across recreation. Share clicks go first to registered
 * ShareDialogFunc entries and otherwise to the attached ShareDialogListener.
 */
package com.ss.android.evvidex.common.dialog.controller;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.bdtracker.ShareCardBuilder;
import com.bytedance.bdtracker.ShareCardGenerator;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.AppSettingManager;
import com.ss.android.evvidex.common.app.PageRefer;
import com.ss.android.evvidex.common.applog.ShareLogHelper;
import com.ss.android.evvidex.common.dialog.model.ShareDataDetail;
import com.ss.android.evvidex.common.dialog.share.action.ShareDialogTopToCircleFunc;
import com.ss.android.evvidex.common.entity.ImageEntity;
import com.ss.android.evvidex.common.fragment.PageName;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.common.model.bean.ShareDataInfo;
import com.ss.android.evvidex.common.share.ShareOtherRecyclerView;
import com.ss.android.evvidex.common.share.ShareRecyclerView;
import com.ss.android.evvidex.common.share.ShareUtils;
import com.ss.android.evvidex.common.util.LogcatUtils;
import com.ss.android.evvidex.photomovie.controller.BaseMusicAlbumListFragment;
import com.ss.android.evvidex.publish.controller.DynamicCloudFragment;
import com.ss.android.evvidex.publish.controller.PreviewPhotoActivity;
import com.ss.android.evvidex.publish.model.BasicPostInfo;
import com.ss.android.evvidex.publish.model.ShareCircleData;
import com.ss.android.evvidex.publish.view.ShareCardLinkView;
import com.ss.android.evvidex.publish.view.ShareCardView;
import com.ss.android.evvidex.publish.view.ShareCircleView;
import com.ss.android.evvidex.topic.model.ShareTagToken;
import com.ss.android.evvidex.topic.model.TagInfoModel;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import platform.android.util.ToastUtils;
import platform.social.share.SharePlatform;
import platform.util.action.Action0;
import platform.util.action.Action1;

import rx.Observer;
import rx.Subscription;

/**
 * Dialog fragment that also handles its own cancel clicks; card generation state lives in the
 * fields declared further down the class.
 */
@PageName("dialog_share")
public class ShareDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Argument and saved-state keys. KEY_SHARE_DATA holds either a ShareDataDetail or a
     * ShareCircleData, and onCreate tells them apart by type.
     */
    private static final String KEY_SHARE_TYPE = "share_type";
    private static final String KEY_SHARE_DATA = "share_data_info";
    private static final String KEY_PHOTO_PATH = "photo_path";
    private static final String KEY_CHOOSE_INDEX = "choose_index";
    private static final String KEY_REWARD_SHARE_TIP = "reward_share_tip";
    private static final String KEY_BASIC_POST_INFO = "basic_post_info";
    private static final String KEY_UID = "uid";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_DESC = "desc";
    private View mRootView;
    private ShareRecyclerView mShareRecyclerView;
    /**
     * Selects the section branch in onCreateView and is also passed to the share list views and
     * ShareDialogUtils.
     */
    private String mShareDialogType;
    /**
     * Set only for "dialog_share_card"; the index-0 choose handler uses it when no card file
     * exists yet.
     */
    private ShareCardGenerator shareCardHelper;
    /**
     * Set only by initShareCardLayout; the long-image choose handler reads its post, AB value and
     * platform to name the cached file.
     */
    private ShareCardBuilder longPhotoHelper;
    private ShareDataDetail mShareDataDetail;
    private ShareDialogListener mListener;
    private String mRewardShareTip;
    private ShareOtherRecyclerView shareOtherRecyclerView;
    /**
     * Non-null only when the circle factory was used; shareCircle and initShareCircleLayout return
     * early without it.
     */
    @Nullable
    private ShareCircleData mShareCircleData;
    /**
     * AB setting read from preferences under "long_image_share" (default 0) and handed to the card
     * builder, which uses it in the cached file name.
     */
    private int abValue;

    /**
     * Keeps the base listener handling and, when the listener is a ShareDialogListener, also keeps
     * a typed reference; otherwise non-func share clicks are dropped.
     */
    @Override
    protected void onReceiveDialogListener(BaseDialogListener listener) {
        super.onReceiveDialogListener(listener);
        if (listener instanceof ShareDialogListener) {
            mListener = (ShareDialogListener) listener;
        }
    }

    /**
     * Type-only variant; every optional field then falls back to its default in onCreate.
     */
    public static ShareDialogFragment newInstance(String shareType) {
        ShareDialogFragment dialogFragment = new ShareDialogFragment();
        Bundle data = new Bundle();
        data.putString(KEY_SHARE_TYPE, shareType);
        dialogFragment.setArguments(data);
        return dialogFragment;
    }

    /**
     * Stores the detail under the shared data key, where onCreate recognises it as a
     * ShareDataDetail.
     */
    public static ShareDialogFragment newInstance(String shareType, ShareDataDetail shareDataDetail) {
        ShareDialogFragment dialogFragment = new ShareDialogFragment();
        Bundle data = new Bundle();
        data.putString(KEY_SHARE_TYPE, shareType);
        data.putSerializable(KEY_SHARE_DATA, shareDataDetail);
        dialogFragment.setArguments(data);
        return dialogFragment;
    }

    /**
     * Uses the same key as the detail variant; onCreate routes the value to mShareCircleData by
     * its runtime type.
     */
    public static ShareDialogFragment newInstance(String shareType, ShareCircleData shareCircleData) {
        ShareDialogFragment dialogFragment = new ShareDialogFragment();
        Bundle data = new Bundle();
        data.putString(KEY_SHARE_TYPE, shareType);
        data.putSerializable(KEY_SHARE_DATA, shareCircleData);
        dialogFragment.setArguments(data);
        return dialogFragment;
    }

    /**
     * Unlike the four-string variant, the reward tip comes first here, so swapping the two
     * arguments silently changes the dialog type.
     */
    public static ShareDialogFragment newInstance(String rewardShareTip, String shareType) {
        ShareDialogFragment dialogFragment = new ShareDialogFragment();
        Bundle data = new Bundle();
        data.putString(KEY_REWARD_SHARE_TIP, rewardShareTip);
        data.putString(KEY_SHARE_TYPE, shareType);
        dialogFragment.setArguments(data);
        return dialogFragment;
    }

    /**
     * Carries the uid, avatar and description used by the personal card and link card branches.
     */
    public static ShareDialogFragment newInstance(String shareType, String uid, String avatar, String desc) {
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
        Bundle data = new Bundle();
        data.putString(KEY_SHARE_TYPE, shareType);
        data.putString(KEY_UID, uid);
        data.putString(KEY_AVATAR, avatar);
        data.putString(KEY_DESC, desc);
        shareDialogFragment.setArguments(data);
        return shareDialogFragment;
    }

    /**
     * The post info is required by every branch that calls initShareCardLayout.
     */
    public static ShareDialogFragment newInstance(String shareType, BasicPostInfo basicPostInfo) {
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
        Bundle data = new Bundle();
        data.putString(KEY_SHARE_TYPE, shareType);
        data.putSerializable(KEY_BASIC_POST_INFO, basicPostInfo);
        shareDialogFragment.setArguments(data);
        return shareDialogFragment;
    }

    /**
     * Runs before view creation, so every field the view code reads is set here from the
     * arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        mShareDialogType = data.getString(KEY_SHARE_TYPE);
        mRewardShareTip = data.getString(KEY_REWARD_SHARE_TIP);
        // A value of neither type is ignored, leaving both mShareDataDetail and mShareCircleData
        // null.
        if (data.containsKey(KEY_SHARE_DATA)) {
            Serializable shareData = data.getSerializable(KEY_SHARE_DATA);
            if (shareData instanceof ShareDataDetail) {
                mShareDataDetail = (ShareDataDetail) shareData;
            } else if (shareData instanceof ShareCircleData) {
                mShareCircleData = (ShareCircleData) shareData;
            }
        }
        // Missing string keys become "", which keeps the @NotNull fields non-null.
        uid = data.getString(KEY_UID, "");
        avatar = data.getString(KEY_AVATAR, "");
        desc = data.getString(KEY_DESC, "");
        basicPostInfo = (BasicPostInfo) data.getSerializable(KEY_BASIC_POST_INFO);
    }

    /**
     * Inflates the shared layout and makes visible only the section that the type needs; a type
     * that matches no case shows only the common share lists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_share_layout, container, false);

        switch (mShareDialogType) {
            // Image card and wallpaper differ only in the wallpaper title; both go through
            // initShareCardLayout, which builds the long-image card.
            case "dialog_share_image_card":
                ShareCardView imageCard = initShareCardLayout();
                imageCard.setPictureText("分享卡片(点击预览)");
                break;
            case "dialog_share_wallpaper":
                ShareCardView sharePhotoCard = initShareCardLayout();
                sharePhotoCard.showWallpaperTitle();
                sharePhotoCard.setPictureText("分享卡片(点击预览)");
                break;
            case "dialog_share_card":
                ShareCardView shareCard = (ShareCardView) mRootView.findViewById(R.id.share_card_layout);
                shareCard.setVisibility(View.VISIBLE);
                // Runs the internal generation handler first, then forwards the index to any
                // external chooseAction.
                shareCard.setChooseAction(new Action1<Integer>() {
                    @Override
                    public void action(@NotNull Integer integer) {
                        onShareCardChooseAction(integer);
                        if (chooseAction != null) {
                            chooseAction.action(integer);
                        }
                    }
                });
                shareCard.setPhotoClickAction(new Action0() {
                    @Override
                    public void action() {
                        // Preview does nothing until a card image path exists.
                        if (TextUtils.isEmpty(photoPath)) {
                            return;
                        }
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            Intent intent = PreviewPhotoActivity.createIntent(activity, photoPath, getPageRefer());
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.in_from_alpha, R.anim.out_from_stop);
                        }
                    }
                });
                shareCard.bindLinkCard(this, avatar, desc);
                shareCard.setPictureText("分享名片(点击预览)");
                // Built before onChoose(0) below, since the index-0 handler calls
                // shareCardHelper.shareCard when no card file exists yet.
                shareCardHelper = new ShareCardGenerator(getContext(), uid);
                // 默认选中
                shareCard.onChoose(0);
                break;
            // Shows the link card only; no card image is generated for this type.
            case "dialog_share_card_link":
                ShareCardLinkView cardLinkView = (ShareCardLinkView) mRootView.findViewById(R.id.share_card_link_layout);
                cardLinkView.setVisibility(View.VISIBLE);
                cardLinkView.bindLinkCard(this, avatar, desc);
                break;
            // The circle branch reads mShareCircleData instead of the post info.
            case "dialog_share_circle":
                initShareCircleLayout();
                break;
            // Builds the long-image card without setting a picture caption.
            case "dialog_share_common_pic_blog":
                initShareCardLayout();
                break;
            // Shows only the reward header; the tip text itself is applied in onViewCreated.
            case "dialog_share_reward_success":
                mRootView.findViewById(R.id.share_head_layout).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        return mRootView;
    }

    /**
     * Wires the view after the section is chosen; the platform flags read mPost, so setPost has to
     * be called before this point to take effect.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        ShareCardView shareCard = mRootView.findViewById(R.id.share_card_layout);
        // photoPath is restored before onChoose because both choose handlers skip generation
        // when photoPath is non-empty, so a card made before recreation is reused.
        // share_card_layout must exist in the layout here even when it stays hidden.
        if (bundle != null) {
            photoPath = bundle.getString(KEY_PHOTO_PATH, "");
            chooseIndex = bundle.getInt(KEY_CHOOSE_INDEX, 0);
            shareCard.onChoose(chooseIndex);
        }

        // Both cancel controls run the same exit animation in onClick.
        view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);

        mShareRecyclerView = (ShareRecyclerView) view.findViewById(R.id.share_recycler_view);
        mShareRecyclerView.setShareDialogType(mShareDialogType);
        // One handler serves both lists: types registered in mFuncMap run their func with
        // mOnActionStateListener and stop there; all others reach the listener, or are ignored
        // when none is attached.
        Action1<ShareDataInfo> shareAction = new Action1<ShareDataInfo>() {
            @Override
            public void action(@NotNull ShareDataInfo shareDataInfo) {
                if (mFuncMap.containsKey(shareDataInfo.shareBtnType)) { //需要优先处理的类型放在mFuncMap中
                    ShareDialogFunc func = mFuncMap.get(shareDataInfo.shareBtnType);
                    if (func != null) {
                        func.doAction(mOnActionStateListener);
                    }
                    return;
                }
                if (mListener != null) {
                    // The collect label and icon are set from the current collected state before
                    // the item is forwarded, so the listener receives the state as it is now
                    // shown.
                    if (TextUtils.equals(shareDataInfo.shareBtnType, "btn_collect") && mShareDataDetail != null) {
                        if (mShareDataDetail.isCollected()) {
                            shareDataInfo.shareName = "已收藏";
                            shareDataInfo.shareIcon = R.drawable.more_collected;
                        } else {
                            shareDataInfo.shareName = "收藏";
                            shareDataInfo.shareIcon = R.drawable.more_collect;
                        }
                    }
                    mListener.onShareItemClick(shareDataInfo);
                    return;
                }
            }
        };
        mShareRecyclerView.setMShareAction(shareAction);
        TextView shareTip = (TextView) view.findViewById(R.id.share_tip);
        if (!TextUtils.isEmpty(mRewardShareTip)) {
            shareTip.setText(mRewardShareTip);
        }

        // Computed once here and pushed into the main list; isOnlySelf is evaluated again below
        // for the secondary list.
        final boolean showDouyin = showDouyin();
        final boolean onlySelf = isOnlySelf();
        mShareRecyclerView.setShowDouyin(showDouyin);
        mShareRecyclerView.setOnlySelf(onlySelf);

        //隐藏QQ空间分享入口
        if ("dialog_share_circle".equals(mShareDialogType)) {
            mShareRecyclerView.setShowQzone(false);
        }

        // The divider is hidden only when neither extra row appears, for example when showDouyin
        // is false and the post belongs to the user.
        if (!showDouyin && onlySelf) {
            shareCard.hideBottomDivider();// 根据其他展示情况判断是否需要分割线
        }

        shareOtherRecyclerView = (ShareOtherRecyclerView) view.findViewById(R.id.share_other_recycler_view);
        // Builds the secondary list from the type and detail; tag owners get the extra func entry
        // inserted at the front.
        mShareList = ShareDialogUtils.initShareUIData(mShareDialogType, mShareDataDetail, isOnlySelf());
        if (mShareDataDetail != null && mShareDataDetail.isTagOwner()) {
            addOtherFunc(mShareList);
        }
        // An empty list hides the secondary row entirely instead of showing an empty strip.
        if (mShareList.isEmpty()) {
            shareOtherRecyclerView.setVisibility(View.GONE);
        } else {
            shareOtherRecyclerView.setMPlatforms(mShareList);
            shareOtherRecyclerView.setShareAction(shareAction);
        }
    }

    /**
     * Pins the window to the bottom at full width with a transparent background before the
     * slide-in, so the sheet looks attached to the screen edge.
     */
    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setAttributes(params);
        tryShowAnim(true, null);
    }

    /**
     * Dismissal waits for the exit animation to end; dismissAllowingStateLoss lets that late
     * callback close the dialog even if state was already saved.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_cancel:
            case R.id.cancel_btn:
                tryShowAnim(false, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                break;
        }
    }

    /**
     * Builds a 400 ms slide and fade on the root view. Entering, Y moves from 1.0 to 0 of the
     * view's own height and alpha goes from 0 to 1. Leaving, Y moves from 0 to 1.0 while alpha
     * stays at 1, so the sheet slides out without fading. The return value is always true.
     */
    private boolean tryShowAnim(final boolean isIn, final Animation.AnimationListener animListener) {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, isIn ? 1f : 0f,
                Animation.RELATIVE_TO_SELF, isIn ? 0f : 1f);
        translateAnimation.setDuration(400);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(translateAnimation);

        AlphaAnimation alphaAnim = new AlphaAnimation(isIn ? 0.0f : 1.0f, 1.0f);
        alphaAnim.setInterpolator(new DecelerateInterpolator(3f));
        alphaAnim.setDuration(400);
        animationSet.addAnimation(alphaAnim);
        animationSet.setAnimationListener(animListener);

        mRootView.startAnimation(animationSet);
        return true;
    }

    /**
     * Cancels any card rendering still running so its callbacks do not touch a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Selects the first option before the data check, so the view has a selection even when no
     * circle data was passed.
     */
    private void initShareCircleLayout() {
        ShareCircleView shareCircleView = getShareCircleView();
        shareCircleView.setVisibility(View.VISIBLE);
        shareCircleView.onChoose(0);
        if (mShareCircleData == null) {
            return;
        }
        TagInfoModel tagInfoModel = mShareCircleData.getCircleInfo();
        if (tagInfoModel != null) {
            // The description wraps the tag name in quotes ahead of a fixed suffix; for a tag
            // named X it starts with "X".
            String desc = "\"" + tagInfoModel.tagName + "\"" + "的精选，快来围观！";
            shareCircleView.bindLinkCard(this, tagInfoModel.coverUrl, desc);
            ShareTagToken shareTagToken = mShareCircleData.getShareCircleToken();
            // The token tip is shown only when the server supplied a token.
            if (shareTagToken != null) {
                String tip = getString(R.string.open_weixin_or_qq_copy_this_msg_to_friends, "打开微信或QQ，", tagInfoModel.tagName);
                shareCircleView.setTokenTip(tip, shareTagToken.getShareEmoji());
            }
        }
    }

    private ShareCircleView getShareCircleView() {
        return (ShareCircleView) mRootView.findViewById(R.id.share_circle_layout);
    }

    /**
     * Shows the long-image card. It dereferences basicPostInfo, so every caller's factory must
     * have supplied one. The cover URL is built from the first image only and stays "" when there
     * are no images.
     */
    private ShareCardView initShareCardLayout() {
        ShareCardView shareCard = (ShareCardView) mRootView.findViewById(R.id.share_card_layout);
        shareCard.setVisibility(View.VISIBLE);
        shareCard.setChooseAction(new Action1<Integer>() {
            @Override
            public void action(@NotNull Integer integer) {
                onLongPhotoChooseAction(integer);
                if (chooseAction != null) {
                    chooseAction.action(integer);
                }
            }
        });
        shareCard.setPhotoClickAction(new Action0() {
            @Override
            public void action() {
                if (TextUtils.isEmpty(photoPath)) {
                    return;
                }
                Intent intent = PreviewPhotoActivity.createIntent(getActivity(), photoPath, getPageRefer());
                startActivity(intent);
            }
        });
        String imageUrl = "";
        ArrayList<ImageEntity> images = basicPostInfo.getImages();
        if (images.size() > 0) {
            ImageEntity imageEntity = images.get(0);
            imageUrl = Urls.API_IMAGE_SERVER_URL + getContext().getString(R.string.image_url, imageEntity.getUser_id(), "f", imageEntity.getImg_id());
        }

        // Non-text posts with author A, title T and music M give "【A】的作品 - T | BGM歌曲 - M"; an
        // empty title drops " - T" and empty music drops the BGM part. Text posts use the bare
        // title.
        String title;
        if (!TextUtils.equals(basicPostInfo.getType(), "text")) {
            if (!TextUtils.isEmpty(basicPostInfo.getTitle())) {
                title = String.format(Locale.ENGLISH, "【%s】的作品 - %s", basicPostInfo.getAuthor(), basicPostInfo.getTitle());
            } else {
                title = String.format(Locale.ENGLISH, "【%s】的作品", basicPostInfo.getAuthor());
            }
            if (!TextUtils.isEmpty(basicPostInfo.getMusicName())) {
                title = title + String.format(Locale.ENGLISH, " | BGM歌曲 - %s", basicPostInfo.getMusicName());
            }
        } else {
            title = String.format(Locale.ENGLISH, "%s", basicPostInfo.getTitle());
        }
        // Recommended posts show a link card with the cover image; others show the default card
        // with the title only.
        if (isPostRecommend()) {
            shareCard.bindLinkCard(this, imageUrl, title);
        } else {
            shareCard.showDefaultLinkCard(title);
        }
        abValue = AppSettingManager.instance().getPreference().getInt("long_image_share", 0);
        // The builder must exist before onChoose(0) below, because the index-0 handler reads
        // longPhotoHelper to name and render the card.
        longPhotoHelper = new ShareCardBuilder(getContext(), basicPostInfo, SharePlatform.WechatFriend, abValue);
        // 默认选中
        shareCard.onChoose(0);

        return shareCard;
    }

    /**
     * Only index 0 generates a card, and only when none is in progress and no path exists yet.
     * With permissions granted, a file already present for this uid is reused; otherwise the
     * generator renders one and its path arrives in onNext. Denial hides the picture area and
     * clears the in-progress flag, so choosing index 0 again asks once more.
     */
    private void onShareCardChooseAction(@NotNull Integer integer) {
        chooseIndex = integer;
        if (integer == 0 && !isMakingCard && TextUtils.isEmpty(photoPath)) {
            isMakingCard = true;
            mPermissionDelegate.checkAndRequestOnAllGranted(ShareDialogFragment.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    (b) -> {
                        if (b) {
                            File cardFile = ShareCardGenerator.createShareFile(uid);
                            if (cardFile.isFile()) {
                                photoPath = cardFile.getAbsolutePath();
                                onPhotoCompleted();
                                return null;
                            }

                            subscription = shareCardHelper.shareCard(new Observer<String>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable error) {
                                    onPhotoError(error);
                                    LogcatUtils.logException(error);
                                }

                                @Override
                                public void onNext(String path) {
                                    // Concatenating with "" turns a null path into the text "null"
                                    // instead of leaving a null in the @NotNull field.
                                    photoPath = "" + path;
                                    onPhotoCompleted();
                                }
                            });
                        } else {
                            hideLongImageContainer();
                            isMakingCard = false;
                        }
                        return null;
                    });

        }
    }

    /**
     * Held so onDestroy can cancel the latest rendering; each new render replaces it.
     */
    private Subscription subscription;
    /**
     * Last chosen option, saved in onSaveInstanceState and replayed through onChoose after
     * recreation.
     */
    public int chooseIndex;
    /**
     * Guards against starting a second render; it stays true after success and is reset only on
     * error or permission denial.
     */
    private boolean isMakingCard = false;
    @NotNull
    public String photoPath = "";
    /**
     * Optional external hook called after the internal choose handler with the same index.
     */
    public Action1<Integer> chooseAction;
    @NotNull
    public String uid = "";
    @NotNull
    public String avatar = "";
    @NotNull
    public String desc = "";
    public BasicPostInfo basicPostInfo;
    private PostCard mPost = null;

    /**
     * Same flow as the personal card, but the cached file is looked up in the external cache
     * directory under a name derived from the builder's post, AB value and platform. The picture
     * area is shown before the lookup; a detached fragment (null context) stops there without
     * rendering.
     */
    private void onLongPhotoChooseAction(@NotNull Integer integer) {
        chooseIndex = integer;
        if (integer == 0 && !isMakingCard) {
            if (!TextUtils.isEmpty(photoPath)) {
                return;
            }
            isMakingCard = true;
            mPermissionDelegate.checkAndRequestOnAllGranted(ShareDialogFragment.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    (b) -> {
                        if (b) {
                            showLongImageContainer();
                            String cardFileName = ShareCardBuilder.buildFileName(longPhotoHelper.getPost(), longPhotoHelper.getAbValue(), longPhotoHelper.getPlatform());
                            if (getContext() == null) {
                                return null;
                            }
                            File cardFile = new File(getContext().getExternalCacheDir(), cardFileName);
                            if (cardFile.isFile()) {
                                photoPath = cardFile.getAbsolutePath();
                                onPhotoCompleted();
                                return null;
                            }

                            subscription = longPhotoHelper.renderCard(new Observer<String>() {

                                @Override
                                public void onCompleted() {}

                                @Override
                                public void onError(Throwable error) {
                                    onPhotoError(error);
                                }

                                @Override
                                public void onNext(String path) {
                                    photoPath = "" + path;
                                    onPhotoCompleted();
                                }
                            }, null);
                        } else {
                            hideLongImageContainer();
                            isMakingCard = false;
                        }
                        return null;
                    });
        }
    }

    /**
     * Both visibility helpers skip silently when the layout has no picture area.
     */
    private void hideLongImageContainer() {
        View imageLayout = mRootView.findViewById(R.id.rl_picture);
        if (imageLayout != null) {
            imageLayout.setVisibility(View.GONE);
        }
    }

    private void showLongImageContainer() {
        View imageLayout = mRootView.findViewById(R.id.rl_picture);
        if (imageLayout != null) {
            imageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The path is saved only when non-empty; restoring then falls back to "" and the choose
     * handlers treat that as "generate again".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(photoPath)) {
            outState.putString(KEY_PHOTO_PATH, photoPath);
        }
        outState.putInt(KEY_CHOOSE_INDEX, chooseIndex);
    }

    /**
     * Marks the card as made and loads the image into the card view; it expects share_card_layout
     * to be present in the layout.
     */
    final void onPhotoCompleted() {
        isMakingCard = true;
        ShareCardView shareCard = mRootView.findViewById(R.id.share_card_layout);
        shareCard.loadPictureCard(this, photoPath);
    }

    /**
     * Clears the in-progress flag so the next choice of index 0 retries, then logs the error and
     * shows a toast.
     */
    final void onPhotoError(Throwable error) {
        isMakingCard = false;
        Log.e(getClass().getSimpleName(), "failed in making card: " + error.toString());
        LogcatUtils.logException(error);
        ToastUtils.show("生成名片失败，请重试");
    }

    /**
     * Secondary share entries; rebuilt in onViewCreated and possibly extended by addFunc.
     */
    private ArrayList<ShareDataInfo> mShareList = new ArrayList<>();

    public PostCard getPost() {
        return mPost;
    }

    /**
     * Source order is mPost, then basicPostInfo; with neither, the post counts as recommended and
     * gets the image link card.
     */
    private boolean isPostRecommend() {
        if (getPost() != null) {
            return getPost().recommend;
        } else if (basicPostInfo != null) {
            return basicPostInfo.getRecommend();
        }
        return true;
    }

    private void addOtherFunc(List<ShareDataInfo> shareDataInfos) {
        addFunc(shareDataInfos, 0, new ShareDialogTopToCircleFunc(this));
    }

    /**
     * Keyed by shareBtnType; registering another func with the same type replaces the earlier one.
     */
    private HashMap<String, ShareDialogFunc> mFuncMap = new HashMap<>();

    // pos<0 时,追加到数组最后，其他正常插入
    private void addFunc(List<ShareDataInfo> shareDataInfos, int pos, ShareDialogFunc shareDialogFunc) {
        if (shareDialogFunc.showEntry() && shareDialogFunc.getShareDataInfo() != null) {
            if (pos >= 0) {
                shareDataInfos.add(pos, shareDialogFunc.getShareDataInfo());
            } else {
                shareDataInfos.add(shareDialogFunc.getShareDataInfo());
            }
            mFuncMap.put(shareDialogFunc.getShareDataInfo().shareBtnType, shareDialogFunc);
        }
    }

    /**
     * Read by isOnlySelf, showDouyin and isPostRecommend during view setup, so a later call does
     * not change the lists already built.
     */
    public void setPost(PostCard mPost) {
        this.mPost = mPost;
    }

    /**
     * True when any of the three sources marks the content as the user's own; missing sources
     * count as false.
     */
    private boolean isOnlySelf() {
        boolean basicOnlySelf = basicPostInfo != null && basicPostInfo.isSelf();
        boolean postOnlySelf = mPost != null && mPost.isSelf == 1;
        boolean shareOnlySelf = mShareDataDetail != null && mShareDataDetail.getOnlySelf();
        return basicOnlySelf || postOnlySelf || shareOnlySelf;
    }

    /**
     * True for any child of DynamicCloudFragment, for a "new_film" detail that is the user's own
     * work, or for a music album child whose post has music and whose author is the logged-in
     * user.
     */
    private boolean showDouyin() {
        Fragment parentFragment = getParentFragment();
        boolean isMusicAlbumFragment = parentFragment instanceof BaseMusicAlbumListFragment;
        boolean isDynamicCloudFragment = parentFragment instanceof DynamicCloudFragment;

        boolean isShooting = mShareDataDetail != null
                && TextUtils.equals(mShareDataDetail.getContentType(), "new_film")
                && mShareDataDetail.isSelfWork();
        boolean isSongMusic = basicPostInfo != null
                && !TextUtils.isEmpty(basicPostInfo.getMusicName())
                && AccountManager.instance().isLogin()
                && TextUtils.equals(AccountManager.instance().getUserId(), basicPostInfo.getAuthorId());

        boolean isMusic = mPost != null
                && (mPost.musicModel != null)
                && !TextUtils.isEmpty(mPost.musicModel.musicName)
                && AccountManager.instance().isLogin()
                && TextUtils.equals(AccountManager.instance().getUserId(), mPost.getAuthor_id());

        return (isMusicAlbumFragment && (isSongMusic || isMusic)) || (isDynamicCloudFragment) || isShooting;
    }

    /**
     * Receives share item clicks that no registered func handled.
     */
    public interface ShareDialogListener extends BaseDialogListener {
        void onShareItemClick(ShareDataInfo dataInfo);

        /**
         * Told of a share page made for a platform; only listeners that log it override this.
         */
        default void onCreateSharePage(String content, String url, String image, String title, String platform) {
        }
    }

    /**
     * Passed to every func action; stays null unless setOnActionDoneListener is called.
     */
    private ShareDialogFunc.OnActionStateListener mOnActionStateListener = null;

    public void setOnActionDoneListener(ShareDialogFunc.OnActionStateListener onActionDoneListener) {
        this.mOnActionStateListener = onActionDoneListener;
    }

    // 分享圈子链接或口令
    public void shareCircle(PageRefer refer, ShareDataInfo shareItemView) {
        ShareCircleView shareCircleView = getShareCircleView();
        String shareType = shareItemView.shareBtnType;
        if (mShareCircleData == null || shareCircleView == null) {
            return;
        }
        TagInfoModel tagInfoModel = mShareCircleData.getCircleInfo();
        // The link path needs the tag info and the token path needs the token's text; when either
        // is missing, that share is skipped, though the token path still logs if tag info exists.
        if (shareCircleView.getChoose() == 0) {
            if (tagInfoModel != null) {
                // The numeric tag id is turned into a string by concatenation, both for the share
                // call and inside the link.
                ShareUtils.shareTag(refer, tagInfoModel.tagId + "", tagInfoModel.tagName, tagInfoModel.coverUrl, tagInfoModel.participantCount, "https://photos.example/moment?tagId=" + tagInfoModel.tagId, shareType);
                ShareLogHelper.clickShareActionForTag(refer.getPageName(), shareType, tagInfoModel.tagId + "",tagInfoModel.tagName);
            }
        } else {
            ShareTagToken shareTagToken = mShareCircleData.getShareCircleToken();
            if (shareTagToken != null && shareTagToken.getShareText() != null) {
                ShareUtils.shareToken(this, shareType, shareTagToken.getShareText());
            }
            if (tagInfoModel != null) {
                ShareLogHelper.clickShareActionForTagByCode(refer.getPageName(), shareType, tagInfoModel.tagId + "",tagInfoModel.tagName);
            }
        }
    }
}
