// Stand-in for the ByteDance open SDKs (Douyin share, Toutiao account sign-in), which are not
// served. A sign-in: the request names the scope, the answer brings the auth code.
package com.bytedance.sdk.account.common.model;

import android.os.Bundle;

public class SendAuth {
    public static class Request extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public void toBundle(Bundle bundle) {
            bundle.putString("_bytedance_params_scope", scope);
            bundle.putString("_bytedance_params_state", state);
        }
    }

    public static class Response extends BaseResp {
        public String authCode;
        public String state;

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public void fromBundle(Bundle bundle) {
            authCode = bundle.getString("_bytedance_params_authcode");
            state = bundle.getString("_bytedance_params_state");
        }
    }
}
