/*
 * Receives WeChat SDK results through the intent that launches this activity, reports pay
 * outcomes, and then closes with a fade-in/slide-out-bottom transition. onCreate builds the API
 * object and passes the intent to handleIntent, which dispatches to onReq or onResp on this
 * handler. For a successful pay response, extData of type "reward" posts a NamedFlag with the post
 * id and true on the default EventBus. No extData, type "wxpay" or unparsable JSON shows a success
 * toast instead. Failures mirror this with a failure toast or a NamedFlag carrying the raw extData
 * and false. User cancels and non-pay responses show nothing.
 */
package com.ss.android.evvidex.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.bdtracker.NamedFlag;
import com.ss.android.evvidex.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import platform.android.util.ToastUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * Every branch of the switch ends at finish, so the activity closes after cancels and ignored
     * response types too.
     */
    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    PayResp payResp = (PayResp) resp;
                    // With no extData there is nothing to route, so only the generic success toast
                    // is shown.
                    if (TextUtils.isEmpty(payResp.extData)) {
                        ToastUtils.show("支付成功");
                    } else {
                        try {
                            JSONObject extJson = new JSONObject(payResp.extData);
                            String payType = extJson.getString("type");
                            // A type other than reward or wxpay shows nothing. A missing type or
                            // postid key makes getString throw JSONException, which falls back to
                            // the toast.
                            if (TextUtils.equals("reward", payType)) {
                                String postId = extJson.getString("postid");
                                EventBus.getDefault().post(new NamedFlag(postId, true));
                            } else if (TextUtils.equals("wxpay", payType)) {
                                ToastUtils.show("支付成功");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show("支付成功");
                        }
                    }
                }
                break;
            default:
                // Any error code other than cancel or OK lands here, but only pay-type responses
                // are reported.
                if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    PayResp payResp = (PayResp) resp;
                    if (TextUtils.isEmpty(payResp.extData)) {
                        ToastUtils.show("支付失败");
                    } else {
                        try {
                            JSONObject extJson = new JSONObject(payResp.extData);
                            String payType = extJson.getString("type");
                            if (TextUtils.equals("reward", payType)) {
                                EventBus.getDefault().post(new NamedFlag(payResp.extData, false));
                            } else if (TextUtils.equals("wxpay", payType)) {
                                ToastUtils.show("支付失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show("支付失败");
                        }
                    }
                }
                break;
        }
        finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_slide_out_bottom);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
