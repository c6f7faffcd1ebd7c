/*
 * Builds a tall share card for a post and hands the saved image path to an observer on the main
 * thread. renderCard gathers download items for the avatar, a QR code that encodes the post link
 * tagged with the share platform, and up to 30 post images. PhotoMaker.downloadAll turns them into
 * a map from item to local file. That map goes either to a caller-supplied builder or to
 * CardRenderer. CardRenderer measures the photos, stacks them at 750 px width, and draws the
 * recommend plate, title, avatar and author under them. It checks a cancel flag between steps and
 * yields an empty string when cancelled or when the default render fails.
 */
package com.bytedance.bdtracker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import com.kedian.wei.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.entity.ImageEntity
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.util.ImageUtils
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.publish.model.BasicPostInfo

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.JvmStatic

import platform.android.extension.findColor
import platform.android.util.ToastUtils
import platform.social.share.SharePlatform

import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func8

/**
 * 长图分享构建器
 *
 */
class ShareCardBuilder(val context: Context, val post: BasicPostInfo, val platform: SharePlatform, val abValue: Int) {

    /**
     * Only this many images are rendered; extra ones are dropped after a toast warns the user.
     */
    private val maxImages = 30

    companion object {

        /**
         * Lets Java callers invoke buildFileName on the class itself, and render uses it to name
         * its output.
         */
        @JvmStatic
        fun buildFileName(post: BasicPostInfo, abValue: Int, platform: SharePlatform): String {
            // The same post, first image, platform and style always map to the same name, so a
            // re-render overwrites the earlier file. For example, post "42" with no images on
            // WechatFriend with value 1 gives "42-0-wechatfriend-1.jpg".
            return "${post.postId}-${if (post.images.size==0) 0 else post.images[0].hashCode()}-${platform.name.toLowerCase()}-${abValue}.jpg"
        }
    }

