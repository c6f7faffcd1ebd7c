/*
 * Shows a share card rendered for one post full screen, saves it where the media scanner can find
 * it, and offers five share buttons. initData reads the post from the intent and calls makePhoto,
 * which asks for storage permission. makePhoto then either reuses a card file already in
 * workingDir or renders a new one through ShareCardBuilder.renderCard, passing the resulting path
 * to an rx Observer. Only the first path delivered is displayed; each later share tap goes through
 * the same makePhoto before handing the file to ShareUtils.shareLocalPhoto. subscription and
 * pendingResult track the newest render so that starting another cancels the old one, and
 * onDestroy releases both.
 */
package com.ss.android.evvidex.publish.controller

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.MediaScanHelper
import com.bytedance.bdtracker.ShareCardBuilder
import com.bytedance.common.utility.Logger
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.base.BaseSwipeActivity
import com.ss.android.evvidex.common.share.ShareUtils
import com.ss.android.evvidex.common.util.FileUtil
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.view.DrawableCenterTextView
import com.ss.android.evvidex.common.view.largeImage.LargeImageView
import com.ss.android.evvidex.common.view.largeImage.factory.FileBitmapDecoderFactory
import com.ss.android.evvidex.publish.model.BasicPostInfo

import java.io.File
import java.util.concurrent.atomic.AtomicReference

import kotlin.TypeCastException

import platform.android.extension.fullScreen
import platform.android.util.ToastUtils
import platform.social.share.SharePlatform

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * Opened through createIntent, which supplies the serialized post that every render and share
 * needs.
 */
class PublishLargePhotoActivity : BaseSwipeActivity() {
    private lateinit var fragmentContainer: RelativeLayout
    private lateinit var bottomLayout: LinearLayout
    private lateinit var largeImageState: TextView
    private lateinit var longImageWechat: DrawableCenterTextView
    private lateinit var longImageMoment: DrawableCenterTextView // 微信朋友圈
    private lateinit var longImageWeibo: DrawableCenterTextView
    private lateinit var longImageQq: DrawableCenterTextView
    private lateinit var longImageQzone: DrawableCenterTextView
    private lateinit var longImageView: com.ss.android.evvidex.common.view.largeImage.LargeImageView
    private lateinit var closeButton: ImageView

    /**
     * Each cast throws if its id is missing from activity_long_pic or is a different view type.
     */
    private fun bindViews() {
        fragmentContainer = findViewById(R.id.fragment_container) as RelativeLayout
        bottomLayout = findViewById(R.id.bottom_layout) as LinearLayout
        largeImageState = findViewById(R.id.large_image_sate) as TextView
        longImageWechat = findViewById(R.id.long_image_weichat) as DrawableCenterTextView
        longImageMoment = findViewById(R.id.long_image_moment) as DrawableCenterTextView // 微信朋友圈
        longImageWeibo = findViewById(R.id.long_image_weibo) as DrawableCenterTextView
        longImageQq = findViewById(R.id.long_image_qq) as DrawableCenterTextView
        longImageQzone = findViewById(R.id.long_image_qzone) as DrawableCenterTextView
        longImageView = findViewById(R.id.long_imageview) as com.ss.android.evvidex.common.view.largeImage.LargeImageView
        closeButton = findViewById(R.id.iv_close) as ImageView
    }

    override fun getViewLayout(): Int { return R.layout.activity_long_pic }

