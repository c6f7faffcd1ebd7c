package com.ss.android.evvidex.common.view.largeImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ss.android.evvidex.common.view.largeImage.factory.FileBitmapDecoderFactory;

/**
 * Shows a picture too large to decode whole (a long screenshot, a big photo): it is decoded
 * down-sampled so that neither side is larger than a texture may be, and shown at full width.
 */
public class LargeImageView extends AppCompatImageView {

    private static final int MAX_SIDE = 4096;

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_START);
    }

    public void setImage(FileBitmapDecoderFactory factory) {
        int[] info = factory.getImageInfo();
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        while (info[0] / sample > MAX_SIDE || info[1] / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        Bitmap bitmap = factory.decode(options);
        setImageBitmap(bitmap);
    }
}
