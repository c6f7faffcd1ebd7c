/*
 * Builds and shows the app's dialog fragments and anchored tip popups on one FragmentManager, and
 * finds or dismisses them again by tag. Most show methods follow the same steps. They take a tag
 * from PageNameUtils.getName of a fragment class and begin a transaction that removes any fragment
 * under that tag. Then they hand the caller's listener to the shared mListenerHolder, create the
 * fragment, call its showDialog with the transaction, and commit allowing state loss. Tip popups
 * skip the listener and go through showPopupDialog, where DialogFragment.show commits. Several
 * share-sheet methods first turn a post's owner, kind, deleted and rewardable flags into a type
 * string for ShareDialogFragment.
 */
package com.ss.android.evvidex.common.dialog.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.account.controller.PersonalInfoProtectGuideDialogFragment;
import com.ss.android.evvidex.application.EvviDexApplication;
import com.ss.android.evvidex.comment.model.CreateCommentEventModel;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.AppSettingManager;
import com.ss.android.evvidex.common.app.PageRefer;
import com.ss.android.evvidex.common.app.TestingEnvManager;
import com.ss.android.evvidex.common.dialog.model.ShareDataDetail;
import com.ss.android.evvidex.common.entity.PhotoSelectedPram;
import com.ss.android.evvidex.common.entity.RedPacketEntity;
import com.ss.android.evvidex.common.fragment.PageNameUtils;
import com.ss.android.evvidex.common.model.bean.DislikeListPram;
import com.ss.android.evvidex.common.model.bean.FeedCard;
import com.ss.android.evvidex.common.model.bean.MusicModel;
import com.ss.android.evvidex.common.model.bean.Post;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.common.model.bean.ShareDataInfo;
import com.ss.android.evvidex.common.model.bean.TagModel;
import com.ss.android.evvidex.common.model.bean.VideoCard;
import com.ss.android.evvidex.common.util.AppUtil;
import com.ss.android.evvidex.common.util.LogcatUtils;
import com.ss.android.evvidex.common.util.ScreenUtil;
import com.ss.android.evvidex.detail.circle.ApplyCircleDialogFragment;
import com.ss.android.evvidex.detail.circle.CircleStarDialog;
import com.ss.android.evvidex.detail.circle.LeaveCircleDialogFragment;
import com.ss.android.evvidex.detail.controller.EventBlogPageFragment;
import com.ss.android.evvidex.detail.model.CommentModel;
import com.ss.android.evvidex.main.model.VersionFunctionModel;
import com.ss.android.evvidex.medal.controller.UnlockMedalDialogFragment;
import com.ss.android.evvidex.medal.controller.WearingMedalDialogFragment;
import com.ss.android.evvidex.medal.model.UserCameraMedalModel;
import com.ss.android.evvidex.mine.controller.UserRecommendDialogFragment;
import com.ss.android.evvidex.mine.model.SiteResultModel;
import com.ss.android.evvidex.publish.beat.old.BeatLocalPhotoFragment;
import com.ss.android.evvidex.publish.controller.DynamicCloudSelectPhotoFragment;
import com.ss.android.evvidex.publish.controller.LocalPhotoStartFragment;
import com.ss.android.evvidex.publish.controller.SelectMusicListDialogFragment;
import com.ss.android.evvidex.publish.controller.WaterColorSelectPhotoFragment;
import com.ss.android.evvidex.publish.model.BasicPostInfo;
import com.ss.android.evvidex.publish.model.ShareCircleData;
import com.ss.android.evvidex.topic.model.ShareTagToken;
import com.ss.android.evvidex.topic.model.TagInfoModel;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import platform.android.util.MiuiUtils;
import platform.util.action.Action0;
import platform.util.action.Action1;

/**
 * Keeps no dialog objects of its own; the fragments live in the FragmentManager, so a tag is the
 * only link between a show call and a later find or dismiss. Two methods that use the same tag
 * replace each other's dialog.
 */
public class DialogFactory {

    /**
     * Every lookup, removal and transaction goes through this manager. It is set once in the
     * constructor and never replaced.
     */
    private FragmentManager mFragmentManager;
    /**
     * One holder is shared by all dialogs. Each show method that takes a listener passes it here
     * before its transaction is committed. The constructor and restoreDialogListener feed saved
     * state into this same holder.
     */
    public @NonNull DialogListenerHolder mListenerHolder = new DialogListenerHolder();

    /**
     * The holder gets the saved state at once, before any show call can register a listener on it.
     */
    public DialogFactory(FragmentManager fragmentManager, Bundle savedInstanceState) {
        mFragmentManager = fragmentManager;
        mListenerHolder.getDialogListenerKey(savedInstanceState);
    }

    /**
     * Delegates unchanged to the holder; the factory itself keeps nothing from savedInstance.
     */
    public void restoreDialogListener(Object savedInstance) {
        mListenerHolder.restoreDialogListener(savedInstance);
    }

