/*
 * Builds a shareable profile card image for a user. It fetches the card data, downloads the site
 * icon, cover and QR code into the cache directory, and draws everything onto a 750×1344 bitmap.
 * The bitmap is saved under a .jpg name, and that path goes to the caller's observer on the main
 * thread. shareCard wires these steps as an Rx chain, buildPhotoCard runs the downloads in
 * parallel and blocks until all finish, and ShareCardRenderer reads the payload's map of URL to
 * local path. Any request, download or save error ends the chain through the observer's onError.
 */
package com.bytedance.bdtracker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.collection.ArrayMap

import com.kedian.wei.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.util.ImageUtils
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.publish.model.ShareCardModel

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import okhttp3.Request

import platform.android.extension.findViewByIdCompat
import platform.http.HttpClient
import platform.util.tuple.Tuple2

import rx.Observable
import rx.Observer
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * uid selects whose card is requested; context supplies resources, the cache directory and layout
 * inflation for rendering.
 */
class ShareCardGenerator(val context: Context, val uid: String) {

    companion object Utils {

        /**
         * The file name follows the pattern yyMMdd-HH- then uid then .jpg inside the default cache
         * path, so two renders for one uid within the same hour get the same name.
         */
        @JvmStatic
        fun createShareFile(uid: String): File {
            val formatter = SimpleDateFormat("yyMMdd-HH-", Locale.ENGLISH)
            val name = formatter.format(Date()) + uid + ".jpg"
            val photoCachePath = AppUtils.getDefaultCachePath()
            return File(photoCachePath, name)
        }

        /**
         * Downloads url into cacheDir and returns the pair (url, local path). The name joins the
         * current hour prefix with url.hashCode(), so a file already fetched within that hour is
         * returned without a request. The HTTP call blocks, so this must run off the main thread.
         */
        @JvmStatic
        fun downloadToCache(context: Context, url: String, cacheDir: File): Tuple2<String, String> {
            val cacheFileName = url.hashCode().toString() + ".jpg"
            val formatter = SimpleDateFormat("yyMMdd-HH-", Locale.ENGLISH)
            val cachePath = formatter.format(Date()) + cacheFileName
            val targetFile = File(cacheDir, cachePath)
            if (targetFile.exists()){
                return Tuple2(url, targetFile.absolutePath)
            }

            // This check comes after the cache lookup: an empty URL with no cached file yields a
            // pair of two empty strings and makes no request.
            if (TextUtils.isEmpty(url)) {
                return Tuple2(url, url)
            }

            // Uses the long-timeout OkHttp client; execute() blocks until the response headers
            // arrive.
            val okHttpClient = HttpClient.instance().longTimeOkHttpClient
            val call = okHttpClient.newCall(Request.Builder().url(url).get().build())
            val response = call.execute()

            // A non-2xx reply throws an IOException. Inside buildPhotoCard this fails the zip and
            // so the whole shareCard chain.
            if (!response.isSuccessful) {
                response.close()
                throw IOException("Request image with response code: ${response.code()} ${url}")
            }

            // Writes to a .tmp sibling and renames it afterwards, so the exists() check above only
            // finds files whose copy finished; use closes both the stream and the response.
            val localFile = File(cacheDir, cachePath + ".tmp")
            response.use { FileOutputStream(localFile).use { localStream ->
                val bufferSize = 1024
                val inputStream = response.body()!!.byteStream()

                val buffer = ByteArray(bufferSize)

                // Copies in 1 KB chunks until read returns -1 at the end of the body.
                var n = inputStream.read(buffer)
                while (n > 0) {
                    localStream.write(buffer, 0, n)
                    n = inputStream.read(buffer)
                }
            } }

            LogcatUtils.e("localfile:" + localFile.exists() + " len:" +localFile.length())

            // The rename result is only logged, and the target path is returned in either case.
            val isRenameOk = localFile.renameTo(targetFile)
            LogcatUtils.e("renameOk:" + isRenameOk)

            return Tuple2(url, targetFile.absolutePath)
        }

        /**
         * Cover image URL: the first image of the post, else the site's cover.
         */
        @JvmStatic
        private fun buildCoverUrl(shareCard: ShareCardModel): String {
            val post = shareCard.post
            val site = shareCard.site
            val photoUrl: String
            val imageList = post?.images

            photoUrl = if (imageList != null && imageList.size > 0) {
                // The URL is the image server base plus the image_url string resource, filled with
                // the first image's user_id, the literal "f" and its img_id.
                Urls.API_IMAGE_SERVER_URL + EvviDexApplication.instance().getString(R.string.image_url, imageList.get(0).user_id, "f", imageList.get(0).img_id)
            } else {
                // Falls back to the site cover, or to "" when the site has no cover either.
                if (site?.coverUrl != null) site?.coverUrl!! else ""
            }
            return photoUrl
        }
    }

