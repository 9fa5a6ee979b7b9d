package network.interceptor

import app.analytics.AdTimeStore
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Feeds the server's clock (the response Date header) to AdTimeStore.
 */
class TimeSyncInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        response.headers.getDate("Date")?.also {
            AdTimeStore.instance.updateServerTime(it.time)
        }
        return response
    }
}
