// Stand-in for the Pangle ad SDK (com.pangle.cn:ads-sdk-pro, not served here): what an ad request asks for.
package com.bytedance.sdk.openadsdk;

public final class AdSlot {

    private AdSlot() {}

    public static final class Builder {

        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        /**
         * The setters drop their values, so this slot carries no code id or sizes, unlike
         * Pangle's.
         */
        public AdSlot build() {
            return new AdSlot();
        }
    }
}
