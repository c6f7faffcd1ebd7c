/*
 * Wraps account-binding, captcha, password-reset and dynamic-password login endpoints as static
 * calls. Each call builds a string form map and passes it to HttpAgent together with a URL
 * constant from Urls and the caller's JSON response handler. No state is kept between calls, and
 * the outcome reaches the caller only through the handler. The HTTP verb follows the operation:
 * DELETE for unbinding, PATCH for binding, rebinding and password reset, and POST for sending or
 * verifying captchas and for dynamic-password requests and login.
 */
package com.bytedance.bdtracker;

import com.ss.android.evvidex.common.http.Urls;

import java.util.HashMap;
import java.util.Map;

import platform.http.HttpAgent;
import platform.http.responsehandler.AbstractJsonResponseHandler;

public class AccountApi {

    /**
     * Passes null instead of a parameter map, so the request carries no form fields from this
     * class.
     */
    public static void unbindQq(AbstractJsonResponseHandler handler){
        HttpAgent.delete(Urls.TC_UNBIND_QQ, null, handler);
    }

    /**
     * Unlike the Weibo and WeChat calls, the token goes under the key qq_uid rather than
     * tokenData.
     */
    public static void forceBindQq(String token, AbstractJsonResponseHandler handler){
        String url = Urls.TC_FORCE_BIND_QQ;
        Map<String, String> params = new HashMap<>();
        params.put("qq_uid", token);
        HttpAgent.patch(url, params, handler);
    }

    /**
     * Weibo and WeChat binding share one URL template whose format slot takes the platform name:
     * weibo here, weixin in bindWeixin.
     */
    public static void bindWeibo(String tokenData, AbstractJsonResponseHandler handler) {
        String url = String.format(Urls.TC_BIND_WECHAT_SINA, "weibo");
        Map<String, String> params = new HashMap<>();
        params.put("tokenData", tokenData);
        HttpAgent.patch(url, params, handler);
    }
    /**
     * Each force variant has its own fixed URL but sends the same single tokenData field as the
     * template-based bind calls.
     */
    public static void forceBindSina(String tokenData, AbstractJsonResponseHandler handler) {
        String url = Urls.TC_FORCE_BIND_SINA;
        Map<String, String> params = new HashMap<>();
        params.put("tokenData", tokenData);
        HttpAgent.patch(url, params, handler);
    }

    public static void unbindSina(AbstractJsonResponseHandler handler) {
        HttpAgent.delete(Urls.TC_UNBIND_SINA, null, handler);
    }

    public static void bindWeixin(String tokenData, AbstractJsonResponseHandler handler){
        String url = String.format(Urls.TC_BIND_WECHAT_SINA, "weixin");
        Map<String, String> params = new HashMap<>();
        params.put("tokenData", tokenData);
        HttpAgent.patch(url, params, handler);
    }

    public static void forceBindWechat(String tokenData, AbstractJsonResponseHandler handler) {
        String url = Urls.TC_FORCE_BIND_WECHAT;
        Map<String, String> params = new HashMap<>();
        params.put("tokenData", tokenData);
        HttpAgent.patch(url, params, handler);
    }

    public static void unbindWechat(AbstractJsonResponseHandler handler){
            HttpAgent.delete(Urls.TC_UNBIND_WECHAT, null, handler);
    }

    /**
     * Posts only the number; the captcha-taking calls below send a captcha together with the same
     * mobile_number key.
     */
    public static void sendCaptcha(String mobileNumber, AbstractJsonResponseHandler handler){
        String url = Urls.TC_SEND_CAPTCHA;
        Map<String, String> params = new HashMap<>();
        params.put("mobile_number", mobileNumber);
        HttpAgent.post(url, params, handler);
    }

    public static void rebindByCaptcha(String mobileNumber, String captcha, AbstractJsonResponseHandler handler){
        String url = Urls.TC_REBIND_CAPTCHA;
        Map<String, String> params = new HashMap<>();
        params.put("mobile_number", mobileNumber);
        params.put("captcha", captcha);
        HttpAgent.patch(url, params, handler);
    }

    /**
     * The one password argument fills both newpassword and newpasswordconfirm, so the two always
     * match; resetPassword instead takes them as separate arguments.
     */
    public static void rebindWithPassword(String mobileNumber, String password, String captcha, AbstractJsonResponseHandler handler){
        Map<String, String> params = new HashMap<>();
        params.put("mobile_number", mobileNumber);
        params.put("captcha", captcha);
        params.put("newpassword", password);
        params.put("newpasswordconfirm", password);
        HttpAgent.patch(Urls.TC_REBIND_WITH_PASSWORD, params, handler);
    }


    /**
     * 验证身份信息
     * @param mobileNumber
     * @param captcha
     * @param handler
     */
    public static void verifyCaptcha(String mobileNumber, String captcha, AbstractJsonResponseHandler handler){
        String url = Urls.TC_VERIFY_CAPTCHA;
        Map<String, String> params = new HashMap<>();
        params.put("mobile_number", mobileNumber);
        params.put("captcha", captcha);
        HttpAgent.post(url, params, handler);
    }

    /**
     * 重置密码
     * @param mobileNumber
     * @param password
     * @param passwordConfirm
     * @param handler
     */
    public static void resetPassword(String mobileNumber, String password, String passwordConfirm, AbstractJsonResponseHandler handler){
        // Password and confirmation are sent as given and are not compared here, so a mismatch
        // shows up only in the response the handler receives.
        String url = Urls.TC_RESET_PASSWORD;
        Map<String, String> params = new HashMap<>();
        params.put("mobile_number", mobileNumber);
        params.put("newpassword", password);
        params.put("newpasswordconfirm", passwordConfirm);
        HttpAgent.patch(url, params, handler);
    }


    /**
     * 输入手机号获取动态密码
     * @param mobileNumber
     * @param handler
     */
    public static void requestDynamicPassword(String mobileNumber, AbstractJsonResponseHandler handler){
        // Posts just the number; loginWithDynamicPassword then sends the received code back under
        // the captcha key.
        String url = Urls.TC_REQUEST_DYNAMIC_PASSWORD;
        Map<String, String> params = new HashMap<>();
        params.put("mobile_number", mobileNumber);
        HttpAgent.post(url, params, handler);
    }

    /**
     * 动态密码登录
     * @param mobileNumber
     * @param captcha
     * @param handler
     */
    public static void loginWithDynamicPassword(String mobileNumber, String captcha, AbstractJsonResponseHandler handler){
        // The dynamic password travels under the same captcha key that verifyCaptcha and
        // rebindByCaptcha use.
        String url = Urls.TC_LOGIN_DYNAMIC_PASSWORD;
        Map<String, String> params = new HashMap<>();
        params.put("mobile_number", mobileNumber);
        params.put("captcha", captcha);
        HttpAgent.post(url, params, handler);
    }
}