    /**
     * When globalBuilder is null the built-in CardRenderer draws the card. The returned
     * Subscription lets the caller unsubscribe before the result arrives.
     */
    fun renderCard(observer: Observer<String>, globalBuilder: Func8<Context, AvatarSource, QrCodeSource, List<ImageSource>, Map<PhotoMaker.PhotoItem, File>, Int, BasicPostInfo, SharePlatform, String>? = null): Subscription {
        // This only warns the user; the truncation itself happens where contentSource is built.
        if (post.images.size > maxImages) {
            ToastUtils.show("图片过多，已为你生成前${maxImages}张图片")
        }
        val avatarSource = AvatarSource(post.avatar)
        // This short platform tag becomes the utm_medium value inside the QR target link.
        val sharePlateFormStr = when (platform) {
            SharePlatform.Weibo -> "weibo"
            SharePlatform.WechatFriend -> "wechat"
            SharePlatform.WechatMoments -> "moment"
            SharePlatform.QQ -> "qq"
            SharePlatform.QZone -> "qzone"
        }

        // The whole target link is percent-encoded, so its own ? and & stay inside the outer url
        // parameter of the QR service.
        val codeSource = QrCodeSource("${Urls.QRCODE}?url=${Uri.encode("https://www.photo-community.example/${post.authorId}/${post.postId}?utm_source=share_card&utm_medium=${sharePlateFormStr}")}")

        // take keeps the first images in their original order, and that order is the top-to-bottom
        // order on the card.
        val contentSource = post.images.take(maxImages).map { ImageSource(context, it) }

        val downloads = ArrayList<PhotoMaker.PhotoItem>()

        // An empty avatar is never downloaded, so render must tolerate a missing avatar entry in
        // the map.
        if (avatarSource.avatar.isNotEmpty()) {
            downloads.add(avatarSource)
        }
        // The QR code is always requested, because render reads its file with !! when the post is
        // recommended.
        downloads.add(codeSource)
        downloads.addAll(contentSource)

        // The emitted map is keyed by these exact item objects. The source classes use identity
        // equality, so the same instances must reach the renderer.
        return PhotoMaker.downloadAll(downloads)
                .map {
                    if (globalBuilder == null) {
                        // Any failure of the built-in renderer is logged and turned into an empty
                        // string instead of an error. This includes a missing file, an undecodable
                        // image or a failed save.
                        try {
                            val renderer = CardRenderer(context, avatarSource, codeSource, contentSource, it, abValue, post, platform)
                            renderer.render()
                        } catch (e: Throwable) {
                            LogcatUtils.logException(e)
                            ""
                        }
                    } else {
                        // Errors thrown by a custom builder are not caught here, so they reach the
                        // observer's onError.
                        globalBuilder.call(context, avatarSource, codeSource, contentSource, it, abValue, post, platform)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

    class AvatarSource(val avatar: String) : PhotoMaker.PhotoItem {
        override val url: String = avatar
    }

    class QrCodeSource(private val code: String) : PhotoMaker.PhotoItem {
        override val url: String = code
    }

    class ImageSource(context: Context, entity: ImageEntity) : PhotoMaker.PhotoItem {

        /**
         * The URL is the image server base plus a formatted string resource filled with the owner
         * id, "f" and the image id.
         */
        override val url: String = Urls.API_IMAGE_SERVER_URL + context.getString(R.string.image_url, entity.user_id, "f", entity.img_id)
    }

    /**
     * offset is the photo's top y on the card, width and height are its drawn size, and sample is
     * the decode inSampleSize.
     */
    data class PhotoRect(val offset: Int, val width: Int, val height: Int, val sample: Int, val photoFile: File)

    /**
     * Each CardRenderer renders one card. It uses 375-unit layout constants multiplied by scale,
     * so the card is 750 px wide.
     */
    class CardRenderer(private val context: Context, private val avatar: AvatarSource, private val code: QrCodeSource,
                       private val photos: List<ImageSource>, private val photosMap: Map<PhotoMaker.PhotoItem, File>,
                       private val style: Int, private val post: BasicPostInfo, private val platform: SharePlatform) {
        private var isCancled: Boolean = false
        /**
         * cancel may run on another thread; render polls this flag at each checkpoint.
         */
        private val cancled = AtomicBoolean(isCancled)
        /**
         * This counts passed checkpoints only for the cancel log messages.
         */
        private var renderStep: Int = 0
        private val cardWidth: Int = 375
        private val recommendWidth: Int = 132
        private val normalWidth: Int = 60
        private val recommendHeight: Int = 158
        private val photoSize: Int = 93
        private val padding: Int = 100
        private val scale: Float = 2f

        fun cancel() {
            LogcatUtils.e("cancel ${platform.name}")
            cancled.compareAndSet(isCancled, true)
        }

        /**
         * Returns the absolute path of the saved card, or "" once cancelled. It throws when a
         * photo file is missing or the save fails.
         */
        fun render(): String {
            LogcatUtils.e("start to render ${platform.name}")
            // 计算图片坐标
            val contentWidth = (cardWidth * scale).toInt()
            var maxHeight = 0
            var totalHeight = 0
            val photoRects: ArrayList<PhotoRect> = ArrayList()
            for (photo in photos) {
                val options = BitmapFactory.Options()
                // Bounds-only decoding reads each photo's size without allocating pixels.
                options.inJustDecodeBounds = true
                // Every listed photo must have a downloaded file; a missing one throws here.
                val photoFile = photosMap[photo]!!
                BitmapFactory.decodeFile(photoFile.absolutePath, options)
                // Keeps the aspect ratio at 750 px width; for example, a 1500x2000 photo gives
                // 750*2000/1500 = 1000.
                val contentHeight = contentWidth * options.outHeight / options.outWidth
                if (contentHeight > maxHeight) {
                    maxHeight = contentHeight
                }
                // The sample size is the whole number of times the source width exceeds 750, at
                // least 1. For example, 1500 px gives 2 and 600 px gives 1.
                val sampleSize = Math.max(Math.floor(options.outWidth.toDouble() / contentWidth.toDouble()).toInt(), 1)
                photoRects.add(PhotoRect(totalHeight, contentWidth, contentHeight, sampleSize, photoFile))
                // Photos are stacked with no gap, and each offset is the sum of the heights above
                // it.
                totalHeight += contentHeight
            }

            // 检查是否被取消
            renderStep++
            if (cancled.get()) {
                LogcatUtils.e("render cancel ${renderStep} ${platform.name} ")
                return ""
            }

            // The footer is 158 units for recommended posts in style 1, 132 for other recommended
            // posts and 100 otherwise, times scale. For example, two 1000 px photos with recommend
            // and style 0 give 2000 + 264 = 2264.
            val cardHeight = totalHeight + (when {
                post.recommend -> if (style == 1) recommendHeight else recommendWidth
                else -> padding
            } * scale).toInt()

            // RGB_565 has no alpha, so the canvas is filled white before drawing.
            val bitmap = Bitmap.createBitmap(contentWidth, cardHeight, Bitmap.Config.RGB_565)
            val content = Canvas(bitmap)
            content.drawColor(Color.WHITE)


            var tinyBitmap: Bitmap? = null
            // A shared decode buffer is allocated only on API 19 or later, on devices in the mid,
            // low or trim memory categories, when there are more than two photos.
            if (Build.VERSION.SDK_INT >= 19 &&
                    (AppSettingManager.isMidMemoryCategory() ||
                            AppSettingManager.isLowMemoryCategory() ||
                            AppSettingManager.isTrimMemoryCategory())
                    && photos.size > 2
            ) {
                // The buffer is twice the card width by twice the tallest photo height, so sampled
                // decodes can reuse it.
                tinyBitmap = Bitmap.createBitmap(contentWidth * 2, maxHeight * 2, Bitmap.Config.RGB_565)
            }
            renderStep++

            if (cancled.get()) {
                LogcatUtils.e("render cancel ${renderStep} ${platform.name}")
                return ""
            }
            for (file in photoRects) {
                val options = BitmapFactory.Options()
                options.inSampleSize = file.sample
                options.inPreferredConfig = Bitmap.Config.RGB_565
                // Every photo tries to decode into the same buffer when it exists.
                options.inBitmap = tinyBitmap

                var fileThumbnail = BitmapFactory.decodeFile(file.photoFile.absolutePath, options)
                // If decoding into the buffer fails, the photo is decoded again into a fresh
                // bitmap.
                if (options.inBitmap != null && fileThumbnail == null) {
                    // 复用内存导致的解码失败，需要清理 inBitmap

                    options.inBitmap = null
                    fileThumbnail = BitmapFactory.decodeFile(file.photoFile.absolutePath,
                            options)
                }
                // The decoded photo is scaled and center-cropped to exactly its planned rect
                // before drawing.
                val thumbnail = ThumbnailUtils.extractThumbnail(fileThumbnail, file.width, file.height)
                content.drawBitmap(thumbnail, 0f, file.offset.toFloat(), null)
                // When decoding reused the buffer, the result is the buffer itself, which must
                // survive for the next photo.
                if (tinyBitmap != fileThumbnail) {
                    ImageUtils.recycleBitmap(fileThumbnail)
                }
                ImageUtils.recycleBitmap(thumbnail)

                renderStep++

                if (cancled.get()) {
                    LogcatUtils.e("render cancel ${renderStep} ${platform.name}")
                    return ""
                }
            }

            // The shared buffer is released once, after every photo is drawn.
            ImageUtils.recycleBitmap(tinyBitmap)

            //位图全部完成，开始绘制文字
            val lastRect = photoRects.lastOrNull()
            // Text starts at the bottom of the last photo, or at 0 when there are no photos.
            val textOffset = if (lastRect == null) 0 else lastRect.offset + lastRect.height

            // The plate is 93 units in style 1 and 60 units otherwise, which gives 186 or 120 px.
            val plateSize = if (style == 1) photoSize else normalWidth
            val plateWidth = (plateSize * scale).toInt()

            if (post.recommend) {
                val paddingBorder = 30
                val innerOffset = 15
                // The QR image is the plate minus 30 units; in style 1 that is 63 units, or 126
                // px.
                val imageSize = plateSize - paddingBorder

                if (style == 1) {
                    drawResource(content, R.drawable.large_photo_desc_1,
                            contentWidth - plateWidth - (13 * scale).toInt(), textOffset + (16 * scale).toInt(),
                            (86 * scale).toInt(), (22 * scale).toInt())
                    // Style 1 draws three nested square frames inset by 0, 10 and 20 px, with
                    // sides 186, 166 and 146 px. The left edge is 750 - 186 - 26 = 538, and the QR
                    // code sits 30 px inside it.
                    drawRect(content, contentWidth - plateWidth - (13 * scale).toInt(), textOffset + (47 * scale).toInt(), (plateSize * scale).toInt(), Color.rgb(245, 228, 202), (2 * scale).toInt())
                    drawRect(content, contentWidth - plateWidth - (13 * scale).toInt() + (innerOffset / 3 * scale).toInt(),
                            textOffset + (47 * scale).toInt() + (innerOffset / 3 * scale).toInt(),
                            ((plateSize - innerOffset * 2 / 3) * scale).toInt(),
                            Color.rgb(236, 209, 169), (2 * scale).toInt())
                    drawRect(content, contentWidth - plateWidth - (13 * scale).toInt() + (innerOffset * 2 / 3 * scale).toInt(),
                            textOffset + (47 * scale).toInt() + (innerOffset * 2 / 3 * scale).toInt(),
                            ((plateSize - innerOffset * 4 / 3) * scale).toInt(),
                            Color.rgb(201, 154, 2), (2 * scale).toInt())
                    drawFile(content, photosMap[code]!!,
                            contentWidth - plateWidth - (13 * scale).toInt() + (innerOffset * scale).toInt(),
                            textOffset + (47 * scale).toInt() + (innerOffset * scale).toInt(),
                            (imageSize * scale).toInt(),
                            (imageSize * scale).toInt())
                } else {
                    // The other style has no frames; the QR code fills the 120 px plate at x = 750
                    // - 120 - 34 = 596.
                    drawResource(content, R.drawable.large_photo_desc_0,
                            contentWidth - plateWidth - (17 * scale).toInt(), textOffset + (16 * scale).toInt(),
                            (68 * scale).toInt(), (28 * scale).toInt())
                    drawFile(content, photosMap[code]!!,
                            contentWidth - plateWidth - (17 * scale).toInt(), textOffset + (53 * scale).toInt(),
                            plateWidth,
                            plateWidth)
                }

                renderStep++
            }

            if (cancled.get()) {
                LogcatUtils.e("render cancel ${renderStep} ${platform.name}")
                return ""
            }

            // 32 px is used as the title text size, its left margin and its top gap.
            val firstPadding: Int = (16 * scale).toInt()

            // The text width leaves room for the plate even when nothing is drawn there: 750 - 120
            // - 96 = 534 px in style 0.
            val contentWidthPadding: Int = contentWidth - plateWidth - firstPadding * 3

            // Without a title, content longer than 20 characters is cut to its first 20 characters
            // plus "...". For example, 25 characters become 20 plus "...".
            val title = when {
                post.title.isNotEmpty() -> post.title
                post.postContent.length > 20 -> post.postContent.substring(0, 20) + "..."
                else -> post.postContent
            }

            // The wrapped title height pushes the avatar row down; with no title it adds nothing.
            val titleHeight: Int =  if (title.isNotEmpty()) {
                drawText(content, createPaint(firstPadding, R.color.black), title, firstPadding, textOffset + firstPadding, contentWidthPadding)
            } else {
                0
            }

            renderStep++
            if (cancled.get()) {
                LogcatUtils.e("render cancel ${renderStep} ${platform.name}")
                return ""
            }

            val authorImageOffset: Int = if (title.isNotEmpty()) {
                textOffset + (20 * scale).toInt() + titleHeight
            } else {
                textOffset + (20 * scale).toInt()
            }
            // There is no entry when the avatar URL was empty, and the avatar is then skipped.
            val avatarFile = photosMap[avatar]
            if (avatarFile != null) {
                PhotoMaker.drawAvatarCircle(content, (14 * scale).toInt(), authorImageOffset, (10 * scale).toInt(), avatarFile)
            }

            renderStep++

            if (cancled.get()) {
                LogcatUtils.e("render cancel ${renderStep} ${platform.name}")
                return ""
            }

            val authorTextSize = (14 * scale).toInt()
            // The name starts 6 px below the avatar top and 76 px from the left, which clears the
            // avatar.
            val authorNameTop = authorImageOffset + (3 * scale).toInt()
            if (post.author.isNotEmpty()) {
                drawText(content, createPaint(authorTextSize, R.color.sezhi_5), post.author, (38 * scale).toInt(), authorNameTop, contentWidthPadding)
            }
            if (post.recommend) {
                renderStep++
                if (cancled.get()) {
                    LogcatUtils.e("render cancel ${renderStep} ${platform.name}")
                    return ""
                }
                // The mark is 316x28 px, placed 28 px from the left and 66 px above the card
                // bottom.
                drawResource(content, R.drawable.large_photo_mark,
                        (14 * scale).toInt(),
                        cardHeight - (19 * scale).toInt() - (14 * scale).toInt(), (158 * scale).toInt(), (14 * scale).toInt())
            }
            renderStep++
            if (cancled.get()) {
                LogcatUtils.e("render cancel ${renderStep} ${platform.name}")
                return ""
            }
            content.save()
            content.restore()

            // The style is passed as abValue, so this path matches what buildFileName gives
            // callers for the same style.
            val photoFile = File(AppUtils.getImageSaveDirPath(false), buildFileName(post, style, platform))
            // Saves at quality 80; a false result becomes an IOException, which renderCard turns
            // into "".
            if (!ImageUtils.saveBitmapToFile(bitmap, photoFile.name, photoFile.parent, 80)) {
                throw IOException("failed in save file")
            }
            return photoFile.absolutePath
        }

        private fun createPaint(textSize: Int, color: Int): TextPaint {
            val evviDexApplication = EvviDexApplication.instance()
            val paint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.DEV_KERN_TEXT_FLAG)
            paint.textSize = textSize.toFloat()
            paint.typeface = Typeface.DEFAULT
            // The color argument is a resource id, resolved through the application instance.
            paint.color = evviDexApplication.findColor(color)
            return paint
        }

        private fun drawResource(canvas: Canvas, resId: Int, x: Int, y: Int, width: Int, height: Int) {
            // The resource is decoded at full size, drawn through PhotoMaker, then recycled at
            // once.
            val bitmap = BitmapFactory.decodeResource(context.resources, resId)
            PhotoMaker.drawThumbnail(canvas, bitmap, x, y, width, height)
            bitmap.recycle()
        }

        private fun drawFile(canvas: Canvas, photo: File, x: Int, y: Int, width: Int, height: Int) {
            val bitmap = BitmapFactory.decodeFile(photo.absolutePath)
            PhotoMaker.drawThumbnail(canvas, bitmap, x, y, width, height)
            bitmap.recycle()
        }

        /**
         * StaticLayout wraps the text to width. The canvas is shifted so the layout draws at (x,
         * y), then shifted back so later absolute coordinates stay correct. The return value is
         * the wrapped text height.
         */
        private fun drawText(canvas: Canvas, paint: TextPaint, text: String, x: Int, y: Int, width: Int): Int {
            val actualX = Math.round(x.toFloat())
            val actualY = Math.round(y.toFloat())
            val textLayout = StaticLayout(text, 0, text.length, paint,
                    width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
            canvas.translate(actualX.toFloat(), actualY.toFloat())
            textLayout.draw(canvas)
            canvas.translate(-actualX.toFloat(), -actualY.toFloat())

            return textLayout.height
        }

        /**
         * Draws a square outline of side size from (x, y), with a stroke of 2 * scale, which is 4
         * px.
         */
        private fun drawRect(canvas: Canvas, x: Int, y: Int, size: Int, color: Int, strokeWidth: Int) {
            val paint = Paint()
            paint.isAntiAlias = true
            paint.color = color
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 2 * scale
            canvas.drawRect(x.toFloat(), y.toFloat(), (x + size).toFloat(), (y + size).toFloat(), paint)
        }
    }
}
