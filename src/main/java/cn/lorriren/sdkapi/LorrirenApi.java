/*
 * Implements the SDK's remote calls over an ApiClient. Each public method asks the client for an
 * ApiBean describing the request and runs it through execute. execute sends the request via
 * NetworkClientProxy and refreshes the access token once if the server reports an invalid token.
 * It turns any NResponse with a nonzero code into a ServerError.
 */
package cn.lorriren.sdkapi;

import cn.lorriren.network.NetworkClientProxy;
import cn.lorriren.network.api.Api;
import cn.lorriren.network.api.ApiBean;
import cn.lorriren.network.api.ApiClient;
import cn.lorriren.network.exception.ServerError;
import cn.lorriren.network.response.NAssetsResponse;
import cn.lorriren.network.response.NDeleteAssetsResponse;
import cn.lorriren.network.response.NResponse;
import cn.lorriren.network.response.NTagsResponse;
import cn.lorriren.sdkdepend.LorriRenDependManager;
import cn.lorriren.utils.CtxUtil;
import cn.lorriren.utils.LogUtils;
import cn.lorriren.utils.exception.EPError;
import cn.lorriren.utils.property.PropertyProxy;

import com.ss.android.evvidex.common.app.TestingEnvManager;

public class LorrirenApi implements EpSdkApi {

    /** The cloud album host is a setting (TestingEnvManager "evvidex.host.album"), this name unless set. */
    private Api api = new ApiClient(TestingEnvManager.getProtocol("https://")
            + TestingEnvManager.getHost("album", "openapi.sample-photos.example"));

    /**
     * Instances come only from create().
     */
    private LorrirenApi() {
    }

    public static LorrirenApi create() {
        return new LorrirenApi();
    }

    /**
     * Narrows the interface's throws Exception to EPError.
     */
    @Override
    public NAssetsResponse getAssets(long timestampSeconds,
                                     String direction,
                                     int pageSize)
            throws EPError {
        ApiBean<NAssetsResponse> bean = api.getAssets(timestampSeconds, direction, pageSize);
        return execute(bean);
    }

    @Override
    public NDeleteAssetsResponse deleteAssets(long[] assets)
            throws EPError {
        ApiBean<NDeleteAssetsResponse> bean = api.deleteAssets(assets);
        return execute(bean);
    }

    @Override
    public NTagsResponse getTags()
            throws EPError {
        ApiBean<NTagsResponse> bean = api.getTags();
        return execute(bean);
    }

    /**
     * Makes at most two attempts. For example, when retry=0 fails on the token, the token is
     * refreshed and ++retry gives 1, so 1<=1 allows another try. A second token failure makes
     * ++retry equal 2, and the loop ends by throwing SERVER_INVALID_TOKEN.
     */
    private <T> T execute(ApiBean<T> bean) throws EPError {
        int retry = 0;
        T r;

        do {
            LogUtils.e("LorrirenApi", "execute retry=" + retry);
            boolean renew = false;

            try {
                r = NetworkClientProxy.execute(bean);
            } catch (ServerError e) {
                // Only the invalid-token error leads to a retry; every other ServerError
                // propagates unchanged.
                if (e.equals(ServerError.SERVER_INVALID_TOKEN)) {
                    renew = true;
                } else {
                    throw e;
                }

                r = null;
            }

            // The result itself is also compared to SERVER_INVALID_TOKEN before it is returned.
            if (!renew && !ServerError.SERVER_INVALID_TOKEN.equals(r)) {
                handleErrorIfNeed(r);
                return r;
            }

            // Refresh token
            PropertyProxy property = PropertyProxy.getInstance(
                    CtxUtil.appContext());
            // The new token from the depend manager is saved into the property store before the
            // loop tries again.
            property.setAccessToken(
                    LorriRenDependManager.inst().getNewToken());
        } while (++retry <= 1);

        throw ServerError.SERVER_INVALID_TOKEN;
    }

    protected void handleErrorIfNeed(Object r) throws EPError {
        // A null result or any result that is not an NResponse passes unchecked, because
        // instanceof is false for null.
        if (r instanceof NResponse) {
            NResponse response = (NResponse) r;
            if (response.code != 0) {
                throw ServerError.fromResponse((NResponse) r);
            }
        }
    }
}
