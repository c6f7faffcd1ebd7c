/*
 * Publishes a picture blog in stages. It builds the list of items to upload, submits one
 * ImageUploadTask per item that has no upload id to a shared pool, and counts per-image results as
 * messages on a WeakHandler. Once the count reaches the list size, it calls BlogApi.createPost. It
 * then deletes temporary files and reports to UploadTaskManager whether the task finished or
 * failed. Progress and result events are broadcast only when the entity asks for them. Upload
 * failures, timeouts and network failures while creating the post can save the entity and share
 * parameters as a cache model, which the second constructor reads back later.
 */
package com.bytedance.bdtracker

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import com.bytedance.common.utility.NetworkUtils
import com.bytedance.common.utility.collection.WeakHandler
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.comment.eventbus.BlogAuthSuccessEvent
import com.ss.android.evvidex.comment.eventbus.PhotoUpLoadProgressEvent
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.AppData
import com.ss.android.evvidex.common.app.TestingEnvManager
import com.ss.android.evvidex.common.applog.LogUtil
import com.ss.android.evvidex.common.applog.PublishLogHelper
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.entity.PicBlogEntity
import com.ss.android.evvidex.common.entity.PicBlogSharePram
import com.ss.android.evvidex.common.entity.RedPacketEntity
import com.ss.android.evvidex.common.eventbus.CreatePicBlogEvent
import com.ss.android.evvidex.common.eventbus.OpenRedPacketEvent
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.ContributionModel
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.service.EditUploadService
import com.ss.android.evvidex.common.service.UploadService
import com.ss.android.evvidex.common.util.FileUtil
import com.ss.android.evvidex.common.util.JsonUtil
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.filter.FilterCaseModel
import com.ss.android.evvidex.medal.model.UserCameraMedalModel
import com.ss.android.evvidex.publish.model.CreateBlogResultModel
import com.ss.android.evvidex.publish.model.PublishPicBlogCacheModel
import com.ss.android.evvidex.tuku.auth.model.AuthBlogResultModel
import de.greenrobot.event.EventBus
import java.io.File
import java.io.Serializable
import java.util.IdentityHashMap
import java.util.Random
import java.util.concurrent.Executors
import platform.http.responsehandler.HttpToastUtils
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.ErrNoFailedResult
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.http.result.JsonParseFailedResult
import platform.http.result.NetworkFailedResult
import platform.http.result.ProcessResult
import platform.http.result.StatusCodeFailedResult
import platform.http.result.SucceedResult
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * 发布任务
 * 上传图片缓存，使用并发上传 ==> 生成作品 ==> 发布成功 ==> 清除状态
 */
class PicBlogPublishTask : WeakHandler.IHandler, Comparable<PicBlogPublishTask> {
    /**
     * Stays null until init runs; canPublish and notifyProgress treat null as a reason to do
     * nothing.
     */
    private var appContext: Context? = null
    private var cacheRoot: String? = null
    /**
     * Stays null when the cache-file constructor cannot rebuild an entity, and startPublish then
     * takes the timeout path.
     */
    var blogEntity: PicBlogEntity? = null
        private set
    private var referer: String? = null
    /**
     * Cast to PicBlogSharePram when caching or building result events, and to Serializable when it
     * is put into the success message.
     */
    private var sharePrm: Any? = null
    /**
     * Combined upload list, filled only by init; its size is the number of successes needed before
     * createPost runs.
     */
    private lateinit var selectedPhotos: MutableList<PhotoUpImageItem>
    /**
     * Seeded from the size of uploadedMap, so a restored task counts images uploaded in an earlier
     * run, and then raised once per success message.
     */
    private var uploadedCount = 0
    /**
     * Keyed by fileId; an entry is removed when its image succeeds, and every entry is cancelled
     * and cleared on failure or timeout.
     */
    private val uploadTasks = HashMap<String, ImageUploadTask>()
    /**
     * Each ImageUploadTask receives this handler, so upload results arrive in handleMsg.
     */
    private val handler = WeakHandler(this)
    /**
     * Assigned only in createPost's success for "post" or "like-post" entries; the successWhat
     * branch checks isInitialized before reading it.
     */
    private lateinit var postCard: PostCard
    /**
     * Identifies the task for equals, hashCode and compareTo, serves as the base directory for
     * normal photos, and is deleted after publishing.
     */
    @Volatile private var entityDir = ""
    /**
     * One mutable event that is updated and re-broadcast after each state change.
     */
    private lateinit var progressEvent: PhotoUpLoadProgressEvent
    val timeoutWhat = 1001
    val successWhat = 1002
    /**
     * Lets reportReleaseFailure log only the first outcome of this task, whether failure or
     * success.
     */
    private var failureReported = false
    /**
     * Set only by the cache-file constructor and used by clearTaskCache.
     */
    private var taskCacheFile: String? = null

