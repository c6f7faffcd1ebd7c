// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served: no ad service is here, so every load
// answers that no ad is there.
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
    public final String codeId;
    public final String userId;
    public final String mediaExtra;

    private AdSlot(Builder b) {
        this.codeId = b.codeId;
        this.userId = b.userId;
        this.mediaExtra = b.mediaExtra;
    }

    public static class Builder {
        private String codeId;
        private String userId;
        private String mediaExtra;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        /**
         * Drops its argument, as setImageAcceptedSize and setOrientation also do, while the SDK's
         * own builder keeps these values in the slot it builds.
         */
        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setUserID(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            this.mediaExtra = mediaExtra;
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
