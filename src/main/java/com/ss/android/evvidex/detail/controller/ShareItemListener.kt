/*
 * Dispatches taps in the share sheet of a BlogDetailPicFragment by the tapped item's button type
 * string. Known types act on the fragment's post (large image, delete confirm, photo parameters,
 * report, copy link, star, collect, work top, edit) and close the sheet at once. Any other type
 * counts as a share target. When the share dialog's chooseIndex is 0, a generated local photo is
 * shared after a limit check. Otherwise the post is shared through ShareUtils.shareBlog.
 */
package com.ss.android.evvidex.detail.controller

import android.text.TextUtils

import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.CircleStarHelper
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment
import com.ss.android.evvidex.common.model.bean.ShareDataInfo
import com.ss.android.evvidex.common.share.ShareUtils
import com.ss.android.evvidex.publish.controller.PhotoEditPublishActivity

import platform.android.util.ToastUtils

class ShareItemListener(val fragment: BlogDetailPicFragment) : ShareDialogFragment.ShareDialogListener {

    override fun onShareItemClick(shareDataInfo: ShareDataInfo) {
        // Set only by the else branch; it decides which closing path below runs.
        var commonShare = false
        when (shareDataInfo.shareBtnType) {
            "btn_large_img" -> IntentUtils.startLargeImageActivity(fragment.activity, BlogDetailPicFragment.getPost(fragment), fragment.pageName)
            "btn_delete" -> {
                // Deletion waits for the confirm dialog, whose confirm tap goes to
                // DeleteConfirmListener.
                fragment.mDialogFactory.showConfirmDialogOutBottom("确认删除此作品", DeleteConfirmListener(this))
            }
            "btn_pic_parameter" -> {
                val images = BlogDetailPicFragment.getPost(fragment).images
                // Only the first image is used. An empty images collection throws here, and a null
                // image or img_id passes null to the dialog.
                fragment.mDialogFactory.showPicExifDialog(images[0]?.img_id?.toString())
            }
            "btn_report" -> fragment.mDialogFactory.showReportDialog(
                    BlogDetailPicFragment.getPostId(fragment),
                    fragment.pageName, "photo")
            "btn_copy_link" -> {
                AppUtils.copyToClipboard(BlogDetailPicFragment.getPost(fragment).url)
                ButtonClickLogHelper.clickCopyLinkForPostCard(BlogDetailPicFragment.getPost(fragment), fragment.pageName, fragment.pageRefer)
            }
            "btn_top_to_circle" -> {
                // no action for this button
            }

            "circle_work_star" -> CircleStarHelper.toggleCircleStar(BlogDetailPicFragment.getPost(fragment),
                    fragment.pageRefer, fragment.mDialogFactory, BlogDetailPicFragment.getCircleStarListener(fragment), StarUpdateAction(this))

            "btn_collect" -> {
                // Toggles based on the post's current isCollected flag.
                if (BlogDetailPicFragment.getPost(fragment).isCollected) {
                    BlogDetailPicFragment.uncollectPost(fragment, BlogDetailPicFragment.getPost(fragment))
                } else {
                    BlogDetailPicFragment.collectPost(fragment, BlogDetailPicFragment.getPost(fragment))
                }
            }

            "btn_work_top" -> {
                BlogDetailPicFragment.toggleWorkTop(fragment, BlogDetailPicFragment.getPost(fragment))
            }

            "btn_edit"->{
                fragment.startActivity(PhotoEditPublishActivity.launcher.createIntent(fragment, BlogDetailPicFragment.getPost(fragment)))
            }

            else -> {
                commonShare = true
            }
        }
        // Non-share actions close the sheet here; share targets close it below once they proceed.
        if (!commonShare) {
            fragment.mDialogFactory.dismissShareDialog()
        }

        if(commonShare){
            val shareDialog = BlogDetailPicFragment.getShareDialogRef(fragment)?.get()
            // With chooseIndex 0, a local photo path must exist before sharing. A missing dialog
            // or any other index shares the post itself.
            if(shareDialog != null && shareDialog.chooseIndex == 0){
                val photoPath = shareDialog.photoPath
                // A null or empty path means the image is not ready yet. The sheet stays open, and
                // only a wait toast is shown.
                if(TextUtils.isEmpty(photoPath)){
                    ToastUtils.show("长图生成未完成，请稍候...")
                }else{
                    fragment.mDialogFactory.dismissShareDialog()
                    // The actual share happens inside ShareLocalPhotoAction, which is handed to
                    // checkLimit along with the post's recommend and isFilm values.
                    ShareUtils.checkLimit(
                            BlogDetailPicFragment.getPost(fragment).recommend,
                            BlogDetailPicFragment.getPost(fragment).isFilm,
                            ShareLocalPhotoAction(this, photoPath, shareDataInfo)
                    )
                }
            }else{
                fragment.mDialogFactory.dismissShareDialog()
                // The cast to PageRefer throws if the fragment does not implement it.
                ShareUtils.shareBlog(fragment.activity, fragment as PageRefer,
                        BlogDetailPicFragment.getPost(fragment), shareDataInfo.shareBtnType)
            }
        }
    }



}
