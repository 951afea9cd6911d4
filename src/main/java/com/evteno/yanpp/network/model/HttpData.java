/*
 * Immutable holder for the code, message and data of one response, built by RequestHandler.
 */
package com.evteno.yanpp.network.model;

/**
 *    desc   : 统一接口数据结构 {"code":1,"msg":"...","data":...}
 */
public class HttpData<T> {

    /** 返回码，1 为成功 */
    private final int code;
    /** 提示语 */
    private final String msg;
    /** 数据 */
    private final T data;

    public HttpData(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return msg;
    }

    public T getData() {
        return data;
    }

    /**
     * 是否请求成功
     */
    public boolean isRequestSucceed() {
        // Only code 1 counts as success. RequestHandler passes on every code, so callbacks must
        // check this.
        return code == 1;
    }
}
