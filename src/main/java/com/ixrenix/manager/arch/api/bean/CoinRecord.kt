/*
 * One withdrawal record with amount, currency, payout account details, error code and message, a
 * numeric status and a Long creation time.
 */
package com.ixrenix.manager.arch.api.bean

data class CoinRecord(
    val currency:String,
    val currency_amount:Double,
    val payment_method:String,
    val target_org:String,
    val account_no:String,
    val fullname:String,
    val error_msg:String,
    val error_code:String,
    val status:Int,
    val create_time:Long
)
