// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served: no ad service is here, so every load
// answers that no ad is there.
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
    public final String appId;
    public final String appName;

    private TTAdConfig(Builder b) {
        this.appId = b.appId;
        this.appName = b.appName;
    }

    public static class Builder {
        private String appId;
        private String appName;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        /**
         * This setter and the four after it drop their argument, while the SDK's own builder keeps
         * each value in the config it builds.
         */
        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