    constructor(
            context: Context,
            blogEntity: PicBlogEntity,
            referer: String,
            sharePrm: Any?,
            entityDir: String) {
        init(context, blogEntity, referer, sharePrm, entityDir)
        failureReported = false
    }

    /**
     * Rebuilds a task from a saved cache file. If the file cannot be read or parsed, or holds no
     * picBlog, init never runs and blogEntity, selectedPhotos and progressEvent stay unset.
     */
    constructor(
            context: Context,
            entityDir: String,
            taskCacheFile: String,//task cache
            referer: String) {
        this.taskCacheFile = taskCacheFile
        FileUtil.readFile(taskCacheFile)?.let {
            PublishPicBlogCacheModel.parseJson(it)?.run {
                this.picBlog?.let {
                    // Inside run, this.parameters belongs to the parsed cache model, and it is the
                    // restored picBlog.
                    init(context, it, referer, this.parameters, entityDir)
                }
            }
        }
    }

    /**
     * Stores the inputs, builds the progress event, and copies the entity's photo list so later
     * additions do not change the entity.
     */
    private fun init(context: Context, blogEntity: PicBlogEntity, referer: String, sharePrm: Any?, entityDir: String) {
        this.appContext = context
        cacheRoot = UploadTaskManager.cacheRoot
        this.referer = referer
        this.sharePrm = sharePrm
        this.blogEntity = blogEntity
        this.entityDir = entityDir
        progressEvent = createProgressEvent(blogEntity)
        selectedPhotos = ArrayList()
        selectedPhotos.addAll(blogEntity.mSelectedPhotoList)
        val musicModel = blogEntity.musicModel
        // For example, 3 selected photos plus tcc music with 1 background and 1 watermark gives 5
        // items to upload.
        if (musicModel != null && musicModel.isTccMusic) {
            selectedPhotos.addAll(blogEntity.tccBgList)
            selectedPhotos.addAll(blogEntity.tccWaterMarkList)
        }
    }

    fun startPublish() {
        // A local copy lets the null check smart-cast the mutable property.
        val blogEntity: PicBlogEntity? = blogEntity
        if (blogEntity == null || !canPublish()) {
            // Reuses the timeout branch of handleMsg to mark the task failed without starting
            // uploads.
            handler.sendEmptyMessage(timeoutWhat)
            return
        }
        if (blogEntity.uploadedMap == null) {
            // An IdentityHashMap compares keys by reference, so equal web-id strings from
            // different responses stay separate entries.
            blogEntity.uploadedMap = IdentityHashMap()
        }
        // For example, a restored task with 2 of 5 items already in uploadedMap starts counting at
        // 2.
        uploadedCount = blogEntity.uploadedMap.size
        val size = selectedPhotos.size
        progressEvent.photoCount = size
        when {
            // Also matches an empty list with an empty uploadedMap (0 == 0), so a post with a
            // title and no photos goes straight to createPost.
            uploadedCount == size -> {
                progressEvent.state = PhotoUpLoadProgressEvent.STATE_UPLOAD_SUCCESS
                progressEvent.stateStr = "上传完成"
                progressEvent.uploadedCount = uploadedCount
                notifyProgress(progressEvent)
                createPost(blogEntity)
            }
            // Reached when uploads are still pending but there is no entity directory, or when the
            // list is empty while uploadedMap is not.
            TextUtils.isEmpty(entityDir) || selectedPhotos.size <= 0 -> {
                selectedPhotos.clear()
                progressEvent.state = PhotoUpLoadProgressEvent.STATE_UPLOAD_FAIL
                progressEvent.stateStr = "未找到指定文件"
                notifyProgress(progressEvent)
                UploadTaskManager.getInstance().onTaskFailed()
            }
            else -> {
                progressEvent.state = PhotoUpLoadProgressEvent.STATE_UPLOADING
                progressEvent.photoPath = selectedPhotos[0].filePath
                progressEvent.stateStr = "开始上传"
                notifyProgress(progressEvent)
                // The callback passes a Boolean that decides whether each upload task also
                // receives the item's own filePath.
                EditUploadService.checkUseLorriRenFunction(Action1 { submitUploads(it) })
            }
        }
    }

