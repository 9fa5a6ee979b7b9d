package network.interceptor

import api.client.putCommonParams
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the device's common fields (putCommonParams) as headers; the server keys its state by
 * the "device_id" header.
 */
class CommonInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        val params = mutableMapOf<String, Any>()
        putCommonParams(params)
        for ((key, value) in params) {
            builder.header(key, value.toString())
        }
        return chain.proceed(builder.build())
    }
}
