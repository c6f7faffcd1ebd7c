package com.ss.android.evvidex.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ss.android.evvidex.application.EvviDexApplication;

public class EvviDexNetworkUtils {

    public static final int CARRIER_UNKNOWN = 0;
    public static final int CARRIER_MOBILE = 1;
    public static final int CARRIER_UNICOM = 2;
    public static final int CARRIER_TELECOM = 3;

    /** The SIM operator: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other or none. */
    public static int getCarrierCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        if (operator == null || operator.isEmpty()) {
            return CARRIER_UNKNOWN;
        }
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
                return CARRIER_MOBILE;
            case "46001":
            case "46006":
            case "46009":
                return CARRIER_UNICOM;
            case "46003":
            case "46005":
            case "46011":
                return CARRIER_TELECOM;
            default:
                return CARRIER_UNKNOWN;
        }
    }

    /**
     * Whether the device has a connected network. target is the attempt number of the caller's
     * check; with log the result is written to logcat.
     */
    public static boolean isOnline(int target, boolean log) {
        ConnectivityManager cm = (ConnectivityManager) EvviDexApplication.instance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean online = info != null && info.isConnected();
        if (log) {
            LogcatUtils.i("isOnline " + target + " " + online);
        }
        return online;
    }
}
