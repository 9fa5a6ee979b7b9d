/*
 * Immutable coin configuration value with generated equality, hashing and copy.
 */
package com.ixrenix.manager.arch.api.bean

/**
 * Only withdraw_level_list may be null, so callers must handle its absence.
 */
data class CoinRemoteConfig(
    val coin_balance: Int,
    val coin_revenue_ratio: Double,
    val currency_to_coin_rate: Double,
    val usd_to_currency_rate: Double,
    val currency_code: String,
    val config_id: Int,
    val withdraw_level_list: List<CoinLeve>?,
    val coin_new_user_reward_count: Int,
    val need_returned_tips: Boolean
)
