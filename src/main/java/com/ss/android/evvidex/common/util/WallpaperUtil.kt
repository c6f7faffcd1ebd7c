/*
 * Downloads wallpaper images and copies or watermarks them into the app's save directory. It
 * registers the result with the media scanner and applies it as the device wallpaper, and it also
 * builds sized image urls and binds feed cards to image views. The two url-based entry points
 * share one flow: the image loader delivers a local file, the caller's action runs, a filename is
 * built from the date and the url hash, the copy runs on the io scheduler, and the result is
 * handled on the main thread. Setting a wallpaper from a file picks a system crop intent or a
 * direct stream write by SDK level. Cards tag their ImageView with the url so that reloadIfNeed
 * retries only while the view still expects that url.
 */
package com.ss.android.evvidex.common.util

import android.annotation.TargetApi
import android.app.WallpaperManager
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView

import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.MediaScanHelper
import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AppConsts
import com.ss.android.evvidex.common.app.AppSettingConsts
import com.ss.android.evvidex.common.entity.ImageEntity
import com.ss.android.evvidex.wallpaper.model.WallpaperCardModel

import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.util.action.Action0

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object WallpaperUtil {
    // Appends a suffix to image urls so that the reload path can be exercised
    private val TEST_RETRY = false

    @JvmStatic
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun setWallpaperKitkatAbove(context: Context, file: File): Boolean {
        // Any exception, including no activity able to handle the crop intent, yields false; true
        // only means the intent was started, not that the wallpaper was applied.
        return try {
            val uri = getImageContentUri(context, file.absolutePath)
            // The crop intent needs a media store uri, so a file with none gives false.
            if (uri != null) {
                context.startActivity(WallpaperManager.getInstance(context.applicationContext).getCropAndSetWallpaperIntent(uri))
                return true
            }
            false
        } catch (e: Exception) {
            false
        }

    }

    // Looks up the media store uri of the file, inserting a new entry when it is not yet known
    private fun getImageContentUri(context: Context, absPath: String): Uri? {
        var cursor: Cursor? = null
        return try {

            // DATA must equal the absolute path exactly, so the same file reached through a
            // different path string is not found here.
            cursor = context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID), MediaStore.Images.Media.DATA + "=? ",
                    arrayOf(absPath), null)
            if (cursor != null && cursor.moveToFirst()) {
                val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id.toString())
            } else {
                // An empty path is never inserted; null makes the caller return false.
                if (absPath.isEmpty()) {
                    null
                } else {
                    val values = ContentValues()

                    values.put(MediaStore.Images.Media.DATA, absPath)
                    // The uri returned by insert becomes the result for a path not yet in the
                    // media store.
                    context.contentResolver.insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                }
            }
        } catch (e: Exception) {
            null
        } finally {
            // Runs on the early return inside try as well as on the exception path.
            cursor?.close()
        }
    }

    @JvmStatic
    private fun setWallpaperKitkatBelow(context: Context, file: File): Boolean {
        return try {
            // use closes the stream even when setStream throws; the file bytes are applied as they
            // are, with no cropping step.
            FileInputStream(file).use { WallpaperManager.getInstance(context.applicationContext).setStream(it) }
            true
        } catch (e: Exception) {
            false
        }

    }

    @JvmStatic
    fun setWallpaper(context: Context, file: File?): Boolean {
        if (file == null) {
            return false
        }
        // Above 18 means API 19 (KitKat) and later, which use the crop intent; older devices get
        // the direct stream write.
        return if (Build.VERSION.SDK_INT > 18) {
            setWallpaperKitkatAbove(context, file)
        } else {
            setWallpaperKitkatBelow(context, file)
        }
    }

    @JvmStatic
    fun setWallpaper(context: Context, url: String?, username :String, title :String, action : Action0){
        // Nothing happens when the download fails, and action is then never called.
        ImageLoaderUtils.getImageFromCacheOrRemote(url, object : ImageLoaderUtils.DownloadImageLoaderListener {
            override fun onDownloadFailed(e: Throwable?) {

            }

            override fun onDownloadComplete(file: File?) {
                file?.apply {
                    // action runs before the copy starts, so it signals that a file arrived, not
                    // that the wallpaper was set.
                    action.action()
                    // The name is the two-digit year, month and day, a dash, the hour and a dash,
                    // then the url hash; hour 14 and hash -1234 end in "-14--1234.jpg", so one url
                    // saved twice in the same hour gets the same name.
                    val filename = SimpleDateFormat("yyMMdd-HH-", Locale.ENGLISH).format(Date()) + "${url?.hashCode()}" + ".jpg"
                    val targetPath = AppUtils.getImageSaveDirPath(true)
                    // Without a save directory nothing is copied; the toast asks the user to check
                    // the storage permission.
                    if (targetPath.isNullOrEmpty()) {
                        ToastUtils.show("壁纸设置失败，请查看应用是否存储权限是否关闭\n如关闭，请打开存储权限")
                        return
                    }
                    val targetFile = File(targetPath, filename)
                    Observable.just(file)
                            .map {
                                // check throws IllegalStateException when the helper returns
                                // false, which routes to the error callback and its failure toast
                                // instead of applying an unwritten file.
                                if(AppSettingConsts.addWallpaperWater){
                                    check(addWaterMask(context, it, targetFile,username, title)) { "Watermarked image was not written" }
                                }else{
                                    check(FileUtil.copyfile(it.absolutePath, targetFile.absolutePath)) { "Image was not copied" }
                                }
                            }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                // Registers the new copy with the media scanner, then applies it
                                // through the File overload, which resolves its media store uri on
                                // newer devices.
                                MediaScanHelper(context, arrayListOf(targetFile))
                                setWallpaper(context, targetFile)
                            }, {
                                it.printStackTrace()
                                ToastUtils.show("壁纸设置失败")
                            })
                }
            }
        })
    }

    fun addWaterMask(context: Context, file: File, targetFile:File, username :String, title :String): Boolean {
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.RGB_565
        // Canvas requires a mutable bitmap; an immutable decode would make the Canvas constructor
        // throw.
        options.inMutable = true
        var bitmap = BitmapFactory.decodeFile(file.absolutePath, options)
        if (bitmap != null) {
            val canvas = Canvas(bitmap)
            val textPaint = TextPaint()
            textPaint.color = Color.parseColor("#66FFFFFF")
            // Text size follows the shorter side: a 1080x1920 image gives 1080 / 40 = 27 px.
            textPaint.textSize =  Math.min(canvas.height, canvas.width) / 40f
            textPaint.isAntiAlias = true
            textPaint.setShadowLayer(0.5f, 0.5f, 0f, 0x66000000)
            val message = "© 样例图库-$username All Rights Reserved"
            val rect = Rect()
            val margin = UIUtils.dip2Px(context, 10F)
            // Layout width equals the bitmap width, so ALIGN_CENTER centers the line horizontally.
            val staticLayout = StaticLayout(message, textPaint, canvas.width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, false)
            textPaint.getTextBounds(message, 0, message.length, rect)
            // Moves the origin up from the bottom by the text's bound height plus the margin;
            // height 1920, bounds 30 and margin 30 put the text top at y = 1860.
            canvas.translate(0f, canvas.height - (rect.bottom - rect.top) -  margin)
            staticLayout.draw(canvas)
            canvas.save()
            return ImageUtils.saveBitmapToFile(bitmap, targetFile.name, targetFile.parent, 90)
        }
        return false
    }

    @JvmStatic
    fun downloadPhoto(context: Context, url: String, action: Action0) {
        ImageLoaderUtils.getImageFromCacheOrRemote(url, object : ImageLoaderUtils.DownloadImageLoaderListener {
            override fun onDownloadFailed(e: Throwable?) {

            }

            override fun onDownloadComplete(file: File?) {
                file?.apply {
                    action.action()
                    val filename = SimpleDateFormat("yyMMdd-HH-", Locale.ENGLISH).format(Date()) + "${url.hashCode()}" + ".jpg"
                    // Passes false where the wallpaper path passes true, selecting a different
                    // save directory.
                    val targetPath = AppUtils.getImageSaveDirPath(false)
                    val targetFile = File(targetPath, filename)
                    Observable.just(file)
                            .map {
                                // The copy's boolean becomes the emitted value but is not checked,
                                // so the scan runs after any copy that does not throw.
                                FileUtil.copyfile(it.absolutePath, targetFile.absolutePath)
                            }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                MediaScanHelper(context, arrayListOf(targetFile))
                            }, {
                                it.printStackTrace()
                            })
                }
            }
        })
    }

    @JvmStatic
    fun reloadIfNeed(pageLifecycle: PageLifecycle, imageView: ImageView, uri : String?, failReason : String?){
        val tag = imageView.tag
        // Retries only while the view's tag still equals the failed url; a view that was rebound
        // to another url is left alone.
        if(tag is String && uri!=null && tag == uri){
            // observeOn posts the display call to the main thread, so the retry runs after the
            // current callback returns.
            Observable.just(imageView)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe ({
                        ImageLoaderUtils.displayImage(pageLifecycle ,uri , it)
                    }, {
                        it.printStackTrace()
                    })
        }
    }

    @JvmStatic
    fun getFeedItemUrl(displayMetrics: DisplayMetrics, imageEntity: ImageEntity): String {
        // Requests a third of the screen size at quality 75 using integer division; 1080x1920
        // gives "360x640".
        return String.format("https://images.example/img/%s/%s~cs_%s_q%s.jpeg", *arrayOf("evvidex.fullscreen", imageEntity.img_id, "${displayMetrics.widthPixels / 3}x${displayMetrics.heightPixels / 3}", "75"))
    }

    @JvmStatic
    fun getDetailUrl(displayMetrics: DisplayMetrics, imageEntity: ImageEntity): String {
        // Detail images use the full screen size, with quality 100 on wifi and 90 otherwise.
        val quality = if (Utils.isWIFI(EvviDexApplication.instance())) "100" else "90"
        return String.format("https://images.example/img/%s/%s~cs_%s_q%s.jpeg", AppConsts.wallpaperTosName, imageEntity.img_id, "${displayMetrics.widthPixels}x${displayMetrics.heightPixels}", quality)
    }

    @JvmStatic
    fun displayWallpaper(pageLifecycle: PageLifecycle, cardModel : WallpaperCardModel, imageView: ImageView, liveImageView: View? = null) {
        if (cardModel.isVideo) {
            // A video card without videoCard returns at once, leaving the view, its tag and the
            // live indicator unchanged.
            val videoCard = cardModel.videoCard ?: return
            val imageUrl = videoCard.gifCover
            // The tag is set before loading so that a failed load can check the view still expects
            // this url.
            imageView.tag = imageUrl
            ImageLoaderUtils.displayImage(pageLifecycle,if(TEST_RETRY) imageUrl + "1" else imageUrl, imageView, object : ImageLoaderUtils.ImageLoadingListener {
                override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Drawable?): Boolean {
                    // The live indicator appears only once the cover has loaded.
                    liveImageView?.visibility = View.VISIBLE
                    return false
                }

                override fun onLoadingFailed(imageUri: String?, view: View?, failReason: String?) {
                    reloadIfNeed(pageLifecycle, imageView, imageUrl, failReason)
                }

                override fun onLoadingCancelled(imageUri: String?, view: View?) {

                }

                override fun onLoadingStarted(imageUri: String?, view: View?) {

                }
            })
        } else {
            // Post cards always hide the live indicator before loading.
            liveImageView?.visibility = View.GONE
            val images = cardModel.postCard?.images
            // Only the first image is shown; a missing or empty list leaves the view and its tag
            // untouched.
            if (images != null && images.size > 0) {
                val imagePic = images[0]
                val displayMetrics = imageView.resources.displayMetrics
                val imageUrl = getFeedItemUrl(displayMetrics, imagePic)
                imageView.tag = imageUrl
                ImageLoaderUtils.displayImage(pageLifecycle,if(TEST_RETRY) imageUrl + "1" else imageUrl, imageView, object : ImageLoaderUtils.ImageLoadingListener {
                    override fun onLoadingFailed(imageUri: String?, view: View?, failReason: String?) {
                        reloadIfNeed(pageLifecycle, imageView, imageUrl, failReason)
                    }

                    override fun onLoadingCancelled(imageUri: String?, view: View?) {

                    }

                    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Drawable?): Boolean {
                        return false
                    }

                    override fun onLoadingStarted(imageUri: String?, view: View?) {
                    }
                })
            }
        }
    }
}
