// Stand-in for the Pangle ad SDK (com.pangle.cn:ads-sdk-pro, not served here): a full screen video ad.
package com.bytedance.sdk.openadsdk;

public interface TTFullScreenVideoAd {
}
