// Stand-in for ByteDance's common utility library (com.bytedance.common.utility.date.DateUtils).
package com.bytedance.common.utility.date;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /** The day of the given time, as yyyy-MM-dd. */
    public static String getDateString(Context context, long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(timeMillis));
    }
}
