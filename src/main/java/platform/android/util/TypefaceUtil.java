package platform.android.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's light text face. No Gotham font ships with the app, so the system's light sans-serif
 * stands for it.
 */
public class TypefaceUtil {
    private static Typeface sGothamLight;

    public static Typeface getGothamLightTypeface(Context context) {
        if (sGothamLight == null) {
            sGothamLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
        }
        return sGothamLight;
    }
}
