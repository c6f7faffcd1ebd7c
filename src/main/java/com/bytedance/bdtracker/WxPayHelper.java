/*
 * Launches WeChat payment or a WeChat mini program through SocialHelper. Each entry point first
 * checks that the WeChat client is installed, and if it is not, shows a toast and stops without
 * calling SocialHelper.
 */
package com.bytedance.bdtracker;

import com.kedian.wei.R;

import platform.android.util.ToastUtils;
import platform.social.SocialHelper;
import platform.social.auth.AuthPlatform;

public class WxPayHelper {
    public static boolean submitWxPay(WxPayRequest payInfo){
        if (!SocialHelper.isClientInstall(AuthPlatform.Weixin)) {
            ToastUtils.show(R.string.tip_no_weixin);
            return false;
        }
        // The integer timestamp is passed as its decimal string, so 12345 becomes "12345".
        boolean result = SocialHelper.openWXPay(payInfo.appId,
                payInfo.partnerId,
                payInfo.prepayId,
                payInfo.packageName,
                payInfo.nonceStr,
                String.valueOf(payInfo.timestamp),
                payInfo.sign,
                payInfo.extData);
        // A false result from SocialHelper produces a payment-failed toast and is also returned to
        // the caller.
        if (!result) {
            ToastUtils.show("支付失败");
        }

        return result;
    }

    public static void openWxMiniProgram(String miniProgramId,
                                         String path , int miniProgramType){

        if (!SocialHelper.isClientInstall(AuthPlatform.Weixin)) {
            ToastUtils.show(R.string.tip_no_weixin);
            return;
        }
        SocialHelper.openWXMiniProgram(miniProgramId, path, miniProgramType);

    }
}
