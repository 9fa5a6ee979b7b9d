/*
 * Builds a Retrofit service for a given base URL and interface class, creating a fresh OkHttp
 * client on each call.
 */
package app.network

import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import network.interceptor.CommonInterceptor
import network.interceptor.TimeSyncInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitFactory {
    @JvmStatic
    fun createService(baseUrl:String,clazz:Class<*>):Any{
        val builder = Retrofit.Builder().baseUrl(baseUrl)
        // The connect timeout is 30 s, and reads and writes are 10 s. TimeSyncInterceptor is added
        // first, so it sees each request before CommonInterceptor and each response after it.
        val clientBuilder = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)

            .addInterceptor(TimeSyncInterceptor())
            .addInterceptor(CommonInterceptor())
        builder.client(clientBuilder.build())
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
        // The return type is Any, so callers must cast it, e.g. createService(url,
        // AppApi::class.java) as AppApi.
        return builder.build().create(clazz)
    }
}
