// Stand-in for the Pangle ad SDK (com.pangle.cn:ads-sdk-pro, not served here): hands out ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {

    TTAdNative createAdNative(Context context);
}
