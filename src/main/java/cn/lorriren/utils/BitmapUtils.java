/*
 * Static helpers that load images and video frames as ARGB_8888 bitmaps, cut a square face region
 * out of them and map orientations to small integer codes. Both cutFace variants build a region
 * with calcFaceRegion and try it first. On failure they fall back to the raw face box and then to
 * the whole image, and throw a ClientError if every attempt fails. The video variant gets its
 * frame from extractVideoFrame and rotates while cutting through rotateCutInternal. The file
 * variant decodes only the region with BitmapRegionDecoder and rotates afterwards. getBytes
 * recycles the bitmap it is given.
 */
package cn.lorriren.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.lorriren.utils.exception.ClientError;
import cn.lorriren.utils.exception.EPError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";


    /**
     * Copies the raw pixel buffer (getByteCount bytes) and recycles the bitmap in the finally
     * block, so the input cannot be used afterwards even if the copy throws.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        try {
            ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(pixels);
            return pixels.array();
        } finally {
            bitmap.recycle();
        }
    }

    public static Bitmap getBitmap(String path, int loadSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the dimensions into options; decodeFile returns null here and
        // allocates no pixels.
        options.inJustDecodeBounds = true;
        Bitmap originBitmap = BitmapFactory.decodeFile(path, options);
        int originWidth = options.outWidth;
        int originHeight = options.outHeight;
        LogUtils.d(TAG, "originWidth: " + originWidth + ", originHeight: " + originHeight);
        int maxSide = originHeight > originWidth ? originHeight : originWidth;
        double sample = 1;
        if (maxSide > loadSize) {
            // maxSide / loadSize is integer division done before widening to float. For maxSide
            // 4000 and loadSize 1000 it gives 4, so sample becomes 2^3 = 8. For 1500 and 1000 it
            // gives 1, so sample is 1 and no downsampling happens.
            float initialSampleSize = maxSide / loadSize;
            LogUtils.d(TAG, "initialSampleSize: " + initialSampleSize);
            sample = Math.pow(2, (initialSampleSize) - 1);
            LogUtils.d(TAG, "sample: " + sample);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = (int) sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        originBitmap = BitmapFactory.decodeFile(path, options);
        // Returns null when the file cannot be decoded. If the decoder produced any config other
        // than ARGB_8888, the bitmap is re-encoded as JPEG and decoded again with inSampleSize 1,
        // because it is already downsampled.
        if (originBitmap != null && originBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            LogUtils.d(TAG, "originBitmap.config: " + originBitmap.getConfig());
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            originBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            ByteArrayInputStream input = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            originBitmap = BitmapFactory.decodeStream(input, null, options);
            if (originBitmap != null) {
                LogUtils.d(TAG, "decodeBitmap.config: " + originBitmap.getConfig());
            }
        }
        return originBitmap;
    }

    public static Bitmap cutFace(@NonNull String path, long timeUs, float top, float right, float bottom, float left)
            throws EPError {
        // Integer.MAX_VALUE as the target size keeps the frame at full size, since no dimension
        // can exceed it.
        Pair<Bitmap, Integer> result = extractVideoFrame(path, timeUs, Integer.MAX_VALUE);
        if (result == null || result.first == null) {
            throw ClientError.fromClientError(ClientError.CLIENT_BITMAP_CANNOT_DECODE, "path:" + path + " cannot be decoded!");
        }
        Bitmap originBitmap = result.first;
        // The video rotation in degrees becomes the matching Exif constant, so rotateCutInternal
        // serves both variants; any other value means no rotation.
        int orientation = result.second == 90 ? ExifInterface.ORIENTATION_ROTATE_90
                : result.second == 180 ? ExifInterface.ORIENTATION_ROTATE_180
                : result.second == 270 ? ExifInterface.ORIENTATION_ROTATE_270 : ExifInterface.ORIENTATION_NORMAL;
        int width = originBitmap.getWidth();
        int height = originBitmap.getHeight();
        // The region is in unrotated frame coordinates; the rotation is applied only to the cut
        // piece.
        Rect decodeRegion = calcFaceRegion(width, height, top, right, bottom, left);

        Bitmap outBitmap = null;
        int retry = 0;
        // The first attempt uses the centered square. An exception switches to the face box scaled
        // directly to pixels, a second one to the full frame, and a third breaks out. The loop
        // repeats only after a failure, so a first attempt that returns null without throwing ends
        // it at once.
        do {
            try {
                LogUtils.d(TAG, "video frame decode region:" + decodeRegion.toString());
                outBitmap = rotateCutInternal(originBitmap, orientation, decodeRegion);
            } catch (Exception e) {
                if (retry == 0) {
                    decodeRegion.top = (int) (top * height);
                    decodeRegion.right = (int) (right * width);
                    decodeRegion.bottom = (int) (bottom * height);
                    decodeRegion.left = (int) (left * width);
                } else if (retry == 1) {
                    decodeRegion.top = 0;
                    decodeRegion.right = width;
                    decodeRegion.bottom = height;
                    decodeRegion.left = 0;
                } else {
                    break;
                }

                LogUtils.e(TAG, "cut face exception:" + e.getMessage());
                retry++;
                LogUtils.e(TAG, "cut face retry:" + retry);
            }
        } while (retry > 0 && outBitmap == null);

        // Reached when every attempt failed or the loop broke out.
        if (outBitmap == null) {
            throw ClientError.fromClientError(ClientError.CLIENT_BITMAP_CANNOT_DECODE, "path:" + path + " cannot be " +
                    "decoded after retry!");
        }

        return outBitmap;
    }

    public static Bitmap cutFace(@NonNull String path, int exifOrient, float top, float right, float bottom, float left)
            throws EPError {
        BitmapRegionDecoder decoder = null;
        try {
            // The region decoder reads only the requested area, so a large image is not loaded in
            // full.
            decoder = BitmapRegionDecoder.newInstance(path, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (decoder == null) {
            throw ClientError.fromClientError(ClientError.CLIENT_BITMAP_CANNOT_DECODE, "path:" + path + " cannot be decoded!");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Width and height come from the stored image before any Exif rotation, which is the
        // coordinate space the region decoder uses.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;

        Rect decodeRegion = calcFaceRegion(width, height, top, right, bottom, left);

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap outBitmap = null;
        int retry = 0;
        // Uses the same three-step fallback as the video variant: centered square, raw face box,
        // whole image.
        do {
            try {
                LogUtils.d(TAG, "decode region:" + decodeRegion.toString());
                outBitmap = decoder.decodeRegion(decodeRegion, decodeOptions);
            } catch (Exception e) {
                if (retry == 0) {
                    decodeRegion.top = (int) (top * height);
                    decodeRegion.right = (int) (right * width);
                    decodeRegion.bottom = (int) (bottom * height);
                    decodeRegion.left = (int) (left * width);
                } else if (retry == 1) {
                    decodeRegion.top = 0;
                    decodeRegion.right = width;
                    decodeRegion.bottom = height;
                    decodeRegion.left = 0;
                } else {
                    break;
                }

                LogUtils.e(TAG, "cut face exception:" + e.getMessage());
                retry++;
                LogUtils.e(TAG, "cut face retry:" + retry);
            }
        } while (retry > 0 && outBitmap == null);
        // Recycled only after the loop, because every attempt shares this one decoder.
        decoder.recycle();

        if (outBitmap == null) {
            throw ClientError.fromClientError(ClientError.CLIENT_BITMAP_CANNOT_DECODE, "path:" + path + " cannot be " +
                    "decoded after retry!");
        }

        // The Exif rotation is applied only to the decoded region, not to the whole image.
        return rotate(outBitmap, exifOrient);
    }

    /**
     * The inputs are fractions of width and height. side starts as the smaller face dimension in
     * pixels and is used as a half-extent, so the square spans 2 * side. It is then cut down to
     * the distance from the center to the nearer edge. Example: a 1000x800 image with top .2,
     * right .6, bottom .5 and left .4 gives center (500, 280) and side min(200, 240, 500, 280) =
     * 200. The region is then left 300, top 80, right 700, bottom 480.
     */
    public static Rect calcFaceRegion(int width, int height, float top, float right, float bottom, float left) {
        Rect decodeRegion = new Rect();
        int faceCenterX = (int) ((left + right) * width * 0.5f);
        int faceCenterY = (int) ((top + bottom) * height * 0.5f);
        int side = (int) ((right - left) * width);
        side = Math.min(side, (int) ((bottom - top) * height));

        // Keep the square region inside the image around the face center
        int marginX = (width / 2 >= faceCenterX) ? faceCenterX : (width - faceCenterX);
        side = Math.min(side, marginX);

        int marginY = (height / 2 >= faceCenterY) ? faceCenterY : (height - faceCenterY);
        side = Math.min(side, marginY);

        decodeRegion.top = faceCenterY - side;
        decodeRegion.right = faceCenterX + side;
        decodeRegion.bottom = faceCenterY + side;
        decodeRegion.left = faceCenterX - side;
        return decodeRegion;
    }

    private static Bitmap rotate(@NonNull Bitmap origin, int orientation) {
        return rotateCutInternal(origin, orientation, null);
    }

    private static Bitmap rotateCutInternal(@NonNull Bitmap origin, int orientation, @Nullable Rect cutRegion) {
        Matrix matrix = new Matrix();
        float degrees = 0f;

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90f;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180f;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = -90f;
                break;

            default:
                break;
        }

        // A null matrix in the no-rotation case lets createBitmap skip filtering. ROTATE_270 is
        // applied as -90 degrees, which is the same turn.
        if (degrees != 0f) {
            matrix.postRotate(degrees);
        } else {
            matrix = null;
        }

        int x = 0;
        int y = 0;
        int w = origin.getWidth();
        int h = origin.getHeight();

        // With a cut region, createBitmap copies that subset and then applies the matrix. A region
        // that extends past origin makes createBitmap throw, and cutFace catches that to retry.
        if (cutRegion != null) {
            x = cutRegion.left;
            y = cutRegion.top;
            w = cutRegion.right - x;
            h = cutRegion.bottom - y;
        }

        return Bitmap.createBitmap(origin, x, y, w, h, matrix, matrix != null);
    }

    public static Pair<Bitmap, Integer> extractVideoFrame(String videoPath, long timeUs, int targetSize) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap originBitmap = null;
        int orient = 0;
        try {
            retriever.setDataSource(videoPath);
            // OPTION_CLOSEST_SYNC takes the sync frame nearest to timeUs, which need not be the
            // exact frame at that time.
            originBitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            String rotate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            LogUtils.i(TAG, "video rotation: " + rotate);
            if (rotate != null) {
                orient = Integer.parseInt(rotate);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the frame is returned as it is, without scaling
            return Pair.create(originBitmap, orient);
        } finally {
            // Runs on every path, including the early return from the catch block.
            releaseQuietly(retriever);
        }
        int width = 0;
        int height = 0;
        if (originBitmap != null) {
            width = originBitmap.getWidth();
            height = originBitmap.getHeight();
            LogUtils.i(TAG, "video width: " + width + "| height : " + height);
        } else {
            return Pair.create(null, orient);
        }

        if (width == 0 || height == 0) {
            return Pair.create(originBitmap, orient);
        }

        int maxLong = height > width ? height : width;
        // maxLong / targetSize is integer division. A 1920x1080 frame with target 1000 gives 1, so
        // sample is 2^1 = 2 and the frame is scaled to 960x540. With target 2000 no scaling
        // happens.
        if (maxLong > targetSize) {
            double sample = Math.pow(2, maxLong / targetSize);
            originBitmap = Bitmap.createScaledBitmap(originBitmap, (int) (width / sample), (int) (height / sample), true);
        }
        // A JPEG round trip at quality 100 decodes the frame again as ARGB_8888. The bitmap from
        // before the round trip is recycled, so the caller gets only the decoded copy, which may
        // be null.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        originBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        ByteArrayInputStream input = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap decodeBitmap = BitmapFactory.decodeStream(input, null, options);
        originBitmap.recycle();
        return Pair.create(decodeBitmap, orient);
    }

    /**
     * Returns the duration metadata in milliseconds, or 0 when the value is empty or reading or
     * parsing fails. The retriever is released in every case.
     */
    public static long extractVideoDuration(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            try {
                retriever.setDataSource(videoPath);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!TextUtils.isEmpty(duration)) {
                    return Long.parseLong(duration);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0L;
            }
        } finally {
            releaseQuietly(retriever);
        }

        return 0L;
    }

    /**
     * Maps the Exif constants for normal, 90, 180 and 270 to 0 through 3. -1 maps to 99, and any
     * other value, flips included, maps to 0.
     */
    public static int mapToCvOrient(int exifOrient) {
        int cvOrient;
        switch (exifOrient) {
            case ExifInterface.ORIENTATION_NORMAL:
                cvOrient = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                cvOrient = 1;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                cvOrient = 2;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                cvOrient = 3;
                break;
            case -1:
                cvOrient = 99;
                break;
            default:
                cvOrient = 0;
        }
        return cvOrient;
    }

    /**
     * Gives the same codes from rotation degrees; anything other than 0, 90, 180 or 270 gives 0.
     */
    public static int rotationMapToCvOrient(int rotation) {
        int cvOrient;
        switch (rotation) {
            case 0:
                cvOrient = 0;
                break;
            case 90:
                cvOrient = 1;
                break;
            case 180:
                cvOrient = 2;
                break;
            case 270:
                cvOrient = 3;
                break;
            default:
                cvOrient = 0;
        }
        return cvOrient;
    }

    /** MediaMetadataRetriever.release declares IOException from API 29 on. */
    private static void releaseQuietly(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
