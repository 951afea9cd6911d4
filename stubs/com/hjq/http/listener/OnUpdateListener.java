// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, not served here): callbacks of an upload.
package com.hjq.http.listener;

public interface OnUpdateListener<T> extends OnHttpListener<T> {

    default void onProgress(int progress) {}
}
