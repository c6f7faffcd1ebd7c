/*
 * Prepares and submits a multi-photo post through one shared instance. removeMissingPhotos checks
 * the chosen photos first. buildPicBlogEntity turns the picker parameters, tags, events and groups
 * into a PicBlogEntity, and publishPicBlog sends that entity to BlogApi.checkPostParams.
 * ReleaseResponseHandler ties the request to the release button, disabling it when the request
 * begins and enabling it when it ends, and reports success through checkParam.
 */
package com.bytedance.bdtracker

import android.text.TextUtils
import android.widget.Toast
import com.ss.android.evvidex.common.applog.PublishLogHelper
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.entity.PicBlogEntity
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.ErrNoInterceptor
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.ErrNoFailedResult
import platform.http.result.IResult
import platform.nanoinject.NanoInject
import java.io.File

class PhotoBlogPublisher private constructor() {

    /**
     * Returns true when nothing was removed, and only then skips the callback. A photo exists if
     * its non-empty filePath names a file, or, without a path, if it is a network photo. A missing
     * photo is dropped only when it has a non-empty fileId. Example: of three photos, the second
     * has a deleted local file and a fileId, so the callback gets the first and third, a toast is
     * shown, and false is returned.
     */
    fun removeMissingPhotos(
        itemList: List<PhotoUpImageItem>,
        callback: (list: List<PhotoUpImageItem>) -> Unit,
    ): Boolean {
        val missingItems = ArrayList<PhotoUpImageItem>()
        itemList.forEachIndexed { index, item ->
            val photoIsExit = if (item.filePath.isNullOrEmpty().not()) {
                File(item.filePath!!).isFile
            } else {
                item.netPhoto
            }
            //如果文件不存在并且不是网络图片,则过滤
            if (!photoIsExit && item.fileId.isNullOrEmpty().not()) {
                missingItems.add(item)
            }
        }
        val currentList = itemList.toMutableList()

        if (missingItems.isNotEmpty()) {
            missingItems.forEach { item -> currentList.remove(item) }
            callback(currentList.toList())
            ToastUtils.show("部分图片缺失，已移除，请检查后重新提交", Toast.LENGTH_LONG)
        }
        return missingItems.isEmpty()
    }

    fun buildPicBlogEntity(
        descText: String,
        photoSelectedPram: PhotoSelectedPram,
        currentSelectTags: List<String>,
        eventList: List<String>,
        groupIdList: List<String>,
        eventId: String?,
        fromDraft: Boolean = false,
    ): PicBlogEntity {
        return PicBlogEntity().apply {
            type = "multi-photo"
            title = ""
            description = descText
            mSelectedPhotoList = photoSelectedPram.selectPhotoList
            tags = currentSelectTags

            // Drafts keep their own music, but the TCC lists below are still copied whenever the
            // params carry TCC music.
            if (!fromDraft) {
                musicModel = photoSelectedPram.musicModel
            }
            //是否是新影集
            isNewMusicAlbum = photoSelectedPram.from == "bypass_film"

            //是否是采用了图虫超模板时
            photoSelectedPram.musicModel?.let {
                // Cleared before filling so the entity holds exactly the params' lists.
                if (it.isTccMusic) {
                    tccBgList.clear()
                    tccBgList.addAll(photoSelectedPram.tccBgList)
                    tccWaterMarkList.clear()
                    tccWaterMarkList.addAll(photoSelectedPram.tccWaterMarkList)
                    evvidexChaoName = photoSelectedPram.evvidexChaoName
                }
            }
            userSelectEventTags = eventList
            groups = groupIdList
            isSelf = photoSelectedPram.isSelf
            // A null or empty eventId leaves the entity's existing value.
            if (!eventId.isNullOrEmpty()) {
                this.eventId = eventId
            }
        }
    }

    fun publishPicBlog(
        pageLifecycle: PageLifecycle?,
        isTest: Boolean,
        picBlogEntity: PicBlogEntity,
        releaseBtnState: (isEnable: Boolean) -> Unit,
        checkParam: (ret: Boolean) -> Unit,
    ) {
        val responseHandler = ReleaseResponseHandler(releaseBtnState, pageLifecycle, checkParam)
        BlogApi.checkPostParams(isTest, picBlogEntity, responseHandler)
    }

    private class ReleaseResponseHandler(
        private val releaseBtnState: (isEnable: Boolean) -> Unit,
        private val pageLifecycle: PageLifecycle?,
        private val checkParam: (ret: Boolean) -> Unit,
    ) : SimpleJsonResponseHandler() {
        override fun begin() {
            super.begin()
            releaseBtnState(false)
        }

        override fun lifecycle(): PageLifecycle? {
            return pageLifecycle
        }

        override fun success() {
            PublishLogHelper.checkReleaseParamsSuccess()
            checkParam(true)
        }

        override fun end(result: IResult) {
            super.end(result)
            releaseBtnState(true)
        }

        /**
         * Runs failed() first and logs the failure. It then stops at the first step that handles
         * the error: an earlier handler, the injected ErrNoInterceptor, or a toast. The toast
         * shows the server message, or generic text plus the error number when the message is
         * empty.
         */
        override fun errNoFailed(failedResult: ErrNoFailedResult) {
            failed(failedResult)
            PublishLogHelper.checkReleaseParamsFail(failedResult.errMsg)
            if (failedResult.isHandled) {
                return
            }
            val interceptor = NanoInject.instance().get(ErrNoInterceptor::class.java) as ErrNoInterceptor
            if (interceptor.handle(failedResult)) {
                failedResult.setIsHandled(true)
                return
            }
            if (failedResult.errMsg != null && !TextUtils.isEmpty(failedResult.errMsg)) {
                ToastUtils.showCenter(failedResult.errMsg)
            } else {
                ToastUtils.show("系统错误" + failedResult.errNo)
            }
            failedResult.setIsHandled(true)
        }
    }

    companion object PhotoBlogPublisherCompanion {
        private var instance: PhotoBlogPublisher? = null

        fun getOrCreate(): PhotoBlogPublisher {
            // Creates the instance lazily, checking again inside the companion's lock.
            return instance ?: synchronized(this) {
                instance ?: PhotoBlogPublisher().also { instance = it }
            }
        }
    }
}
