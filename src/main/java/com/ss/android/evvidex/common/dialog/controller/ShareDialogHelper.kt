/*
 * Turns a post into a share-card image file and shares it to the chosen platform.
 * pendingShareLargePhoto returns null only when the page's activity context is not a BaseActivity;
 * otherwise it returns the builder. Posts that need review and are not recommended only get a
 * toast. Otherwise an image already at the computed path is shared at once, and a missing one is
 * rendered behind a progress dialog and shared from the observer.
 */
package com.ss.android.evvidex.common.dialog.controller

import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.ShareCardBuilder
import com.bytedance.common.utility.Logger
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.share.ShareUtils
import com.ss.android.evvidex.common.util.FileUtil
import com.ss.android.evvidex.publish.model.BasicPostInfo
import java.io.File
import kotlin.jvm.JvmStatic
import platform.android.util.ToastUtils
import platform.social.share.SharePlatform
import rx.Observer

object ShareDialogHelper {


    /****
     * @param post 分享的帖子
     * @param platformType 分享平台 见SharePlatform
     * @param popupReason 分享场景
     */
    @JvmStatic
    fun pendingShareLargePhoto(page: PageRefer,post: PostCard, platformType: String, popupReason: String):ShareCardBuilder?{
        val pInfo = BasicPostInfo.fromPost(post)
        val platform = SharePlatform.fromButtonType(platformType)
        // This defaults to 0 when unset, and the same value is passed to both the builder and
        // buildFileName.
        val longImgShareOption = AppSettingManager.preference.getInt("long_image_share", 0)
        (page.activityContext as? BaseActivity)?.let { activity ->
            val builder = ShareCardBuilder(activity, pInfo, platform, longImgShareOption)
            if (AppSettingManager.shareNeedReview && !post.recommend) {
                ToastUtils.show(R.string.share_limit_toast)
                return builder
            }
            val dirPath = AppUtils.getImageSaveDirPath(false)
            val file = File(dirPath, ShareCardBuilder.buildFileName(pInfo, longImgShareOption, platform))
            val filePath = file.absolutePath
            val observer = object : Observer<String> {
                override fun onCompleted() {
                    activity.dialogFactory.dissProgressDialog()
                }
                override fun onNext(t: String) {
                    activity.dialogFactory.dissProgressDialog()
                    // The renderer may hand back another path. Copying to filePath means the share
                    // uses that path and a later call finds the file at the isFile check.
                    if(t!=filePath) {
                        FileUtil.copyfile(t, filePath)
                    }
                    ShareUtils.shareLocalPhoto(page, post.post_id, filePath, post.author_id, post.shares, platformType, popupReason)
                }
                override fun onError(e: Throwable?) {
                    // Every callback dismisses the progress dialog, so it closes whether rendering
                    // succeeds or fails.
                    activity.dialogFactory.dissProgressDialog()
                    ToastUtils.show("图片生成失败，请重试")
                    e?.let {
                        Logger.e("PublishLargePhoto", e.toString())
                    }
                }
            }

            if (file.isFile) {
                // Calling onNext directly with filePath skips the copy and shares the existing
                // file without rendering.
                observer.onNext(file.absolutePath)
                return builder
            } else {
                activity.dialogFactory.showProgressDialog("准备分享中，请稍候...", true)
            }
            builder.renderCard(observer)
            return builder
        }?:let {
            return null
        }
    }
}
