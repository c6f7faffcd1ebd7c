/*
 * Reads the original capture time of a JPEG from its EXIF data as epoch milliseconds. It returns 0
 * when the MIME type isn't exactly image/jpeg, when the tag is missing or empty, or when the text
 * doesn't parse.
 */
package cn.lorriren.utils;

import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ExifUtils {
    public static long getOrigTimeFromExif(String mime, String path) throws IOException {
        if (!"image/jpeg".equals(mime)) {
            return 0;
        }

        ExifInterface exif = new ExifInterface(path);
        String dateTimeOrig = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
        if (TextUtils.isEmpty(dateTimeOrig)) {
            return 0;
        }

        // The pattern is parsed in the device's default time zone, so the same tag can map to
        // different millisecond values on different devices.
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
        ParsePosition pp = new ParsePosition(0);
        // With a ParsePosition, a parse failure returns null instead of throwing.
        Date date = format.parse(dateTimeOrig, pp);
        if (date != null) {
            return date.getTime();
        } else {
            return 0;
        }
    }
}
