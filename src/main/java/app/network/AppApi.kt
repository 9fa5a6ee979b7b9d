/*
 * Declares the Retrofit endpoints for app data, user attributes, payout accounts and coin
 * withdrawals. Each method is a suspend POST that takes a body already built as a String, plus a
 * "sign" header value supplied by the caller. Each one returns the raw response body as a String
 * inside Response, so the caller checks the status and parses the body.
 */
package app.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface AppApi {

    /**
     * Every endpoint in this interface carries the same fixed "ac" header, so a new endpoint needs
     * this annotation too or it will be sent without it.
     */
    @Headers("ac:fruitmatch")
    @POST("/api/app_data/init")
    suspend fun initAppData(@Body body:String,@Header("sign")sign:String): retrofit2.Response<String>

    @Headers("ac:fruitmatch")
    @POST("/api/user/attribute")
    suspend fun userAttribute(@Body body:String,@Header("sign")sign:String): Response<String>

    @Headers("ac:fruitmatch")
    @POST("/api/user_account/upsert")
    suspend fun upsertAccount(@Body body:String,@Header("sign") sign:String):retrofit2.Response<String>

    // 拉账户列表
    @Headers("ac:fruitmatch")
    @POST("/api/user_account/list")
    suspend fun getAccountList(@Body body:String,@Header("sign") sign:String): Response<String>

    /**
     * applyWithdraw is the only call here that submits a withdrawal; the other coin_withdraw paths
     * fetch records, tips or page data.
     */
    @Headers("ac:fruitmatch")
    @POST("/api/coin_withdraw/apply")
    suspend fun applyWithdraw(@Body body:String,@Header("sign") sign:String):retrofit2.Response<String>

    @Headers("ac:fruitmatch")
    @POST("/api/coin_withdraw/get_record")
    suspend fun getWithdrawRecord(@Body body:String,@Header("sign") sign:String):retrofit2.Response<String>

    /**
     * Like every call here, the result stays a raw string, so any change in the server reply
     * format is handled by the caller, not this interface.
     */
    @Headers("ac:fruitmatch")
    @POST("/api/coin_withdraw/got_returned_tips")
    suspend fun gotReturnedTips(@Body body:String,@Header("sign") sign:String):retrofit2.Response<String>

    @Headers("ac:fruitmatch")
    @POST("/api/coin_withdraw/check_record")
    suspend fun checkWithdrawRecord(@Body body:String,@Header("sign") sign:String):retrofit2.Response<String>

    // 拉提现页面数据
    @Headers("ac:fruitmatch")
    @POST("/api/coin_withdraw/get_data")
    suspend fun getWithdrawData(@Body body:String,@Header("sign") sign:String):retrofit2.Response<String>
}
