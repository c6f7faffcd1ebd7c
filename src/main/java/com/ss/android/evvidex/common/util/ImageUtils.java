/*
 * Static helpers that decode, downscale, rotate, filter and save bitmaps, and that add images to
 * or remove them from the media store. Most decoders first call BitmapFactory with
 * inJustDecodeBounds set, which reads only the dimensions into the options. They then pick a
 * sample size from those dimensions and decode again. getRotateDegree turns the EXIF orientation
 * into degrees so results can be drawn upright. compressPicture chains sampling, exact scaling,
 * getBitmapForFilter and the JPEG saveBitmapToFile, and reports the error, quality and scale
 * factor in a tuple. Several methods recycle their intermediate bitmaps, and newBitmap recycles
 * its inputs, so callers must not reuse those afterwards.
 */
package com.ss.android.evvidex.common.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.bytedance.bdtracker.GpuImageAdjuster;
import com.bytedance.bdtracker.AppUtils;
import com.bytedance.bdtracker.MediaScanHelper;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.io.IOUtils;
import com.ss.android.evvidex.application.EvviDexApplication;
import com.ss.android.evvidex.common.app.EvviDexAppContext;
import com.ss.android.evvidex.common.model.bean.PhotoFilterModel;
import com.ss.android.evvidex.publish.adjust.params.AdjustFilterParam;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import platform.android.util.ToastUtils;
import platform.util.tuple.Tuple3;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ImageUtils {
    public ImageUtils() {
    }

    /**
     * Reads only the file's dimensions and returns a blank bitmap of that size in the given
     * config; no pixels from the file are decoded into it.
     */
    public static Bitmap getImage(String mFile, Bitmap.Config config) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set this returns null, so the recycle below does nothing. It
        // still fills outWidth and outHeight, which are -1 when the file cannot be decoded;
        // createBitmap then throws for those sizes.
        Bitmap map = BitmapFactory.decodeFile(mFile, opts);
        int height = opts.outHeight;
        int width = opts.outWidth;
        recycleBitmap(map);
        opts.inJustDecodeBounds = false;
        return Bitmap.createBitmap(width, height, config);
    }

    public static Bitmap decodeBitmap(Bitmap bitSrc, int screenWidth, int screenHeight) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        int wRatio = (int) Math.ceil(op.outWidth / (float) screenWidth);
        int hRatio = (int) Math.ceil(op.outHeight / (float) screenHeight);
        if (wRatio > 1 && hRatio > 1) {
            if (wRatio > hRatio) {
                op.inSampleSize = wRatio;
            } else {
                op.inSampleSize = hRatio;
            }
        }
        op.inJustDecodeBounds = false;
        // The result is bitSrc stretched to exactly screenWidth by screenHeight with filtering, so
        // the aspect ratio is not kept.
        bitSrc = Bitmap.createScaledBitmap(bitSrc, screenWidth, screenHeight, true);
        return bitSrc;
    }

    /**
     * Fits the image inside targetWidth by targetHeight, keeping its aspect ratio, then corrects
     * it for EXIF rotation. Example: a 4000x3000 file with a 1280x1280 box has imgRatio 1.333 >
     * maxRatio 1, so the scale is 1280/4000 = 0.32 and the target becomes 1280x960.
     */
    public static Bitmap compressImage(String filePath, float targetWidth, float targetHeight) {
        Bitmap scaledBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        recycleBitmap(bmp);
        float imgRatio = (float) actualWidth / (float) actualHeight;
        float maxRatio = targetWidth / targetHeight;

        // Only shrinks: an image already inside the box keeps its own size, though it is still
        // re-drawn and rotated.
        if (actualHeight > targetHeight || actualWidth > targetWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = targetHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) targetHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = targetWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) targetWidth;
            } else {
                actualHeight = (int) targetHeight;
                actualWidth = (int) targetWidth;

            }
        }

        // For the 4000x3000 to 1280x960 example this gives 3. The decoder may round the sample
        // size down to a power of two, so the decoded size is not exact; the matrix below makes up
        // the rest.
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];
        // A null here means the file is not a decodable image, and the method returns null before
        // allocating anything else.
        Bitmap decodeBitmap = BitmapFactory.decodeFile(filePath, options);
        if (decodeBitmap == null) {
            return null;
        }
        // After the second decode, outWidth and outHeight hold the sampled size. These ratios
        // therefore map the decoded pixels onto the exact target size.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        if (scaledBitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // The decoded bitmap is positioned so that its centre sits on the canvas centre. Scaling
        // about that same centre then makes it fill exactly actualWidth by actualHeight.
        canvas.drawBitmap(decodeBitmap, middleX - decodeBitmap.getWidth() / 2, middleY - decodeBitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        recycleBitmap(decodeBitmap);
        // check the rotation of the image and display it properly
        Matrix rotateMatrix = new Matrix();
        // A missing or unreadable orientation gives 0, so the rotation below is then the identity.
        int degree = getRotateDegree(filePath);
        rotateMatrix.postRotate(degree);
        // createBitmap may return the same instance when the matrix changes nothing. The identity
        // check keeps that bitmap from being recycled while it is also the result.
        Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), rotateMatrix, true);
        if (rotatedBitmap != scaledBitmap) {
            recycleBitmap(scaledBitmap);
        }
        return rotatedBitmap;
    }

    /**
     * Builds a path named by the current time in milliseconds under "MyFolder/Images" on external
     * storage, creating the folders if needed. The file itself is not created, and two calls in
     * the same millisecond return the same path.
     */
    public String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        return (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");

    }

    /**
     * Resolves a content URI string to a file path through the DATA column of the first row. When
     * the resolver returns no cursor, the URI's own path is returned instead.
     */
    public String getRealPathFromURI(Context context, String contentURI) {
        Uri contentUri = Uri.parse(contentURI);
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return cursor.getString(index);
            } finally {
                // Closing in finally releases the cursor even when reading the row throws.
                cursor.close();
            }
        }
    }

    /**
     * Picks a decode sample size from the bounds stored in options. It first takes the smaller of
     * the rounded height and width ratios, then raises it until the sampled pixel count is at most
     * twice the requested area. Example: 4000x3000 with 1000x1000 gives ratios 3 and 4, so the
     * size starts at 3. Then 12,000,000/9 = 1,333,333 is not above the 2,000,000 cap, so the
     * result is 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int targetWidth = reqWidth;
        final int targetHeight = reqHeight;
        final int origHeight = options.outHeight;
        final int origWidth = options.outWidth;
        int inSampleSize = 1;

        // An image no larger than the request in either dimension starts at 1, and the loop below
        // only raises it if the pixel cap still demands it.
        if (origHeight > targetHeight || origWidth > targetWidth) {
            final int halfHeight = Math.round((float) origHeight / (float) targetHeight);
            final int halfWidth = Math.round((float) origWidth / (float) targetWidth);
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }

        final float totalPixels = origWidth * origHeight;

        final float totalReqPixelsCap = targetWidth * targetHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;

    }

    public static boolean isBitmapAvailable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Treats a file as an image when its header yields dimensions. An empty path, a decode that
     * leaves outWidth at -1, or any throwable all give false.
     */
    public static boolean isImageFile(String path) {
        if (StringUtils.isEmpty(path))
            return false;
        boolean isImage = true;
        try {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(path, option);
            if (option.outWidth == -1) {
                isImage = false;
            }
            recycleBitmap(bitmap);
        } catch (Throwable e) {
            isImage = false;
        }
        return isImage;
    }

    /**
     * Null-safe and idempotent, so callers can pass the same bitmap more than once or pass bitmaps
     * that may be absent.
     */
    public static final void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Returns the adjuster's filtered bitmap, or null when there is nothing to do. That happens
     * when bitmap is null, or when no adjust parameter is active and the model is null or has
     * filterId <= 0. filterParams must not be null because it is iterated first.
     */
    public static Bitmap getBitmapForFilter(GpuImageAdjuster gpuImageAdjuster, Bitmap bitmap, PhotoFilterModel photoFilterModel, List<AdjustFilterParam> filterParams) {
        boolean adjustFilterActive = false;
        Iterator<AdjustFilterParam> iterator = filterParams.iterator();
        while (iterator.hasNext()) {
            AdjustFilterParam param = iterator.next();
            if (param.active()) {
                adjustFilterActive = true;
                break;
            }
        }
        if (bitmap != null && ((photoFilterModel != null && photoFilterModel.filterId > 0) || adjustFilterActive)) {
            int filterId = 0;
            int filterProgress = 0;
            String filterHash = "";
            // Without a model, only the adjust parameters matter, and the adjuster gets filter id
            // 0, progress 0 and an empty hash.
            if (photoFilterModel != null) {
                filterId = photoFilterModel.filterId;
                filterProgress = photoFilterModel.filterProgress;
                filterHash = photoFilterModel.getFilterType();
            }
            return gpuImageAdjuster.filterBitmap(bitmap, filterId, filterHash, filterProgress, filterParams);
        }
        return null;
    }

    /**
     * Writes bmp as JPEG at the given quality and returns true once the stream is flushed. An
     * existing target is deleted when its parent folder exists; otherwise the folder is created.
     * IO failures are logged and give false, and the stream is closed in finally.
     */
    public static boolean saveBitmapToFile(Bitmap bmp, String filepath, int quality) {
        FileOutputStream fos = null;
        boolean saved = false;
        try {
            File file = new File(filepath);
            if (file.getParentFile().exists()) {
                file.delete();
            } else {
                file.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(filepath);
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            saved = true;
        } catch (FileNotFoundException e) {
            LogcatUtils.logException(e);
        } catch (java.io.IOException e) {
            LogcatUtils.logException(e);
        } finally {
            IOUtils.close(fos);
        }
        return saved;
    }

    /**
     * Produces a filtered or plain JPEG at picturePath whose longer side is at most the matching
     * limit. It returns (error or null, JPEG quality used, scale factor k). Example: a 4000x3000
     * source with desWidth 1080 gives k = 4000/1080 = 3.70 and quality 90. It then decodes with
     * inSampleSize 3 and scales exactly to 1080x810.
     */
    public static Tuple3<Throwable, Integer, Float> compressPicture(GpuImageAdjuster gpuImageAdjuster, String srcPath, String picturePath, float desWidth, float desHeight,
                                                                    PhotoFilterModel photoFilterModel, List<AdjustFilterParam> filterParams) {
        Bitmap bitmap = null;
        Bitmap filterBitmap = null;
        Throwable throwable = null;
        int quality = 100;
        float k = 1;
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
            newOpts.inJustDecodeBounds = false;
            float w = newOpts.outWidth;
            float h = newOpts.outHeight;
            float realWidth = desWidth;
            float realHeight = desHeight;
            // Landscape and square images are limited by width, portrait ones by height;
            // unreadable bounds of -1 fall through to k = 1.
            if (w >= h && w > realWidth) {
                k = w / realWidth;
            } else if (w < h && h > realHeight) {
                k = h / realHeight;
            } else {
                k = 1.0f;
            }

            /** 根据倍率调整不同的压缩质量 */
            if (k <= 0) {
                // A non-positive k, possible only with non-positive limits, is reset to 1 and
                // keeps quality 100. A k of at most 1.1, including the unscaled case of exactly 1,
                // uses 95. Anything larger uses 90.
                k = 1;
            } else if (k <= 1.1) {
                quality = 95;
            } else {
                quality = 90;
            }

            // Truncating k gives a coarse sample size for a cheaper decode; the createScaledBitmap
            // below then reaches the exact w/k by h/k.
            newOpts.inSampleSize = (int) k;
            bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
            if (k > 1) {
                int finalWidth = (int) (w / k);
                int finalHeight = (int) (h / k);
                try {
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
                    if (newBitmap != null && !newBitmap.isRecycled()) {
                        if (newBitmap != bitmap) {
                            recycleBitmap(bitmap);
                        }
                        bitmap = newBitmap;
                    }
                } catch (Throwable e) {
                    throwable = e;
                    LogcatUtils.logException(throwable);
                    // A scaling failure returns at once with the error, but the finally block
                    // still recycles the decoded bitmap.
                    return new Tuple3<>(throwable, quality, k);
                }
            }
            // If the decode returned null, no file is written and the tuple carries a null
            // throwable.
            if (bitmap != null) {
                filterBitmap = getBitmapForFilter(gpuImageAdjuster, bitmap, photoFilterModel, filterParams);

                boolean saved;
                if (filterBitmap == null) {

                    saved = saveBitmapToFile(bitmap, picturePath, quality);
                } else {
                    saved = saveBitmapToFile(filterBitmap, picturePath, quality);

                    // Fallback for filtered output that came out much smaller than expected. If it
                    // is below the source size divided by k and by 10, the unfiltered bitmap is
                    // written over it. Example: a source size of 3000 with k = 2 gives a threshold
                    // of 150 in the same unit.
                    if (k != 0 && FileUtil.getFileOrFilesSize(picturePath, 2) < (FileUtil.getFileOrFilesSize(srcPath, 2) / (double) k / 10)) {
                        saved = saveBitmapToFile(bitmap, picturePath, quality);
                    }
                }
                if (!saved) {
                    throwable = new IOException("save picture failed: " + picturePath);
                }
            }
        } catch (Throwable e) {
            throwable = e;
            LogcatUtils.logException(throwable);
        } finally {
            // Both bitmaps are recycled on every path, so no bitmap produced here outlives the
            // call.
            recycleBitmap(bitmap);
            recycleBitmap(filterBitmap);
        }
        return new Tuple3<>(throwable, quality, k);
    }

    /**
     * Copies EXIF attributes from oldpath onto newpath and saves them. It returns true on success;
     * any failure is logged and returns false.
     */
    public static boolean saveExif(String oldpath, String newpath) {
        try {
            ExifInterface oldexif = new ExifInterface(oldpath);
            ExifInterface newexif = new ExifInterface(newpath);
            // The tag names are taken by reflection from the public static fields of
            // ExifInterface. Each field's value is turned into a string and used as a tag. Only
            // tags for which the old file returns a non-null value are copied.
            Field[] pa = ExifInterface.class.getFields();
            for (int i = 0; i < pa.length; i++) {
                if (TextUtils.isEmpty(pa[i].getName())) {
                    continue;
                }
                String tag = pa[i].get(ExifInterface.class).toString();
                String value = oldexif.getAttribute(tag);
                if (value != null) {
                    newexif.setAttribute(tag, value);
                }
            }
            newexif.saveAttributes();
            return true;
        } catch (Throwable e) {
            LogcatUtils.logException(e);
        }
        return false;
    }

    /**
     * Stacks second under first in one ARGB_8888 bitmap, with second scaled to first's width and
     * its aspect ratio kept. Example: first 1080x1920 and second 540x300 give h = 300*1080/540 =
     * 600 and a 1080x2520 result.
     */
    public static Bitmap newBitmap(Bitmap first, Bitmap second) {
        try {
            final int w = first.getWidth();
            /**计算第二个Bitmap缩小后的高度*/
            final int h = second.getHeight() * w / second.getWidth();
            Bitmap newBitmap = Bitmap.createBitmap(w, first.getHeight() + h, Bitmap.Config.ARGB_8888);
            /**缩小第二个*/
            Bitmap ScaledBitmap = Bitmap.createScaledBitmap(second, w, h, false);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(first, 0, 0, null);
            canvas.drawBitmap(ScaledBitmap, 0, first.getHeight(), null);
            // Both inputs and the scaled copy are recycled here, so callers must not use first or
            // second after this call. Any exception returns null.
            first.recycle();
            second.recycle();
            ScaledBitmap.recycle();
            return newBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存Bitmap到SD卡中
     *
     * @param bitmap   Bitmap
     * @param filename 文件名
     */
    @Nullable
    public static String saveBitmapToFile(Bitmap bitmap, String filename, String path, Bitmap.CompressFormat format, int quality) {
        // Writes bitmap to path/filename in the given format and returns the absolute path, or
        // null on a null bitmap, a missing parent or an IO error. An existing file is deleted
        // first; otherwise missing parent folders are created.
        if (bitmap == null) {
            return null;
        }

        File file = new File(path, filename);

        if (file.exists()) {
            file.delete();
        } else {
            File fileParent = file.getParentFile();
            if (fileParent == null) {
                return null;
            }
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(format, quality, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // out is still null when opening the stream failed; the resulting exception is caught
            // here along with any close error.
            try {
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存Bitmap到SD卡中
     *
     * @param bitmap   Bitmap
     * @param filename 文件名
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String filename, String dirPath, int quality) {
        // Same flow as the overload above, but always JPEG, and it reports success as a boolean
        // instead of returning the path.
        if (bitmap == null) {
            return false;
        }

        File file = new File(dirPath, filename);

        if (file.exists()) {
            file.delete();
        } else {
            File fileParent = file.getParentFile();
            if (fileParent == null) {
                return false;
            }
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
        }

        FileOutputStream out = null;
        boolean flag = false;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            flag = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Round-trips the bitmap through an in-memory JPEG, using maxSize as the JPEG quality (0 to
     * 100). It returns the re-decoded copy, or the input itself if decoding fails. Alpha is lost,
     * and the input is not recycled.
     */
    public static Bitmap compressImageQuality(Bitmap bitImage, int maxSize) {
        Bitmap newBitmap;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitImage.compress(Bitmap.CompressFormat.JPEG, maxSize, baos);
        byte[] newData = baos.toByteArray();
        ByteArrayInputStream bais = new ByteArrayInputStream(newData);
        newBitmap = BitmapFactory.decodeStream(bais);
        if (newBitmap == null) {
            newBitmap = bitImage;
        }
        return newBitmap;
    }

    /**
     * 返回原始图片。
     */
    public static Bitmap getOriginBitmap(String file) {
        // Decodes the full-resolution file and turns it upright using the EXIF orientation.
        Bitmap base;
        base = BitmapFactory.decodeFile(file);
        /**图片旋转的问题*/
        int degrees = getRotateDegree(file);
        // Only 90, 180 and 270 reach this branch. The rotation uses filtering, and the unrotated
        // bitmap is recycled unless createBitmap handed back the same instance.
        if (degrees % 360 != 0) {
            Bitmap newBitmap = null;
            Matrix newMatrix = new Matrix();
            newMatrix.postRotate(degrees);
            newBitmap = Bitmap.createBitmap(base, 0, 0, base.getWidth(), base.getHeight(), newMatrix, true);
            if (newBitmap != null && !newBitmap.isRecycled()) {
                if (newBitmap != base) {
                    recycleBitmap(base);
                }
                base = newBitmap;
            }
        }

        return base;
    }

    /**
     * Returns {width, height} from the header. They are swapped when fixRotateDegree is set and
     * the EXIF rotation is 90 or 270, so 4000x3000 rotated 90 gives {3000, 4000}. An undecodable
     * file yields {-1, -1}; null comes only from a thrown error.
     */
    @Nullable
    public static int[] getImageSize(String path, boolean fixRotateDegree) {
        int width, height;
        int[] size;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            width = opts.outWidth;
            height = opts.outHeight;
            boolean swap = fixRotateDegree && getRotateDegree(path) % 180 != 0;
            if (swap) {
                size = new int[]{height, width};
            } else {
                size = new int[]{width, height};
            }
        } catch (Throwable e) {
            size = null;
        }
        return size;
    }

    /**
     * 获取图片旋转角度
     */
    public static int getRotateDegree(String path) {
        // Stays 0 when the file cannot be opened or lacks orientation data; both kinds of failure
        // are only logged.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // Mirrored orientations report only their rotation part: transpose counts as 90, flip
            // vertical as 180, transverse as 270. Flip horizontal falls to the default of 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    degree = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                case ExifInterface.ORIENTATION_UNDEFINED:
                default:
                    degree = 0;
                    break;
            }
        } catch (IOException e) {
            LogcatUtils.logException(e);
        } catch (Throwable e) {
            LogcatUtils.logException(e);
        }
        return degree;
    }

    /**
     * 压缩图片。
     *
     * @param photoPath 原图路径
     */
    public static Bitmap compressImageFromFile(String photoPath, float desWidth, float desHeight) {
        // 数值越高，图片像素越低
        Bitmap bitmap;
        // Like the first phase of compressPicture, this applies only an integer sample size and no
        // exact scaling, so the result can stay larger than the limits. Example: 4000x3000 with
        // desWidth 1080 gives hz 3.70 and inSampleSize 3.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;// 只读边,不读内容
        bitmap = BitmapFactory.decodeFile(photoPath, newOpts);

        newOpts.inJustDecodeBounds = false;

        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        float realWidth = desWidth;
        float realHeight = desHeight;

        float hz = 1;// 缩放比
        // The strict w > h means a square image never takes a branch here, so it is decoded at
        // full size.
        if (w > h && w > realWidth) {
            hz = newOpts.outWidth / realWidth;
        } else if (w < h && h > realHeight) {
            hz = newOpts.outHeight / realHeight;
        } else {
            hz = 1;
        }

        if (hz <= 0)
            hz = 1;

        newOpts.inSampleSize = (int) hz;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了

        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        newOpts.inPurgeable = true;// 同时设置才会有效
        newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
        bitmap = BitmapFactory.decodeFile(photoPath, newOpts);
        return bitmap;
    }

    /**
     * insertImage copies the file into the media store and returns the new content URI as a
     * string, which is then broadcast for scanning. Any exception is only printed. That includes
     * the null URI string that Uri.parse rejects.
     */
    public static void saveImageToGallery(Context context, String filePath, String fileName) {
        try {
            String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), filePath, fileName, null);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse(uri);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean deleteImageFromGallery(String path) {
        ContentResolver resolver = EvviDexApplication.instance().getContentResolver();
        // Finds the media store row whose DATA column equals path exactly, fetching only its _ID.
        Cursor cursor = MediaStore.Images.Media.query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{path},
                null);
        boolean result = false;
        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(0);
            Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            int deleteCount = EvviDexApplication.instance().getContentResolver().delete(contentUri, null, null);
            // Success requires the provider to report exactly one deleted row.
            result = deleteCount == 1;
        } else {
            // With no matching row, the file is deleted directly from disk instead.
            File file = new File(path);
            result = file.delete();
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * 将Drawable转成Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Renders the drawable at its intrinsic size and returns null for a null drawable.
        // Drawables without an intrinsic size report -1, for which createBitmap throws.
        Bitmap bitmap = null;
        if (drawable == null) {
            return bitmap;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables use RGB_565, which takes half the memory of ARGB_8888; anything with
        // transparency keeps the alpha channel.
        bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * @param e      色相旋转角度
     * @param s      饱和度
     * @param l      亮度
     */
    public static Bitmap handleImageEffect(Bitmap bitmap, float e, float s, float l) {
        // Draws bitmap into a new ARGB_8888 bitmap through one combined color matrix; the input is
        // left unchanged.
        Bitmap mBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        Paint paint = new Paint();
        ColorMatrix hueMatrix = new ColorMatrix();

        // Rotates colors by e degrees about the red (0), green (1) and blue (2) axes in turn,
        // which shifts the hue.
        hueMatrix.setRotate(0, e);
        ColorMatrix axisMatrix = new ColorMatrix();
        axisMatrix.setRotate(1, e);
        hueMatrix.postConcat(axisMatrix);
        axisMatrix.setRotate(2, e);
        hueMatrix.postConcat(axisMatrix);

        ColorMatrix saturationMatrix = new ColorMatrix();
        // Saturation 0 gives grayscale and 1 leaves colors unchanged.
        saturationMatrix.setSaturation(s);

        ColorMatrix lumMatrix = new ColorMatrix();
        //设置亮度
        lumMatrix.setScale(l, l, l, 1);

        // Each postConcat places the new matrix after the existing one, so hue is applied first,
        // then saturation, then the brightness scale. With l = 1.2, each RGB channel is multiplied
        // by 1.2 and clamped at 255, while alpha is untouched.
        ColorMatrix imageMatrix = new ColorMatrix();
        imageMatrix.postConcat(hueMatrix);
        imageMatrix.postConcat(saturationMatrix);
        imageMatrix.postConcat(lumMatrix);

        paint.setColorFilter(new ColorMatrixColorFilter(imageMatrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return mBitmap;
    }

    /**
     * 将base64编码的数据url转换成Bitmap
     */
    public static Bitmap webDataToBitmap(String base64) {
        // Expects a data URL such as "data:image/png;base64,<payload>" and decodes only the text
        // after the first comma. Input without a comma throws ArrayIndexOutOfBoundsException. Bad
        // Base64 throws IllegalArgumentException. Undecodable image bytes return null.
        String data = base64.split(",")[1];
        byte[] imageData = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }


    /**
     * 保存bitmap到相册目录，并通知媒体扫描
     * @param bitmap bitmap对象
     * @param filename 保存后文件名
     */
    public static void saveBitmapToPhonePhotoAlbum(Bitmap bitmap, String filename) {

        // The bitmap is written on an RxJava io thread, and the result toast is shown on the main
        // thread. The bitmap is captured by the background task, so the caller must not recycle it
        // before the write finishes.
        String path = AppUtils.getImageSaveDirPath(false);
        //创建完整的路径

        final File file = new File(path, filename);
        //开启rxjava，在子线程中进行文件存储
        Observable.just(file)
                .map(new Func1<File, Object>() {
                    @Override
                    public Object call(File file) {

                        // Calls the three-argument JPEG overload at quality 100, which returns a
                        // boxed boolean.
                        return saveBitmapToFile(bitmap, file.getAbsolutePath(), 100);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Boolean.TRUE.equals treats both false and any non-Boolean value as
                        // failure.
                        if (!Boolean.TRUE.equals(o)) {
                            ToastUtils.showCenter("保存失败");
                            return;
                        }
                        ArrayList<File> saveFiles = new ArrayList<>();
                        saveFiles.add(file);
                        // On success, a MediaScanHelper is constructed for the single saved file
                        // before the success toast. Exceptions thrown during the write go to the
                        // error action below and show the failure toast.
                        final MediaScanHelper mediaScanHelper=new MediaScanHelper(EvviDexAppContext.instance().getContext(),saveFiles);
                        ToastUtils.showCenter("保存成功");
                    }
                },new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtils.showCenter("保存失败");
                    }
                });
    }
}