    /**
     * Items that already have a fileUploadId are skipped, so a restored task uploads only what is
     * left.
     */
    private fun submitUploads(useEveryPictureFunction: Boolean) {
        for (item in selectedPhotos) {
            if (TextUtils.isEmpty(item.fileUploadId)) {
                val filePath: String
                val requestUrl: String
                // Normal photos are read from entityDir/fileId and sent to one endpoint; every
                // other type uses its own filePath and the tcc endpoint.
                if (item.type == PhotoUpImageItem.TYPE_NORMAL) {
                    filePath = "$entityDir${File.separator}${item.fileId}"
                    requestUrl = Urls.TC_USER_POST_IMAGES
                } else {
                    filePath = item.filePath ?: ""
                    requestUrl = Urls.TC_POST_TCC_IMAGES
                }
                val uploadTask = ImageUploadTask(handler, item.fileId ?: "", filePath, EvviDexApplication.instance(),
                        0, requestUrl, if(useEveryPictureFunction) item.filePath ?: "" else "")
                LogcatUtils.i("submitTask imageId:${item.fileId} path:$filePath requestUrl:$requestUrl")
                uploadTasks[item.fileId ?: ""] = uploadTask
                // The pool is shared by all tasks and has three threads, so at most three images
                // upload at once across the app.
                uploadExecutor.submit(uploadTask)
            }
        }
    }

