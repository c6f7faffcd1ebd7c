/*
 * Static wrappers around HttpAgent for tipping and withdrawal requests. Each builds a URL from a
 * Urls constant and form parameters, then passes the caller's handler, which receives the parsed
 * response. Withdrawal takes two calls in order: requestWithdrawalSms sends the code, then
 * postWithdrawal submits it with the same amount.
 */
package com.bytedance.bdtracker;

import androidx.collection.ArrayMap;

import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.entity.RewardSumListResult;
import com.ss.android.evvidex.common.net.Pager;
import com.ss.android.evvidex.reward.model.RewardOderResultModel;
import com.ss.android.evvidex.reward.model.RewardUsersResultModel;
import com.ss.android.evvidex.reward.model.WithdrawalRecordResultModel;
import com.ss.android.evvidex.reward.model.WithdrawalResultModel;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import platform.http.HttpAgent;
import platform.http.responsehandler.JsonResponseHandler;
import platform.http.responsehandler.SimpleJsonResponseHandler;

public class RewardWithdrawalApi {
    public static void postRewardOrder(@NotNull String postId, int fee,
                                       @NotNull final JsonResponseHandler<RewardOderResultModel> handler) {
        String url = Urls.TC_GET_REWARD_POST_SUM_ORDER;
        Map<String, String> params = new HashMap<>();
        params.put("fee", "" + fee);
        // The URL constant is a format string; postId fills its placeholder.
        HttpAgent.post(String.format(url, postId), params, handler);
    }

    public static void getRewardUsers(@NotNull String postId,
                                      @NotNull final JsonResponseHandler<RewardUsersResultModel> handler) {
        String url = Urls.TC_GET_REWARD_POST_SUM_ORDER;
        // Sends a GET with no query parameters beyond those in the formatted URL.
        HttpAgent.get(String.format(url, postId), null, handler);
    }

    /**
     * 申请提现，请求短信验证码
     *
     * @param amount  金额
     */
    public static void requestWithdrawalSms(int amount, @NotNull final SimpleJsonResponseHandler handler) {
        String url = Urls.CAPTCHA_WITHDRAWAL_SMS;
        Map<String, String> params = new HashMap<>();
        params.put("amount", "" + amount);
        HttpAgent.post(url, params, handler);
    }

    /**
     * 验证短信后提现
     *
     * @param amount  金额
     */
    public static void postWithdrawal(int amount, @NotNull String smsCode, @NotNull final JsonResponseHandler<WithdrawalResultModel> handler) {
        String url = Urls.WITHDRAWALS;
        Map<String, String> params = new HashMap<>();
        params.put("amount", "" + amount);
        params.put("sms_captcha", smsCode);
        HttpAgent.post(url, params, handler);
    }


    /**
     * 获取提现记录
     */
    public static void getWithdrawalRecords(Pager pager, @NotNull final JsonResponseHandler<WithdrawalRecordResultModel> handler) {
        String url = Urls.USERS_SELF_WITHDRAWALS;
        HashMap<String, String> params = new HashMap<>();
        // The pager adds its paging values to the query map.
        pager.addToMap(params);
        HttpAgent.get(url, params, handler);
    }


    /**
     * 提现绑定微信帐号
     */
    public static void bindWeixinWithdrawal(@NotNull String codeData, @NotNull final SimpleJsonResponseHandler handler) {
        String url = Urls.USERS_SELF_WEIXIN_CONNECTION;
        Map<String, String> map = new ArrayMap<>();
        map.put("type", "withdrawal");
        JSONObject jsonObj;
        // Expects codeData as a JSON object with all five token fields. If parsing or any
        // getString fails, the remaining fields are skipped and the request still posts whatever
        // was added, at least "type".
        try {
            jsonObj = new JSONObject(codeData);
            map.put("access_token", jsonObj.getString("access_token"));
            map.put("refresh_token", jsonObj.getString("refresh_token"));
            map.put("openid", jsonObj.getString("openid"));
            map.put("unionid", jsonObj.getString("unionid"));
            map.put("expires_in", jsonObj.getString("expires_in"));
        } catch (JSONException e) {
        }
        HttpAgent.post(url, map, handler);
    }


    /**
     * 获取赞赏的金额列表
     */
    public static void getRewardFeeList(@NotNull final JsonResponseHandler<RewardSumListResult> handler) {
        String url = Urls.TC_GET_REWARD_FEE_LIST;
        // An empty map, so the GET carries no query parameters.
        Map<String, String> params = new ArrayMap<>();
        HttpAgent.get(url, params, handler);
    }


}
