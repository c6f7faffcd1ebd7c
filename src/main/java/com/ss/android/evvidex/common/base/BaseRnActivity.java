/*
 * Hosts one React Native page. onCreate finds the root view, runs the subclass's init() and then
 * asks TCReactNativeObject to check this page's channel for a newer bundle. Lifecycle calls and
 * the back key reach mReactInstanceManager only once init() has set it; until then they act as in
 * a plain activity.
 */
package com.ss.android.evvidex.common.base;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil;
import com.ss.android.evvidex.common.entity.ReferenceEntity;
import com.ss.android.evvidex.common.rn.IRNModel;
import com.ss.android.evvidex.common.rn.RNCallback;

/**
 * An activity that shows one React Native module in the layout's react_root_view. Subclasses
 * name the module, make mReactInstanceManager in init() and start the application there; the
 * host's lifecycle is handed on to the instance.
 */
public abstract class BaseRnActivity extends BaseActivity implements IRNModel, RNCallback, DefaultHardwareBackBtnHandler, Refreshable {

    protected ReactInstanceManager mReactInstanceManager;
    protected ReactRootView mReactRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up before init(), so a subclass can start its application in this view there.
        mReactRootView = findViewById(R.id.react_root_view);
        init();
        // Runs after init(). checkUpdate does nothing when Gecko was never set up or this channel
        // has no package yet.
        TCReactNativeObject.checkUpdate(new String[]{getChannelName()});
    }

    protected void init() {
    }

    @Override
    public String getChannelName() {
        String moduleName = getModuleName();
        // Module "tags" gives "tags_android"; a name already ending in "_android" is kept as it
        // is.
        return moduleName.endsWith("_android") ? moduleName : moduleName + "_android";
    }

    @Override
    public void refresh() {
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React Native calls this when the JS side leaves the back key unhandled. It calls the
        // superclass's method, so the key does not go round to React Native again.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            // Passes this activity as the back-button handler, which is how
            // invokeDefaultOnBackPressed() gets reached.
            mReactInstanceManager.onResume(this, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onDestroy();
        }
    }

    @Override
    public void open(String type, String id, String siteId) {
        ReferenceEntity entity = new ReferenceEntity();
        entity.type = type;
        entity.id = String.valueOf(id);
        // An empty or null siteId leaves site_id unset on the entity.
        if (!TextUtils.isEmpty(siteId)) {
            entity.site_id = siteId;
        }
        BridgeUtil.openPageFromType(this, null, entity, getPageName());
    }

    @Override
    public void openGesture() {
    }

    @Override
    public void closeGesture() {
    }

    @Override
    public void popViewController() {
        finish();
    }

    @Override
    public void moreOperate(String type, String url, String title, String content, String image_url) {
    }
}
