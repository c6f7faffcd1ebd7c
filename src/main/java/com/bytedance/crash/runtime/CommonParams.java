/*
 * Wraps the host's ICommonParams: the common params map is fetched once and cached, and device and
 * session ids pass straight through. getProcessName reads and writes the cached map, so
 * getParamsMap must first have returned a non-null map.
 */
package com.bytedance.crash.runtime;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.crash.ICommonParams;
import com.bytedance.crash.util.App;

import java.util.Map;

public class CommonParams {

    private Context mContext;
    private ICommonParams mCommonParams;

    private Map<String, Object> mParamsMap;

    public CommonParams(@NonNull Context context, @NonNull ICommonParams commonParams) {
        mContext = context;
        mCommonParams = commonParams;
    }

    @Nullable
    public Map<String, Object> getParamsMap() {
        if(mParamsMap == null){
            mParamsMap = mCommonParams.getCommonParams();
        }
        return mParamsMap;
    }

    public String getProcessName() {
        String process;
        // A name found by App.getCurProcessName is stored under "process" so later calls reuse it;
        // a null name isn't stored and is looked up again next time.
        if (mParamsMap.containsKey("process")) {
            process = (String) mParamsMap.get("process");
        } else {
            process = App.getCurProcessName(mContext);
            if (process != null) {
                mParamsMap.put("process", process);
            }
        }
        return process;
    }

    public String getDeviceId() {
        return mCommonParams.getDeviceId();
    }

    public String getSessionId() {
        return mCommonParams.getSessionId();
    }

}