    /**
     * Nothing is requested until subscribe runs, which happens here at once. Data flows as card
     * request, then photo downloads, then render and save; the saved file path is delivered on the
     * main thread. The returned Subscription lets the caller unsubscribe.
     */
    fun shareCard(observer: Observer<String>): Subscription {
        return Observable
                .unsafeCreate<ShareCardModel> { shareCardSubscriber ->
                    requestShareCard(uid, shareCardSubscriber)
                }
                .observeOn(Schedulers.io())
                .map {
                    // buildPhotoCard blocks this io thread until every download has finished.
                    buildPhotoCard(it)
                }
                .observeOn(Schedulers.io())
                .map {
                    // Rendering and saving also run on io, so only the final path string crosses
                    // to the main thread.
                    renderCardImage(it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

    /**
     * The handler turns the HTTP callback into onNext plus onCompleted, or into onError.
     */
    private fun requestShareCard(uid: String, shareCardSubscriber: Subscriber<in ShareCardModel>) {
        BlogApi.getUserCards(uid, ShareCardResponseHandler(shareCardSubscriber))
    }

    /**
     * Collects the icon URL (only when the site has one), the cover URL and the QR code URL. Each
     * is downloaded on its own io subscription so they run in parallel, and zip waits for all of
     * them. A site with an icon yields three downloads and up to three map entries.
     */
    private fun buildPhotoCard(model: ShareCardModel): ShareCardPayload {
        val shareCard = model

        val photoObservables = ArrayList<String>()
        shareCard.site?.icon?.let { photoObservables.add(it) }
        photoObservables.add(buildCoverUrl(shareCard))
        photoObservables.add(shareCard.qrcode)

        // Each Observable downloads lazily when zip subscribes to it, and an exception in any one
        // of them errors the zip.
        val downloadObservables = photoObservables.mapTo(ArrayList<Observable<Tuple2<String, String>>>(photoObservables.size)) {
            Observable
                    .just(it)
                    .map { context.let { context -> downloadToCache(context, it, context.cacheDir) } }
                    .subscribeOn(Schedulers.io())
        }

        // toBlocking().single() lets this method, which runs inside a map, return the payload
        // itself. Zip emits exactly one array because every source emits one item.
        return Observable
                .zip(downloadObservables, ArrayIdentityFunc.instance)
                .map(CardPhotoCollector(model))
                .subscribeOn(Schedulers.io())
                .toBlocking().single()
    }

    private fun renderCardImage(cardPayload: ShareCardPayload): String {
        return ShareCardRenderer(context, cardPayload).render()
    }

    /**
     * Draws one card from a payload. The layout is written in design units on a 375×672 grid, and
     * every coordinate and size is multiplied by scale 2. That gives a 750×1344 px bitmap; for
     * example, the logo's y of 342 units becomes 684 px.
     */
    private class ShareCardRenderer(private val context: Context, private val withPhoto: ShareCardPayload) {

        private val designWidth = 375
        private val designHeight = 672
        private val scale = 2.0f

        fun render(): String {
            // 15 units, i.e. 30 px, used as the left and right inset.
            val margin = 15 * scale
            val targetWidth = designWidth * scale
            val targetHeight = designHeight * scale
            // RGB_565 stores no alpha, so the whole bitmap is painted in the background colour
            // first.
            val shareBitmap = Bitmap.createBitmap(targetWidth.toInt(), targetHeight.toInt(), Bitmap.Config.RGB_565)
            val canvas = Canvas(shareBitmap)

            val paint = Paint()
            paint.color = context.resources.getColor(R.color.white_f6)
            canvas.drawRect(Rect(0, 0, shareBitmap.width, shareBitmap.height), paint)

            // user data
            val shareCard = withPhoto.shareCard
            val post = shareCard.post
            val site = shareCard.site
            val user = shareCard.user
            val equipList = shareCard.equipList
            val photos = withPhoto.photos

            // Recomputes the same cover URL that buildPhotoCard downloaded, so the key matches the
            // photos map.
            val photoUrl = buildCoverUrl(withPhoto.shareCard)
            val photoPath = photos[photoUrl]
            if (photoPath != null && photoPath != "") {
                // The cover is center-cropped to a square as wide as the card, filling 0..750 px
                // from the top.
                drawPhoto(canvas, photoPath, 0f, 0f, targetWidth)
            }
            // logo
            drawIcon(canvas, context, R.drawable.icon_evvidex, margin, 342 * scale, 18 * scale)

            val fontSize = 14f
            val textPaint = TextPaint()
            textPaint.isAntiAlias = true
            // 14 units become 28 px.
            textPaint.textSize = fontSize * scale
            textPaint.typeface = Typeface.DEFAULT
            textPaint.color = context.resources.getColor(R.color.sezhi_7)
            // title
            val textBounds = Rect()
            var title = post?.title
            // A null or blank title falls back to a fixed placeholder.
            if (title == null || title.trim() == "") {
                title = "无标题"
            }
            // A fixed label is prefixed, and the title is wrapped in book-title brackets unless it
            // already contains an opening one.
            var workTitle = if (title.contains("《")) "代表作-$title" else ("代表作-《" + title + "》"
            )
            val titleBaseline = 390 * scale
            // Converts the row's top at 390 units into a baseline: fontMetrics.top is negative, so
            // subtracting it moves the text down by its ascent, half the descent is taken back and
            // 2 units are added.
            val textY = titleBaseline - textPaint.fontMetrics.bottom / 2 - textPaint.fontMetrics.top + 2 * scale
            textPaint.getTextBounds(workTitle, 0, workTitle.length, textBounds)

            val textWidth = textBounds.width()
            // The limit is the right half minus the margin, 375 - 30 = 345 px. A title wider than
            // that is cut to what fits in 345 px, its last kept character is replaced by "...》",
            // and it is drawn from the card's center. A narrower title is right-aligned to the
            // margin.
            if (textWidth > targetWidth / 2 - margin) {
                // 需要折叠
                val foldMaxWidth = targetWidth / 2 - margin
                val maxWidthIndex = textPaint.breakText(workTitle.toCharArray(), 0, workTitle.length, foldMaxWidth, null)
                // When fewer than two characters fit, the title is drawn uncut.
                if (maxWidthIndex > 1) {
                    workTitle = workTitle.substring(0, maxWidthIndex - 1) + "...》"
                }
                canvas.drawText(workTitle, targetWidth / 2, textY, textPaint)
            } else {
                // 能装下
                canvas.drawText(workTitle, targetWidth - textBounds.width() - margin, textY, textPaint)
            }

            // avatar
            val iconUrl = site?.icon ?: ""
            // Looks up the same key that buildPhotoCard used for the icon download.
            val iconPath = photos[iconUrl]
            if (iconPath != null && iconPath != "") {
                // Radius 30 units gives a 120 px circle with its top-left at (30, 860) px.
                drawAvatar(canvas, margin, 430 * scale, 30 * scale, iconPath)
            }

            // name
            val nameText = TextPaint()
            nameText.isAntiAlias = true
            nameText.textSize = 24 * scale
            nameText.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            nameText.color = context.resources.getColor(R.color.sezhi_7)

            val nameStart = 433
            // For a verified site the name moves up 6 units per verification entry, plus 6,
            // leaving room for the rows below. With two entries it sits at 433 - 12 + 6 = 427
            // units (854 px), and the first row starts 33 units lower, at 460 units (920 px).
            if (site != null && site.verified) {
                drawTextLine(canvas, 85 * scale, (nameStart - site.verificationList.size * 6 + 6) * scale, site.name ?: "", nameText)
                var verifyY = (nameStart - site.verificationList.size * 6 + 6 + 33) * scale
                var lastHeight = 0
                for (v in site.verificationList) {
                    val vHeight = 13
                    val vX = verifyY
                    val vLeft = 101 * scale
                    // Types 0, 1 and 11 get one badge and types 2, 12, 13 and 14 another; any
                    // other type draws no badge but still gets its reason text.
                    when(v.verificationType) {
                        0, 1, 11 -> drawIcon(canvas, context, R.drawable.vip_icon_v, 85 * scale, vX, vHeight * scale)
                        2, 12, 13, 14 -> drawIcon(canvas, context, R.drawable.vip_icon_p, 85 * scale, vX, vHeight * scale)
                        else -> {

                        }
                    }

                    // Reason text wraps at 271 units (542 px) to the right of the badge. The
                    // returned height is in design units, so it is scaled to px before advancing
                    // verifyY.
                    lastHeight = drawWrappedText(canvas, vLeft, vX,
                            12,Color.BLACK, v.verificationReason,271 * scale)
                    verifyY += lastHeight * scale
                }
            } else {
                // Without verification the name sits at a fixed 448 units.
                drawTextLine(canvas, 85 * scale, 448 * scale, site?.name ?: "", nameText)
            }

            // description
            textPaint.textSize = (fontSize - 1) * scale
            drawIcon(canvas, context, R.drawable.icon_user_des, margin, 513 * scale, fontSize * scale)
            val descriptionText = if (site != null) (site.description ?: "") else ""
            // The description is cut with "..." past 336 units (672 px); a missing or empty one
            // shows a fixed placeholder.
            drawTextLine(canvas, 39 * scale, 510 * scale, if (descriptionText == "") "暂无简介" else descriptionText, textPaint, 336 * scale)
            // statistic
            val statisticText = TextPaint()
            statisticText.isAntiAlias = true
            statisticText.textSize = (fontSize - 1) * scale
            statisticText.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            statisticText.color = context.resources.getColor(R.color.sezhi_7)
            drawIcon(canvas, context, R.drawable.icon_user_achievement, margin, 540 * scale, fontSize * scale)
            // The stats line is a laid-out TextView, at most the bitmap's 750 px wide, drawn at
            // (78, 1080) px.
            drawView(canvas, 39 * scale, 540 * scale, createStatsView(context, site, shareBitmap.width, 13 * scale))

            // prize
            if (user != null && user.rewardMoney == 0 && user.weiliIncome > 0) {
            }
            // equip
            if (equipList.size > 0) {
                // Only drawn for a non-empty list: the equipment names are joined with " + " and
                // cut at 250 units (500 px).
                drawIcon(canvas, context, R.drawable.icon_user_device, margin, 566 * scale, fontSize * scale)
                drawTextLine(canvas, 39 * scale, 564 * scale, "常用器材：" + equipList.map { it.equipName }.joinToString(" + "), textPaint, 250 * scale)
            }
            // qrcode
            val qrCodePath = photos[shareCard.qrcode]
            // Only a null path is skipped here; the QR code is drawn as a 160 px square at (560,
            // 1154) px.
            if (qrCodePath != null) {
                drawQrCode(canvas, qrCodePath, 280 * scale, 577 * scale, 80 * scale)
            }

            canvas.save()
            canvas.restore()

            // A missing site id leaves the uid part of the file name empty.
            val siteId = site?.siteId ?: ""
            val file = createShareFile(siteId)
            // A false result from saveBitmapToFile becomes an IOException, which the Rx chain
            // passes to the observer's onError.
            if (ImageUtils.saveBitmapToFile(shareBitmap, file.name, file.parent, 90)) {
                return file.absolutePath
            } else {
                throw IOException("failed in save file")
            }

        }

        /**
         * Bolds the three numbers. Each span ends where its label starts and begins as many
         * characters earlier as the number has digits. With posts 12, followers 345 and favorites
         * 6, the spans cover 0..2, the 3 characters before the follower label and the 1 character
         * before the favorite label.
         */
        fun buildStatsText(site: ShareCardModel.Site): SpannableString {
            val statsText = "${site.posts}组作品，共收获${site.followers}位粉丝，${site.favorites}个点赞"
            val statsSs = SpannableString(statsText)
            statsSs.setSpan(StyleSpan(Typeface.BOLD), 0, statsText.indexOf("组作品"), Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            statsSs.setSpan(StyleSpan(Typeface.BOLD), statsText.indexOf("位粉丝") - site.followers.toString().length, statsText.indexOf("位粉丝"), Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            statsSs.setSpan(StyleSpan(Typeface.BOLD), statsText.indexOf("个点赞") - site.favorites.toString().length, statsText.indexOf("个点赞"), Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            return statsSs
        }

        /**
         * Crops the photo to a circle. A filled circle is drawn on a transparent ARGB bitmap with
         * sides of 2·radius. The photo is then stretched to that square, without keeping its
         * aspect ratio, and drawn with SRC_IN so only pixels inside the circle keep it. The result
         * goes at top-left (x, y); an undecodable file draws nothing.
         */
        fun drawAvatar(canvas: Canvas, x: Float, y: Float, radius: Float, avatarPhoto: String) {
            val avatar = Bitmap.createBitmap((2 * radius).toInt(), (2 * radius).toInt(), Bitmap.Config.ARGB_8888)
            val avatarCanvas = Canvas(avatar)

            val paint = Paint()
            paint.style = Paint.Style.FILL
            paint.isAntiAlias = true
            paint.isDither = true

            avatarCanvas.drawCircle(radius, radius, radius, paint)

            val options = BitmapFactory.Options()
            // Decoding as RGB_565 uses 2 bytes per pixel instead of 4.
            options.inPreferredConfig = Bitmap.Config.RGB_565

            val bmp = BitmapFactory.decodeFile(avatarPhoto, options) ?: return

            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            avatarCanvas.drawBitmap(bmp, Rect(0, 0, bmp.width, bmp.height),
                    Rect(0, 0, avatar.width, avatar.height), paint)


            avatarCanvas.save()
            avatarCanvas.restore()

            canvas.drawBitmap(avatar, x, y, null)
        }

        /**
         * y is the top of the line, and the baseline is derived as for the title. When width > 0
         * and the text is too long, it keeps maxPosition - 2 characters plus "..."; for example,
         * 20 of 30 characters fitting draws 18 plus the dots. The default width of 0 draws the
         * text whole.
         */
        fun drawTextLine(canvas: Canvas, x: Float, y: Float,
                         text: String, paint: Paint, width: Float = 0f) {
            val textBaseline = y - (paint.fontMetrics.bottom / 2 + paint.fontMetrics.top) + 2 * scale
            if (width >0) {
                val maxPosition = paint.breakText(text, 0, text.length, true, width, null)
                if (maxPosition < text.length && maxPosition > 2) {
                    val cutText = text.substring(0, maxPosition - 2) + "..."
                    canvas.drawText(cutText, 0, cutText.length, x, textBaseline, paint)
                    return
                }
            }
            canvas.drawText(text, x, textBaseline, paint)
        }

        /**
         * Draws text in lines no wider than boundWidth px, each starting at left and moving down
         * by the font's line height plus 5 px. It returns the used height in design units plus 20
         * for spacing. If the line height is 40 px, two lines give oy = 90 px, so the result is 45
         * + 20 = 65 units.
         */
        fun drawWrappedText(canvas: Canvas, left: Float, top: Float,
                             textSize: Int, textColor: Int, text: String, boundWidth: Float): Int {
            val tp = TextPaint()
            tp.isAntiAlias = true
            tp.textSize = textSize * scale
            tp.color = textColor

            var oy = 0f
            var start = 0

            while (start < text.length) {
                // Breaks at most boundWidth px per line. Line height is added in px.
                val count = tp.breakText(text, start, text.length, true, boundWidth, null)
                canvas.drawText(text, start, start + count, left, top + oy -
                        tp.fontMetrics.top - tp.fontMetrics.bottom / 2, tp)
                start += count
                oy += tp.fontMetrics.bottom - tp.fontMetrics.top + 5
            }
            return Math.round(oy / scale) + 20
        }


        /**
         * Draws the photo center-cropped to a boardSize square at (x, y). For a 3000×2000 file and
         * a 750 px board, the ratios are floor(4.0) = 4 and floor(2.67) = 2. The sample size is 2,
         * so the decode is 1500×1000 and the crop is src (250, 0, 1250, 1000).
         */
        fun drawPhoto(canvas: Canvas, photoPath: String, x: Float, y: Float, boardSize: Float) {
            val options = BitmapFactory.Options()
            // This first decode reads only the dimensions, not the pixels, so the sample size can
            // be chosen before the real decode.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(photoPath, options)
            val outWidth = options.outWidth
            val outHeight = options.outHeight
            val widthRatio = (Math.floor((outWidth / boardSize).toDouble() / 1.0)).toInt()
            val heightRatio = (Math.floor((outHeight / boardSize).toDouble() / 1.0)).toInt()
            // The smaller ratio keeps the shorter side at least boardSize px; the decoder may
            // round the sample size down to a power of two, which only keeps more pixels.
            val sampleSize = Math.max(Math.min(widthRatio, heightRatio), 1)
            options.inJustDecodeBounds = false
            options.inSampleSize = sampleSize
            val bm = BitmapFactory.decodeFile(photoPath, options)
            val dst = RectF(x, y, x + boardSize, y + boardSize)
            val src: Rect

            // Crops the longer side equally on both ends so the source is a centered square.
            if (bm.width > bm.height) {
                val left = (bm.width - bm.height) / 2
                src = Rect(left, 0, bm.height + left, bm.height)
            } else {
                val top = (bm.height - bm.width) / 2
                src = Rect(0, top, bm.width, bm.width + top)
            }
            canvas.drawBitmap(bm, src, dst, null)
        }

        /**
         * Loads the resource at xxhdpi density so its pixel size does not depend on the device. It
         * then scales the bitmap to targetHeight keeping its aspect ratio: a 96×48 bitmap with
         * targetHeight 36 is drawn 72 px wide. iconId must name a bitmap drawable, or the cast
         * throws.
         */
        fun drawIcon(canvas: Canvas, context: Context, iconId: Int, x: Float, y: Float, targetHeight: Float) {
            val drawable = context.resources.getDrawableForDensity(iconId, DisplayMetrics.DENSITY_XXHIGH) as BitmapDrawable
            val iconBitmap = drawable.bitmap
            var scale = iconBitmap.height / targetHeight
            canvas.drawBitmap(iconBitmap, Rect(0, 0, iconBitmap.width, iconBitmap.height), RectF(x, y, x + iconBitmap.width / scale, y + targetHeight), null)
        }

        fun drawQrCode(canvas: Canvas, qrCodePath: String, x: Float, y: Float, size: Float) {
            val qrCodeBm = BitmapFactory.decodeFile(qrCodePath)
            val qrCodePaint = Paint()
            // 80 % of 255 gives alpha 204.
            qrCodePaint.alpha = (80f / 100 * 255).toInt()
            PhotoDownloader.drawThumbnail(canvas, qrCodeBm, x.toInt(), y.toInt(), size.toInt(), size.toInt(), qrCodePaint)
        }

        /**
         * A null site shows zero counts as plain text without bold spans.
         */
        fun createStatsView(context: Context, site: ShareCardModel.Site?, maxWidth: Int, fontSize: Float):TextView {
            val layoutResId = R.layout.view_simple_text
            val statText = if (site == null) "0组作品，共收获0位粉丝，0个点赞" else buildStatsText(site)
            return inflateTextView(context, layoutResId, maxWidth, statText, fontSize)
        }

        /**
         * Inflates the layout, fills its tv_simple TextView, and measures and lays out the root
         * within maxWidth so the view can be drawn onto a canvas without a window. A null typeface
         * means the default one, and text past maxWidth ends with an ellipsis.
         */
        fun inflateTextView(context: Context, layoutResId: Int, maxWidth: Int, charSequence: CharSequence, fontSize: Float): TextView {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val textLayout = layoutInflater.inflate(layoutResId, null)
            val tv = textLayout.findViewByIdCompat(R.id.tv_simple) as TextView
            tv.typeface = null
            tv.text = charSequence
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
            tv.maxWidth = maxWidth
            tv.ellipsize = TextUtils.TruncateAt.END
            val widthSpec = View.MeasureSpec.getSize(textLayout.measuredWidth)
            val heightSpec = View.MeasureSpec.getSize(textLayout.measuredHeight)
            textLayout.measure(widthSpec, heightSpec)
            textLayout.layout(0, 0, maxWidth, maxWidth)
            return tv
        }

        /**
         * Translates so the view's own (0, 0) lands at (x, y); save and restore keep that
         * translation from affecting later drawing.
         */
        fun drawView(canvas: Canvas, x: Float, y: Float, view: View) {
            canvas.save()
            canvas.translate(x, y)
            view.draw(canvas)
            canvas.restore()
        }
    }

    /**
     * Pairs the card data with photos, a map from image URL to local file path. CardPhotoCollector
     * fills it, and the renderer reads it using the same URLs as keys.
     */
    class ShareCardPayload(val shareCard: ShareCardModel) {
        val photos = ArrayMap<String, String>()
    }
}
