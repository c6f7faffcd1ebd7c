/*
 * Keeps the path of an image file and decodes it with BitmapFactory. getImageInfo reads only the
 * header for the size, and decode reads the pixels with the caller's options, such as a sample
 * size chosen from that size.
 */
package com.ss.android.evvidex.common.view.largeImage.factory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * A picture read from a file.
 */
public class FileBitmapDecoderFactory {

    private final String mPath;

    public FileBitmapDecoderFactory(String path) {
        mPath = path;
    }

    public FileBitmapDecoderFactory(File file) {
        mPath = file.getAbsolutePath();
    }

    public int[] getImageInfo() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding allocates no pixels; if the file cannot be read, the width and
        // height come back as -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mPath, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    public Bitmap decode(BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(mPath, options);
    }
}
