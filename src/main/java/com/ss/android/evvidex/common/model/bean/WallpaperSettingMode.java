package com.ss.android.evvidex.common.model.bean;

import java.io.Serializable;

/**
 * A user's wallpaper settings as the profile carries them.
 */
public class WallpaperSettingMode implements Serializable {
}
