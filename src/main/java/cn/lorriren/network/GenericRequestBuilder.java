/*
 * Builds the request headers for the token and device id that PropertyProxy holds for the given
 * context.
 */
package cn.lorriren.network;

import android.content.Context;
import android.text.TextUtils;

import cn.lorriren.utils.exception.EPError;
import cn.lorriren.utils.property.PropertyProxy;

import java.util.HashMap;
import java.util.Map;

public class GenericRequestBuilder {
    /**
     * 传入context后会返回可能的HttpHeader
     */
    public Map<String, String> buildHttpHeaders(Context context) throws EPError {
        // Each value is added only when it is non-empty, so the returned map can hold two, one or
        // no entries.
        final String token = PropertyProxy.getInstance(context).getAccessToken();
        final String device_id = PropertyProxy.getInstance(context).getDeviceId();
        // An anonymous HashMap subclass whose instance initializer reads the two final locals
        // captured above.
        return new HashMap<String, String>() {{
            if (!TextUtils.isEmpty(token)) {
                put("x-lorriren-token", token);
            }
            if (!TextUtils.isEmpty(device_id)) {
                put("x-device-id", device_id);
            }
        }};
    }
}
