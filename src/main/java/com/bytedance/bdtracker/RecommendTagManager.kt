/*
 * Turns photos into tag recommendations and keeps several linked tag lists in step.
 * loadRecommendTags converts up to ten uploaded or network photos into cache files on an IO
 * thread, posts them in one multipart request, and handleResult merges the returned tags and
 * events. The callback runs after the request ends, or at once when no file was produced.
 */
package com.bytedance.bdtracker

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.FutureTarget
import com.bytedance.common.utility.DigestUtils
import com.kedian.wei.R
import com.ss.android.glide.GlideRequests
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.ImageUtils
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.find.model.EventModel
import com.ss.android.evvidex.publish.model.ImageRecommendTagResult
import java.io.File
import java.util.LinkedList
import java.util.Locale
import platform.http.HttpAgent
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class RecommendTagManager() {
    var selectedTags = LinkedList<String>()
    /**
     * A tag moves from pendingTags to usedTags, or from candidateTags to deselectedTags, when
     * selected, and goes back to the head of its source list when deselected.
     */
    var pendingTags = LinkedList<String>()
    var usedTags = LinkedList<String>()
    var candidateTags = LinkedList<String>()
    var deselectedTags = LinkedList<String>()
    var tags = arrayListOf<String>()
    /**
     * Replaced by the server's selected list on each successful response; at the next response any
     * selected tag still listed here is dropped from selectedTags.
     */
    var excludedTags = arrayListOf<String>()
    var events = arrayListOf<EventModel>()
    /**
     * Collects all but the last ten tags of each response that has more than ten; this class only
     * appends to it.
     */
    val overflowTags = arrayListOf<String>()

    fun loadRecommendTags(
        activity: BaseActivity,
        needUploadImageItems: List<PhotoUpImageItem>,
        maxWidthHeight: Int,
        callback: () -> Unit
    ) {
        val mapRequestParams = HashMap<String, File>()
        var index = 0
        // Skips local photos that have neither a fileId nor a fileUploadId.
        val filterItems = needUploadImageItems.filter {
            !(it.fileId.isNullOrEmpty() && it.fileUploadId.isNullOrEmpty() && !it.netPhoto)
        }
        var callbackCount = 0

        // At most ten images are sent: with 14 eligible items only the first 10 are processed.
        val maxCount = if (filterItems.size > 10) 10 else filterItems.size
        if (maxCount == 0) {
            callback()
            return
        }
        // Decoding runs on the IO scheduler and results arrive on the main thread, so the counters
        // and map change only there; a failed item maps to null instead of ending the stream.
        Observable.from(filterItems.subList(0, maxCount))
            .map func@{ imageItem ->
                try {
                    return@func createImageFile(activity, maxWidthHeight, imageItem)
                } catch (ex: Throwable) {
                    LogcatUtils.logException(ex)
                }
                return@func null
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ imageFile ->
                callbackCount++

                if (imageFile != null && imageFile.exists() && imageFile.length() > 0) {
                    // index advances only for usable files, so the keys have no gaps: if the
                    // second of three images fails, the keys are images[0] and images[1].
                    val key = String.format(Locale.getDefault(), "images[%d]", index++)
                    mapRequestParams[key] = imageFile
                    LogcatUtils.logBitmapFile("loadRecommendTagsAndEventsByImage", imageFile)
                }

                // Every emission counts, null ones included, so the last item triggers either the
                // request or, when no file was usable, the callback alone.
                if (callbackCount == maxCount) {
                    if (mapRequestParams.size > 0) {
                        requestRecommendTags(activity, mapRequestParams, callback)
                    } else {
                        callback()
                    }
                }
            }, NoOpErrorAction)
    }

    /**
     * Resolves the image source, blocks on a Glide load scaled down to fit maxWidthHeight, and
     * writes the bitmap into the cache directory, so it must run off the main thread. It returns
     * null on a missing path, a missing bitmap or a failed save.
     */
    private fun createImageFile(activity: BaseActivity, maxWidthHeight: Int, imageItem: PhotoUpImageItem): File? {
        var imagePath = imageItem.filePath
        // A network photo with an upload id is loaded from the image server URL built from the
        // image_url resource with the current user id, "l" and the upload id.
        if (imageItem.netPhoto && !TextUtils.isEmpty(imageItem.fileUploadId)) {
            imagePath = Urls.API_IMAGE_SERVER_URL + activity.resources.getString(R.string.image_url, AccountManager.instance().userId, "l", imageItem.fileUploadId)
        }
        if (TextUtils.isEmpty(imagePath)) {
            LogcatUtils.v("loadRecommendTagsAndEventsByImage imagePath null")
            return null
        }

        val client: GlideRequests? = ImageLoaderUtils.genGlideRequests(activity as PageLifecycle, activity as Context)
        val target: FutureTarget<Bitmap>? = client
            ?.asBitmap()
            ?.load(imagePath)
            ?.diskCacheStrategy(DiskCacheStrategy.ALL)
            ?.downsample(DownsampleStrategy.AT_MOST)
            ?.submit(maxWidthHeight, maxWidthHeight)
        // Blocks until Glide finishes; a failed load throws here and is logged by the caller's
        // catch, which yields null.
        var bitmap: Bitmap? = target?.get()
        if (bitmap == null || bitmap.isRecycled) {
            LogcatUtils.v("loadRecommendTagsAndEventsByImage imagePath ${imagePath}")
            client?.clear(target)
            return null
        }
        LogcatUtils.logBitmap("loadRecommendTagsAndEventsByImage ", bitmap)
        // The file name is the MD5 hex of the path, so the same image maps to the same cache file
        // and overwrites it.
        val imageFile = File(activity.cacheDir, DigestUtils.md5Hex(imagePath))
        val result = ImageUtils.saveBitmapToFile(
            bitmap,
            imageFile.absolutePath,
            100
        )
        client?.clear(target)
        return if (result) imageFile else null
    }

    /**
     * Posts the files as multipart parts with no form fields, tied to the activity's lifecycle;
     * success and failure both run the callback before deleting the temporary files.
     */
    private fun requestRecommendTags(activity: BaseActivity,
                                     requestParams: HashMap<String, File>,
                                     callback: () -> Unit,) {
        HttpAgent.post(Urls.TC_POST_IMAGES_GET_TAGS, HashMap(), requestParams, object : JsonResponseHandler<ImageRecommendTagResult>() {
            override fun success(data: ImageRecommendTagResult) {
                handleResult(data)
            }

            private fun handleResult(data: ImageRecommendTagResult) {
                if (TextUtils.equals(data.result, "SUCCESS")) {
                    // Runs while tags still holds the previous response, so candidates from that
                    // response are dropped before the new ones are appended.
                    removeKnownCandidates()

                    tags = data.tags
                    // tags itself keeps every entry; with 13 tags, the first 3 are also copied to
                    // overflowTags.
                    if (tags.size > 10) {
                        overflowTags.addAll(tags.subList(0, tags.size - 10))
                    }
                    events = data.events
                    candidateTags.addAll(tags)

                    // 剔除手动取消的tag
                    selectedTags = LinkedList(selectedTags.filter { !excludedTags.contains(it) })
                    // Server-selected tags become the new exclusion list, and those also among the
                    // returned tags are appended after the user's own picks.
                    if (data.selected.size > 0) {
                        excludedTags = data.selected
                        selectedTags.addAll(data.selected.filter { tags.contains(it) })
                    }
                    pruneCandidates()
                }
                callback()
                deleteFiles(requestParams)
            }

            override fun failed(result: FailedResult) {
                super.failed(result)
                callback()
                deleteFiles(requestParams)
            }

            override fun lifecycle(): PageLifecycle {
                return activity
            }
        })
    }

    private fun deleteFiles(requestParams: Map<String, File>) {
        for ((_, file) in requestParams) {
            if (file.exists()) {
                file.delete()
            }
        }
    }

    fun selectTag(tag: String) {
        // 后选进的优先级比较高
        selectedTags.addFirst(tag)
        if (pendingTags.contains(tag)) {
            pendingTags.remove(tag)
            usedTags.add(tag)
        }
        if (excludedTags.contains(tag)) {
            excludedTags.remove(tag)
        }
        if (candidateTags.contains(tag)) {
            candidateTags.remove(tag)
            deselectedTags.add(tag)
        }
    }

    /**
     * Removes the given tags from excludedTags, so they survive the filtering at the next
     * response.
     */
    fun excludeUserSelected(userSelected: List<String>) {
        excludedTags = ArrayList(excludedTags.filter { !userSelected.contains(it) })
    }

    /**
     * Undoes selectTag's list moves: selecting "a" from candidates [a, b] leaves [b], and
     * deselecting it restores [a, b].
     */
    fun deselectTag(tag: String) {
        selectedTags.remove(tag)
        if (usedTags.contains(tag)) {
            pendingTags.addFirst(tag)
            usedTags.remove(tag)
        }
        if (deselectedTags.contains(tag)) {
            candidateTags.addFirst(tag)
            deselectedTags.remove(tag)
        }
    }

    /**
     * Does nothing when no tag is selected. Otherwise each candidate already in selectedTags goes
     * to the head of deselectedTags, where deselectTag can restore it, and the remaining
     * candidates keep their order.
     */
    fun pruneCandidates() {
        if (selectedTags.size > 0) {
            val remainCandidateTags = arrayListOf<String>()
            for (ctag in candidateTags) {
                val forceDeselected = selectedTags.contains(ctag)
                if (forceDeselected) {
                    deselectedTags.addFirst(ctag)
                }
                if (!forceDeselected) {
                    remainCandidateTags.add(ctag)
                }
            }
            candidateTags = LinkedList(remainCandidateTags)
        }
    }

    fun removeKnownCandidates() {
        candidateTags = LinkedList(candidateTags.filter { !tags.contains(it) })
    }

    private object NoOpErrorAction : Action1<Throwable> {
        override fun call(throwable: Throwable?) {
            ignoreError(throwable)
        }

        private fun ignoreError(throwable: Throwable?) {}
    }
}
