/*
 * Popup that lists photo albums using a ListView backed by PhotoAlbumAdapter, at 70% of screen
 * height and full width. Tapping the blank area closes the surrounding PopWindowContainerView.
 * Item selection is wired by the caller through setItemClickListener, and onClick forwards view
 * clicks to the supplied CallBack.
 */
package com.bytedance.bdtracker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bytedance.common.utility.UIUtils;
import com.kedian.wei.R;
import com.ss.android.evvidex.common.view.share.CallBack;
import com.ss.android.evvidex.common.view.share.PopWindowContainerView;

import platform.http.PageLifecycle;

public class PhotoAlbumPopupWindow extends PopupWindow implements View.OnClickListener {
    ListView albumListView;
    View blankView;
    private PageLifecycle pageLifecycle;
    private int popupHeight = 0;
    private Context context;
    private ListAdapter adapter;
    private PopWindowContainerView containerView;
    private CallBack callBack;

    public PhotoAlbumPopupWindow(PageLifecycle pageLifecycle, Context activity, PopWindowContainerView containerView, CallBack callBack) {
        super(activity);
        this.pageLifecycle = pageLifecycle;
        this.containerView = containerView;
        this.context = activity;
        this.callBack = callBack;
        // init reads context, pageLifecycle and containerView, so it runs after they are assigned.
        init();
    }

    public void init() {
        View menu_view= LayoutInflater.from(context).inflate(R.layout.photo_album_listview, null);
        albumListView = menu_view.findViewById(R.id.album_listview);
        blankView = menu_view.findViewById(R.id.blank_view);
        setContentView(menu_view);

        //设置弹出窗体的背景
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        // Neither focusable nor outside-touchable, so outside taps do not close the popup; the
        // blank view handles closing.
        setFocusable(false);
        setOutsideTouchable(false);
        //设置弹出窗体的高
        popupHeight = UIUtils.getScreenHeight(context)*7/10;
        setAnimationStyle(R.style.DropPopupAnimation);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(popupHeight);
        adapter =  new PhotoAlbumAdapter(pageLifecycle, context);
        albumListView.setAdapter(adapter);
        blankView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks isShowing first, so a tap while the container is hidden does nothing.
                    if (containerView.isShowing()) {
                        containerView.dismissWindowContainer();
                    }
                }
            });
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        albumListView.setOnItemClickListener(listener);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Updates both the field and the ListView, so getAdapter returns what the list actually shows.
     */
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        albumListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // With no callback, clicks are ignored.
        if (callBack == null) {
            return;
        }
        callBack.onClick(view);
    }
}
