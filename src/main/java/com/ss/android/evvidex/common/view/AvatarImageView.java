/*
 * Builds a frame holding a CircularImageView that fills it and a small oval badge pinned to the
 * lower end corner, both made in code. updateItem loads the icon through ImageLoaderUtils with a
 * default head drawable and toggles the badge; the verification list is not read. setBorderColor
 * passes a colour and a border width on to the inner image.
 */
package com.ss.android.evvidex.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.util.ImageLoaderUtils;

import java.util.List;

import platform.http.PageLifecycle;

/**
 * A user's round avatar with a small badge at its lower right when the user is verified.
 */
public class AvatarImageView extends FrameLayout {

    private final CircularImageView mAvatar;
    private final View mBadge;

    public AvatarImageView(Context context) {
        this(context, null);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAvatar = new CircularImageView(context);
        addView(mAvatar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBadge = new View(context);
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.OVAL);
        badge.setColor(Color.rgb(0xff, 0xb4, 0x00));
        // The stroke is one dp in whole pixels, e.g. 3 on a density-3 screen; the int cast drops
        // any fraction.
        badge.setStroke((int) getResources().getDisplayMetrics().density, Color.WHITE);
        mBadge.setBackground(badge);
        // A 12 dp square, e.g. 36 pixels at density 3; the badge is added after the avatar so it
        // draws on top.
        int size = (int) (12 * getResources().getDisplayMetrics().density);
        addView(mBadge, new LayoutParams(size, size, Gravity.END | Gravity.BOTTOM));
        // Stays hidden until updateItem is given a positive verification count.
        mBadge.setVisibility(GONE);
    }

    /** Shows the icon (the plain head while it loads or when there is none), and the badge when verifications is above 0. */
    public void updateItem(PageLifecycle lifecycle, String icon, int verifications, List<?> verificationList) {
        ImageLoaderUtils.displayImage(lifecycle, icon, mAvatar, R.drawable.all_head64);
        mBadge.setVisibility(verifications > 0 ? VISIBLE : GONE);
    }

    public void setBorderColor(int color) {
        mAvatar.setBorderColor(color);
        if (mAvatar.getWidth() >= 0) {
            mAvatar.setBorderWidth(Math.max(1, (int) getResources().getDisplayMetrics().density));
        }
    }

    public CircularImageView getIvAvatar() {
        return mAvatar;
    }
}
