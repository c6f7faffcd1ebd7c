/*
 * Builds form parameter maps for mobile binding, login, captcha and tag-mark requests. Each map
 * goes to HttpAgent together with the caller's response handler, using POST, PATCH or GET as each
 * endpoint requires. The methods keep no state, so they can be called in any order, and every URL
 * is a constant from Urls.
 */
package com.bytedance.bdtracker;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.ss.android.evvidex.account.model.LoginImageCodeResultModel;
import com.ss.android.evvidex.account.model.TagMarkListResultModel;
import com.ss.android.evvidex.account.model.TagMarkModel;
import com.ss.android.evvidex.account.model.TagMarkStatusResultModel;
import com.ss.android.evvidex.common.entity.LoginEntity;
import com.ss.android.evvidex.common.entity.LoginOtherEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import platform.http.HttpAgent;
import platform.http.responsehandler.JsonResponseHandler;
import platform.http.responsehandler.SimpleJsonResponseHandler;

public class TagMarkApi {

    public static void requestCaptchaSms(@NotNull String mobile,
                                         @NotNull SimpleJsonResponseHandler responseHandler) {
        String url = com.ss.android.evvidex.common.http.Urls.CAPTCHA_SMS;

        Map<String, String> params = new ArrayMap<>();
        params.put("mobile_number", mobile);

        HttpAgent.post(url, params, responseHandler);
    }

    /**
     * Sends the code as sms_captcha together with the number, using PATCH rather than POST.
     */
    public static void bindMobile(@NotNull String verifyCode, @NotNull String mobile,
                                  @NotNull SimpleJsonResponseHandler responseHandler) {
        String url = com.ss.android.evvidex.common.http.Urls.USERS_SELF_MOBILE_BINDING;

        Map<String, String> params = new ArrayMap<>();
        params.put("sms_captcha", verifyCode);
        params.put("mobile_number", mobile);

        HttpAgent.patch(url, params, responseHandler);
    }

    /**
     * captcha_id and captcha_token are added only when non-empty, so a call without captcha values
     * sends just account and password. TextUtils.isEmpty treats null and an empty string alike.
     */
    public static void loginWithPassword(@NotNull String name, @NotNull String password, String captchaId, String captchaValue,
                                         @NotNull JsonResponseHandler<LoginEntity> jsonResponseHandler) {

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("account", name);
        paramsMap.put("password", password);
        if (!TextUtils.isEmpty(captchaId)) {
            paramsMap.put("captcha_id", captchaId);
        }
        if (!TextUtils.isEmpty(captchaValue)) {
            paramsMap.put("captcha_token", captchaValue);
        }

        HttpAgent.post(com.ss.android.evvidex.common.http.Urls.TC_USER_POST_LOGIN_FORM_NAME,
                paramsMap,
                jsonResponseHandler);
    }

    /**
     * Sends serviceName as type and serviceParams as tokenData, both unchanged.
     */
    public static void loginWithOther(@NotNull String serviceName, @NotNull String serviceParams,
                                      @NotNull JsonResponseHandler<LoginOtherEntity> jsonResponseHandler) {

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", serviceName);
        paramsMap.put("tokenData", serviceParams);

        HttpAgent.post(com.ss.android.evvidex.common.http.Urls.TC_USER_POST_LOGIN_FORM_OTHER,
                paramsMap,
                jsonResponseHandler);
    }

    /**
     * The empty map means the request carries no parameters, and the same holds for the other
     * empty-map calls below.
     */
    public static void requestLoginCaptcha(@NotNull JsonResponseHandler<LoginImageCodeResultModel> jsonResponseHandler) {
        HashMap<String, String> paramsMap = new HashMap<>();

        HttpAgent.post(com.ss.android.evvidex.common.http.Urls.TC_ACTIVITY_POST_CAPTCHA_IMAGE,
                paramsMap,
                jsonResponseHandler);
    }

    public static void fetchTagMarkList(@NotNull JsonResponseHandler<TagMarkListResultModel> responseHandler) {
        HashMap<String, String> paramsMap = new HashMap<>();

        HttpAgent.get(com.ss.android.evvidex.common.http.Urls.TC_V3_GET_TAG_MARK_LIST,
                paramsMap,
                responseHandler);
    }

    /**
     * Each tag becomes its own key, tags[<tagId>], with the value 1. For tags with ids 3 and 7,
     * the form holds tags[3]=1 and tags[7]=1. Repeated ids collapse into one key, and an empty
     * list posts an empty form.
     */
    public static void postTags(@NotNull List<TagMarkModel> tags, @NotNull SimpleJsonResponseHandler responseHandler) {
        Map map = new HashMap();
        for (TagMarkModel tagId : tags) {
            map.put("tags[" + tagId.tagId + "]", "1");
        }
        HttpAgent.post(com.ss.android.evvidex.common.http.Urls.TC_V2_TAG_POST_TAGLS,
                map,
                responseHandler);
    }

    /**
     * Sends the three values by PATCH. Unlike most methods here, its parameters carry no NotNull
     * annotation.
     */
    public static void registerWithOther(String nickname, String serviceName, String serviceId, JsonResponseHandler<LoginEntity> jsonResponseHandler) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_name", nickname);
        paramsMap.put("service_name", serviceName);
        paramsMap.put("service_uid", serviceId);

        HttpAgent.patch(com.ss.android.evvidex.common.http.Urls.TC_USER_PATCH_REGISTER_FORM_OTHER,
                paramsMap,
                jsonResponseHandler);
    }

    public static void fetchTagMarkStatus(JsonResponseHandler<TagMarkStatusResultModel> jsonResponseHandler) {
        HashMap<String, String> paramsMap = new HashMap<>();

        HttpAgent.get(com.ss.android.evvidex.common.http.Urls.TC_GET_TAGMARKS_STATUS,
                paramsMap,
                jsonResponseHandler);
    }
}
