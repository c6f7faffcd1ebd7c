/*
 * Publishes a photo post. The base class builds a PicBlogEntity, and this screen drops its music
 * for single-photo posts and requires login before going further. The entity then uploads directly
 * or first has its TCC backgrounds regenerated. For regeneration, the entity waits in
 * pendingEntity while GenTccPicService is started and bound, and a GenTccPicResultEvent handled on
 * the main thread resumes the upload with the new backgrounds and watermarks. Uploading starts the
 * upload service, finishes this page, posts a sticky progress event and opens the main screen, and
 * onDestroy unbinds and stops the service.
 */
package com.ss.android.evvidex.publish.controller

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import com.bytedance.bdtracker.ToutiaoSyncLogger
import com.bytedance.bdtracker.LocalSyncController
import com.bytedance.bdtracker.PicBlogPublishTask
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.comment.eventbus.PhotoUpLoadProgressEvent
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.entity.PicBlogEntity
import com.ss.android.evvidex.common.eventbus.GenTccPicResultEvent
import com.ss.android.evvidex.common.service.GenTccPicService
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.ScreenUtil
import com.ss.android.evvidex.main.controller.MainActivity

import de.greenrobot.event.EventBus

import platform.android.util.ImmersedStatusBarHelper
import platform.android.util.ToastUtils

class PhotoCreatePublishActivity : BasePublishActivity() {

    private var mTccService: GenTccPicService? = null
    private var mServiceIntent: Intent? = null
    private var mServiceConnection: ServiceConnection? = null
    /**
     * Holds the entity from the start of TCC generation until the result event. It stays null on
     * the direct path, so a result event then uploads nothing.
     */
    private var pendingEntity: PicBlogEntity? = null

    /**
     * Request code for the login screen launched from handlePublishEntity; a matching OK result
     * calls publish() again.
     */
    private val REQUEST_CODE_TCC_LOGIN = 0X58

