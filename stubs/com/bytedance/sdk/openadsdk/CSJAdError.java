// Stand-in for the Pangle ad SDK (com.pangle.cn:ads-sdk-pro, not served here): why an ad did not come.
package com.bytedance.sdk.openadsdk;

public final class CSJAdError {

    public CSJAdError(int code, String msg) {}
}
