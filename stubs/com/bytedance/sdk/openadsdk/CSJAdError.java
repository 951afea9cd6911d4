// Stand-in for the Pangle ad SDK (com.pangle.cn:ads-sdk-pro, not served here): why an ad did not come.
package com.bytedance.sdk.openadsdk;

public final class CSJAdError {

    private final int mCode;
    private final String mMsg;

    public CSJAdError(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }
}
