package com.ixrenix.manager.arch.bean

/**
 * The two balances sent to DataChangeListener.onCoinChange: coins and currency (green notes).
 */
data class CoinData(val coin: Int, val currency: Int)
