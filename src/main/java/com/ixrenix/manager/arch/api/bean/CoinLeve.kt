/*
 * One withdrawal amount option; isSelect is its only mutable field and defaults to false.
 */
package com.ixrenix.manager.arch.api.bean

data class CoinLeve(
    val currency_amount:Double,
    val level_code:String,
    val available_count:Int,
    val currency_code:String,
    val auto_pay:Boolean,
    var isSelect:Boolean = false,
)
