/*
 * Declares upload endpoints for ad logs and behavior logs, each with a single-entry form and a
 * batch form. They take a String body and a "sign" header, and unlike AppApi they send no fixed
 * "ac" header.
 */
package app.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface LogApi {


    @POST("/api/ad_log/add")
    suspend fun addAdLog(@Body body:String,@Header("sign") sign:String): Response<String>

    @POST("/api/ad_log/batch")
    suspend fun uploadAdLogBatch(@Body body:String,@Header("sign") sign:String): Response<String>

    @POST("/api/behavior_log/add")
    suspend fun addBehaviorLog(@Body body:String,@Header("sign") sign:String): Response<String>

    @POST("/api/behavior_log/batch")
    suspend fun uploadBehaviorLogBatch(@Body body:String,@Header("sign") sign:String): Response<String>

    
}
