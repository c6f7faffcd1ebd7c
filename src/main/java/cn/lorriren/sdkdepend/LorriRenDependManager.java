/*
 * Holds one process-wide host implementation of ILorriRenDepend and exposes it through the same
 * interface. setLorriRenDependImpl must run first. It stores the impl and passes its context,
 * device id and network client on to CtxUtil, the property store and NetworkClient. It also points
 * MonitorKit at this manager, so monitor and event calls made elsewhere reach the host.
 * getNewToken also writes each fresh token into LorrirenHttpHeaders, so later resource fetches
 * carry it.
 */
package cn.lorriren.sdkdepend;

import android.content.Context;

import cn.lorriren.network.NetworkClient;
import cn.lorriren.utils.CtxUtil;
import cn.lorriren.utils.LogUtils;
import cn.lorriren.utils.monitor.MonitorKit;
import cn.lorriren.utils.property.PropertyProxy;

import org.json.JSONObject;

/**
 * Forwards every call to the host implementation. Each method throws IllegalArgumentException
 * until setLorriRenDependImpl has succeeded.
 */
public class LorriRenDependManager implements ILorriRenDepend {

    private final String TAG = "EP_LorriRenDependMgr";

    private static LorriRenDependManager sInstance;

    private ILorriRenDepend mLorriRenDependImpl;

    private LorriRenDependManager() {
    }

    /**
     * Creates the single instance lazily. The second null check inside the lock stops two threads
     * that both saw null from each creating an instance.
     */
    public static LorriRenDependManager inst() {
        if (sInstance == null) {
            synchronized (LorriRenDependManager.class) {
                if (sInstance == null) {
                    sInstance = new LorriRenDependManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The steps run in order: store the impl, push the context and device id, then check the
     * network client. A null client throws only after the impl is stored and the property store
     * cleared, so that state stays in place.
     */
    public void setLorriRenDependImpl(ILorriRenDepend lorriRenDependImpl) throws IllegalArgumentException {
        if (lorriRenDependImpl == null) {
            throw new IllegalArgumentException("lorriRenDependImpl is null, please set valid impl");
        }
        this.mLorriRenDependImpl = lorriRenDependImpl;
        Context appContext = mLorriRenDependImpl.getApplicationContext();

        CtxUtil.setAppContext(appContext);
        // Clearing before the device id is written means values stored under an earlier impl do
        // not carry over.
        PropertyProxy.getInstance(appContext).clearAll();
        PropertyProxy.getInstance(appContext).setDeviceId(mLorriRenDependImpl.getDeviceId());

        if (lorriRenDependImpl.getNetworkClient() == null) {
            throw new IllegalArgumentException("lorriRenDependImpl.getNetworkClient() is null, please set valid impl");
        } else {
            NetworkClient.setDefault(mLorriRenDependImpl.getNetworkClient());
        }

        // The delegate calls back into this manager rather than into an impl captured here, so it
        // reaches whichever impl is stored at call time.
        MonitorKit.setMonitorDelegate(new MonitorKit.MonitorDelegate() {
            @Override
            public void onSendMonitor(Context context, String monitorService, JSONObject monitorInfo) {
                sendMonitor(context, monitorService, monitorInfo);
            }

            @Override
            public void onEvent(String eventName, JSONObject jsonObject) {
                onEventV3(eventName, jsonObject);
            }
        });
    }

    @Override
    public NetworkClient getNetworkClient() {
        if (mLorriRenDependImpl == null) {
            throw new IllegalArgumentException("mLorriRenDependImpl is null, please set valid impl with setLorriRenDependImpl");
        }
        return mLorriRenDependImpl.getNetworkClient();
    }

    @Override
    public void onEventV3(String eventName, JSONObject jsonObject) {
        if (mLorriRenDependImpl == null) {
            throw new IllegalArgumentException("mLorriRenDependImpl is null, please set valid impl with setLorriRenDependImpl");
        }
        mLorriRenDependImpl.onEventV3(eventName, jsonObject);
    }

    @Override
    public void sendMonitor(Context context, String monitorService, JSONObject monitorInfo) {
        if (mLorriRenDependImpl == null) {
            throw new IllegalArgumentException("mLorriRenDependImpl is null, please set valid impl with setLorriRenDependImpl");
        }
        mLorriRenDependImpl.sendMonitor(context, monitorService, monitorInfo);
    }

    @Override
    public String getNewToken() {
        if (mLorriRenDependImpl == null) {
            throw new IllegalArgumentException("mLorriRenDependImpl is null, please set valid impl with setLorriRenDependImpl");
        }
        // The token is fetched from the host and written as the first resource-fetch header before
        // it is returned, so the next fetch uses it.
        String newToken = mLorriRenDependImpl.getNewToken();
        LogUtils.d("DependManager", "getNewToken");
        LorrirenHttpHeaders.updateToken(newToken);
        return newToken;
    }

    @Override
    public Context getApplicationContext() {
        if (mLorriRenDependImpl == null) {
            throw new IllegalArgumentException("mLorriRenDependImpl is null, please set valid impl with setLorriRenDependImpl");
        }
        return mLorriRenDependImpl.getApplicationContext();
    }

    @Override
    public String getDeviceId() {
        if (mLorriRenDependImpl == null) {
            throw new IllegalArgumentException("mLorriRenDependImpl is null, please set valid impl with setLorriRenDependImpl");
        }
        return mLorriRenDependImpl.getDeviceId();
    }
}
