// Stand-in for the Pangle ad SDK (com.pangle.cn:ads-sdk-pro, not served here): the app's ad account.
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {

    private TTAdConfig() {}

    public static final class Builder {

        public Builder appId(String appId) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
