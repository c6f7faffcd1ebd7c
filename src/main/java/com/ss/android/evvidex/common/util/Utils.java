/*
 * Gathers stateless static helpers used across the app: network checks, Base64 and bitmap decoding
 * and scaling, URL query parsing, text cleanup and styling, relative-time labels, the clipboard,
 * the soft keyboard and thread checks. No method keeps state between calls, so they can be called
 * in any order. Those that reach system services go through the Context passed in, or through the
 * application instance for the clipboard. Most catch their own failures and fall back to false,
 * null, an empty value or the unchanged input instead of throwing.
 */
package com.ss.android.evvidex.common.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

import com.bytedance.common.utility.NetworkUtils;
import com.ss.android.evvidex.application.EvviDexApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * 获取网络连接类型
     */
    public static String getConnectType(Context context) {
        // Delegates entirely to the NetworkUtils library, which maps the network type read from
        // the context to its access-type string.
        return NetworkUtils.getNetworkAccessType(NetworkUtils.getNetworkType(context));
    }

    /**
     * 是否是wifi连接
     */
    public static boolean isWIFI(Context context) {
        return NetworkUtils.isWifi(context);
    }

    /**
     * 检查是否可用
     */
    public static boolean isConnected(Context context) {
        // A null context, a missing ConnectivityManager, or a SecurityException while reading the
        // active network (for example without the network-state permission) all give false rather
        // than an exception.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = null;
        try {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (NullPointerException e) {
            LogcatUtils.logException(e);
        }
        if (null == cm)
            return false;
        NetworkInfo info = null;
        try {
            info = cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            LogcatUtils.logException(e);
        }
        // True only when there is an active network and it reports itself connected; a network
        // that is still connecting counts as false.
        if (info != null && info.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decodes Base64 text into a Bitmap. It returns null when the text is not valid Base64,
     * because that exception is caught, or when BitmapFactory cannot decode the bytes.
     */
    public static Bitmap onDecodeClicked(String stringValue) {
        byte[] outByte;
        Bitmap bmp = null;
        try {
            outByte = Base64.decode(stringValue, Base64.DEFAULT);
            // Decode the byte array into a bitmap
            bmp = BitmapFactory.decodeByteArray(outByte, 0, outByte.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * 从URL中解析参数
     */
    public static HashMap<String, String> parseUrlParameter(String url,
                                                            ArrayList<String> retList) {
        // The URL is percent-decoded once, then each key in retList is searched independently.
        // Only the first "key=value" preceded by ? or & is taken, and the value runs to the next &
        // or the end. Keys with no match are left out of the map. Example: "a?x=1&y=2" with keys
        // [x, z] gives {x=1}. A decoding failure returns an empty map.
        HashMap<String, String> resultMap = new HashMap<String, String>();
        try {
            url = URLDecoder.decode(url, "UTF-8");
            Pattern p;
            Matcher m;
            for (String key : retList) {
                p = Pattern.compile("[?&]" + key + "=([^&]*)(&|$)");
                m = p.matcher(url);
                if (m.find())
                    resultMap.put(key, m.group(1));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return resultMap;
    }

    /**
     * Applies both a colour span and a bold span to the characters from start (inclusive) to end
     * (exclusive). The indices must lie within the string, or setSpan throws. EXCLUSIVE_EXCLUSIVE
     * means text inserted later at either edge does not take the style.
     */
    public static SpannableStringBuilder setTextColor(Context context, String string,
                                                      int start, int end, int color) {
        SpannableStringBuilder style = new SpannableStringBuilder(string);
        style.setSpan(new ForegroundColorSpan(color), start, end,
                   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置textview的颜色
        style.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字粗体
        return style;
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to a fixed file in the external storage root,
     * replacing any earlier contents. An IOException is logged and swallowed.
     */
    private void saveBitmap(Bitmap mBitmap) {
        File f;
        f = new File(Environment.getExternalStorageDirectory().getPath() + "/decodeImage.jpg");
        Log.d("linc", "path is " + f.toString());
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.close();
            Log.e("linc", "jpg okay!");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("linc", "failed: " + e.getMessage());
        }
    }

    /**
     * Returns "" for null or empty input. Otherwise ^*^ becomes %, and newlines become <br> so
     * that Html.fromHtml keeps them as line breaks. Full-width characters are narrowed, and the
     * markup is then parsed and flattened back to plain text.
     */
    public static String getHtmlString(String str) {
        String res = "";
        if (!TextUtils.isEmpty(str)) {
            if (str.contains("^*^")) {
                str = str.replace("^*^", "%");
            }
            if (str.contains("\n")) {
                str = str.replace("\n", "<br>");
            }

            str = toDBC(str);
            res = Html.fromHtml(str).toString();
        }
        return res;
    }

    /**
     * 把全角字符转换成半角字符过程
     *
     * @param input String.
     * @return 半角字符串
     */
    public static String toDBC(String input) {
        // Full-width ASCII forms U+FF01..U+FF5E sit exactly 65248 (0xFEE0) above their ASCII
        // counterparts, so subtracting gives the half-width character. For example, U+FF21 'Ａ'
        // becomes U+0041 'A'. The ideographic space U+3000 becomes a plain space, and every other
        // character is kept.
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    // 保持图片宽高比的方式压缩图片到指定大小
    public static Bitmap imageZoom(Bitmap bitmap, double maxSize) {
        // 图片允许最大空间   单位：KB
        double maxFileSize = maxSize;
        double mid;
        try {
            // 将bitmap放至数组中，意在获取bitmap的大小
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Size is measured as a quality-100 JPEG, not as raw pixel memory. The following
            // integer division truncates to whole KB, so 1,500 bytes counts as 1 KB.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] b = baos.toByteArray();
            // 将字节换成KB
            mid = b.length / 1024;
        } catch (Exception e) {
            // If compressing fails, the input bitmap is returned unchanged.
            return bitmap;
        }
        // 判断bitmap占用空间是否大于允许最大空间  如果大于则压缩 小于则不压缩
        if (mid > maxFileSize) {
            // 获取bitmap大小 是允许最大大小的多少倍
            double i = mid / maxFileSize;
            // 开始压缩  此处用到平方根 将宽带和高度压缩掉对应的平方根倍
            // （1.保持刻度和高度和原bitmap比率一致，压缩后也达到了最大大小占用空间的大小）
            try {
                // Dividing each side by sqrt(i) cuts the pixel count by a factor of i while
                // keeping the aspect ratio. Example: an 800 KB image with maxSize 200 gives i = 4,
                // so a 2000x1000 bitmap becomes 1000x500. The aim of reaching maxSize rests on
                // encoded size following pixel count.
                bitmap = zoomImage(bitmap, bitmap.getWidth()
                                                / Math.sqrt(i), bitmap.getHeight() / Math.sqrt(i));
            } catch (Exception e) {
                // keep the original bitmap when scaling fails
            }
        }
        return bitmap;
    }

    /**
     * Scales to the requested size with separate x and y factors, so a target ratio that differs
     * from the source stretches the image. Going from 2000x1000 to 1000x500 gives a factor of 0.5
     * on both axes. createBitmap with filtering on smooths the result.
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
                                   double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                   (int) height, matrix, true);
        return bitmap;
    }

    public static void showToast(final String toast, final Context context) {
        // Null, empty or whitespace-only messages are dropped without posting anything.
        if (toast == null || toast.trim().equals("")) {
            return;
        }

        // Shown from the main thread, whose looper runs for the app's life, so a call from any
        // thread leaves no thread or looper of its own behind.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the main thread, so a caller on a background thread need not
                // switch threads first; the context is kept until then.
                ToastUtils.showToast(context, toast);
            }
        });
    }

    /**
     * @param strDate yyyy-MM-dd HH:mm:ss
     */
    public static String getTimeStr(String strDate) {
        // Returns "" for null or empty input. A parse failure also yields "", since nothing is
        // appended before the exception.
        if (TextUtils.isEmpty(strDate)) {
            return "";
        }

        StringBuffer sb = new StringBuffer();

        try {
            Date CurrentDate = Calendar.getInstance().getTime();
            // Parsed in the device's default time zone.
            Date PrevDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDate);
            // timestamp difference, in SECONDS
            long timestampDiff = (CurrentDate.getTime() - PrevDate.getTime()) / 1000;

            // The year test (365 days, or 31536000 seconds) comes first. After it, any difference
            // of 10 seconds or less, including a negative one from a future time, gives 刚刚.
            // Example: a difference of 7200 seconds yields "2小时前". 864000 seconds (exactly 10
            // days) yields "10天前", and one second more switches to a yyyy-MM-dd date.
            if (timestampDiff >= 31536000) {
                sb.append((int) Math.floor(timestampDiff / 31536000));
                sb.append("年前");
            } else if (timestampDiff <= 10) {
                sb.append("刚刚");
            } else if (timestampDiff < 60) {
                sb.append(timestampDiff);
                sb.append("秒前");
            } else if (timestampDiff < 3600) {
                sb.append((int) Math.floor(timestampDiff / 60));
                sb.append("分钟前");
            } else if (timestampDiff < 86400) {
                sb.append((int) Math.floor(timestampDiff / 3600));
                sb.append("小时前");
            } else if (timestampDiff <= 86400 * 10) {
                sb.append((int) Math.floor(timestampDiff / 86400));
                sb.append("天前");
            } else {
                sb.append(new SimpleDateFormat("yyyy-MM-dd").format(PrevDate));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Copies plain text through the application instance's clipboard service, so no Context
     * argument is needed. Returns true only when setPrimaryClip succeeds. A null string, a missing
     * service or a RuntimeException from the clipboard all give false.
     */
    public static boolean clipCopy(@Nullable String copy) {
        if (copy == null) {
            return false;
        }
        Object systemService = null;
        try {
            systemService = EvviDexApplication.instance().getSystemService(Context.CLIPBOARD_SERVICE);
        } catch (NullPointerException e) {
            LogcatUtils.logException(e);
        }
        if (systemService instanceof ClipboardManager) {
            try {
                ClipboardManager cmb = (ClipboardManager) systemService;
                cmb.setPrimaryClip(ClipData.newPlainText("text", copy));
                return true;
            } catch (RuntimeException e) {
                LogcatUtils.logException(e);
                return false;
            }
        }
        return false;
    }

    /**
     * Needs a view attached to a window, since a detached view has no window token and then
     * nothing happens. flags are passed unchanged to hideSoftInputFromWindow.
     */
    public static void hideKeyBoard(Context context, View view, int flags) {
        if (context == null) {
            return;
        }
        if (view == null) {
            return;
        }
        IBinder windowToken = view.getWindowToken();
        if (windowToken == null) {
            return;
        }
        InputMethodManager systemService = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (systemService != null) {
            systemService.hideSoftInputFromWindow(windowToken, flags);
        }
    }

    /**
     * Uses the view that currently has focus. When none does, the overload above returns at its
     * null-view check.
     */
    public static void hideKeyBoard(Activity activity, int flags) {
        if (activity == null) {
            return;
        }
        hideKeyBoard(activity, activity.getCurrentFocus(), flags);
    }

    public static boolean isOnMainThread() {
        // myLooper returns null on a thread with no Looper, so such a thread counts as not on the
        // main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isOnBackgroundThread() {
        return !isOnMainThread();
    }

    /**
     * Not following gives the plus-follow label whatever mutual says. Following gives the
     * mutual-follow label when mutual is true, otherwise the followed label.
     */
    public static String getFollowText(boolean attension, boolean mutual) {
        if (attension) {
            if (mutual) {
                return "互相关注";
            } else {
                return "已关注";
            }
        } else {
            return "+关注";
        }
    }
}
