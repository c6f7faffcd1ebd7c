package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * GPUImage renders a filtered picture offscreen through EGL, which this host lacks (EGLImpl's native methods): no
 * renderer runs here, and the picture comes back as a copy of the input, unfiltered, so that the filter path goes on
 * to the upload (for the tests and the start; robolectric.properties names it).
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        if (recycle) {
            bitmap.recycle();
        }
        return copy;
    }
}
