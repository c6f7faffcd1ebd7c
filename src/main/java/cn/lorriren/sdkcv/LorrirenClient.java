/*
 * Sets up the SDK and hands out its APIs. create stores the application context and the configured
 * file directory in static utilities, then returns a client that holds the config. The client owns
 * one instance each of the people, moment and asset-store APIs. startRecognition runs init and
 * then turns on the app component's CV flag; init does its work only on its first call.
 */
package cn.lorriren.sdkcv;

import android.content.Context;

import cn.lorriren.dicomponent.DiComponents;
import cn.lorriren.sdkcv.asset.SdkAssetStore;
import cn.lorriren.sdkcv.asset.SdkAssetStoreApi;
import cn.lorriren.sdkcv.moment.MomentApi;
import cn.lorriren.sdkcv.moment.MomentApiImpl;
import cn.lorriren.sdkcv.people.PeopleApi;
import cn.lorriren.sdkcv.people.PeopleApiImpl;
import cn.lorriren.sdkcv.worker.DataWorkerMgr;
import cn.lorriren.utils.CtxUtil;
import cn.lorriren.utils.FileUtils;
import cn.lorriren.utils.LogUtils;

public class LorrirenClient {
    private boolean inited;
    private LorrirenClientConfig config;
    private PeopleApi peopleApi = new PeopleApiImpl();
    private MomentApi momentApi = new MomentApiImpl();
    private SdkAssetStoreApi assetStoreApi = new SdkAssetStore();
    private DataWorkerMgr dataWorkerMgr = new DataWorkerMgr();

    private LorrirenClient() {

    }

    /**
     * The only way to get a client, since the constructor is private. A null config throws at
     * getFileDir, before any client is built, so config is never null afterwards.
     */
    public static LorrirenClient create(Context context, LorrirenClientConfig config) {
        CtxUtil.setAppContext(context.getApplicationContext());
        FileUtils.setDefaultFileDir(config.getFileDir());

        LorrirenClient client = new LorrirenClient();
        client.config = config;
        return client;
    }

    public PeopleApi peopleApi() {
        return this.peopleApi;
    }

    public SdkAssetStoreApi assetStoreApi() {
        return this.assetStoreApi;
    }

    public MomentApi momentApi() {
        return this.momentApi;
    }

    public void startRecognition() {
        init();

        DiComponents.getAppComponent().setCvEnable().set(true);
    }


    /**
     * Later calls return at once.
     */
    public void init() {
        if (this.inited) {
            return;
        }

        // The flag is set before the work runs, so if component init or runAll throws, later calls
        // still skip init.
        this.inited = true;
        LogUtils.d("LorrirenClient", "init:" + config.toString());

        DiComponents.getAppComponent().init().init();

        dataWorkerMgr.runAll();
    }

    /**
     * Names of the storage permissions, exposed for callers to request.
     */
    public static final String[] PERMISSION = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };
}
