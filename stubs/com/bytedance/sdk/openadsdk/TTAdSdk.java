// Stand-in for the Pangle ad SDK (com.pangle.cn:ads-sdk-pro, not served here): the SDK's entry. Its loaders answer every request with "no fill", on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {

    private static final int NO_FILL = 20001;

    /**
     * This ignores config and does nothing, unlike Pangle's init, which starts the SDK.
     */
    public static void init(Context context, TTAdConfig config) {}

    public static TTAdManager getAdManager() {
        return context -> new TTAdNative() {

            @Override
            public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
                post(() -> listener.onSplashLoadFail(new CSJAdError(NO_FILL, "no fill")));
            }

            @Override
            public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
                post(() -> listener.onError(NO_FILL, "no fill"));
            }

            @Override
            public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
                post(() -> listener.onError(NO_FILL, "no fill"));
            }
        };
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
