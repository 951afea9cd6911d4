/*
 * Turns each HTTP response body into an HttpData holding code, msg and data for the request
 * callbacks.
 */
package com.evteno.yanpp.network.model

import com.alibaba.fastjson.JSON
import com.evteno.yanpp.network.exception.ResultException
import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestHandler
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.Response

/**
 *    desc   : 请求处理类：把后台的 {"code","msg","data"} 转成回调声明的 HttpData<T>
 */
class RequestHandler : IRequestHandler {

    override fun requestSuccess(api: IRequestApi, response: Response, type: Type): Any {
        // A non-2xx status becomes an IOException carrying the status code, and the body is not
        // parsed.
        if (!response.isSuccessful) {
            throw IOException("服务器响应异常：" + response.code)
        }
        val json = JSON.parseObject(response.body!!.string())
        // With fastjson's getIntValue, a missing code reads as 0 and so is not a success.
        val code = json.getIntValue("code")
        val message = json.getString("msg")
        // 回调没有声明 HttpData 的数据类型时，原样交出 data
        val dataType = (type as? ParameterizedType)?.takeIf { it.rawType == HttpData::class.java }
            ?.actualTypeArguments?.get(0) ?: return HttpData(code, message, json["data"])
        // 每个返回码都交给 onSucceed，只有 data 与声明的类型不符时才算失败
        val data: Any? = try {
            // Example: a callback typed HttpData<List<Bean>> gets data converted to List<Bean>. If
            // the conversion throws, the code and message are kept in a ResultException with null
            // data.
            json.getObject<Any>("data", dataType)
        } catch (e: Exception) {
            throw ResultException(message, HttpData<Any>(code, message, null))
        }
        return HttpData(code, message, data)
    }
}
