/*
 * The fallback NetworkClient that is installed as the default until another one is set. Every
 * request method throws CommonHttpException with response code 0.
 */
package cn.lorriren.network;

import java.util.Map;

class DummyNetworkClient extends NetworkClient {

    @Override
    public String get(String url, Map<String, String> headers, ReqContext reqContext) throws CommonHttpException {
        // In NetworkClientProxy a code of 0 falls below the 4xx range and becomes
        // CLIENT_NETWORK_UNKNOWN.
        throw new CommonHttpException(0, "not implemented");
    }

    @Override
    public String post(String url, Map<String, String> headers, Map<String, String> requestBody, ReqContext reqContext) throws CommonHttpException {
        throw new CommonHttpException(0, "not implemented");
    }

    @Override
    public String post(String uri, byte[] gzipBody, Map<String, String> headers, ReqContext reqContext) throws CommonHttpException {
        throw new CommonHttpException(0, "not implemented");
    }
}
