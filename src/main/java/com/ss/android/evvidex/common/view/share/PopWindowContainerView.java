package com.ss.android.evvidex.common.view.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bytedance.bdtracker.PhotoAlbumPopupWindow;

import platform.http.PageLifecycle;

/**
 * A dimmed layer over the page that shows one pop window (a PopupWindow) above it: from the
 * bottom of the screen, or dropped down under an anchor. A tap on the layer closes both.
 */
public class PopWindowContainerView extends RelativeLayout {

    /** The photo album list of the local photo pages. */
    public static final int TYPE_PHOTO_ALBUM = 20005;

    /** The page that owns the layer hears the clicks of its pop windows. */
    public interface Callback extends CallBack {
    }

    private Callback mCallback;
    private PopupWindow mPopupWindow;

    public PopWindowContainerView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        setVisibility(GONE);
        setOnClickListener(v -> dismissWindowContainer());
    }

    public void setCallBack(Callback callback) {
        mCallback = callback;
    }

    /** Makes the pop window of the given type for the page. */
    public void setPopWindowType(PageLifecycle lifecycle, int type, Object extra) {
        if (type == TYPE_PHOTO_ALBUM) {
            mPopupWindow = new PhotoAlbumPopupWindow(lifecycle, getContext(), this, mCallback);
        }
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public void setPopupWindowAndAnimation(PopupWindow popupWindow) {
        mPopupWindow = popupWindow;
    }

    /** Adds the layer over the activity's content, once. */
    public void attachMeTo(Activity activity) {
        if (getParent() == null && activity != null) {
            activity.addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Shows the layer and the pop window at the bottom of the screen. */
    public void showWindowContainer() {
        setVisibility(VISIBLE);
        if (mPopupWindow != null && !mPopupWindow.isShowing() && getWindowToken() != null) {
            mPopupWindow.showAtLocation(this, Gravity.BOTTOM, 0, 0);
        }
    }

    /** Shows the layer and the pop window under the anchor. */
    public void showContainerAsDropDown(View anchor) {
        setVisibility(VISIBLE);
        if (mPopupWindow != null && !mPopupWindow.isShowing() && anchor != null && anchor.getWindowToken() != null) {
            mPopupWindow.showAsDropDown(anchor);
        }
    }

    public void dismissPopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void dismissWindowContainer() {
        dismissPopupWindow();
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