    /**
     * Runs on the handler's thread. successWhat, 11, timeoutWhat and 10 are handled as post
     * created, one image failed, timeout and one image uploaded.
     */
    override fun handleMsg(msg: Message) {
        when (msg.what) {
            successWhat -> {
                // postCard is still unset when post_list had no "post" or "like-post" entry; the
                // task is then only cleaned up and finished.
                if (!::postCard.isInitialized) {
                    deleteTempFiles()
                    UploadTaskManager.getInstance().onTaskFinished()
                    return
                }
                val data = msg.data
                sharePrm?.let { data.putSerializable("share_prm", it as Serializable) }
                sharePrm?.run {
                    // For agreement posts, fetches the auth count for the new post id, stores it
                    // in the gallery info and broadcasts BlogAuthSuccessEvent.
                    if(this is PicBlogSharePram
                            && agreementPost) {
                        val list = ArrayList<String>()
                        list.add(postCard.post_id)
                        AuthRequests.fetchPostVolume(list, object : JsonResponseHandler<AuthBlogResultModel>() {
                            override fun success(model: AuthBlogResultModel) {
                                val galleryModel = AccountManager.instance().galleryInfo
                                galleryModel.authCount = model.authPicCount
                                AccountManager.instance().modifyPhotoGalleryInfo(galleryModel)
                                val event = BlogAuthSuccessEvent(model.authPicCount)
                                UploadService.sendEventBroadcastReceiver(appContext, event)
                            }
                        })
                    }
                }
                deleteTempFiles()
                UploadTaskManager.getInstance().onTaskFinished()
            }
            11 -> {
                LogcatUtils.e("upload fail msg_error")
                // Any single image failure fails the whole task, so the pending timeout is dropped
                // and every other upload is cancelled.
                handler.removeMessages(timeoutWhat)
                progressEvent.state = PhotoUpLoadProgressEvent.STATE_UPLOAD_FAIL
                progressEvent.stateStr = "图片上传失败"
                notifyProgress(progressEvent)
                cancelUploads()
                blogEntity?.run {
                    // The cache keeps uploadedMap and the items' upload ids, so a rebuilt task
                    // skips images that already uploaded.
                    if(needCacheTaskWhenFailed) {
                        val cacheModel = PublishPicBlogCacheModel()
                        cacheModel.picBlog = this
                        cacheModel.parameters = sharePrm?.run {
                            this as PicBlogSharePram
                        } ?: PicBlogSharePram()
                        UploadTaskManager.saveCache(cacheModel)
                    }
                }
                UploadTaskManager.getInstance().onTaskFailed()
                val data = msg.data
                // A missing key gives "", and a value of another type gives null through as?.
                val subCause = if(data is Bundle && data.containsKey("sub_cause"))
                        data["sub_cause"] as? String else ""
                val errorMsg = if(data is Bundle && data.containsKey("message"))
                    data["message"] as? String else ""

                // A null subCause makes the comparison false, so only a non-blank cause is shown
                // as a toast.
                if(subCause?.isBlank() == false) {
                    HttpToastUtils.show(subCause)
                }
                // arg1 is mapped by getErrorSource, for example 15 gives "net".
                reportReleaseFailure(false, progressEvent.photoCount, getErrorSource(msg.arg1), subCause, errorMsg)
            }
            timeoutWhat -> {
                // Unlike the image-failure branch, this path does not call reportReleaseFailure.
                cancelUploads()
                LogcatUtils.e("upload fail upload timeout")
                // progressEvent can be unset here when the cache-file constructor could not
                // restore an entity and startPublish sent timeoutWhat.
                if (::progressEvent.isInitialized) {
                    progressEvent.state = PhotoUpLoadProgressEvent.STATE_UPLOAD_FAIL
                    progressEvent.stateStr = "图片上传失败"
                    notifyProgress(progressEvent)
                }
                UploadTaskManager.getInstance().onTaskFailed()
                blogEntity?.run {
                    if(needCacheTaskWhenFailed) {
                        val cacheModel = PublishPicBlogCacheModel()
                        cacheModel.picBlog = this
                        cacheModel.parameters = sharePrm?.run {
                            this as PicBlogSharePram
                        } ?: PicBlogSharePram()
                        UploadTaskManager.saveCache(cacheModel)
                    }
                }
            }
            10 -> {
                val data = msg.data
                val imgId = data.getString("img_id")
                val imgWebId = data.getString("web_img_id")
                val filePath = data.getString("file_path")
                // indexOf compares through PhotoUpImageItem.equals, using a probe item that
                // carries only the fileId.
                var `object` = PhotoUpImageItem()
                `object`.fileId = imgId
                val index = selectedPhotos.indexOf(`object`)
                if (index >= 0) {
                    `object` = selectedPhotos[index]
                    `object`.fileUploadId = imgWebId
                    LogcatUtils.e(`object`.filePath + " " + `object`.fileUploadId + " " + `object`.fileId)
                    removeUploadTask(imgId)
                }
                // The count rises even when the id is not found in the list.
                uploadedCount++
                LogUtil.i("uploading. $uploadedCount")

                blogEntity?.run {
                    // Maps web id to local path; the size of this map seeds uploadedCount when the
                    // task is restarted.
                    uploadedMap?.put(imgWebId, filePath)//web id 和 本地路径
                }
                val allCount = selectedPhotos.size
                LogUtil.i("uploadedCount=$uploadedCount")
                // For example, with 5 items the fifth success gives 5 <= 5 and starts createPost
                // before the progress event below is broadcast.
                if (allCount <= uploadedCount) {
                    LogUtil.i("图片上传成功! $uploadedCount")
                    //成功则移除超时信息
                    handler.removeMessages(timeoutWhat)
                    progressEvent.state = PhotoUpLoadProgressEvent.STATE_UPLOAD_SUCCESS
                    progressEvent.stateStr = "上传完成"
                    createPost(blogEntity!!)
                } else
                    progressEvent.stateStr = "已上传"
                progressEvent.photoPath = filePath
                progressEvent.uploadedCount = uploadedCount

                //统计滤镜选择
                if (`object`.useFilterTemplate()) {
                    PublishLogHelper.selectedFilter(`object`.filterModel.filterName, `object`.filterModel.filterProgress)
                    // With auto-follow on, each joint case for this filter whose author is not yet
                    // followed gets a follow request.
                    if (AccountManager.isLogin() && AppSettingManager.getFilterAuthorAutoFollow())
                    //检查有无未关注
                        for (model in FilterLookupManager.getInstance().getJointCases()) {
                            if (!model.filterAuthorFollowing && model.filterId == `object`.filterModel.filterId) {
                                UserApi.setFollowing(true, model.filterAuthorId, FollowAuthorCallback(model))
                            }
                        }
                }
                notifyProgress(progressEvent)
            }
        }
    }

