// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, not served here): the server, the response
// handler and the headers that every request takes.
package com.hjq.http;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EasyConfig {

    private static EasyConfig sConfig;

    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    public static EasyConfig getInstance() {
        if (sConfig == null) {
            sConfig = new EasyConfig();
        }
        return sConfig;
    }

    public EasyConfig addHeader(String key, String value) {
        mHeaders.put(key, value);
        return this;
    }

    public EasyConfig removeHeader(String key) {
        mHeaders.remove(key);
        return this;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }
}
