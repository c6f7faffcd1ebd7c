package com.ss.android.evvidex.common.model.bean;

import java.io.Serializable;

/**
 * One button of a share or "more" panel: its label, icon and the action it stands for
 * (shareBtnType, e.g. "btn_copy_link").
 */
public class ShareDataInfo implements Serializable {
    public String shareName;
    public int shareIcon;
    public String shareBtnType;

    public ShareDataInfo() {
    }

    public ShareDataInfo(String shareName, int shareIcon, String shareBtnType) {
        this.shareName = shareName;
        this.shareIcon = shareIcon;
        this.shareBtnType = shareBtnType;
    }
}
