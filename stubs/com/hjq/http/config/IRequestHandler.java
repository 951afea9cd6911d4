// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, not served here): turns a response into the
// type that the request's listener declares.
package com.hjq.http.config;

import java.lang.reflect.Type;

import okhttp3.Response;

public interface IRequestHandler {

    Object requestSuccess(IRequestApi api, Response response, Type type) throws Exception;
}
