/*
 * Holds one request as final fields: the full URL, the HTTP verb, the class a response should map
 * to and an optional body map. The constructor is package-private, so the builders in
 * ApiBeanFactory create it.
 */
package cn.lorriren.network.api;

import java.util.Map;

public class ApiBean<T> {

    public final String url;

    public final boolean addCommonParam;

    public final Method requestMethod;

    public final Class<T> classOfModel;

    public final Map<String, String> body;

    ApiBean(String url, boolean addCommonParam, Method requestMethod, Class<T> classOfModel, Map<String, String> body) {
        this.url = url;
        this.addCommonParam = addCommonParam;
        this.requestMethod = requestMethod;
        this.classOfModel = classOfModel;
        this.body = body;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ApiBean");
        sb.append("{url='").append(url).append('\'');
        sb.append(", addCommonParam=").append(addCommonParam);
        sb.append(", requestMethod=").append(requestMethod);
        sb.append(", classOfModel=").append(classOfModel);
        sb.append(", body=").append(body);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Verbs a builder can set. A builder whose method is never called leaves requestMethod null.
     */
    public enum Method {
        GET, POST, DELETE
    }

}