    /**
     * Begins a new transaction and stages the removal of any fragment already registered under
     * tag. Nothing is committed here, so the caller must commit ft or hand it to
     * DialogFragment.show. With no prior fragment the transaction starts empty. Either way the
     * removal and the new dialog land in one commit.
     */
    private FragmentTransaction removeOldFragment(String tag) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment prev = mFragmentManager.findFragmentByTag(tag);
        if(prev != null) {
            ft.remove(prev);
        }
        return ft;
    }

    /**
     * Any earlier progress dialog is removed in the same commit, so just one stays under this tag.
     * commitAllowingStateLoss lets the call go through even after the host has saved its state.
     * The change may then be lost if that state is restored.
     */
    public void showProgressDialog(String message, boolean cancelable) {
        String tag = PageNameUtils.getName(ProgressDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        ProgressDialogFragment progress = ProgressDialogFragment.newInstance(message, cancelable);
        progress.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Looks up the tag that showProgressDialog and showCircleProgressDialog both use, so it closes
     * whichever is up. With nothing registered the instanceof check fails and the call does
     * nothing.
     */
    public void dissProgressDialog() {
        String tag = PageNameUtils.getName(ProgressDialogFragment.class);
        Fragment f = mFragmentManager.findFragmentByTag(tag);

        if (f instanceof DialogFragment) {
            ((DialogFragment) f).dismissAllowingStateLoss();
        }
    }

    /**
     * The listener is stored before the fragment is created and shown, so the holder has it by the
     * time the commit runs.
     */
    public void showConfirmDialog(String title, String message, boolean cancelable, ConfirmDialogFragment.ConfirmDialogListener dialogListener) {
        String tag = PageNameUtils.getName(ConfirmDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        mListenerHolder.setDialogListener(dialogListener);
        ConfirmDialogFragment confirm = ConfirmDialogFragment.newInstance(title, message, cancelable);
        confirm.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Same flow as the three-argument overload, with caller texts for the positive and negative
     * buttons.
     */
    public void showConfirmDialog(String title, String message, String positiveMsg, String negativeMsg, boolean cancelable, ConfirmDialogFragment.ConfirmDialogListener dialogListener) {
        String tag = PageNameUtils.getName(ConfirmDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        mListenerHolder.setDialogListener(dialogListener);
        ConfirmDialogFragment confirm = ConfirmDialogFragment.newInstance(title, message, positiveMsg, negativeMsg, cancelable);
        confirm.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Registers under the ConfirmDialogFragment tag, not its own class name. This dialog and one
     * from showConfirmDialog therefore remove each other.
     */
    public void showEvvidexConfirmDialog(String title, String message, String positiveMsg, String negativeMsg, boolean cancelable, EvvidexConfirmDialogFragment.EvvidexConfirmDialogListener dialogListener) {
        String tag = PageNameUtils.getName(ConfirmDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        mListenerHolder.setDialogListener(dialogListener);
        EvvidexConfirmDialogFragment confirm = EvvidexConfirmDialogFragment.newInstance(title, message, positiveMsg, negativeMsg, cancelable);
        confirm.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }


    /**
     * Like the overload above, with an extra int type passed through to newInstance. The tag is
     * again the ConfirmDialogFragment one.
     */
    public void showEvvidexConfirmDialog(
            String title, String message,
            String positiveMsg, String negativeMsg, int type, boolean cancelable,
            EvvidexConfirmDialogFragment.EvvidexConfirmDialogListener dialogListener
    ) {
        String tag = PageNameUtils.getName(ConfirmDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        mListenerHolder.setDialogListener(dialogListener);
        EvvidexConfirmDialogFragment confirm = EvvidexConfirmDialogFragment.newInstance(title,
                message, positiveMsg, negativeMsg, type, cancelable);
        confirm.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * The fragment comes from the Companion factory with only the message. The reply reaches the
     * caller through the listener stored in the holder.
     */
    public void showConfirmDialogOutBottom(String message, ConfirmBottomDialogFragment.ConfirmBottomDialogListener dialogListener) {
        String tag = PageNameUtils.getName(ConfirmBottomDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);

        mListenerHolder.setDialogListener(dialogListener);
        ConfirmBottomDialogFragment confirm = ConfirmBottomDialogFragment.Companion.makeFragment(message);
        confirm.showDialog(ft, tag);

        ft.commitAllowingStateLoss();
    }

    /**
     * Uses the BaseConfirmDialogFragment name as its tag, so any fragment under that name is
     * removed before this one is staged.
     */
    public void showRedPacketCloseDialog( RedPacketCloseDialogFragment.RedPacketConfirmDialogFragmentListener listener) {
        String tag = PageNameUtils.getName(BaseConfirmDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        mListenerHolder.setDialogListener(listener);
        RedPacketCloseDialogFragment dialog = RedPacketCloseDialogFragment.Companion.makeFragment();
        dialog.showDialog(ft, tag);

        ft.commitAllowingStateLoss();
    }

    /**
     * selectedMusic may be null and is handed to newInstance as it is, together with the
     * showVideoMusic flag.
     */
    public void showSelectMusicDialog(boolean showVideoMusic, @Nullable MusicModel selectedMusic,
                                      SelectMusicListDialogFragment.MusicSelectListener listener ) {
        String tag = PageNameUtils.getName(SelectMusicListDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        mListenerHolder.setDialogListener(listener);
        SelectMusicListDialogFragment music = SelectMusicListDialogFragment.Companion.newInstance(showVideoMusic, selectedMusic);
        music.showDialog(ft, tag);

        ft.commitAllowingStateLoss();
    }

    /**
     * Returns the new fragment so the caller can reach it directly. dismissSelectPhotoFragment
     * finds it later through the same class-name tag.
     */
    public @NonNull DynamicCloudSelectPhotoFragment showSelectPicDialog(DynamicCloudSelectPhotoFragment.PhotoSelectListener listener) {
        String tag = PageNameUtils.getName(DynamicCloudSelectPhotoFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        mListenerHolder.setDialogListener(listener);
        DynamicCloudSelectPhotoFragment dialog = new DynamicCloudSelectPhotoFragment();
        dialog.showDialog(ft, tag);

        ft.commitAllowingStateLoss();
        return dialog;
    }

    /**
     * Uses dismissAllowingStateLoss, so it can run after the host saved its state. The null test
     * is also covered by the instanceof check.
     */
    public void dismissSelectPhotoFragment() {
        String tag = PageNameUtils.getName(DynamicCloudSelectPhotoFragment.class);
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * Shows a BeatLocalPhotoFragment under the LocalPhotoStartFragment tag, so neither
     * dismissSelectPhotoFragment nor dismissWaterColorSelectFragment finds it. param must not be
     * null, since its musicModel field is read.
     */
    public @NonNull BeatLocalPhotoFragment showBypassPhotoSelectFragment(PhotoSelectedPram param, int maxCount, BeatLocalPhotoFragment.BeatLocalPhotoListener listener) {
        String tag = PageNameUtils.getName(LocalPhotoStartFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        mListenerHolder.setDialogListener(listener);

        Bundle args = new Bundle();
        // tc_dialog and max are set on every call. music is added only when a music model is
        // present; otherwise the arguments have no music key at all.
        args.putBoolean("tc_dialog", true);
        args.putInt("max", maxCount);
        if (param.musicModel != null) {
            args.putInt("music", param.musicModel.musicId);
        }
        // The whole param also goes in as a Serializable, next to the music id taken from it
        // above.
        args.putSerializable("photo_selected_pram", param);

        BeatLocalPhotoFragment dialog = BeatLocalPhotoFragment.newInstance(args);

        dialog.showDialog(ft, tag);

        ft.commitAllowingStateLoss();
        return dialog;
    }

    /**
     * Overload of showSelectPicDialog chosen by the listener type. Like the other overload, it
     * returns the fragment it shows.
     */
    public @NonNull WaterColorSelectPhotoFragment showSelectPicDialog(WaterColorSelectPhotoFragment.SelectListener listener) {
        String tag = PageNameUtils.getName(WaterColorSelectPhotoFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        mListenerHolder.setDialogListener(listener);
        WaterColorSelectPhotoFragment dialog = new WaterColorSelectPhotoFragment();
        dialog.showDialog(ft, tag);

        ft.commitAllowingStateLoss();
        return dialog;
    }

    /**
     * Counterpart of the WaterColorSelectPhotoFragment overload of showSelectPicDialog; it looks
     * up the same class-name tag and dismisses allowing state loss.
     */
    public void dismissWaterColorSelectFragment() {
        String tag = PageNameUtils.getName(WaterColorSelectPhotoFragment.class);
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * messageArray is handed to newInstance as it is. The chosen entry reaches the caller through
     * the registered listener.
     */
    public void showListDialog(String[] messageArray, boolean cancelable, ListDialogFragment.ListDialogListener listener) {
        String tag = PageNameUtils.getName(ListDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        mListenerHolder.setDialogListener(listener);
        ListDialogFragment confirm = ListDialogFragment.newInstance(messageArray, cancelable);
        confirm.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Unlike most show methods, this one does not replace a dialog that is on screen. If a
     * DialogFragment under the tag has a showing dialog, the call returns and the begun
     * transaction is dropped uncommitted. A registered fragment whose dialog is missing or hidden
     * is removed and replaced.
     */
    public void showMaintainDialog(String content) {
        String tag = PageNameUtils.getName(BubbleDialogFragment.class);
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment prev = mFragmentManager.findFragmentByTag(tag);
        if (prev != null && prev instanceof DialogFragment) {
            // getDialog can return null, for example before the fragment has built its dialog, so
            // both null and isShowing are checked.
            Dialog dialog = ((DialogFragment) prev).getDialog();
            if(dialog != null && dialog.isShowing()) {
                //已经显示维护弹框
                return ;
            }
            ft.remove(prev);
        }
        MaintainDialogFragment maintain = MaintainDialogFragment.newInstance(content);
        maintain.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * A null or empty exif returns at once. The literal tag dialog_share_common is shared with
     * showReportDialog and is the tag dissCommonDialog dismisses, so these dialogs replace one
     * another.
     */
    public void showPicExifDialog(String exif) {
        if(TextUtils.isEmpty(exif)) return;
        String tag = "dialog_share_common";
        FragmentTransaction ft = removeOldFragment(tag);

        PicExiDialogFragment exiDialog = PicExiDialogFragment.Companion.makeFragment(exif);
        exiDialog.showDialog(ft, tag);

        ft.commitAllowingStateLoss();
    }

    /**
     * Uses the same literal dialog_share_common tag as showPicExifDialog. The report fragment gets
     * from, postId and type in that order.
     */
    public void showReportDialog(String postId, String from, String type) {
        String tag = "dialog_share_common";
        FragmentTransaction ft = removeOldFragment(tag);

        ReportDialogFragment dialog = ReportDialogFragment.Companion.makeFragment(from, postId, type);

        // Runs any transactions already committed on the manager before the new dialog is staged.
        // ft, holding the removal, stays pending until the commit below.
        mFragmentManager.executePendingTransactions();
        dialog.showDialog(ft, tag);

        ft.commitAllowingStateLoss();
    }

    /**
     * Maps the post's type to the report type. Exactly "text" stays text, and any other value,
     * such as "video", becomes photo. post and its type must not be null, since equals is called
     * on the type.
     */
    public void showReportDialog(String postId, String from, Post post) {
        String type;
        if (!post.getType().equals("text")) {
            type = "photo";
        } else {
            type = "text";
        }
        showReportDialog(postId, from, type);
    }

    public void showWallpaperOperationDialog(
            ArrayList<CustomListDialogFragment.CustomListDialogModel> items,
            CustomListDialogFragment.ListDialogListener<String> listener
    ) {
        // The four list methods here share the CustomListDialogFragment tag, so any one replaces
        // whichever list dialog is open. This one passes an empty title and an empty string as
        // extra, which matches its String-typed listener.
        String tag = PageNameUtils.getName(CustomListDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        mListenerHolder.setDialogListener(listener);
        CustomListDialogFragment<String> dialog = new CustomListDialogFragment<>();
        Bundle args = new Bundle();
        args.putString("title", "");
        args.putSerializable("content", items);
        args.putBoolean("EXTRA_DIALOG_CANELABLE_KEY", true);
        args.putSerializable("extra", "");
        dialog.setArguments(args);
        dialog.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    public void showCommentOperationListDialog(
            String title,
            ArrayList<CustomListDialogFragment.CustomListDialogModel> items,
            CustomListDialogFragment.ListDialogListener<CommentModel> listener,
            CommentModel extra
    ) {

        // The fragment's type parameter, the listener and the Serializable extra are all
        // CommentModel. The chosen item reaches the listener together with that comment.
        String tag = PageNameUtils.getName(CustomListDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        mListenerHolder.setDialogListener(listener);
        CustomListDialogFragment<CommentModel> dialog = new CustomListDialogFragment<>();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putSerializable("content", items);
        args.putBoolean("EXTRA_DIALOG_CANELABLE_KEY", true);
        args.putSerializable("extra", extra);
        dialog.setArguments(args);
        dialog.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    public void showReportOperationListDialog(
            String title,
            ArrayList<CustomListDialogFragment.CustomListDialogModel> items,
            CustomListDialogFragment.ListDialogListener<SiteResultModel> listener,
            SiteResultModel extra
    ) {

        // Same flow as showCommentOperationListDialog, typed on SiteResultModel instead.
        String tag = PageNameUtils.getName(CustomListDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        mListenerHolder.setDialogListener(listener);
        CustomListDialogFragment<SiteResultModel> dialog = new CustomListDialogFragment<>();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putSerializable("content", items);
        args.putBoolean("EXTRA_DIALOG_CANELABLE_KEY", true);
        args.putSerializable("extra", extra);
        dialog.setArguments(args);
        dialog.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    public void showUserPagerMoreListDialog(
            String title,
            ArrayList<CustomListDialogFragment.CustomListDialogModel> items,
            CustomListDialogFragment.ListDialogListener<SiteResultModel> listener,
            SiteResultModel extra
    ) {

        // Same flow and types as showReportOperationListDialog; only the title, items and extra
        // the caller gives differ.
        String tag = PageNameUtils.getName(CustomListDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        mListenerHolder.setDialogListener(listener);
        CustomListDialogFragment<SiteResultModel> dialog = new CustomListDialogFragment<>();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putSerializable("content", items);
        args.putBoolean("EXTRA_DIALOG_CANELABLE_KEY", true);
        args.putSerializable("extra", extra);
        dialog.setArguments(args);
        dialog.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Looks up only the dialog_share_common tag, so it closes dialogs from showPicExifDialog and
     * showReportDialog. ShareDialogFragment sheets are built with that string as their type, but
     * they live under their class-name tag and stay open.
     */
    public void dissCommonDialog() {
        Fragment f = mFragmentManager.findFragmentByTag("dialog_share_common");
        if (f instanceof DialogFragment) {
            ((DialogFragment) f).dismissAllowingStateLoss();
        }
    }

    /**
     * Anchors a BubbleDialogFragment at the target view. The position passed is the view's
     * horizontal center and top edge on screen, and its height is passed separately.
     */
    public void showDislikeDialog(@NonNull View targetView, @NonNull DislikeListPram pram) {
        String tag = PageNameUtils.getName(BubbleDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);

        int[] viewPos = new int[2];
        targetView.getLocationOnScreen(viewPos);
        // getLocationOnScreen fills in the top-left corner, and adding half the width moves x to
        // the center. For example, a view at x 100 with width 200 gives 200. Integer division
        // drops the half pixel of an odd width.
        viewPos[0] += (targetView.getWidth() / 2);

        BubbleDialogFragment dialog = BubbleDialogFragment.newInstance(
                pram, viewPos, targetView.getHeight()
        );
        dialog.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Does nothing when target is null. The x offset is one eighth of the screen width to the
     * left, for example -135 on a 1080-pixel screen. The y offset is -30 dp converted to pixels.
     */
    public void showHistoryBlogGuideDialog(View target) {
        Context mContext = EvviDexApplication.instance();
        int screenWidth = UIUtils.getScreenWidth(EvviDexApplication.instance());
        if (target != null) {
            PopupDialogFragment.Builder dialogBuilder = new PopupDialogFragment.Builder("可以从历史作品中选择作品参赛了",
                    target, PopupDialogFragment.ControlPoint.RIGHT_BOTTOM,
                    PopupDialogFragment.ControlPoint.RIGHT_BOTTOM,
                    -screenWidth / 8, (int) UIUtils.dip2Px(mContext, -30));

            PopupDialogFragment dialog = dialogBuilder.build();
            showPopupDialog(dialog);
        }
    }

    /**
     * Returns null when contentView is null or has no switch_blog_auth view. Otherwise it returns
     * the popup handed to showPopupDialog, even if showing it threw and was only logged.
     */
    public @Nullable PopupDialogFragment showPublishAuthBlogGuideDialog(Activity activity, View contentView) {
        PopupDialogFragment dialog = null;
        if (contentView != null) {
            View target = contentView.findViewById(R.id.switch_blog_auth);
            if (target != null) {
                int navHeight = 0;
                // When isFullScreenOpen reports true, the y offset becomes the negative navigation
                // bar height, lifting the popup by that much; otherwise it stays 0.
                if(MiuiUtils.isFullScreenOpen(activity)) {
                    navHeight = - ScreenUtil.getNavigationBarHeightIfShow(activity);
                }

                PopupDialogFragment.Builder dialogBuilder = new PopupDialogFragment.Builder("授权图片，赚取更多收益哦",
                        target, PopupDialogFragment.ControlPoint.LEFT_TOP,
                        PopupDialogFragment.ControlPoint.RIGHT_BOTTOM,
                        (int) UIUtils.dip2Px(EvviDexApplication.instance(), 15),
                        navHeight);

                dialog = dialogBuilder.build();
                showPopupDialog(dialog);
            }
        }
        return dialog;
    }

    /**
     * Chains to the full overload with a vertical offset of 0 dp and no dismiss callback.
     */
    public void showBubbleTipArmOnRightTop(Activity activity, String tip, View target) {
        showBubbleTipArmOnRightTop(activity, tip, target, 0);
    }

    public void showBubbleTipArmOnRightTop(Activity activity, String tip, View target, int verticalOffset) {
        // Chains to the full overload with no dismiss callback.
        showBubbleTipArmOnRightTop(activity, tip, target, verticalOffset, null);
    }

    /**
     * Returns silently if target, tip or activity is missing. The y offset is the given dp value
     * in pixels minus the status bar height. With a 72-pixel status bar, 10 dp and density 3, that
     * is 30 - 72 = -42. The x offset is half the target's width plus 5 dp: 96 pixels wide at
     * density 3 gives 48 + 15 = 63.
     */
    public void showBubbleTipArmOnRightTop(Activity activity, String tip, View target, int verticalOffset, Function0<Unit> callback) {
        if (target != null && !TextUtils.isEmpty(tip) && activity != null) {
            int statusBarHeight = ScreenUtil.getStatusBarHeight(activity);
            // dip2Px's result is cast to int, which drops any fraction before the status bar
            // height is added in.
            int navOffset = - statusBarHeight + (int) UIUtils.dip2Px(activity, verticalOffset);
            PopupDialogFragment.Builder builder = new PopupDialogFragment.Builder(tip,
                    target, PopupDialogFragment.ControlPoint.LEFT_BOTTOM,
                    PopupDialogFragment.ControlPoint.RIGHT_TOP,
                    (target.getWidth() / 2 + (int) UIUtils.dip2Px(activity, 5)),
                    navOffset).pointAtMargin(15);
            PopupDialogFragment dialog = builder.build();
            // The callback is set only when given, so the two shorter overloads leave the popup's
            // dismiss handling as the builder made it.
            if (callback != null) {
                dialog.setWhenDismiss(callback);
            }
            showPopupDialog(dialog);
        }
    }


    /**
     * Same offsets and margin as showBubbleTipArmOnRightTop, but with the control points RIGHT_TOP
     * and RIGHT_BOTTOM and no dismiss callback.
     */
    public void showGroupUpdatedTip(Activity activity, String tip, View target, int verticalOffset) {
        if (target != null && !TextUtils.isEmpty(tip) && activity != null) {
            int statusBarHeight = ScreenUtil.getStatusBarHeight(activity);
            int navOffset = - statusBarHeight + (int) UIUtils.dip2Px(activity, verticalOffset);
            PopupDialogFragment.Builder builder = new PopupDialogFragment.Builder(tip,
                    target, PopupDialogFragment.ControlPoint.RIGHT_TOP,
                    PopupDialogFragment.ControlPoint.RIGHT_BOTTOM,
                    (target.getWidth() / 2 + (int) UIUtils.dip2Px(activity, 5)),
                    navOffset).pointAtMargin(15);
            PopupDialogFragment dialog = builder.build();
            showPopupDialog(dialog);
        }
    }

    /**
     * Anchors the tip at right_btn inside contentView, using a fixed 5 dp vertical offset less the
     * status bar height. Unlike the bubble tips above, no pointAtMargin is applied. activity must
     * be usable, since its status bar height is read without a null test.
     */
    public void showAuthHistoryTipDialog(Activity activity, View contentView, String tip) {
        if (contentView != null && !TextUtils.isEmpty(tip)) {
            View target = contentView.findViewById(R.id.right_btn);
            if (target != null) {
                int statusBarHeight = ScreenUtil.getStatusBarHeight(activity);
                int navOffset = - statusBarHeight + (int) UIUtils.dip2Px(activity, 5);
                PopupDialogFragment.Builder builder = new PopupDialogFragment.Builder(tip,
                        target, PopupDialogFragment.ControlPoint.LEFT_BOTTOM,
                        PopupDialogFragment.ControlPoint.RIGHT_TOP,
                        (target.getWidth() / 2 + (int) UIUtils.dip2Px(activity, 5)),
                        navOffset);
                PopupDialogFragment dialog = builder.build();
                showPopupDialog(dialog);
            }
        }
    }

    /**
     * The y offset adds the full-screen navigation bar shift to a further -15 dp. For example, a
     * 48-pixel bar at density 3 gives -48 - 45 = -93.
     */
    public void showPicDetailPutTopBubble(Activity activity, View contentView) {
        if (contentView != null) {
            View putTopIcon = contentView.findViewById(R.id.pic_detail_panel_iv_top_icon);
            if (putTopIcon != null) {
                int navHeight = 0;
                if (MiuiUtils.isFullScreenOpen(activity)) {
                    navHeight = -ScreenUtil.getNavigationBarHeightIfShow(activity);
                }

                PopupDialogFragment.Builder dialogBuilder = new PopupDialogFragment.Builder("可以置顶您的作品啦",
                        putTopIcon, PopupDialogFragment.ControlPoint.LEFT_TOP,
                        PopupDialogFragment.ControlPoint.RIGHT_BOTTOM,
                        (int) UIUtils.dip2Px(EvviDexApplication.instance(), 15),
                        navHeight + (int) UIUtils.dip2Px(EvviDexApplication.instance(), -15));

                PopupDialogFragment dialog = dialogBuilder.build();
                showPopupDialog(dialog);
            }
        }
    }

    /**
     * Same placement rule as showPicDetailPutTopBubble, anchored at pic_detail_panel_iv_next_icon
     * instead.
     */
    public void showPicDetailNextGroupBubble(Activity activity, View contentView) {
        if (contentView != null) {
            View nextGroupIcon = contentView.findViewById(R.id.pic_detail_panel_iv_next_icon);
            if (nextGroupIcon != null) {
                int navHeight = 0;
                if (MiuiUtils.isFullScreenOpen(activity)) {
                    navHeight = -ScreenUtil.getNavigationBarHeightIfShow(activity);
                }
                PopupDialogFragment.Builder dialogBuilder = new PopupDialogFragment.Builder("点击可以快速切换到下一组图博哦",
                        nextGroupIcon, PopupDialogFragment.ControlPoint.LEFT_TOP,
                        PopupDialogFragment.ControlPoint.RIGHT_BOTTOM,
                        (int) UIUtils.dip2Px(EvviDexApplication.instance(), 15),
                        navHeight + (int) UIUtils.dip2Px(EvviDexApplication.instance(), -15));

                PopupDialogFragment dialog = dialogBuilder.build();
                showPopupDialog(dialog);
            }
        }
    }

    /**
     * Fixed offsets of 12 dp and 3 dp, with no status or navigation bar adjustment. It shows
     * nothing if contentView or iv_set_wallpaper is missing.
     */
    public void showSetWallpaperGuideDialog(View contentView) {
        if (contentView != null) {
            View setWallpaperIcon = contentView.findViewById(R.id.iv_set_wallpaper);
            if (setWallpaperIcon != null) {
                PopupDialogFragment.Builder dialogBuilder =
                        new PopupDialogFragment.Builder("喜欢可以设为壁纸喔",
                        setWallpaperIcon, PopupDialogFragment.ControlPoint.LEFT_TOP,
                        PopupDialogFragment.ControlPoint.RIGHT_BOTTOM,
                        (int) UIUtils.dip2Px(EvviDexApplication.instance(), 12),
                        (int) UIUtils.dip2Px(EvviDexApplication.instance(), 3));

                PopupDialogFragment dialog = dialogBuilder.build();
                showPopupDialog(dialog);
            }
        }
    }

    /**
     * Anchored at iv_more with RIGHT_BOTTOM and RIGHT_TOP control points and offsets of 20 dp and
     * -8 dp.
     */
    public void showPicCollectGuideDialog(View contentView) {
        if (contentView != null) {
            View moreIcon = contentView.findViewById(R.id.iv_more);
            if (moreIcon != null) {
                PopupDialogFragment.Builder dialogBuilder =
                        new PopupDialogFragment.Builder("私人收藏上线啦，戳戳",
                                moreIcon, PopupDialogFragment.ControlPoint.RIGHT_BOTTOM,
                                PopupDialogFragment.ControlPoint.RIGHT_TOP,
                                (int) UIUtils.dip2Px(EvviDexApplication.instance(), 20),
                                (int) UIUtils.dip2Px(EvviDexApplication.instance(), -8));

                PopupDialogFragment dialog = dialogBuilder.build();
                showPopupDialog(dialog);
            }
        }
    }

    /**
     * Same control points and -8 dp vertical offset as showPicCollectGuideDialog, with 25 dp
     * horizontally, anchored at iv_play.
     */
    public void showPlayMusicGuideDialog(View contentView) {
        if (contentView != null) {
            View startIcon = contentView.findViewById(R.id.iv_play);
            if (startIcon != null) {
                PopupDialogFragment.Builder dialogBuilder =
                        new PopupDialogFragment.Builder("照片电影，一键开启表演",
                                startIcon, PopupDialogFragment.ControlPoint.RIGHT_BOTTOM,
                                PopupDialogFragment.ControlPoint.RIGHT_TOP,
                                (int) UIUtils.dip2Px(EvviDexApplication.instance(), 25),
                                (int) UIUtils.dip2Px(EvviDexApplication.instance(), -8));

                PopupDialogFragment dialog = dialogBuilder.build();
                showPopupDialog(dialog);
            }
        }
    }


    /**
     * Takes the anchor view directly instead of searching a content view. A null view shows
     * nothing, and the vertical offset is 0.
     */
    public void showCreateMusicGuideDialog(View icon) {
        if (icon != null) {
            PopupDialogFragment.Builder dialogBuilder =
                    new PopupDialogFragment.Builder("一键成为技术流",
                            icon, PopupDialogFragment.ControlPoint.LEFT_TOP,
                            PopupDialogFragment.ControlPoint.LEFT_BOTTOM,
                            (int) UIUtils.dip2Px(EvviDexApplication.instance(), 25), 0);

            PopupDialogFragment dialog = dialogBuilder.build();
            showPopupDialog(dialog);

        }
    }

    /**
     * Passes a dim amount of 0 to the builder, which for a window means the content behind it is
     * not darkened.
     */
    public void showAllSetFilterGuideDialog(View icon) {
        if (icon != null) {
            PopupDialogFragment.Builder dialogBuilder =
                    new PopupDialogFragment.Builder("一键应用到所有作品",
                            icon, PopupDialogFragment.ControlPoint.LEFT_TOP,
                            PopupDialogFragment.ControlPoint.RIGHT_BOTTOM,
                            (int) UIUtils.dip2Px(EvviDexApplication.instance(), 25), 0)
                    .setWindowDimAmount(0f);

            PopupDialogFragment dialog = dialogBuilder.build();
            showPopupDialog(dialog);

        }
    }

    /**
     * Needs both icon and activity. It combines the full-screen navigation shift with the
     * half-width-plus-5-dp x offset and a dim amount of 0.
     */
    public void showWaterColorShareGuideDialog(Activity activity, View icon) {
        if (icon != null && activity != null) {
            int navHeight = 0;
            if (MiuiUtils.isFullScreenOpen(activity)) {
                navHeight = -ScreenUtil.getNavigationBarHeightIfShow(activity);
            }
            PopupDialogFragment.Builder dialogBuilder =
                    new PopupDialogFragment.Builder("一键分享到抖音",
                            icon, PopupDialogFragment.ControlPoint.LEFT_TOP,
                            PopupDialogFragment.ControlPoint.RIGHT_BOTTOM,
                            (icon.getWidth() / 2 + (int) UIUtils.dip2Px(activity, 5)),
                            navHeight)
                            .setWindowDimAmount(0f);

            PopupDialogFragment dialog = dialogBuilder.build();
            showPopupDialog(dialog);
        }
    }

    /**
     * Every tip popup shares the PopupDialogFragment simple-name tag, so showing one removes the
     * last. DialogFragment.show adds the dialog to ft and commits it, so no separate commit
     * follows here. That commit does not allow state loss, and any exception it throws is logged
     * instead of propagating.
     */
    public void showPopupDialog(PopupDialogFragment dialog) {
        String tag = PopupDialogFragment.class.getSimpleName();
        FragmentTransaction ft = removeOldFragment(tag);
        try {
            dialog.show(ft, tag);
        } catch (Throwable e) {
            LogcatUtils.logException(e);
        }
    }

    /**
     * Uses the same tag as the PopupDialogFragment overload, so popups of either kind replace each
     * other.
     */
    public void showPopupDialog(BasePopupDialogFragment dialog) {
        String tag = PopupDialogFragment.class.getSimpleName();
        FragmentTransaction ft = removeOldFragment(tag);
        try {
            dialog.show(ft, tag);
        } catch (Throwable e) {
            LogcatUtils.logException(e);
        }
    }

    /**
     * The caller builds the fragment and no listener is registered. The tag is the class's simple
     * name, not the PageNameUtils name most methods use.
     */
    public void showUserRecommendDialog(UserRecommendDialogFragment fragment) {
        String tag = UserRecommendDialogFragment.class.getSimpleName();
        FragmentTransaction ft = removeOldFragment(tag);
        fragment.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * list and tagId go straight to newInstance. The chosen tag comes back through the registered
     * listener.
     */
    public void showCircleStarDialog(ArrayList<TagModel> list, int tagId, CircleStarDialog.TagSelectListener listener) {
        String tag = PageNameUtils.getName(CircleStarDialog.class);
        FragmentTransaction ft = removeOldFragment(tag);
        mListenerHolder.setDialogListener(listener);
        CircleStarDialog dialog = CircleStarDialog.newInstance(list, tagId);
        dialog.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    public void showShareCommDialog(ShareDialogFragment.ShareDialogListener listener) {
        // The cast picks the PostCard overload; a bare null would match both it and the VideoCard
        // overload and not compile.
        showShareCommDialog(listener, (PostCard) null);
    }

    /**
     * setPost runs after showDialog and before the commit. mPost may be null, as the one-argument
     * overload passes.
     */
    public void showShareCommDialog(ShareDialogFragment.ShareDialogListener listener, PostCard mPost) {
        String tag = PageNameUtils.getName(ShareDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);

        mListenerHolder.setDialogListener(listener);

        ShareDialogFragment dialog = ShareDialogFragment.newInstance("dialog_share_common");
        dialog.showDialog(ft, tag);

        dialog.setPost(mPost);

        ft.commitAllowingStateLoss();
    }

    /**
     * Builds the share data from the video card. No post is set on the fragment in this overload.
     */
    public void showShareCommDialog(ShareDialogFragment.ShareDialogListener listener, VideoCard mVideo) {
        String tag = PageNameUtils.getName(ShareDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);

        mListenerHolder.setDialogListener(listener);
        ShareDialogFragment dialog = ShareDialogFragment.newInstance("dialog_share_common", ShareDataDetail.fromVideoCard(mVideo));
        dialog.showDialog(ft, tag);

        ft.commitAllowingStateLoss();
    }


    /**
     * Same as the listener-only showShareCommDialog, but with the sky-video type and no post set.
     */
    public void showShareSkyVideoDialog(ShareDialogFragment.ShareDialogListener listener) {
        String tag = PageNameUtils.getName(ShareDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);

        mListenerHolder.setDialogListener(listener);
        ShareDialogFragment dialog = ShareDialogFragment.newInstance("dialog_share_common_sky_video");
        dialog.showDialog(ft, tag);

        ft.commitAllowingStateLoss();
    }

    /**
     * Returns the fragment so the caller can keep working with it after the commit. postInfo is
     * passed with the pic-blog type string.
     */
    public ShareDialogFragment showShareCommonPicBlogDialog(ShareDialogFragment.ShareDialogListener listener, BasicPostInfo postInfo) {
        String tag = PageNameUtils.getName(ShareDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);

        mListenerHolder.setDialogListener(listener);


        ShareDialogFragment dialog = ShareDialogFragment.newInstance("dialog_share_common_pic_blog", postInfo);

        dialog.showDialog(ft, tag);

        ft.commitAllowingStateLoss();

        return dialog;
    }

    /**
     * 壁纸分享
     */
    public ShareDialogFragment showShareCommonWallpaperDialog(ShareDialogFragment.ShareDialogListener listener, BasicPostInfo postInfo) {
        // Same flow as showShareCommonPicBlogDialog; only the type string passed with postInfo
        // differs.
        String tag = PageNameUtils.getName(ShareDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);

        mListenerHolder.setDialogListener(listener);


        ShareDialogFragment dialog = ShareDialogFragment.newInstance("dialog_share_wallpaper", postInfo);

        dialog.showDialog(ft, tag);

        ft.commitAllowingStateLoss();

        return dialog;
    }

    /**
     * Another variant of the same flow, with the image-card type string.
     */
    public ShareDialogFragment showSharePostImageCardDialog(ShareDialogFragment.ShareDialogListener listener, BasicPostInfo postInfo) {
        String tag = PageNameUtils.getName(ShareDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);

        mListenerHolder.setDialogListener(listener);


        ShareDialogFragment dialog = ShareDialogFragment.newInstance("dialog_share_image_card", postInfo);

        dialog.showDialog(ft, tag);

        ft.commitAllowingStateLoss();

        return dialog;
    }

    /**
     * Here the caller supplies the type as shareBtnType. It goes to newInstance together with the
     * title, action title and action value, unchanged.
     */
    public ShareDialogFragment showShareCardDialog(ShareDialogFragment.ShareDialogListener listener, String shareBtnType, String title, String actionTitle, String actionValue) {
        String tag = PageNameUtils.getName(ShareDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);

        mListenerHolder.setDialogListener(listener);

        ShareDialogFragment dialog = ShareDialogFragment.newInstance(shareBtnType, title, actionTitle, actionValue);

        dialog.showDialog(ft, tag);

        ft.commitAllowingStateLoss();

        return dialog;
    }

    /**
     * Returns the fragment registered under fragmentClass's PageNameUtils name. It returns null
     * when that name is empty, nothing is registered, or the fragment is of another class. Only
     * fragments tagged with PageNameUtils.getName of that class can be found this way.
     */
    @Nullable
    public <T> T findDialogFragment(Class<T> fragmentClass) {
        T result = null;
        String tag = PageNameUtils.getName(fragmentClass);
        // An empty name would never match a tag set by the show methods, so the lookup is skipped.
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        // The found fragment must be an instance of fragmentClass or of a subclass of it. Any other
        // fragment gives null here.
        if (fragment != null && fragmentClass.isInstance(fragment)) {
            // The unchecked cast cannot fail, because isInstance was tested just above.
            result = (T)fragment;
        }
        return result;
    }

    /**
     * title and the reward-success type are passed in that order to a two-string newInstance.
     */
    public void showRewardShareDialog(String title, ShareDialogFragment.ShareDialogListener listener) {
        String tag = PageNameUtils.getName(ShareDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        mListenerHolder.setDialogListener(listener);

        ShareDialogFragment dialog = ShareDialogFragment.newInstance(title, "dialog_share_reward_success");
        dialog.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }


    /**
     * A null film shows nothing and registers no listener. Otherwise the share data is built from
     * the card, and the card itself is also set as the post.
     */
    public void showFilmShareDialog(ShareDialogFragment.ShareDialogListener listener, @Nullable PostCard filmData) {
        if (filmData != null) {
            showFilmShareDialog(listener, "dialog_share_film", ShareDataDetail.fromPostCard(filmData), filmData);
        }
    }

    private void showFilmShareDialog(ShareDialogFragment.ShareDialogListener listener, String title, ShareDataDetail shareInfo, PostCard mFilm) {
        String tag = PageNameUtils.getName(ShareDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        mListenerHolder.setDialogListener(listener);

        ShareDialogFragment dialog = ShareDialogFragment.newInstance(title, shareInfo);
        dialog.showDialog(ft, tag);
        dialog.setPost(mFilm);

        ft.commitAllowingStateLoss();
    }

    /**
     * Every value is handed to newInstance unchanged. dismissShareAchievementDialog closes this
     * dialog through the same tag.
     */
    public void showAchievementShareDialog(
            String title, String content, int medalLevel,
            boolean isOnHonor, String czUrl, String shareUrl, ShareAchievementFragment.ShareAchievementListener listener
    ) {
        String tag = PageNameUtils.getName(ShareAchievementFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        mListenerHolder.setDialogListener(listener);

        ShareAchievementFragment dialog = ShareAchievementFragment.newInstance(title, content, medalLevel, isOnHonor, czUrl, shareUrl);

        dialog.showDialog(ft, tag);

        ft.commitAllowingStateLoss();
    }

    /**
     * Same flow as showShareSkyVideoDialog, with the web-view type.
     */
    public void showShareWebDialog(ShareDialogFragment.ShareDialogListener listener) {
        String tag = PageNameUtils.getName(ShareDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);

        mListenerHolder.setDialogListener(listener);
        ShareDialogFragment dialog = ShareDialogFragment.newInstance("dialog_share_web_view");
        dialog.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Uses the feed action listener, which closes the share sheet when a move-to-top action
     * starts.
     */
    public void showMorePostDialog(PostCard mPost, ShareDialogFragment.ShareDialogListener listener) {
        showMorePostDialog(mPost, listener, genFeedOnActionStateListener());
    }

    /**
     * For the owner the text test comes first, so a deleted text post still gets blog_text. An
     * owner's deleted picture post gets pic_self, and any other picture post gets blog_pic. For
     * other authors the reward flag picks the _reward variant; for example, a rewardable picture
     * post gets dialog_share_blog_pic_reward.
     */
    public void showMorePostDialog(PostCard mPost, ShareDialogFragment.ShareDialogListener listener, ShareDialogFunc.OnActionStateListener actionDoneListener) {
        ShareDataDetail shareData = ShareDataDetail.fromPostCard(mPost);
        String type;

        // The post counts as the viewer's own when the current account id equals its author id
        // under TextUtils.equals.
        boolean isOwner = TextUtils.equals(AccountManager.instance().getUserId(), mPost.getAuthor_id());

        if (isOwner) {
            if (mPost.isPostText()) {
                type = "dialog_share_blog_text";
            } else if (mPost.isDelete()) {
                type = "dialog_share_blog_pic_self";
            } else {
                type = "dialog_share_blog_pic";
            }
        } else {
            if (mPost.isPostText()) {
                type = mPost.rewardable ? "dialog_share_blog_text_reward" : "dialog_share_blog_text";
            } else {
                type = mPost.rewardable ? "dialog_share_blog_pic_reward" : "dialog_share_blog_pic";
            }
        }

        showPostDataMoreDialog(mPost, shareData, type, listener, actionDoneListener);
    }

    /**
     * The circle info and token are bundled into one ShareCircleData before the sheet is built.
     */
    public void showShareCircleDialog(TagInfoModel mCircle, ShareTagToken shareTagToken, ShareDialogFragment.ShareDialogListener listener) {
        ShareCircleData shareCircle = new ShareCircleData();
        shareCircle.setCircleInfo(mCircle);
        shareCircle.setShareCircleToken(shareTagToken);

        String tag = PageNameUtils.getName(ShareDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);

        mListenerHolder.setDialogListener(listener);

        ShareDialogFragment dialog = ShareDialogFragment.newInstance("dialog_share_circle", shareCircle);

        dialog.showDialog(ft, tag);

        ft.commitAllowingStateLoss();
    }

    /**
     * For the owner, a text post gets blog_text when deleted and recommend_blog_text otherwise. An
     * owner's picture post gets pic_self when deleted and recommend_blog_pic otherwise. For
     * others, a rewardable post gets a reward type. A non-rewardable text post gets the feed text
     * type, and a picture post gets the recommend pic type.
     */
    public void showRecommendMorePostDialog(PostCard mPost, ShareDialogFragment.ShareDialogListener listener) {
        ShareDataDetail shareData = ShareDataDetail.fromPostCard(mPost);
        String type;
        if (TextUtils.equals(AccountManager.instance().getUserId(), mPost.getAuthor_id())) {
            if (mPost.isPostText()) {
                type = mPost.isDelete() ? "dialog_share_blog_text" : ("dialog_share_recommend_blog_text");
            } else {
                if(mPost.isDelete()) {
                    type = "dialog_share_blog_pic_self";
                } else {
                    type = "dialog_share_recommend_blog_pic";
                }
            }
        } else {
            if (mPost.isPostText()) {
                type = mPost.rewardable ? "dialog_share__recommend_blog_text_reward" : "dialog_share_feed_blog_text";
            } else {
                type = mPost.rewardable ? "dialog_share_recommend_blog_pic_reward" : "dialog_share_recommend_blog_pic";
            }
        }

        showPostDataMoreDialog(mPost, shareData, type, listener, genFeedOnActionStateListener());
    }


    /**
     * Closes only a fragment tagged pick_to_top_post. The feed action listener calls it once a
     * move-to-top action succeeds.
     */
    public void dismissCircleTopTopicDialog() {
        String tag = "pick_to_top_post";
        Fragment f = mFragmentManager.findFragmentByTag(tag);
        if (f instanceof DialogFragment) {
            ((DialogFragment) f).dismissAllowingStateLoss();
        }
    }

    public void showFeedMorePostDialog(PostCard mPost, ShareDialogFragment.ShareDialogListener listener) {
        ShareDataDetail shareData = ShareDataDetail.fromPostCard(mPost);
        String type;
        // For owners, a deleted text post gets blog_text and a deleted picture post gets pic_self.
        // A non-deleted owner post gets the feed text or feed pic type by its kind.
        if (TextUtils.equals(AccountManager.instance().getUserId(), mPost.getAuthor_id())) {
            if (mPost.isPostText()) {
                type = mPost.isDelete() ? "dialog_share_blog_text" : ("dialog_share_feed_blog_text");
            } else {
                if (mPost.isDelete()) {
                    type = "dialog_share_blog_pic_self";
                } else {
                    type = "dialog_share_feed_blog_pic";
                }
            }
        } else {
            // For other authors the reward flag alone picks between the _reward feed type and the
            // plain feed type.
            if (mPost.isPostText()) {
                type = mPost.rewardable ? "dialog_share_feed_blog_text_reward" : "dialog_share_feed_blog_text";
            } else {
                type = mPost.rewardable ? "dialog_share_feed_blog_pic_reward" : "dialog_share_feed_blog_pic";
            }
        }

        showPostDataMoreDialog(mPost, shareData, type, listener, genFeedOnActionStateListener());
    }

    /**
     * Builds the listener used by the short showMorePostDialog overload and by the recommend and
     * feed variants. It reacts only to btn_top_to_circle. When that action starts it closes the
     * share sheet, and when it succeeds it closes the pick_to_top_post dialog. A failed action
     * leaves that dialog open.
     */
    private ShareDialogFunc.OnActionStateListener genFeedOnActionStateListener() {
        return new ShareDialogFunc.OnActionStateListener() {
            @Override
            public void onActionDone(@NotNull ShareDataInfo info, boolean success) {
                if ("btn_top_to_circle".equals(info.shareBtnType)) {
                    if (success) {
                        dismissCircleTopTopicDialog();
                    }
                }
            }

            @Override
            public void onActionStart(@NotNull ShareDataInfo info) {
                if ("btn_top_to_circle".equals(info.shareBtnType)) {
                    dismissShareDialog();
                }
            }
        };
    }

    /**
     * Shared last step of the post share sheets. The post and action listener are set on the
     * fragment before showDialog, whereas showShareCommDialog calls setPost after it.
     */
    private void showPostDataMoreDialog(PostCard mPost,
                                        ShareDataDetail shareData,
                                        String type,
                                        ShareDialogFragment.ShareDialogListener listener,
                                        ShareDialogFunc.OnActionStateListener actionDoneListener) {
        String tag = PageNameUtils.getName(ShareDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);

        mListenerHolder.setDialogListener(listener);
        ShareDialogFragment dialog = ShareDialogFragment.newInstance(type, shareData);
        dialog.setPost(mPost);
        dialog.setOnActionDoneListener(actionDoneListener);
        dialog.showDialog(ft, tag);

        ft.commitAllowingStateLoss();
    }

    /**
     * No owner or reward check is made for videos here; the type is always the video-more sheet.
     */
    public void showMoreVideoDialog(VideoCard mVideo, ShareDialogFragment.ShareDialogListener listener) {
        ShareDataDetail shareInfo = ShareDataDetail.fromVideoCard(mVideo);

        String tag = PageNameUtils.getName(ShareDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);

        mListenerHolder.setDialogListener(listener);

        ShareDialogFragment dialog = ShareDialogFragment.newInstance("dialog_share_video_more", shareInfo);

        dialog.showDialog(ft, tag);

        ft.commitAllowingStateLoss();
    }

    /**
     * Same flow as showMoreVideoDialog, with the new-film type string.
     */
    public void showMoreNewFilmVideoDialog(VideoCard mVideo, ShareDialogFragment.ShareDialogListener listener) {
        ShareDataDetail shareInfo = ShareDataDetail.fromVideoCard(mVideo);

        String tag = PageNameUtils.getName(ShareDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);

        mListenerHolder.setDialogListener(listener);

        ShareDialogFragment dialog = ShareDialogFragment.newInstance("dialog_share_new_film_more", shareInfo);

        dialog.showDialog(ft, tag);

        ft.commitAllowingStateLoss();
    }

    /**
     * Same flow as showMoreVideoDialog, with the recommend-video type string.
     */
    public void showRecommendMoreVideoDialog(VideoCard mVideo, ShareDialogFragment.ShareDialogListener listener) {
        ShareDataDetail shareInfo = ShareDataDetail.fromVideoCard(mVideo);

        String tag = PageNameUtils.getName(ShareDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);

        mListenerHolder.setDialogListener(listener);

        ShareDialogFragment dialog = ShareDialogFragment.newInstance("dialog_share_recommend_video_more", shareInfo);

        dialog.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Same flow as showMoreVideoDialog, with the feed-video type string.
     */
    public void showFeedMoreVideoDialog(VideoCard mVideo, ShareDialogFragment.ShareDialogListener listener) {
        ShareDataDetail shareInfo = ShareDataDetail.fromVideoCard(mVideo);

        String tag = PageNameUtils.getName(ShareDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);

        mListenerHolder.setDialogListener(listener);

        ShareDialogFragment dialog = ShareDialogFragment.newInstance("dialog_share_feed_video_more", shareInfo);

        dialog.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Uses dismiss, not dismissAllowingStateLoss, so it must run before the host saves its state.
     * Both btn_top_to_circle handling and callers reach it through the ShareDialogFragment
     * class-name tag.
     */
    public void dismissShareDialog() {
        String tag = PageNameUtils.getName(ShareDialogFragment.class);
        Fragment f = mFragmentManager.findFragmentByTag(tag);
        if (f != null && f instanceof DialogFragment) {
            ((DialogFragment) f).dismiss();
        }
    }

    /**
     * Same state rule as dismissShareDialog, for the tag used by showAchievementShareDialog.
     */
    public void dismissShareAchievementDialog() {
        String tag = PageNameUtils.getName(ShareAchievementFragment.class);
        Fragment f = mFragmentManager.findFragmentByTag(tag);
        if (f != null && f instanceof DialogFragment) {
            ((DialogFragment) f).dismiss();
        }
    }

    /**
     * The comment listener is kept by mListenerHolder, not passed to newInstance, which gets only
     * the event model.
     */
    public void showCreateCommentDialog(CreateCommentEventModel eventModel, CommentDialogFragment.CommentListener commentListener) {
        String tag = PageNameUtils.getName(CommentDialogFragment.class);

        FragmentTransaction ft = removeOldFragment(tag);

        CommentDialogFragment dialog = CommentDialogFragment.newInstance(eventModel);

        mListenerHolder.setDialogListener(commentListener);

        dialog.showDialog(ft, tag);

        ft.commitAllowingStateLoss();
    }


    /**
     * The callback goes into the fragment's constructor, not into mListenerHolder.
     */
    public void showApplyCircleDialog(String circleId, Action1<String> cb) {
        String tag = PageNameUtils.getName(ApplyCircleDialogFragment.class);

        FragmentTransaction ft = removeOldFragment(tag);

        ApplyCircleDialogFragment dialog = new ApplyCircleDialogFragment(cb, circleId);

        dialog.showDialog(ft, tag);

        ft.commitAllowingStateLoss();
    }

    /**
     * Like showApplyCircleDialog, the callback is given to the fragment's constructor and not to
     * the holder.
     */
    public void showLeaveCircleDialog(Action0 cb) {
        String tag = PageNameUtils.getName(LeaveCircleDialogFragment.class);

        FragmentTransaction ft = removeOldFragment(tag);

        LeaveCircleDialogFragment dialog = new LeaveCircleDialogFragment(cb);

        dialog.showDialog(ft, tag);

        ft.commitAllowingStateLoss();
    }

    /**
     * No listener is registered. The URL, flag, title and button texts are all the fragment
     * receives.
     */
    public void showWebViewDialog(String url, boolean show, String topTitle, String positiveMsg, String negativeMsg) {
        String tag = PageNameUtils.getName(WebViewDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        WebViewDialogFragment dialog = WebViewDialogFragment.Companion.makeFragment(url, show, topTitle, positiveMsg, negativeMsg);
        dialog.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * The tag is built from EventBlogPageFragment. Any fragment under that name is removed in the
     * same transaction before the invite dialog is staged.
     */
    public void showInviteCodeDialog(String inviteCode, InviteCodeDialogFragment.InviteCodeDialogListener dialogListener) {
        String tag = PageNameUtils.getName(EventBlogPageFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);

        mListenerHolder.setDialogListener(dialogListener);
        InviteCodeDialogFragment invite = InviteCodeDialogFragment.newInstance(inviteCode);
        invite.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Shows a fixed, non-cancelable notice with two buttons through the six-argument
     * showConfirmDialog. The handler ignores which and calls
     * TestingEnvManager.startDontKeepActivityPage with the given activity.
     */
    public void showDoNotKeepActivityDialog(Activity activity) {
        showConfirmDialog("友情提示", "由于您开启了\"不保留活动\"，导致图虫部分功能无法正常使用。我们建议您点击\"设置\"按钮，在\"开发者选项\"中关闭\"不保留活动\"功能。",
                "设置", "取消", false, new ConfirmDialogFragment.ConfirmDialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TestingEnvManager.INSTANCE.startDontKeepActivityPage(activity);
                    }
                });
    }

    /**
     * title and button text go to newInstance. showRedPacketDialog later updates this same
     * fragment through its tag.
     */
    public void showOpenRedPacketDialog(String title, String btnTxt, OpenRedPacketDialogFragment.OpenRedPacketDialogListener dialogListener) {
        String tag = PageNameUtils.getName(OpenRedPacketDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);

        mListenerHolder.setDialogListener(dialogListener);

        OpenRedPacketDialogFragment fragment = OpenRedPacketDialogFragment.newInstance(title, btnTxt);
        fragment.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * isNewDes is passed straight to the Companion factory; replies come through the registered
     * listener.
     */
    public void showNoPostRedPacketInviteDialog(boolean isNewDes, NoPostRedPacketInviteDialogFragment.OnNoPostRedPacketDialogListener dialogListener) {
        String tag = PageNameUtils.getName(NoPostRedPacketInviteDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);

        mListenerHolder.setDialogListener(dialogListener);

        NoPostRedPacketInviteDialogFragment fragment = NoPostRedPacketInviteDialogFragment.Companion.newInstance(isNewDes);
        fragment.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * isMinEarn is passed straight to the Companion factory; replies come through the registered
     * listener.
     */
    public void showCalendarInviteDialog(boolean isMinEarn, CalendarPostInviteDialogFragment.OnCalendarInvitePostDialogListener dialogListener) {
        String tag = PageNameUtils.getName(CalendarPostInviteDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);

        mListenerHolder.setDialogListener(dialogListener);

        CalendarPostInviteDialogFragment dialog = CalendarPostInviteDialogFragment.Companion.newInstance(isMinEarn);
        dialog.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * isFirst and the entity go to the Companion factory unchanged.
     */
    public void showRedPacketEventPostDialog(boolean isFirst, RedPacketEntity entity, RedPacketEventPostDialogFragment.OnRedPacketEventPostDialogListener dialogListener) {
        String tag = PageNameUtils.getName(RedPacketEventPostDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);

        mListenerHolder.setDialogListener(dialogListener);

        RedPacketEventPostDialogFragment dialog = RedPacketEventPostDialogFragment.Companion.newInstance(isFirst, entity);
        dialog.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Same flow as showRedPacketEventPostDialog, for the invite-friend fragment and its own tag.
     */
    public void showInviteFriendEarnRedPacketDialog(boolean isFirst, RedPacketEntity entity, InviteFriendEarnRedPacketDialogFragment.OnInviteFriendListener dialogListener) {
        String tag = PageNameUtils.getName(InviteFriendEarnRedPacketDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);

        mListenerHolder.setDialogListener(dialogListener);

        InviteFriendEarnRedPacketDialogFragment dialog = InviteFriendEarnRedPacketDialogFragment.Companion.newInstance(isFirst, entity);
        dialog.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * 更新已显示的红包弹框内容
     */
    public void showRedPacketDialog(String title, String content ) {
        // Updates a red-packet dialog that is already registered. With none present, nothing is
        // created or shown.
        String tag = PageNameUtils.getName(OpenRedPacketDialogFragment.class);
        Fragment f = mFragmentManager.findFragmentByTag(tag);
        if (f != null && f instanceof OpenRedPacketDialogFragment) {
            ((OpenRedPacketDialogFragment) f).showRedPacketLayout(title, content);
        }
    }

    /**
     * 签到提醒
     */
    public void showTagMarkDialog(TagMarkDialogFragment.TagMarkDialogListener dialogListener) {
        // Shares its tag with showNewFunctionTagMarkDialog, so the two dialogs replace each other.
        String tag = PageNameUtils.getName(TagMarkDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);

        mListenerHolder.setDialogListener(dialogListener);
        TagMarkDialogFragment dialog = TagMarkDialogFragment.Companion.makeFragment();
        dialog.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }


    /**
     * 显示分数详情
     */
    public void showScoreDialog(String score) {
        // The score string is the only argument, and no listener is registered.
        String tag = PageNameUtils.getName(ScoreDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        ScoreDialogFragment dialog = ScoreDialogFragment.newInstance(score);
        dialog.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * 佩戴勋章弹框
     */
    public void showWearingMedalDialog(UserCameraMedalModel userCameraMedal, String levelName, String levelDes) {
        // No listener is registered. The medal model and both level texts go to newInstance.
        String tag = PageNameUtils.getName(WearingMedalDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        WearingMedalDialogFragment dialog = WearingMedalDialogFragment.newInstance(userCameraMedal, levelName, levelDes);
        dialog.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Builds and stages the fragment in one expression, with the same inputs as
     * showWearingMedalDialog.
     */
    public void showUnlockMedalDialog(UserCameraMedalModel userCameraMedal, String levelName, String levelDes) {
        String tag = PageNameUtils.getName(UnlockMedalDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        UnlockMedalDialogFragment.Companion.newInstance(userCameraMedal, levelName, levelDes).showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * 新功能提示弹框
     */
    public void showNewFunctionTagMarkDialog(VersionFunctionModel model, FunctionTipDialogFragment.VersionTipDialogListener listener) {
        // Shows a FunctionTipDialogFragment under the TagMarkDialogFragment tag, so it removes a
        // tag-mark dialog and is removed by one.
        String tag = PageNameUtils.getName(TagMarkDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        mListenerHolder.setDialogListener(listener);
        FunctionTipDialogFragment dialog = FunctionTipDialogFragment.Companion.makeFragment(model);
        dialog.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * 绑定手机号提醒弹窗
     */
    public void showGotoBindPhoneDialog(String tip) {
        // The tip text is the only input, and no listener is registered.
        String tag = PageNameUtils.getName(GotoBindPhoneDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        GotoBindPhoneDialogFragment dialog = GotoBindPhoneDialogFragment.makeFragment(tip);
        dialog.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * 收藏成功弹窗
     */
    public void showCollectSuccessDialog(boolean showShare, boolean ignoreFollow, CollectDialogFragment.CollectDialogListener listener) {
        // Both flags go to the Companion factory; the result comes through the registered
        // listener.
        String tag = PageNameUtils.getName(CollectDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        mListenerHolder.setDialogListener(listener);
        CollectDialogFragment dialog = CollectDialogFragment.Companion.makeFragment(showShare, ignoreFollow);
        dialog.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * 显示发布/撤销发布成功的windows
     */
    public void showPublishPostTipDialog(@NonNull Boolean isPublish, String tipContent, FeedCard feedCard, PublishPostTipDialogFragment.PublishPostDialogListener listener) {
        // isPublish is a boxed Boolean marked non-null and passed on with feedCard and tipContent.
        String tag = PageNameUtils.getName(PublishPostTipDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        mListenerHolder.setDialogListener(listener);
        PublishPostTipDialogFragment fragment = PublishPostTipDialogFragment.Companion.makeFragment(isPublish, feedCard, tipContent);
        fragment.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Dismisses allowing state loss, by the same tag showPublishPostTipDialog uses.
     */
    public void dismissPublishPostTipDialog() {
        String tag = PageNameUtils.getName(PublishPostTipDialogFragment.class);
        Fragment f = mFragmentManager.findFragmentByTag(tag);
        if (f != null && f instanceof DialogFragment) {
            ((DialogFragment) f).dismissAllowingStateLoss();
        }
    }

    /**
     * Shows the dialog only when the app's system notifications are off and more than seven days
     * have passed since the stored time, and returns whether it showed. 7 * 24 * 60 * 60 * 1000 is
     * 604,800,000 ms, which fits in an int and is compared against a long difference. The stored
     * time is only read here, never updated.
     */
    public boolean showPushHitDialog(String title, String subTitle) {
        boolean isSystemNotificationOn = AppUtil.getAppNotificationsEnabled();
        long lastShowTime = AppSettingManager.instance().getAppTipInfo().showPushSwitchHit;
        if (!isSystemNotificationOn && (System.currentTimeMillis() - lastShowTime > 7 * 24 * 60 * 60 * 1000)) {
            String tag = PageNameUtils.getName(PushHitDialogFragment.class);
            FragmentTransaction ft = removeOldFragment(tag);
            PushHitDialogFragment dialog = PushHitDialogFragment.Companion.makeFragment(title, subTitle);
            dialog.showDialog(ft, tag);
            ft.commitAllowingStateLoss();
            return true;
        }

        return false;
    }

    /**
     * Same fragment and tag as showProgressDialog, so dissProgressDialog closes it too.
     */
    public void showCircleProgressDialog(String message, boolean cancelable) {
        String tag = PageNameUtils.getName(ProgressDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        ProgressDialogFragment progress = ProgressDialogFragment.newInstance(message, cancelable);
        progress.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }


    /**
     * No arguments and no listener; the fragment comes from a no-argument Companion factory.
     */
    public void showBDOpenoAuthDialog()
    {
        String tag = PageNameUtils.getName(BDOpenAuthDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        BDOpenAuthDialogFragment dialogFragment = BDOpenAuthDialogFragment.Companion.newInstance();
        dialogFragment.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * A fixed, non-cancelable prompt with an empty title, sent through the five-argument
     * showEvvidexConfirmDialog. It therefore uses the ConfirmDialogFragment tag.
     */
    public void showSyncToToutiaoDialog(@NotNull EvvidexConfirmDialogFragment.EvvidexConfirmDialogListener dialogListener) {
        showEvvidexConfirmDialog(
                "",
                "授权作品同步到今日头条，\n收获双平台的认证和曝光。",
                "点击授权",
                "下次再说",
                false,
                dialogListener
        );
    }

    /**
     * 个人信息保护引导弹框
     */
    public @NonNull
    PersonalInfoProtectGuideDialogFragment showPersonalInfoProtectGuide(PageRefer pageRefer, PersonalInfoProtectGuideDialogFragment.DismissListener listener) {
        // Returns the fragment after the commit so the caller can keep it. The dismiss listener is
        // registered after creation and before showDialog.
        String tag = PageNameUtils.getName(PersonalInfoProtectGuideDialogFragment.class);
        FragmentTransaction ft = removeOldFragment(tag);
        PersonalInfoProtectGuideDialogFragment dialog = PersonalInfoProtectGuideDialogFragment.newInstance(pageRefer);
        mListenerHolder.setDialogListener(listener);
        dialog.showDialog(ft, tag);
        ft.commitAllowingStateLoss();
        return dialog;
    }

}