    /**
     * bindViews must run before initData, because initData attaches click listeners to the bound
     * views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        fullScreen()
        super.onCreate(savedInstanceState)
        bindViews()
        initData()
    }

    private lateinit var basicPostInfo: BasicPostInfo
    private lateinit var workingDir: String
    private fun initData() {
        // Without the "basic_post_info" extra that createIntent puts there is no post to draw:
        // the page closes.
        basicPostInfo = intent.extras?.getSerializable("basic_post_info") as? BasicPostInfo ?: run {
            finish()
            return
        }
        // The non-null assertion throws if no image save directory can be resolved.
        workingDir = AppUtils.getImageSaveDirPath(false)!!
        closeButton.setOnClickListener { onBackPressed() }
        longImageWechat.setOnClickListener   { shareWeixinFriend() }
        longImageMoment.setOnClickListener   { shareWeixin() }
        longImageWeibo.setOnClickListener    { shareWeibo() }
        longImageQq.setOnClickListener       { shareQq() }
        longImageQzone.setOnClickListener    { shareQzone() }

        // The share mode is read once and then used in every card file name and every
        // ShareCardBuilder, so cached files are kept separate per mode.
        shareMode = AppSettingManager.preference.getInt("long_image_share", 0)
        // The preview is rendered for one fixed platform, so an image is on screen before any
        // share button is tapped.
        val tempPlatForm = SharePlatform.WechatFriend
        val tempHelper = ShareCardBuilder(this, basicPostInfo, tempPlatForm, shareMode)
        helper = tempHelper
        makePhoto(tempHelper, tempPlatForm, object : rx.Observer<String> {
            override fun onCompleted() { if (isActive()) mDialogFactory.dissProgressDialog() }

            override fun onError(e: Throwable?) {
                LogcatUtils.logException(e)
                ToastUtils.show("图片生成失败，请重试")
                if (isActive()) mDialogFactory.dissProgressDialog()
            }

            override fun onNext(t: String) {
                if (isActive()) mDialogFactory.dissProgressDialog()
                // The render may return a path other than the expected name. Copying it there lets
                // later makePhoto calls with this platform find the file with isFile and skip
                // rendering. If the cached file was delivered directly, t equals currentPath and
                // no copy is made.
                val currentPath = File(workingDir, ShareCardBuilder.buildFileName(basicPostInfo, shareMode, tempPlatForm)).absolutePath
                if (t != currentPath) FileUtil.copyfile(t, currentPath)
                showPhotoFile(currentPath)
            }
        })
    }

    override fun firstLoad() {

    }

    private var helper: ShareCardBuilder? = null
    private var shareMode: Int = 0

    /**
     * The progress dialog is not left showing while the page is in the background.
     */
    override fun onPause() {
        super.onPause()
        mDialogFactory.dissProgressDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleanup happens only on a real finish, not on a configuration-change destroy. The
        // isInitialized check covers the early finish in initData, which returns before workingDir
        // is assigned.
        if (isFinishing && this::workingDir.isInitialized) {
            Observable.just(workingDir)
                    .filter(PhotoCacheFilter)
                    .map(FolderDeleter)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CompletionNoop, ErrorPrinter)
        }
        mDialogFactory.dissProgressDialog()
        // Stops any render still running so it cannot call back into a destroyed activity.
        subscription?.unsubscribe()
    }

    private var subscription: Subscription? = null

    /**
     * These button-type strings go to SharePlatform.fromButtonType and are also passed unchanged
     * to shareLocalPhoto.
     */
    private fun shareWeixinFriend() = share("weixinfriend")
    private fun shareWeixin() = share("weixin")
    private fun shareWeibo() = share("weibo")
    private fun shareQq() = share("qq")
    private fun shareQzone() = share("qzone")

    private var photoFile: File? = null
    /**
     * Only the first non-empty path is displayed and scanned. Once photoFile is set, later paths
     * from share renders leave the view and the label unchanged.
     */
    private fun showPhotoFile(file: String?) {
        if (file.isNullOrEmpty()) return
        if (photoFile == null) {
            LogcatUtils.e("showPhotoFile $file")
            photoFile = File(file)
            longImageView.setImage(FileBitmapDecoderFactory(file))
            MediaScanHelper(this, arrayListOf(photoFile!!))
            largeImageState.text = "已经保存到相册,分享至"
        }
    }

    /**
     * All sharing work sits in the lambda given to ShareUtils.checkLimit with the post's recommend
     * flag. A new builder is made for each platform because the file name depends on the platform.
     */
    private fun share(platformType: String) {
        ShareUtils.checkLimit(basicPostInfo.recommend, false) {
            ToastUtils.show("准备分享中，请稍候...")
            val plat = SharePlatform.fromButtonType(platformType)
            val tempHelper = ShareCardBuilder(this, basicPostInfo, plat, shareMode)
            helper = tempHelper
            makePhoto(tempHelper, plat, object : rx.Observer<String> {
                override fun onCompleted() { if (isActive()) { mDialogFactory.dissProgressDialog() } }

                override fun onNext(t: String?) {
                    showPhotoFile(t)
                    // A file under any app cache directory is not shared, and a toast is shown
                    // instead. For example, a path that starts with cacheDir makes isNotInCacheDir
                    // return false, which leads to the toast.
                    if (!isNotInCacheDir(File(t))) {
                        ToastUtils.show("应用没有存储权限，文件无法分享")
                    } else {
                        ShareUtils.shareLocalPhoto(this@PublishLargePhotoActivity,
                                basicPostInfo.postId,
                                t!!,
                                basicPostInfo.authorId,
                                basicPostInfo.shares,
                                platformType, "icon")
                    }
                }

                override fun onError(e: Throwable?) {
                    LogcatUtils.logException(e)
                    if (isActive()) mDialogFactory.dissProgressDialog()
                    ToastUtils.show("图片生成失败，请重试")
                    if (e != null) Logger.e("PublishLargePhoto", e.toString())
                }
            })
        }
    }

    /**
     * The permission callback can fire once per requested permission. Work starts only on the
     * write grant, so granting both does not render twice. A denial of either permission closes
     * the page.
     */
    private fun makePhoto(cardBuilder: ShareCardBuilder, platform: SharePlatform, observer: rx.Observer<String>) {
        mPermissionDelegate.checkAndRequestOnPermission(this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)) { permission, granted, neverAsk ->
            if (granted) {
                if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    val fileName = ShareCardBuilder.buildFileName(basicPostInfo, shareMode, platform)
                    val file = File(workingDir, fileName)
                    // A file already cached is sent straight to onNext without a dialog.
                    // onCompleted is not called on this path.
                    if (file.isFile) {
                        observer.onNext(file.absolutePath)
                    } else {
                        mDialogFactory.showProgressDialog("图片生成中，请稍候...", true)
                        // Only one render subscription is kept at a time, and a newer request
                        // replaces the older one.
                        if (subscription?.isUnsubscribed == false) {
                            subscription?.unsubscribe()
                        }
                        subscription = cardBuilder.renderCard(observer,
                                { context, avatar, qrcode, photos, gifs, mode, info, sharePlatform ->
                                    try {
                                        // The lambda builds a renderer from the inputs gathered by
                                        // renderCard and returns the path from render(). Any
                                        // throwable is logged and turned into an empty path.
                                        with(ShareCardBuilder.CardRenderer(context, avatar, qrcode, photos, gifs, mode, info, sharePlatform)) {
                                            // getAndSet stores the new renderer and cancels the
                                            // one it replaces, so at most one CardRenderer is
                                            // active.
                                            val cancelled = pendingResult.getAndSet(this)
                                            cancelled?.cancel()
                                            render()
                                        }
                                    } catch (thr: Throwable) {
                                        LogcatUtils.logException(thr)
                                        ""
                                    }
                                })
                    }
                }
            } else {
                finish()
                // The storage label is formatted into the generic permission-hint string resource.
                ToastUtils.show(getString(R.string.default_permission_request_toast_hint_text, "存储"))
            }
        }
    }

    /**
     * 是否不在app私有的cache dir下
     */
    private fun isNotInCacheDir(file: File): Boolean {
        try {
            val filePath = file.absolutePath
            val application = EvviDexApplication.instance()
            val intCachePath = application.cacheDir.absolutePath
            if (filePath.startsWith(intCachePath)) return false
            val extCachePath = application.externalCacheDir.absolutePath
            if (filePath.startsWith(extCachePath)) return false
            // externalCacheDirs exists only from API 19, so older devices check only the two
            // single directories.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                for (extCacheDir in application.externalCacheDirs) {
                    if (filePath.startsWith(extCacheDir.absolutePath)) return false
                }
            }
        } catch (thr: Throwable) {
            LogcatUtils.logException(thr)
        }
        return true
    }

    /**
     * Holds the renderer from the most recent render so the next one can cancel it.
     */
    private val pendingResult = AtomicReference<ShareCardBuilder.CardRenderer>()

    companion object {
        // Lets the working directory through for deletion only when it lies under the internal
        // cacheDir. External cache paths are not matched here.
        private object PhotoCacheFilter : Func1<String, Boolean> {
            private fun isInCacheDir(file: String): Boolean {
                val application = EvviDexApplication.instance()
                return file.startsWith(application.cacheDir.absolutePath)
            }

            override fun call(t: String): Boolean = isInCacheDir(t)
        }

        // Passes the directory to FileUtil.deleteFolderFile with false. The mapped Unit result is
        // ignored.
        private object FolderDeleter : Func1<String, Unit> {
            override fun call(t: String?) = deleteFolder(t)
            private fun deleteFolder(t: String?) {
                FileUtil.deleteFolderFile(t, false)
            }
        }

        // Required onNext action for the cleanup chain, which needs no result.
        private object CompletionNoop : Action1<Unit> {
            override fun call(unit: Unit?) = onDone(unit)
            private fun onDone(unit: Unit?) {

            }
        }

        // Cleanup errors are only printed and are never shown to the user.
        private object ErrorPrinter : Action1<Throwable> {
            override fun call(throwable: Throwable) = printError(throwable)
            private fun printError(throwable: Throwable) {
                throwable.printStackTrace()
            }
        }

        // The "basic_post_info" key must match the one initData reads. Without it, the page closes
        // at once.
        @JvmStatic
        fun createIntent(
                activity: Activity
                , basicPostInfo: BasicPostInfo
                , referer: String) : Intent {
            val intent = Intent(activity, PublishLargePhotoActivity::class.java)
            intent.putExtra("basic_post_info", basicPostInfo)
            intent.putExtra("referer", referer)
            return intent
        }
    }
}
