package com.ss.android.evvidex.common.dialog.controller;

import static com.ss.android.evvidex.common.dialog.controller.ShareDialogUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.dialog.model.ShareDataDetail;
import com.ss.android.evvidex.common.fragment.PageNameUtils;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.common.model.bean.ShareDataInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The share sheet: DialogFactory.showMorePostDialog opens ShareDialogFragment for a post, with a
 * row of platforms and a "more" row whose entries ShareDialogUtils.initShareUIData gives for each
 * kind of page, in order, from the work's state; a tap hands the entry to the page's listener.
 *
 * Rule comments covered (ShareDialogUtils.initShareUIData and its helpers):
 * - own picture detail: "Download appears only in this own-work detail case"; edit, work top and
 *   delete.
 * - SHARE_DIALOG_BLOG_TEXT: "Own work gets the work-top toggle in place of collect, never both.";
 *   "Delete needs both own work and isDelete. Own work without isDelete falls back to report".
 * - SHARE_DIALOG_NEW_FILM_VIDEO_MORE: "Copy link is left out whenever getOnlySelf() is true. With
 *   own work the list then has four entries; otherwise it has two."
 * - addDisLikeToList: "A null detail, or one with inTagFeedList set, adds nothing."
 * - initCollectInfo / initWorkTopInfo: "Both states use BTN_TYPE_COLLECT; only the label and icon
 *   differ."
 * - "A type with no case here falls through and gets an empty list".
 * - DialogFactory.showFeedMorePostDialog: "A non-deleted owner post gets the feed text or feed pic
 *   type by its kind."
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    /** The entries the sheet shows, label to entry view, in order. */
    public static Map<String, View> entries(View root, Map<String, View> found) {
        if (root.getId() == R.id.share_to) {
            found.put(((TextView) root.findViewById(R.id.share_item_tv_text)).getText().toString(), root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                entries(((ViewGroup) root).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void anotherUsersTextPostOpensTheSheetWithPlatformsAndItsMoreEntries() {
        DialogHost host = Robolectric.buildActivity(DialogHost.class).setup().get();
        List<String> tapped = new ArrayList<>();
        PostCard post = new PostCard();
        post.setType(PostCard.POST_CARD_TYPE_TEXT);
        post.setPost_id(7);
        post.setAuthor_id(42);
        host.mDialogFactory.showMorePostDialog(post, info -> tapped.add(info.shareBtnType));
        shadowOf(Looper.getMainLooper()).idle();

        String tag = PageNameUtils.getName(ShareDialogFragment.class);
        ShareDialogFragment sheet = (ShareDialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(sheet.isCancelable());
        View window = sheet.getDialog().getWindow().getDecorView();
        window.dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, View> shown = entries(window, new LinkedHashMap<>());
        assertEquals(Arrays.asList(host.getString(R.string.wx_share_text), host.getString(R.string.pyq_share_text),
                host.getString(R.string.weibo_share_text), host.getString(R.string.qq_share_text),
                host.getString(R.string.qzone_share_text), host.getString(R.string.text_collect),
                host.getString(R.string.more_copy_link), host.getString(R.string.more_report_text)),
                new ArrayList<>(shown.keySet()));

        shown.get(host.getString(R.string.weibo_share_text)).performClick();
        shown.get(host.getString(R.string.more_report_text)).performClick();
        assertEquals(Arrays.asList("weibo", BTN_TYPE_REPORT), tapped);

        sheet.getView().findViewById(R.id.cancel_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void theOwnersPicturePostInTheFeedGetsThePictureEntries() {
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_IDENTITY, "43");
        DialogHost host = Robolectric.buildActivity(DialogHost.class).setup().get();
        PostCard post = new PostCard();
        post.setPost_id(8);
        post.setAuthor_id(43);
        host.mDialogFactory.showFeedMorePostDialog(post, info -> { });
        shadowOf(Looper.getMainLooper()).idle();

        ShareDialogFragment sheet = (ShareDialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag(PageNameUtils.getName(ShareDialogFragment.class));
        View window = sheet.getDialog().getWindow().getDecorView();
        window.dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entries(window, new LinkedHashMap<>()).containsKey(host.getString(R.string.more_large_image)));
    }

    private static List<String> types(String dialogType, ShareDataDetail detail) {
        List<String> types = new ArrayList<>();
        for (ShareDataInfo info : initShareUIData(dialogType, detail, false)) {
            types.add(info.shareBtnType);
        }
        return types;
    }

    @Test
    public void theOwnersPictureDetailOffersDownloadEditWorkTopAndDelete() {
        ShareDataDetail own = new ShareDataDetail();
        own.setSelfWork(true);
        assertEquals(Arrays.asList(BTN_TYPE_DOWNLOAD, BTN_TYPE_LARGE_IMAGE, BTN_TYPE_EDIT, BTN_TYPE_WORK_TOP,
                BTN_TYPE_PIC_PARAMETER, BTN_TYPE_COPY_LINK, BTN_TYPE_DELETE),
                types("dialog_blog_pic_detail_self", own));
    }

    @Test
    public void textPostsSwapCollectForWorkTopAndReportForDeleteOnlyForTheOwner() {
        ShareDataDetail other = new ShareDataDetail();
        ShareDataDetail own = new ShareDataDetail();
        own.setSelfWork(true);
        assertEquals(Arrays.asList(BTN_TYPE_WORK_TOP, BTN_TYPE_COPY_LINK, BTN_TYPE_REPORT),
                types(SHARE_DIALOG_BLOG_TEXT, own));
        own.setDelete(true);
        List<ShareDataInfo> entries = initShareUIData(SHARE_DIALOG_BLOG_TEXT, own, false);
        assertEquals(BTN_TYPE_DELETE, entries.get(2).shareBtnType);
        ShareDataInfo unset = initShareUIData(SHARE_DIALOG_BLOG_TEXT, other, false).get(0);
        other.setCollected(true);
        ShareDataInfo set = initShareUIData(SHARE_DIALOG_BLOG_TEXT, other, false).get(0);
        assertEquals(BTN_TYPE_COLLECT, set.shareBtnType);
        assertNotEquals(unset.shareName, set.shareName);
    }

    @Test
    public void privateFilmsLoseCopyLinkAndTagFeedsLoseDislike() {
        ShareDataDetail ownPrivate = new ShareDataDetail();
        ownPrivate.setSelfWork(true);
        ownPrivate.setOnlySelf(true);
        assertEquals(Arrays.asList(BTN_TYPE_WORK_TOP, BTN_TYPE_DELETE, BTN_TYPE_VIDEO_DOWNLOAD, BTN_TYPE_COLLECT),
                types(SHARE_DIALOG_NEW_FILM_VIDEO_MORE, ownPrivate));

        ShareDataDetail recommended = new ShareDataDetail();
        assertEquals(Arrays.asList(BTN_TYPE_DISLIKE, BTN_TYPE_COPY_LINK),
                types(SHARE_DIALOG_RECOMMEND_VIDEO_MORE, recommended));
        recommended.inTagFeedList = true;
        assertEquals(Arrays.asList(BTN_TYPE_COPY_LINK), types(SHARE_DIALOG_RECOMMEND_VIDEO_MORE, recommended));

        assertEquals(0, types(SHARE_DIALOG_COMMON, recommended).size());
    }
}
