/*
 * Builds ApiBean request descriptions from a base URL. createIfNeed keeps one factory per base
 * string. Each getBeanBuilder or getSimpleHttpBeanBuilder call returns a fresh builder seeded with
 * that base. A builder grows the URL in place, so path must come before any param call or the
 * query string would sit ahead of the path. build then freezes the accumulated URL, verb and body
 * into a bean.
 */
package cn.lorriren.network.api;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import cn.lorriren.network.GsonAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiBeanFactory {

    /**
     * Cache keyed by the exact base string. Entries are never removed, and access goes through the
     * synchronized createIfNeed.
     */
    private static final Map<String, ApiBeanFactory> factoryPool = new HashMap<>();
    private String baseUrl;

    /**
     * Rejects null or empty bases and otherwise returns the cached factory for that string,
     * creating and storing it on first use.
     */
    public static synchronized ApiBeanFactory createIfNeed(String base) {
        if (TextUtils.isEmpty(base)) {
            throw new IllegalArgumentException("base url has no content");
        }
        if (!factoryPool.containsKey(base)) {
            ApiBeanFactory spi = new ApiBeanFactory(base);
            factoryPool.put(base, spi);
            return spi;
        }
        return factoryPool.get(base);
    }

    private ApiBeanFactory(String base) {
        baseUrl = base;
    }

    public BeanBuilder getBeanBuilder() {
        return new BeanBuilder(baseUrl);
    }

    public SimpleHttpApiBeanBuilder getSimpleHttpBeanBuilder() {
        return new SimpleHttpApiBeanBuilder(baseUrl);
    }

    /**
     * A builder holds mutable state and is meant for one request. sb starts as the base URL and
     * only ever grows.
     */
    class BeanBuilder {
        protected StringBuilder sb;
        protected String baseUrl;
        protected ApiBean.Method requestMethod;
        protected String originalPath;
        protected Map<String, String> body;

        BeanBuilder(String base) {
            baseUrl = base;
            sb = new StringBuilder(baseUrl);
        }

        public BeanBuilder method(ApiBean.Method method) {
            requestMethod = method;
            return this;
        }

        /**
         * Only one path per builder: a second call throws, and an empty path throws
         * NullPointerException rather than IllegalArgumentException.
         */
        public BeanBuilder path(String path) {
            if (originalPath != null) {
                throw new IllegalStateException("a originalPath exists in current builder!");
            }
            if (TextUtils.isEmpty(path)) {
                throw new NullPointerException("originalPath has no content!");
            }
            if (!path.startsWith("/")) {
                sb.append("/");
            }
            sb.append(path);
            originalPath = path;
            return this;
        }

        /**
         * Appends non-empty entries as a query string. Map iteration order decides parameter
         * order.
         */
        public BeanBuilder param(Map<String, String> param) {
            if (param == null || param.entrySet().isEmpty()) {
                return this;
            }
            // Only adds "?" if the URL has none, so a path that already carries a query is
            // extended rather than given a second "?".
            if (sb.indexOf("?") == -1) {
                sb.append("?");
            }
            for (Map.Entry<String, String> entry : param.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries with an empty key or value are dropped silently, which can leave a
                // trailing "?" when every entry is dropped.
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }
                // A "&" is needed only after a previous pair. Right after "?" or "&" none is
                // added, so {count=20} on "/v1/tags" gives "/v1/tags?count=20".
                char last = sb.charAt(sb.length() - 1);
                if (last != '&' && last != '?') {
                    sb.append("&");
                }
                // Only the value is percent-encoded. Keys go in verbatim, so "a b" as a value
                // becomes "a%20b".
                sb.append(key).append("=").append(Uri.encode(value));
            }
            return this;
        }

        /**
         * List form of param keeps caller order and allows repeated keys, which a map cannot hold.
         */
        public BeanBuilder param(List<Pair<String, String>> param) {
            if (param == null || param.isEmpty()) {
                return this;
            }
            if (sb.indexOf("?") == -1) {
                sb.append("?");
            }

            for (Pair<String, String> pair : param) {
                String key = pair.first;
                String value = pair.second;
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }
                char last = sb.charAt(sb.length() - 1);
                if (last != '&' && last != '?') {
                    sb.append("&");
                }
                sb.append(key).append("=").append(Uri.encode(value));
            }
            return this;
        }

        public BeanBuilder body(Map<String, String> body) {
            this.body = body;
            return this;
        }

        /**
         * The bean gets addCommonParam false and the body map exactly as set, which may be null.
         */
        public <T> ApiBean<T> build(Class<T> clz) {
            if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(sb)) {
                throw new IllegalArgumentException("path is null!");
            }
            return new ApiBean<>(sb.toString(), false, requestMethod, clz, body);
        }
    }

    /**
     * Variant whose body is a JSON string. The covariant overrides keep chained calls typed as
     * this subclass.
     */
    class SimpleHttpApiBeanBuilder extends BeanBuilder {

        /**
         * Hides the parent's map field. The parent's body map stays unset, and this string is what
         * build passes on.
         */
        protected String body;

        SimpleHttpApiBeanBuilder(String base) {
            super(base);
        }

        @Override
        public SimpleHttpApiBeanBuilder method(ApiBean.Method method) {
            return (SimpleHttpApiBeanBuilder) super.method(method);
        }

        @Override
        public SimpleHttpApiBeanBuilder path(String path) {
            return (SimpleHttpApiBeanBuilder) super.path(path);
        }

        @Override
        public SimpleHttpApiBeanBuilder param(Map<String, String> param) {
            return (SimpleHttpApiBeanBuilder) super.param(param);
        }

        @Override
        public SimpleHttpApiBeanBuilder param(List<Pair<String, String>> param) {
            return (SimpleHttpApiBeanBuilder) super.param(param);
        }

        /**
         * Serializes the map with GsonAdapter at call time, so later changes to the map do not
         * reach the request.
         */
        @Override
        public SimpleHttpApiBeanBuilder body(Map body) {
            this.body = GsonAdapter.toJson(body);
            return this;
        }

        /**
         * Same checks as the parent, but builds a SimpleHttpApiBean carrying the JSON string.
         */
        @Override
        public <T> SimpleHttpApiBean<T> build(Class<T> clz) {
            if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(sb)) {
                throw new IllegalArgumentException("path is null!");
            }
            return new SimpleHttpApiBean<>(sb.toString(), false, requestMethod, clz, body);
        }
    }

}
