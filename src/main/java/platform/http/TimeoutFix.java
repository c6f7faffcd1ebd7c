/*
 * Policy that OkClientHelper fetches through NanoInject to choose the timeout level and the
 * per-URL client; DEFAULT returns level 0 and never picks the long-timeout client.
 */
package platform.http;

public interface TimeoutFix {
    TimeoutFix DEFAULT = new TimeoutFix() {
        @Override
        public int timeoutLevel() {
            return 0;
        }

        @Override
        public boolean useLongTimeClient(String url) {
            return false;
        }
    };

    /**
     * 超时级别
     * 0 正常
     * 1 放宽并发请求数和超时时间
     */
    int timeoutLevel();

    boolean useLongTimeClient(String url);
}
