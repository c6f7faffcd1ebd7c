// Stand-in for the ByteDance open SDKs (Douyin share, Toutiao account sign-in), which are not
// served. Local video files to share to Douyin.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class DYVideoObject {
    public ArrayList<String> mVideoPaths;
}
