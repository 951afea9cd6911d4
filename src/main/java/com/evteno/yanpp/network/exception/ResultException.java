/*
 * Checked exception that keeps the parsed response next to its message; RequestHandler throws it
 * with null data when data conversion fails.
 */
package com.evteno.yanpp.network.exception;

import com.evteno.yanpp.network.model.HttpData;

/**
 *    desc   : 返回结果异常：data 与声明的类型不符，带着整个返回结果
 */
public final class ResultException extends Exception {

    private final HttpData<?> data;

    public ResultException(String message, HttpData<?> data) {
        super(message);
        this.data = data;
    }

    public HttpData<?> getData() {
        return data;
    }
}