    /**
     * Only the first report per task is logged; for example, after an image failure, a later
     * success report is ignored.
     */
    private fun reportReleaseFailure(success: Boolean, count: Int, type: String?, subCause: String?,
                                     msg: String?) {
        if (!failureReported) {
            LogFacade.photoReleaseFailRate(success, count, type, subCause, msg)
            failureReported = true
        }
    }

    /**
     * 发布完成后删除临时文件
     */
    private fun deleteTempFiles() {
        // Runs the deletion on the io scheduler and skips it when entityDir is empty; errors are
        // logged and not rethrown.
        Observable.just(entityDir)
                .filter(EmptyStringFilter)
                .map({
                    FileUtil.deleteFolderFile(it, true)
                    // The if has no else, so the map lambda yields Unit, which UnitNoOpAction then
                    // receives.
                    val b = blogEntity
                    if (b != null) {
                        FileUtil.deleteFile(UploadTaskManager.entryDirPath
                                + File.separator + b.compressedDirName)
                        for (f in b.tccBgList) {
                            FileUtil.deleteFile(f.filePath)
                        }
                        for (f in b.tccWaterMarkList) {
                            FileUtil.deleteFile(f.filePath)
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UnitNoOpAction, ErrorLogAction)
    }

    /**
     * Needs an entity, a context, network access and a non-empty compressedDirName; an empty title
     * is allowed only with at least one photo, so title "" with 0 photos returns false.
     */
    private fun canPublish(): Boolean {
        val entity = blogEntity
        if (entity == null || appContext == null) {
            return false
        } else if (!NetworkUtils.isNetworkAvailable(appContext)) {
            return false
        } else if (TextUtils.isEmpty(entity.title)) {
            if (selectedPhotos.isEmpty()) {
                return false
            }
        }
        return !TextUtils.isEmpty(entity.compressedDirName)
    }

    /**
     * 把这次批量长传的task全部结束，没有上传成功的信息
     */
    fun cancelUploads(): Boolean {
        for ((_, value) in uploadTasks) {
            value.cancel()
        }
        uploadTasks.clear()
        return true
    }

    fun removeUploadTask(key: String) {
        try {
            LogUtil.i("item.remote() == $key")
            uploadTasks.remove(key)
        } catch (e: Exception) {
        }

    }

    /**
     * Two tasks for the same entityDir are equal; hashCode and compareTo use the same field, so
     * the three stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is PicBlogPublishTask) entityDir == other.entityDir else false
    }

    override fun hashCode(): Int {
        return entityDir.hashCode()
    }

    fun compareEntityDir(other: PicBlogPublishTask): Int {
        return this.entityDir.compareTo(other.entityDir)
    }

    override fun compareTo(other: PicBlogPublishTask): Int {
        return this.compareEntityDir(other)
    }

    /**
     * Marks the local case as followed on success, so later uploads with the same filter do not
     * request the follow again.
     */
    class FollowAuthorCallback internal constructor(private val model: FilterCaseModel) : JsonResponseHandler<ContributionModel>() {

        override fun success(data: ContributionModel) {
            model.filterAuthorFollowing = true
        }
    }

    /**
     * 查询本地缓存是否存在
     * @return 为true则可以直接开始发布
     */
    fun allFilesCached(uploadFilePath: String): Boolean {
        if (selectedPhotos.isEmpty())
            return true
        for (file in selectedPhotos) {
            val path = file.getUploadCachePath(uploadFilePath)
            val f = File(path)
            if(!f.exists() || f.length() <= 0)
                return false
        }
        return true
    }

    /**
     * 清除未完成发布的缓存
     */
    fun clearTaskCache() {
        // Only tasks built from a cache file have a file to delete.
        val cacheFile = taskCacheFile
        if (cacheFile != null && cacheFile != "")
            UploadTaskManager.deleteCacheFile(cacheFile)
    }

    /**
     * Does nothing without a context or unless the entity sets needNotifyProgressEvent to true.
     */
    private fun notifyProgress(serializable: Serializable) {
        if (appContext == null || blogEntity?.needNotifyProgressEvent != true)
            return
        UploadService.sendEventBroadcastReceiver(appContext, serializable)
    }

    private fun createPost(b: PicBlogEntity) {
        // Captured before the request so every failure and success report uses the same photo
        // count.
        val count = selectedPhotos.size
        val uid = AccountManager.instance().userId
        val result = BlogApi.createPost(uid, b, selectedPhotos, object: JsonResponseHandler<CreateBlogResultModel>() {
            // Turns each "post" or "like-post" entry into a PostCard with measured images and
            // clears the raw entry, so success works with parsed cards.
            override fun handleProcessResult(processResult: ProcessResult): IResult {
                val result = super.handleProcessResult(processResult)
                if (result is SucceedResult) {
                    val data = result.data
                    if (data is CreateBlogResultModel) {
                        val postList = data.post_list
                        if (!postList.isNullOrEmpty()) {
                            val startTime = System.currentTimeMillis()
                            for (i in 0 until postList.size) {
                                val art = postList[i]
                                val `object` = art.entry
                                when (art.type) {
                                    "post",
                                    "like-post" -> {
                                        val postCard = JsonUtil.fromJson(`object`, object : TypeToken<PostCard>() {}.type) as PostCard
                                        postCard.mItemList = AppData.inst().getPostCardListForMeasureImages(postCard.images)
                                        art.postCard = postCard
                                        art.entry = null//释放JSON
                                    }
                                }
                            }
                            LogcatUtils.e("parseData used time ${System.currentTimeMillis() - startTime}")
                        }
                    }
                }
                return result
            }

            override fun success(data: CreateBlogResultModel) {
                if (data.point > 0) {
                    HttpToastUtils.showCenter("发布成功！＋${data.point}贡献分")
                }
                // A non-zero redPacketId is assigned to the user here; a zero id lets the testing
                // branch below show a random packet instead.
                if(data.redPacketId != 0) {
                    RedPacketApi.assignRedPacket(data.redPacketId)
                }

                // An empty post_list skips every step below; the task still ends with
                // onTaskFinished.
                val postList = data.post_list
                if (!postList.isNullOrEmpty()) {
                    for (i in 0 until postList.size) {
                        val art = postList[i]
                        when (art.type) {
                            "post", "like-post" -> {
                                postCard = art.postCard
                                postCard.justPost = true
                            }
                        }
                    }
                    //弹窗强制显示
                    if(TestingEnvManager.isBubbleAlways() && !data.medalGuide) {
                        data.medalGuide = true
                        data.medalInfo = Gson().fromJson("""{"camera_id":1,"progress":3,"camera_status":2,"camera_status_desc":"已获取","camera":{"id":1,"camera_name":"LOMO相机","icon_active_url":"https:\/\/s1.photo-cdn.example\/content-image\/201904\/33358c2346f47536cd4bc25776210c14.png","icon_inactive_url":"https:\/\/s1.photo-cdn.example\/content-image\/201904\/4e12bc3c193e418ed9e7c54bf13d3c86.png","threshold":3,"locked_text":"完善头像、用户名及简介","unlocked_text":"完善基础个人资料后获得","obtained_text":"新人也要拥有姓名\uff01","to_lock_url":"photoapp:\/\/?type=home_tab_switch&index=4","to_lock_text":"去完善"}}""", UserCameraMedalModel::class.java)
                    }
                    // The result event carries the first post in the list.
                    val event = CreatePicBlogEvent(true, "发布成功", sharePrm as PicBlogSharePram?,
                            b, postList[0], entityDir, data.medalGuide, data.medalInfo)
                    notifyProgress(event)
                    if(TestingEnvManager.isBubbleAlways() && data.redPacketId == 0) {
                        //弹出开宝箱通知
                        val random = Random()
                        // Gives an even chance of double or normal, with money from 0 to 299.
                        val nextInt = random.nextInt(2)
                        val entity = RedPacketEntity().apply {
                            isDouble = nextInt == 0//仅双倍和普通
                            money = random.nextInt(300)//0~299
                        }
                        EventBus.getDefault().post(OpenRedPacketEvent(entity))
                        LogcatUtils.e("data.money ${entity.money} data.isDouble:${entity.isDouble}")
                    }
                    val message = Message.obtain()
                    val bundle = Bundle()
                    bundle.putSerializable("TCActivity", postList[0])
                    message.data = bundle
                    message.what = successWhat
                    // The 100 ms delayed successWhat carries the first post under "TCActivity";
                    // handleMsg adds share_prm, deletes temporary files and finishes the task.
                    handler.sendMessageDelayed(message, 100)
                    //成功以后失败率
                    reportReleaseFailure(true, count, "", "", "")

                    // Logged only when a "post" or "like-post" entry set postCard.
                    if (::postCard.isInitialized)
                    LogFacade.releaseSuccessData(postCard, b.userSelectEventTags?.size ?: 0,
                            b.eventId, false, sharePrm?.run {
                                (this as PicBlogSharePram).agreementPost
                            } ?: false, b.groups, b.musicId, b.machineTags, b.checkedMachineTags,
                            b.isNewMusicAlbum, b.isSelf == 1)
                } else {
                    // No successWhat is sent on this path, so deleteTempFiles does not run.
                    UploadTaskManager.getInstance().onTaskFinished()
                }
            }

            override fun failed(r: FailedResult) {
                super.failed(r)
                handler.removeMessages(timeoutWhat)
                // Only network failures save the task for a later retry; other failures just end
                // it.
                if(r is NetworkFailedResult) {
                    blogEntity?.run {
                        if(needCacheTaskWhenFailed) {//仅网络失败需要去缓存
                            val taskCacheModel = PublishPicBlogCacheModel()
                            taskCacheModel.picBlog = this
                            taskCacheModel.parameters = sharePrm?.run {
                                this as PicBlogSharePram
                            } ?: PicBlogSharePram()
                            UploadTaskManager.saveCache(taskCacheModel)
                        }
                    }
                }
                UploadTaskManager.getInstance().onTaskFailed()
            }

            override fun errNoFailed(r: ErrNoFailedResult) {
                super.errNoFailed(r)
                // The errNo, status-code, parse and network hooks each broadcast a failed
                // CreatePicBlogEvent and report the cause once.
                val event = CreatePicBlogEvent(false, r.errMsg, null, blogEntity,
                        null, entityDir)
                notifyProgress(event)
                reportReleaseFailure(false, count, "service", "createPost errNoFailed", r.toString())
            }

            override fun statusCodeFailed(r: StatusCodeFailedResult) {
                super.statusCodeFailed(r)
                val event = CreatePicBlogEvent(false, r.message, null, blogEntity,
                        null, entityDir)
                notifyProgress(event)
                reportReleaseFailure(false, count, "service", "createPost statusCodeFailed", r.toString())
            }

            override fun jsonParseFailed(r: JsonParseFailedResult) {
                super.jsonParseFailed(r)
                val event = CreatePicBlogEvent(false, "解析失败", null, blogEntity,
                        null, entityDir)
                notifyProgress(event)
                reportReleaseFailure(false, count, "service", "createPost jsonParseFailed", r.toString())
            }

            override fun networkFailed(r: NetworkFailedResult) {
                super.networkFailed(r)
                val event = CreatePicBlogEvent(false, "网络错误", null, blogEntity,
                        null, entityDir)
                notifyProgress(event)
                reportReleaseFailure(false, count, "net", "createPost networkFailed", r.toString())
            }

        })
        // A return of -1 from BlogApi.createPost is reported as a missing file.
        if (result == -1) {
            notifyProgress(CreatePicBlogEvent(false, "未找到指定文件", null, blogEntity,
                    null, entityDir))
        }
    }

    companion object PublishHelper {
        @JvmStatic
        val uploadExecutor = Executors.newFixedThreadPool(3)

        @JvmStatic
        fun createProgressEvent(blogEntity: PicBlogEntity): PhotoUpLoadProgressEvent {
            return PhotoUpLoadProgressEvent().apply {
                photoCount = blogEntity.mSelectedPhotoList.size
                uploadedCount = 0
                state = 0
                // A non-zero musicId marks the progress event as the film type.
                if (blogEntity.musicId != 0) {
                    setTypeToFilm()
                }
            }
        }

        @JvmStatic
        fun getErrorSource(code: Int): String {
            var type = "other"
            when(code) {
                15 -> type = "net"
                16 -> type = "service"
            }
            return type
        }

    }

    /**
     * Passes only non-null, non-empty strings, so an empty entityDir skips deletion.
     */
    private object EmptyStringFilter: Func1<String?, Boolean> {
        override fun call(s: String?): Boolean {
            return s?.isNotEmpty() == true
        }
    }

    private object UnitNoOpAction : Action1<Unit> {
        override fun call(unit: Unit) {
            //do nothing
        }
    }

    private object ErrorLogAction : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            LogcatUtils.logException(throwable)
        }
    }
}
