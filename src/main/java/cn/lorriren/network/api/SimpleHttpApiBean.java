/*
 * Request bean carrying a JSON string body instead of a map, built by SimpleHttpApiBeanBuilder.
 * The public body field is not final, unlike the inherited fields.
 */
package cn.lorriren.network.api;

public class SimpleHttpApiBean<T> extends ApiBean<T> {
    public String body;

    SimpleHttpApiBean(String url, boolean addCommonParam, Method requestMethod, Class<T> classOfModel, String body) {
        // Passes null as the inherited map body, so consumers read the string field for the
        // payload.
        super(url, addCommonParam, requestMethod, classOfModel, null);
        this.body = body;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("SimpleHttpApiBean");
        sb.append("{body='").append(body).append('\'');
        sb.append(", url='").append(url).append('\'');
        sb.append(", addCommonParam=").append(addCommonParam);
        sb.append(", requestMethod=").append(requestMethod);
        sb.append(", classOfModel=").append(classOfModel);
        sb.append(", body=").append(body);
        sb.append('}');
        return sb.toString();
    }
}