    override val isEditMode: Boolean
        get() = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled login leaves the page open without publishing.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_TCC_LOGIN -> {
                    publish()
                }
            }
        }
    }

    override fun buildBlogEntity(photoSelectedPram: PhotoSelectedPram): PicBlogEntity {
        val blogEntity = super.buildBlogEntity(photoSelectedPram)
        // With zero or one photo the music is dropped, so a single-photo post never carries a
        // MusicModel into the upload.
        if (photoSelectedPram.selectPhotoList.size <= 1) {
            blogEntity.musicModel = null
        }
        return blogEntity
    }

    override fun handlePublishEntity(picBlogEntity: PicBlogEntity) {
        super.handlePublishEntity(picBlogEntity)
        // When not logged in, the entity is not kept; the login result restarts through publish()
        // instead of resuming this call.
        if (!AccountManager.isLogin()) {
            IntentUtils.startLoginStartActivityForResult(this, mReferer, REQUEST_CODE_TCC_LOGIN)
            overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_bottom)
            return
        }
        val musicModel = picBlogEntity.musicModel
        if (musicModel != null && musicModel.isTccMusic) {
            if (!picBlogEntity.evvidexChaoName.isNullOrBlank()) {
                val photoSelectedPram = picBlogEntity.mSelectedPhotoList
                val tccParentDirName = PhotoSelectedPram.getTccParentDirName(photoSelectedPram)
                // Regeneration runs only for TCC music with a non-blank chao name, when the photos
                // map to a parent dir different from the one the existing backgrounds were built
                // for. For example, backgrounds from dir A with photos now in dir B start the
                // service, while a blank dir, an empty tccBgList or a matching dir upload
                // directly.
                if (!tccParentDirName.isNullOrBlank() && picBlogEntity.tccBgList.isNotEmpty() && tccParentDirName != picBlogEntity.tccBgList[0].tccParentName) {
                    // This dialog is dismissed by the result event or by a service disconnect.
                    mDialogFactory.showProgressDialog(EvviDexApplication.instance().resources.getString(R.string.tcc_pic_loading), false)
                    this.pendingEntity = picBlogEntity
                    bindTccService(picBlogEntity)
                    return
                }
            }
        }
        startUploadAndFinish(picBlogEntity)
    }

    private fun fillMachineTags(entity: PicBlogEntity): Boolean {
        return LocalSyncController.isSwitchVisible()
    }

    private fun startUploadAndFinish(entity: PicBlogEntity) {
        val isSyncSwitchVisible = fillMachineTags(entity)
        if (isSyncSwitchVisible) {
            val isLocalSync = entity.syncToToutiao == 1
            // A post without music logs an empty music id.
            val musicId = if (entity.musicModel != null) entity.musicModel!!.musicId.toString() else ""
            ToutiaoSyncLogger.logReleaseSync(isLocalSync, musicId)
            LocalSyncController.setLocalSyncOpened(isLocalSync)
        }
        ToastUtils.show("开始处理图片...")
        val shareParam = getShareParam()
        LogFacade.selectAdjustment(entity.mSelectedPhotoList)
        IntentUtils.startUploadService(this, entity, shareParam, pageName)
        // finish() runs before the event and startActivity; that is workable because finish only
        // takes effect after this method returns.
        finish()
        val progressEntity = PicBlogPublishTask.createProgressEvent(entity)
        progressEntity.stateStr = progressEntity.start
        progressEntity.state = PhotoUpLoadProgressEvent.STATE_BEGIN_UPLOAD
        // Sticky, so subscribers that register after this post still receive the begin-upload
        // state.
        EventBus.getDefault().postSticky(progressEntity)
        // Film posts open the film tab with no sub tab, and all others open home on its follow sub
        // tab.
        val tab = if (progressEntity.isFilm()) "film" else "home"
        val sub = if (progressEntity.isFilm()) "" else "follow"
        startActivity(MainActivity.buildIntent(this, tab, sub))
    }

    override fun setStatusBar() {
        ImmersedStatusBarHelper.setTranslucentForImageViewInFragment(this, null)
        ScreenUtil.updateTitleBarAnimation(this, 255, 249)
    }

    private fun bindTccService(picBlogEntity: PicBlogEntity) {
        // A finishing activity binds nothing, and the progress dialog and pendingEntity stay as
        // they are.
        if (!isFinishing) {
            if (mServiceIntent == null) {
                mServiceIntent = Intent(this@PhotoCreatePublishActivity,
                        GenTccPicService::class.java)
            }
            val photoSelectedPram = PhotoSelectedPram()
            photoSelectedPram.evvidexChaoName = picBlogEntity.evvidexChaoName
            // The service receives a new parameter carrying only the chao name and a copy of the
            // photo list.
            photoSelectedPram.selectPhotoList = ArrayList(picBlogEntity.mSelectedPhotoList)
            mServiceIntent!!.putExtra("photo_selected_param", photoSelectedPram)
            if (mServiceConnection == null) {
                // The connection is created once and reused. It only captures the service
                // instance, and the generation result arrives as a GenTccPicResultEvent instead.
                mServiceConnection = object : ServiceConnection {
                    override fun onServiceConnected(componentName: ComponentName, service: IBinder) {
                        if (service is GenTccPicService.MyBinder) {
                            mTccService = service.service
                        }
                    }

                    override fun onServiceDisconnected(componentName: ComponentName) {
                        mTccService = null
                        // A lost service also closes the progress dialog, leaving pendingEntity
                        // set with no upload started.
                        mDialogFactory.dissProgressDialog()
                    }
                }
            }
            // The service is started as well as bound, so it runs independently of the binding,
            // and onDestroy stops it explicitly.
            startService(mServiceIntent)
            bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    fun onEventMainThread(result: GenTccPicResultEvent) {
        // Events can arrive after teardown, and a destroyed activity ignores them.
        if (isDestroyed) {
            return
        }
        mDialogFactory.dissProgressDialog()
        if (result.isSuccess) {
            val entity = pendingEntity
            if (entity != null) {
                // Copying the lists keeps the entity independent of the event's own lists.
                entity.tccBgList = ArrayList(result.photoSelectedPram.tccBgList)
                entity.tccWaterMarkList = ArrayList(result.photoSelectedPram.tccWaterMarkList)
                startUploadAndFinish(entity)
            }
        } else {
            // On failure the entity stays pending and the page stays open.
            ToastUtils.show(R.string.pic_generate_failed)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // unbindService throws IllegalArgumentException for a connection that is not registered,
        // so errors are logged and teardown continues.
        mServiceConnection?.let {
            try {
                unbindService(it)
            } catch (throwable: Throwable) {
                LogcatUtils.logException(throwable)
            }
        }
        val tccService = mTccService
        val serviceIntent = mServiceIntent
        // The service is stopped only if it connected and handed back its instance.
        if (tccService != null && serviceIntent != null) {
            tccService.stopService(serviceIntent)
        }
    }

    companion object factory {
        @JvmStatic
        fun createIntent(pagerRefer: PageRefer, pram: PhotoSelectedPram): Intent {
            // The extras are those from newBundle(pagerRefer) plus the photo parameter, under the
            // key the fragment's createArguments also uses.
            val intent = Intent(pagerRefer.getActivityContext(), PhotoCreatePublishActivity::class.java)
            val bundle = newBundle(pagerRefer)
            bundle.putSerializable("photo_selected_pram", pram)
            intent.putExtras(bundle)
            return intent
        }
    }
}
