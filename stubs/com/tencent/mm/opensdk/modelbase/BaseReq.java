// Stand-in for the WeChat SDK (its jar fails JVM verification here): a request to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
