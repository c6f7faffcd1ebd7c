/*
 * Edits an existing picture post. parseIntent keeps the PostCard from the intent, and onCreate
 * reads its event tags, title and content. When an edit is submitted, handlePublishEntity first
 * requires login; a failed login check is retried through onActivityResult. It then sends the edit
 * at once if every photo is already on the server. Otherwise it starts and binds EditUploadService
 * and waits for successListener to report the uploads. publishFromActivity sends BlogApi.editPost,
 * and on success it notifies other screens, logs the result and finishes. isServiceBound,
 * blogEntity and isUploadOnly are shared between these callbacks.
 */
package com.ss.android.evvidex.publish.controller

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bytedance.bdtracker.AuthRequests
import com.bytedance.bdtracker.PostEditEvent
import com.bytedance.bdtracker.BlogApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AppData
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.entity.EditBlogResultEntity
import com.ss.android.evvidex.common.entity.ImageEntity
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.entity.PicBlogEntity
import com.ss.android.evvidex.common.entity.PicBlogSharePram
import com.ss.android.evvidex.common.entity.TagEntity
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.service.EditUploadService
import com.ss.android.evvidex.common.service.EditUploadService.OnSuccessListener
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.ScreenUtil

import de.greenrobot.event.EventBus

import platform.android.util.ImmersedStatusBarHelper
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.ErrNoFailedResult
import platform.http.result.IResult
import platform.http.result.JsonParseFailedResult
import platform.http.result.NetworkFailedResult
import platform.http.result.StatusCodeFailedResult

class PhotoEditPublishActivity: BasePublishActivity() {

    override fun setStatusBar() {
        ImmersedStatusBarHelper.setTranslucentForImageViewInFragment(this, null)
        ScreenUtil.updateTitleBarAnimation(this, 0xFF, 0xF9)
    }

    /**
     * Fixed to true for this screen, since it only edits posts that already exist.
     */
    override val isEditMode: Boolean = true

    private var serviceIntent: Intent? = null
    private var uploadService: EditUploadService? = null
    private var isServiceBound = false
    private var postCard: PostCard? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // `this.requestCode` is the private value 66 used when launching login, not the parameter
        // that shadows it. So only a successful return from that login retries publish.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            publish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // postCard is only set by parseIntent. If it is still null here, no event names are
        // collected and null title and content are passed on.
        val eventNames: ArrayList<String> = ArrayList()
        if (postCard?.getTags() != null) {
            for (tagEntity in postCard!!.getTags()!!) {
                if (tagEntity.isEventTag) {
                    eventNames.add(tagEntity.tag_name)
                }
            }
        }
        this.eventNames.addAll(eventNames)
        setTitleAndDesc(postCard?.getTitle(), postCard?.getContent());

        serviceIntent = Intent(this, EditUploadService::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        // isServiceBound is only set once bindService was called. It is checked first so that
        // unbindService is never called on a connection that was not bound.
        if (isServiceBound) {
            // The service was both started and bound in handlePublishEntity. It is therefore
            // unbound and also stopped, because unbinding alone does not end a started service.
            unbindService(serviceConnection)
            isServiceBound = false
            if (serviceIntent != null) {
                stopService(serviceIntent)
            }
        }
    }

    override fun parseIntent(intent: Intent?) : Boolean {
        super.parseIntent(intent)
        // The safe cast yields null when the extra is missing or not a PostCard.
        val postCard = intent?.extras?.getSerializable("post_card") as? PostCard
        // Fails only when neither this intent nor an earlier one supplied a card. An intent
        // without the extra keeps the card already held.
        if (postCard == null && this.postCard == null) {
            return false
        }
        postCard?.let { this.postCard = postCard }
        return true
    }

    override fun buildBlogEntity(photoSelectedPram: PhotoSelectedPram): PicBlogEntity {
        return super.buildBlogEntity(photoSelectedPram).apply {
            // Copies the edited post's id into the entity sent by editPost and by the upload
            // service.
            postCard?.let { post_id = postCard!!.post_id }
        }
    }

