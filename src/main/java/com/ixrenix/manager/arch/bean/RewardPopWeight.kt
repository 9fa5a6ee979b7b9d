/*
 * Two mutable integer fields: coinPop defaults to 5 and currencyPop to 2.
 */
package com.ixrenix.manager.arch.bean

data class RewardPopWeight(var coinPop: Int = 5, var currencyPop: Int = 2)
