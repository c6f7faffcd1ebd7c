/*
 * Keeps one app-wide instance, created lazily from the application context, whose
 * OrientationEventListener turns sensor degrees into a portrait or landscape value stored in
 * mOrientation. setOpenSensor starts or stops the listener, and while it runs each known reading
 * overwrites the stored value, so a toggleRotate flip lasts only until the next reading.
 * getScreenOrientation instead reads a page's resource configuration and never touches the sensor
 * state.
 */
package com.ss.android.evvidex.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

import androidx.fragment.app.Fragment;

import com.ss.android.evvidex.application.EvviDexApplication;

/**
 * Follows the device's orientation sensor while it is open. toggleRotate flips the orientation
 * that the sensor last reported (portrait and landscape).
 */
public class ScreenOrientationUtils {

    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;

    private static ScreenOrientationUtils sInstance;

    private final OrientationEventListener mListener;
    private boolean mOpenSensor;
    private int mOrientation = ORIENTATION_PORTRAIT;

    private ScreenOrientationUtils(Context context) {
        mListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Only the bands around 90 and 270 degrees count as landscape: 100 gives
                // landscape, while 45 or 130 give portrait, so the 60-degree margins keep small
                // tilts from flipping the value.
                boolean landscape = (degrees > 60 && degrees < 120) || (degrees > 240 && degrees < 300);
                mOrientation = landscape ? ORIENTATION_LANDSCAPE : ORIENTATION_PORTRAIT;
            }
        };
    }

    public static synchronized ScreenOrientationUtils getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenOrientationUtils(EvviDexApplication.instance());
        }
        return sInstance;
    }

    public void setOpenSensor(boolean open) {
        mOpenSensor = open;
        // The listener is enabled only when the sensor can report, but mOpenSensor still records
        // the request, so isOpenSensor can be true while no readings arrive.
        if (open && mListener.canDetectOrientation()) {
            mListener.enable();
        } else {
            mListener.disable();
        }
    }

    public boolean isOpenSensor() {
        return mOpenSensor;
    }

    public void toggleRotate() {
        mOrientation = mOrientation == ORIENTATION_PORTRAIT ? ORIENTATION_LANDSCAPE : ORIENTATION_PORTRAIT;
    }

    public int getOrientation() {
        return mOrientation;
    }

    /** 0 when the page (activity or fragment) is in portrait, 1 in landscape. */
    public static int getScreenOrientation(Object page) {
        Context context = null;
        if (page instanceof Activity) {
            context = (Activity) page;
        } else if (page instanceof Fragment) {
            context = ((Fragment) page).getContext();
        }
        if (context == null) {
            context = EvviDexApplication.instance();
        }
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ORIENTATION_LANDSCAPE : ORIENTATION_PORTRAIT;
    }
}