    override fun handlePublishEntity(picBlogEntity: PicBlogEntity) {
        super.handlePublishEntity(picBlogEntity)
        // Not logged in: login opens with requestCode 66, and onActivityResult calls publish again
        // on success.
        if (!AccountManager.isLogin()) {
            IntentUtils.startLoginStartActivityForResult(this, mReferer, requestCode)
            overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_bottom)
            return
        }
        // Posts whose music reports isTccMusic() are rejected with a toast, and nothing is
        // uploaded or sent.
        if (picBlogEntity.musicModel != null && picBlogEntity.musicModel!!.isTccMusic()) {
            ToastUtils.show(R.string.tcc_music_cannot_edit)
            return
        }
        // Stored so successListener can publish this entity once the service finishes uploading.
        blogEntity = picBlogEntity
        val selectedList = picBlogEntity.mSelectedPhotoList
        // Only photos that are not on the server yet have to be uploaded before the edit is sent
        val selectedPhotos: MutableList<PhotoUpImageItem> = ArrayList()
        // Photos built by createSelectedPram have netPhoto set. For example, a post with three
        // server images and one newly added local photo leaves one item here, which takes the
        // upload path.
        for (upImageItem in selectedList) {
            if (!upImageItem.netPhoto) {
                selectedPhotos.add(upImageItem)
            }
        }
        if (selectedPhotos.isEmpty()) {
            publishFromActivity(picBlogEntity)
        } else {
            // The entity reaches the service through the intent extras under
            // "photo_selected_pram". startService keeps it running on its own, and bindService
            // lets the activity attach successListener.
            val bundle = Bundle()
            bundle.putSerializable("photo_selected_pram", picBlogEntity)
            // serviceIntent is created in onCreate. If it is null, nothing is uploaded or
            // published.
            if (serviceIntent != null) {
                serviceIntent!!.putExtras(bundle)
                startService(serviceIntent)
                bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE)
                isServiceBound = true
            }
        }
    }

    private fun publishFromActivity(picBlogEntity: PicBlogEntity?) {
        if (picBlogEntity != null) {
            mDialogFactory!!.showProgressDialog("图博发布中，请稍候...", true)
            hideInputMethod()
            // Captured before the request so every failure log reports the count that was sent.
            val photoCount = picBlogEntity.mSelectedPhotoList.size
            BlogApi.editPost(picBlogEntity, picBlogEntity.mSelectedPhotoList, object : JsonResponseHandler<EditBlogResultEntity>() {
                // Returns this activity as the PageLifecycle for the request.
                override fun lifecycle(): PageLifecycle? {
                    return this@PhotoEditPublishActivity
                }

                override fun success(data: EditBlogResultEntity) {
                    val pram = PicBlogSharePram()
                    val card = data.post
                    // Rebuilds the item list from the server's image list before the card is
                    // posted to subscribers.
                    card.mItemList = AppData.inst().getPostCardListForMeasureImages(data.post.getImages())
                    EventBus.getDefault().post(PostEditEvent(pram, data.post))
                    ToastUtils.showCenter("编辑完成")
                    subscribeObservables()

                    val preference = AccountManager.instance().preference
                    // The volume fetch only runs when the account preference "feeds_switch" is
                    // true; it defaults to false.
                    if (preference.getBoolean("feeds_switch", false)) {
                        val postIds: ArrayList<String> = ArrayList()
                        // When agreementPost is true, postIds stays empty and the fetch is sent
                        // with an empty list. AuthBlogResponseHandler then stores the returned
                        // count.
                        if (pram.agreementPost) {
                            LogFacade.clickPhotoAuthorize(pageName, pageRefer, "all_authorize", "Y")
                        } else {
                            postIds.add(data.post.getPost_id())
                        }
                        AuthRequests.fetchPostVolume(postIds, AuthBlogResponseHandler())
                    }
                    // Success is logged with empty cause strings. Failures below log a category
                    // ("net" or "service") and the result text.
                    LogFacade.photoReleaseFailRate(true, photoCount, "", "", "")
                    // The tag count falls back to 0 when userSelectEventTags is null.
                    LogFacade.releaseSuccessData(data.post, picBlogEntity.userSelectEventTags?.size
                            ?: 0, picBlogEntity.eventId, true, false, picBlogEntity.groups, picBlogEntity.getMusicId(), picBlogEntity.machineTags, picBlogEntity.checkedMachineTags
                            , picBlogEntity.isNewMusicAlbum, picBlogEntity.isSelf == 1)
                    finish()
                    // Runs right after finish so the closing animation replaces the default one.
                    overridePendingTransition(R.anim.in_from_stop, R.anim.out_from_right)
                }

                // Each failure override first lets the base handler run, then logs the failure
                // rate with the photo count captured above.
                override fun networkFailed(r: NetworkFailedResult) {
                    super.networkFailed(r)
                    LogFacade.photoReleaseFailRate(false, photoCount, "net", "editPost networkFailed", r.toString())
                }

                override fun statusCodeFailed(r: StatusCodeFailedResult) {
                    super.statusCodeFailed(r)
                    LogFacade.photoReleaseFailRate(false, photoCount, "service", "editPost statusCodeFailed", r.toString())
                }

                override fun jsonParseFailed(r: JsonParseFailedResult) {
                    super.jsonParseFailed(r)
                    LogFacade.photoReleaseFailRate(false, photoCount, "service", "editPost jsonParseFailed", r.toString())
                }

                override fun errNoFailed(r: ErrNoFailedResult) {
                    super.errNoFailed(r)
                    LogFacade.photoReleaseFailRate(false, photoCount, "service", "editPost errNoFailed", r.toString())
                }

                override fun end(r: IResult) {
                    super.end(r)
                    // Closes the "图博发布中" progress dialog opened at the start of
                    // publishFromActivity.
                    mDialogFactory!!.dissProgressDialog()
                }

            })
        }
    }

    private var isUploadOnly = false
    private var blogEntity: PicBlogEntity? = null
    /**
     * Matches the login result in onActivityResult with the launch in handlePublishEntity.
     */
    private val requestCode = 66

    private var serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // If the binder is not an EditUploadService.MyBinder, uploadService stays null and no
            // listener is attached.
            uploadService = (binder as? EditUploadService.MyBinder)?.service
            uploadService?.also { editUploadService ->
                editUploadService.setOnSuccessListener(successListener)
                // Compression may have started before the listener was attached. When the service
                // has not yet reported that start, the callback is fired here so the processing
                // dialog still appears.
                if (editUploadService.isCopyAndCompressing && !editUploadService.hasOnCopyAndCompressStartedCalled) {
                    successListener.onCopyAndCompressStarted()
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Clears the reference to the lost service.
            uploadService = null
        }
    }

    /**
     * Each callback returns early when the activity is finishing, so no dialog is shown or publish
     * sent on a closing screen.
     */
    private val successListener: OnSuccessListener = object : OnSuccessListener {
        override fun onUploadStarted() {
            if (isFinishing) {
                return
            }
            mDialogFactory!!.showProgressDialog("图片上传中，请稍候...", true)
        }

        override fun onCopyAndCompressStarted() {
            if (isFinishing) {
                return
            }
            mDialogFactory!!.showProgressDialog("图片处理中，请稍候...", true)
        }

        override fun onSuccessListener(allSuccess: Boolean, selectedList: List<PhotoUpImageItem>?, cause: String, subCause: String?, errMsg: String?) {
            if (isFinishing) {
                return
            }
            if (allSuccess) {
                // The list reported by the service replaces the photo lists in photoParam and
                // blogEntity, so the edit is sent with that list.
                photoParam?.selectPhotoList = selectedList?.let { ArrayList(it) }
                blogEntity?.mSelectedPhotoList = selectedList
                // isUploadOnly starts false and nothing shown sets it. Success therefore goes on
                // to publishFromActivity, which opens its own progress dialog.
                if (!isUploadOnly) {
                    publishFromActivity(blogEntity)
                } else {
                    mDialogFactory!!.dissProgressDialog()
                }
            } else {
                mDialogFactory!!.dissProgressDialog()
                if (!isUploadOnly) {
                    // Shows subCause when it is non-empty, otherwise the generic "编辑失败".
                    ToastUtils.show(if (TextUtils.isEmpty(subCause)) "编辑失败" else subCause)
                }
                // The failure is logged with the returned list's size, or 0 when the list is null.
                LogFacade.photoReleaseFailRate(false, selectedList?.size ?: 0, cause, subCause, errMsg)
            }
        }
    }

    private fun subscribeObservables() {
        // Sent through LocalBroadcastManager, so only receivers registered in this app for
        // "android.intent.action.EDIT_BLOG" get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("android.intent.action.EDIT_BLOG"))
    }

    /**
     * Each factory puts its extras into the bundle from pagerRefer.newBundle(), under
     * "photo_selected_pram" and, when a post is given, "post_card".
     */
    companion object launcher {
        /**
         * Adds no "post_card". parseIntent returns false for this intent when the activity holds
         * no card yet.
         */
        fun createIntentFromPram(pagerRefer: PageRefer, selectedPram: PhotoSelectedPram): Intent? {
            val intent = Intent(pagerRefer.activityContext, PhotoEditPublishActivity::class.java)
            val bundle: Bundle = pagerRefer.newBundle()
            bundle.putSerializable("photo_selected_pram", selectedPram)
            intent.putExtras(bundle)
            return intent
        }

        fun createIntent(pagerRefer: PageRefer, postCard: PostCard): Intent? {
            val intent = Intent(pagerRefer.activityContext, PhotoEditPublishActivity::class.java)
            val selectedPram = createSelectedPram(postCard)
            val bundle: Bundle = pagerRefer.newBundle()
            bundle.putSerializable("photo_selected_pram", selectedPram)
            bundle.putSerializable("post_card", postCard)
            intent.putExtras(bundle)
            return intent
        }

        /**
         * Extends createSelectedPram with event fields, feedsSwitch and isSelf from the post. Any
         * tagList is inserted ahead of the post's own tags: post tags [a, b] with tagList [x]
         * become [x, a, b].
         */
        fun createIntentWithEvent(pagerRefer: PageRefer, postCard: PostCard, eventId: String, eventName: String, feedsSwitch: Int, tagList: ArrayList<String>?): Intent? {
            val intent = Intent(pagerRefer.activityContext, PhotoEditPublishActivity::class.java)
            val photoSelectedPram = createSelectedPram(postCard)
            photoSelectedPram.eventName = eventName
            photoSelectedPram.eventId = eventId
            photoSelectedPram.feedsSwitch = feedsSwitch
            photoSelectedPram.isSelf = postCard.isSelf
            if (tagList != null) photoSelectedPram.tagList.addAll(0, tagList)
            val bundle: Bundle = pagerRefer.newBundle()
            bundle.putSerializable("photo_selected_pram", photoSelectedPram)
            bundle.putSerializable("post_card", postCard)
            intent.putExtras(bundle)
            return intent
        }

        /**
         * Turns every post image into an item with netPhoto = true and fileUploadId set to its
         * img_id. handlePublishEntity therefore never re-uploads these images.
         */
        fun createSelectedPram(postCard: PostCard): PhotoSelectedPram {
            val photoSelectedPram = PhotoSelectedPram()
            photoSelectedPram.musicModel = postCard.musicModel
            photoSelectedPram.selectPhotoList = ArrayList()
            for (imageEntity: ImageEntity in postCard.getImages()) {
                val photoUpImageItem = PhotoUpImageItem().apply {
                    fileUploadId = imageEntity.getImg_id()
                    description = imageEntity.description
                    netPhoto = true
                }
                photoSelectedPram.selectPhotoList.add(photoUpImageItem)
            }
            val tags = arrayListOf<String>()
            // tagList is only replaced when the post has tags. Otherwise the list
            // PhotoSelectedPram() starts with is kept.
            if (postCard.getTags() != null) {
                for (tagEntity: TagEntity in postCard.getTags()!!) {
                    tags.add(tagEntity.tag_name)
                }
                photoSelectedPram.tagList = tags
            }

            return photoSelectedPram
        }
    }
}
