/*
 * Turns an on-screen view into a shareable poster image and emits the path of the saved JPEG.
 * captureView draws the content view into a bitmap, leaving out the height of bottomView. On an io
 * thread, that bitmap is then placed on a wider, taller canvas. The canvas gets a white top bar, a
 * shadowed rounded card that also clips the captured content, a header drawable, and a QR code
 * downloaded from qrCodeUrl. The poster is saved under the cache directory named by cacheDirName,
 * and each step's output feeds the next map.
 */
package com.bytedance.bdtracker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.kedian.wei.R;
import com.ss.android.evvidex.application.EvviDexApplication;
import com.ss.android.evvidex.common.util.ImageUtils;
import com.ss.android.evvidex.common.util.glide.StorageUtils;

import java.io.File;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import widget.roundedimageview.RoundedDrawable;

public class AchievementShareImage {
    /**
     * Public, static and not final, so reassigning it changes the cache folder for every poster
     * saved afterwards.
     */
    public static String cacheDirName = "achievement";


    /**
     * Emits the saved file path, or null when no file was written. The view is captured on the
     * calling thread; subscribeOn(io) moves the drawing and download onto an io thread.
     */
    public static  Observable<String> shareAchievement(ViewGroup contentView, View bottomView, String qrCodeUrl) {
        // If either view is null, captured is null, so the drawing step's bitmap.getWidth() throws
        // and the subscriber receives onError instead of a path.
        final Bitmap captured = captureView(contentView, bottomView);
        // The first map ignores the emitted view and only hands the already captured bitmap down
        // the chain.
        return Observable.just(contentView)
                .map(new Func1<ViewGroup, Bitmap>() {
                    @Override
                    public Bitmap call(ViewGroup view) {
                        return captured;
                    }
                })
                .map(new Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(Bitmap bitmap) {
                        Resources resources = EvviDexApplication.instance().getResources();
                        int qrCodeSize = (int) resources.getDimension(R.dimen.achievement_qr_size);
                        int topBarHeight = (int) resources.getDimension(R.dimen.achievement_top_bar_height);
                        int topPartHeight = (int) resources.getDimension(R.dimen.achievement_top_part_height);
                        int sidePartWidth = (int) resources.getDimension(R.dimen.achievement_side_part_width);
                        // The capture keeps its width and gains a side margin on each side, e.g.
                        // 1080 + 2 × 40 = 1160.
                        int posterWidth = bitmap.getWidth() + sidePartWidth * 2;
                        int qrTopHeight = (int) resources.getDimension(R.dimen.achievement_qr_top_height);
                        int qrBottomHeight = (int) resources.getDimension(R.dimen.achievement_qr_bottom_height);
                        int edgeBottomHeight = (int) resources.getDimension(R.dimen.achievement_bottom_edge_height);
                        // Height stacks top bar, capture, the gap above the QR code, the QR
                        // square, the gap below it and the bottom edge, in that vertical order.
                        int posterHeight = bitmap.getHeight() + topBarHeight + qrTopHeight + qrCodeSize + qrBottomHeight + edgeBottomHeight;
                        // RGB_565 has no alpha channel, so the poster is fully opaque and smaller
                        // in memory than ARGB_8888.
                        Bitmap poster = Bitmap.createBitmap(posterWidth, posterHeight, Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(poster);

                        Paint paint = new Paint();

                        paint.setColor(Color.WHITE);
                        // White only from the card's top edge downward; the top bar and the band
                        // above the card are painted separately later.
                        canvas.drawRect(new RectF(0, topBarHeight + topPartHeight, posterWidth, posterHeight), paint);

                        // An offscreen layer makes the later SRC_IN draw composite only against
                        // what is drawn inside this layer, not against the white already on the
                        // poster.
                        int saved = canvas.saveLayer(0, 0, posterWidth, posterHeight, null, Canvas.ALL_SAVE_FLAG);
                        Paint roundPaint = new Paint();
                        roundPaint.setAntiAlias(true);
                        roundPaint.setColor(resources.getColor(R.color.white_f6));
                        int shadowRadius = (int) resources.getDimension(R.dimen.achievement_shadow_radius);
                        int round = (int) resources.getDimension(R.dimen.achievement_radius);

                        roundPaint.setShadowLayer(shadowRadius, 0, 10, resources.getColor(R.color.achievement_shadow_color));
                        roundPaint.setDither(true);
                        // The card is inset by sidePartWidth on both sides and starts
                        // topPartHeight below the top bar, ending above the bottom edge strip.
                        RectF roundRectF = new RectF(sidePartWidth, topBarHeight + topPartHeight,
                                posterWidth - sidePartWidth, posterHeight - edgeBottomHeight);
                        canvas.drawRoundRect(roundRectF, round, round, roundPaint);

                        canvas.drawRect(new Rect(0, 0, posterWidth, topBarHeight), paint);

                        Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        // The destination is exactly the capture's size (posterWidth − 2 ×
                        // sidePartWidth equals bitmap width), so the capture is copied without
                        // scaling.
                        Rect rectDst = new Rect(sidePartWidth, topBarHeight, posterWidth - sidePartWidth, bitmap.getHeight() + topBarHeight);

                        // SRC_IN keeps the capture only where the rounded card was drawn in this
                        // layer, so the capture takes the card's rounded corners and rows above
                        // the card are cut off.
                        roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        // Clearing the shadow keeps the capture itself from casting a second
                        // shadow.
                        roundPaint.clearShadowLayer();
                        canvas.drawBitmap(bitmap, rectSrc, rectDst, roundPaint);
                        roundPaint.setXfermode(null);
                        // Composites the layer, card plus clipped capture, onto the poster.
                        canvas.restoreToCount(saved);
                        // Paints the full-width band between top bar and card white, covering the
                        // top of the capture area before the header drawable is placed on it.
                        canvas.drawRect(new Rect(0, topBarHeight, posterWidth, topBarHeight + topPartHeight), paint);
                        Drawable sharedDrawable = resources.getDrawable(R.drawable.achievement_group_share);
                        Bitmap sharedBitmap = RoundedDrawable.drawableToBitmap(sharedDrawable);
                        // Centred horizontally, e.g. a 300-pixel drawable on a 1160-pixel poster
                        // starts at x = 580 − 150 = 430.
                        canvas.drawBitmap(sharedBitmap, posterWidth / 2 - sharedBitmap.getWidth() / 2, topBarHeight, null);
                        // The QR row starts qrTopHeight below the capture, e.g. 120 + 1500 + 40 =
                        // 1660.
                        int bottomTop = topBarHeight + bitmap.getHeight() + qrTopHeight;
                        RectF rectBottom = new RectF(sidePartWidth, bottomTop, posterWidth - sidePartWidth, bottomTop + qrCodeSize);
                        paint.setColor(resources.getColor(R.color.white_f6));
                        canvas.drawRect(rectBottom, paint);
                        // The second value of the result is cast to the local path of the QR
                        // image, which BitmapFactory then decodes.
                        String qrCodePath = (String) ShareCardGenerator.downloadToCache(EvviDexApplication.instance(), qrCodeUrl, StorageUtils.getIndividualCacheDirectory(EvviDexApplication.instance(), "download")).second;

                        Bitmap bmpScan = BitmapFactory.decodeFile(qrCodePath, null);
                        // Without a QR code there is no poster, so the path emitted is null.
                        if (bmpScan == null) {
                            return null;
                        }

                        // Scaled to a qrCodeSize square regardless of the source's aspect ratio;
                        // filter=false uses nearest-neighbour sampling, so module edges stay hard.
                        Bitmap qrBitmap = Bitmap.createScaledBitmap(bmpScan, qrCodeSize, qrCodeSize, false);
                        canvas.drawBitmap(qrBitmap, posterWidth / 2 - qrBitmap.getWidth() / 2, bottomTop, null);
                        return poster;
                    }
                })
                .map(new Func1<Bitmap, String>() {
                    @Override
                    public String call(Bitmap bitmap) {
                        // Stays null when the previous step returned null (no QR code) or the save
                        // fails.
                        String imagePath = null;
                        if (bitmap != null && !bitmap.isRecycled()) {

                            // The nanoTime prefix gives each call its own file name; nothing here
                            // deletes earlier posters.
                            String fileName = System.nanoTime() + "_shareAchievement.jpg";
                            String directoryPath = StorageUtils.getIndividualCacheDirectory(EvviDexApplication.instance(), cacheDirName).getPath();
                            // Saves the poster as JPEG at quality 90.
                            if (ImageUtils.saveBitmapToFile(bitmap, fileName, directoryPath, 90)) {
                                imagePath = new File(directoryPath, fileName).getPath();
                            }
                        }
                        return imagePath;
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * The bitmap height is the view's height minus bottomView's height, so the bottom part of the
     * drawing falls outside the bitmap. A zero or negative size, as with a view not yet laid out,
     * makes createBitmap throw IllegalArgumentException.
     */
    private static Bitmap captureView(View targetView, View bottomView) {
        Bitmap bmp = null;
        if (targetView != null && bottomView != null) {
            bmp = Bitmap.createBitmap(targetView.getWidth(), targetView.getHeight()  - bottomView.getHeight(), Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(bmp);
            int scrollX = -targetView.getScrollX();
            int scrollY = -targetView.getScrollY();

            // Shifting by the negative scroll offsets draws the currently visible scrolled content
            // at the bitmap's origin.
            canvas.translate(scrollX, scrollY);

            targetView.draw(canvas);
        }
        return bmp;
    }

}
