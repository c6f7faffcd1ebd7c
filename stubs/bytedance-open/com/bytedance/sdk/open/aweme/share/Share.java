// Stand-in for the ByteDance open SDKs (Douyin share, Toutiao account sign-in), which are not
// served. A share to Douyin (type 3) and its answer (type 4).
package com.bytedance.sdk.open.aweme.share;

import android.os.Bundle;

import com.bytedance.sdk.account.common.model.BaseReq;
import com.bytedance.sdk.account.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.base.DYMediaContent;

public class Share {
    public static class Request extends BaseReq {
        public DYMediaContent mMediaContent;
        public String mHashTag;
        public int mTargetApp;

        @Override
        public int getType() {
            return 3;
        }

        @Override
        public void toBundle(Bundle bundle) {
            if (mMediaContent != null && mMediaContent.mMediaObject != null) {
                bundle.putStringArrayList("_aweme_open_sdk_params_video_paths", mMediaContent.mMediaObject.mVideoPaths);
            }
            bundle.putString("_aweme_open_sdk_params_hashtag", mHashTag);
            bundle.putInt("_aweme_open_sdk_params_target_app", mTargetApp);
        }
    }

    public static class Response extends BaseResp {
        @Override
        public int getType() {
            return 4;
        }

        @Override
        public void fromBundle(Bundle bundle) {
        }
    }
}
