// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, not served here): request methods.
package com.hjq.http.model;

public enum HttpMethod {
    /**
     * This stub has only GET and POST; EasyHttp's enum also has others, such as PUT and DELETE.
     */
    GET,
    POST
}
