/*
 * Turns the photos of a PhotoSelectedPram into title-card images on a thread started from
 * onStartCommand. generate decodes each photo and draws it centre-cropped into a 1080-pixel
 * square, with a dark veil and the title (evvidexChaoName) centred on it, then saves it as a JPEG.
 * It then saves one transparent 720×240 PNG watermark holding the title. Both lists are written
 * back into the same param object, which the posted event carries with the success flag.
 */
package com.ss.android.evvidex.common.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.ss.android.evvidex.common.entity.PhotoSelectedPram;
import com.ss.android.evvidex.common.entity.PhotoUpImageItem;
import com.ss.android.evvidex.common.eventbus.GenTccPicResultEvent;
import com.ss.android.evvidex.common.util.LogcatUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Makes the title-card ("tcc") pictures of a music film on a worker thread: for each chosen
 * photo a background with the title written across it, and one watermark with the title alone.
 * They go in a folder named after the photos (PhotoSelectedPram.getTccParentDirName), and the
 * result is posted as a GenTccPicResultEvent. The request comes in the start intent's
 * "photo_selected_param" extra.
 */
public class GenTccPicService extends Service {

    public static final String EXTRA_PHOTO_SELECTED_PARAM = "photo_selected_param";
    private static final int BG_SIZE = 1080;
    private static final int WATER_MARK_WIDTH = 720;
    private static final int WATER_MARK_HEIGHT = 240;

    private final MyBinder binder = new MyBinder();

    public class MyBinder extends Binder {
        public GenTccPicService getService() {
            return GenTccPicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A restart with a null intent, or one without the extra, stops this start id at once and
        // posts no event.
        final PhotoSelectedPram param = intent == null ? null
                : (PhotoSelectedPram) intent.getSerializableExtra(EXTRA_PHOTO_SELECTED_PARAM);
        if (param == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Each start gets its own thread, so two requests can run at once; stopSelf(startId) ends
        // the service only when startId is the most recent start.
        new Thread(() -> {
            boolean success = generate(param);
            EventBus.getDefault().post(new GenTccPicResultEvent(success, param));
            stopSelf(startId);
        }, "GenTccPic").start();
        return START_NOT_STICKY;
    }

    private boolean generate(PhotoSelectedPram param) {
        String dirName = PhotoSelectedPram.getTccParentDirName(param.selectPhotoList);
        // A null folder name or an empty title fails before anything is drawn.
        if (dirName == null || TextUtils.isEmpty(param.evvidexChaoName)) {
            return false;
        }
        File dir = new File(new File(getCacheDir(), "tcc"), dirName);
        // An existing folder is reused, so files of the same names from an earlier run are
        // overwritten.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try {
            List<PhotoUpImageItem> bgList = new ArrayList<>();
            for (int i = 0; i < param.selectPhotoList.size(); i++) {
                Bitmap photo = BitmapFactory.decodeFile(param.selectPhotoList.get(i).getFilePath());
                // Undecodable photos are skipped, but i still counts them, so names can have gaps,
                // e.g. bg_0 then bg_2.
                if (photo == null) {
                    continue;
                }
                Bitmap bg = drawBackground(photo, param.evvidexChaoName);
                photo.recycle();
                bgList.add(save(bg, new File(dir, "bg_" + i + ".jpg"), dirName));
            }
            // If no photo could be decoded, the run fails and no watermark is made.
            if (bgList.isEmpty()) {
                return false;
            }
            List<PhotoUpImageItem> waterMarkList = new ArrayList<>();
            waterMarkList.add(save(drawWaterMark(param.evvidexChaoName), new File(dir, "water_mark.png"), dirName));
            // Set only on success, so a failed run leaves the param's earlier lists as they were.
            param.tccBgList = bgList;
            param.tccWaterMarkList = waterMarkList;
            return true;
        } catch (IOException e) {
            LogcatUtils.logException(e);
            return false;
        }
    }

    private static Bitmap drawBackground(Bitmap photo, String title) {
        Bitmap bg = Bitmap.createBitmap(BG_SIZE, BG_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bg);
        // Centre crop: a 4000×3000 photo gives side 3000, left 500 and top 0, and that square is
        // scaled into 1080×1080.
        int side = Math.min(photo.getWidth(), photo.getHeight());
        int left = (photo.getWidth() - side) / 2;
        int top = (photo.getHeight() - side) / 2;
        canvas.drawBitmap(photo, new Rect(left, top, left + side, top + side), new Rect(0, 0, BG_SIZE, BG_SIZE), null);
        // An alpha of 80 out of 255 darkens the photo by about a third, so the white title stands
        // out.
        canvas.drawColor(Color.argb(80, 0, 0, 0));
        drawTitle(canvas, title, BG_SIZE, BG_SIZE, BG_SIZE / 10f);
        return bg;
    }

    private static Bitmap drawWaterMark(String title) {
        Bitmap mark = Bitmap.createBitmap(WATER_MARK_WIDTH, WATER_MARK_HEIGHT, Bitmap.Config.ARGB_8888);
        drawTitle(new Canvas(mark), title, WATER_MARK_WIDTH, WATER_MARK_HEIGHT, WATER_MARK_HEIGHT / 3f);
        return mark;
    }

    private static void drawTitle(Canvas canvas, String title, int width, int height, float textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        // Starting at 108 px on a background or 80 px on the watermark, the size shrinks by 2 px
        // until the text fits 90% of the width (972 px on a background), stopping at about 8 px.
        while (paint.measureText(title) > width * 0.9f && paint.getTextSize() > 8) {
            paint.setTextSize(paint.getTextSize() - 2);
        }
        // Ascent is negative, so this places the text's vertical middle, not its baseline, at the
        // canvas centre.
        float y = height / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(title, width / 2f, y, paint);
    }

    private static PhotoUpImageItem save(Bitmap bitmap, File file, String parentName) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The extension picks the format: .png keeps the watermark's transparency, and
            // anything else becomes a JPEG at quality 90.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            bitmap.recycle();
        }
        PhotoUpImageItem item = new PhotoUpImageItem();
        item.setFilePath(file.getAbsolutePath());
        item.tccParentName = parentName;
        return item;
    }
}
