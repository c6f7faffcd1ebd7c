/*
 * Process-wide singleton holding the application context, app data and a string-keyed map of music
 * album objects. init must run before instance(), which otherwise throws IllegalStateException.
 * Later init calls keep the first instance and ignore their arguments.
 */
package com.ss.android.evvidex.common.app;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.evvidex.common.entity.BaseAppData;

import java.util.HashMap;

/**
 * App中存放共用數據
 */
public class SpipeData implements WeakHandler.IHandler {
    public static boolean home_wallpaper_first_open = true;

    public static int user_redpacket_state = -1;

    final Context mContext;

    final BaseAppData mAppData;

    private static SpipeData mInstance;

    protected final WeakHandler mHandler;

    /**
     * Plain HashMap with no locking, so callers on several threads must synchronize themselves; a
     * missing key reads as null.
     */
    private HashMap<String, Object> mMusicAlbumMap = new HashMap<>();

    private SpipeData(Context context, BaseAppData data) {
        // Handler bound to the main looper; handleMsg ignores every message.
        this.mHandler = new WeakHandler(Looper.getMainLooper(), this);
        // Keeps the application context so the singleton does not hold an Activity.
        mContext = context.getApplicationContext();
        mAppData = data;
    }

    /**
     * 初始化，仅能执行一次。
     *
     * @param context app context
     * @param data    app requires data
     */
    public static void init(Context context, BaseAppData data) {
        if (mInstance == null) {
            mInstance = new SpipeData(context, data);
        }
        // Logs the instance and process id only when Logger debugging is on.
        if(Logger.debug()) {
            Logger.d("Process", " SpipeData = " + mInstance.toString() + " pid = " + String.valueOf(android.os.Process.myPid()));
        }
    }

    /**
     * 引用 init 之后才能执行。
     *
     * @return SpipeData instance
     */
    public static SpipeData instance() {
        if (mInstance == null) {
            throw new IllegalStateException("SpipeData not inited");
        }

        return mInstance;
    }


    @Override
    public void handleMsg(Message msg) {

    }

    public void setMusicAlbumData(String key, Object data) {
        mMusicAlbumMap.put(key, data);
    }

    public Object getMusicAlbumData(String key) {
        return mMusicAlbumMap.get(key);
    }

    public void clearMusicAlbumData() {
        mMusicAlbumMap.clear();
    }

}
