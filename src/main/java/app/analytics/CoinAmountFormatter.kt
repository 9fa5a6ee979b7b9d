/*
 * Turns coin counts into display amounts and checks a coin balance against a level's price. Rates
 * come from the remote config held by WalletViewModelHolder, and the balance comes from its points
 * LiveData, so results change as those are filled in. The region in RewardManager's app config
 * decides how many decimals are shown. Payment provider codes are also mapped to icon resources
 * here.
 */
package app.analytics

import com.ixrenix.manager.R
import com.ixrenix.manager.arch.api.bean.CoinLeve
import app.model.Country
import app.model.PaymentProvider
import app.reward.RewardManager
import app.reward.WalletViewModelHolder
import java.math.RoundingMode
import java.text.NumberFormat

object CoinAmountFormatter {

    /**
     * Divides by the remote rate and truncates instead of rounding. JP shows no decimals and other
     * regions show up to two. For example, 1235 coins at rate 1000 gives "1.23". Zero or negative
     * coins, or no remote config yet, give "0".
     */
    fun formatCoinsAsCurrency(coins: Int): String {
        if (coins > 0) {
            val amount =
                coins / (WalletViewModelHolder.getInstance().coinRemoteConfig?.currency_to_coin_rate ?: return "0")
            return NumberFormat.getNumberInstance().apply {
                maximumFractionDigits = when (currentRegion()) {
                    Country.JP -> 0
                    else -> 2
                }
                roundingMode = RoundingMode.DOWN
            }.format(amount)
        }
        return "0"
    }

    /**
     * Uses the same truncating, region-dependent format as formatCoinsAsCurrency but divides by
     * the green-notes rate. It returns "0" only for non-positive coins, not for a missing rate.
     */
    fun formatCoinsAsGreenNotes(coins: Int): String {
        if (coins > 0) {
            val amount = coins / (WalletViewModelHolder.getInstance().greenNotesExchangeRate.green_notes_rate)
            return NumberFormat.getNumberInstance().apply {
                maximumFractionDigits = when (currentRegion()) {
                    Country.JP -> 0
                    else -> 2
                }
                roundingMode = RoundingMode.DOWN
            }.format(amount)
        }
        return "0"
    }

    /**
     * Gives the level price minus the current balance, with a missing balance counted as 0; for
     * example, a price of 2000 and a balance of 1500 give 500. The result goes negative once the
     * balance exceeds the price.
     */
    fun remainingCoinsFor(level: CoinLeve): Int {
        return coinsFor(level) - (WalletViewModelHolder.getInstance().pointsLiveData.value ?: 0)
    }

    fun canAfford(level: CoinLeve): Boolean =
        (WalletViewModelHolder.getInstance().pointsLiveData.value ?: 0) >= coinsFor(
            level
        )

    /**
     * Multiplies the level's currency amount by the coin rate and truncates with toInt; for
     * example, 2.5 at rate 1000 gives 2500. Without remote config the price is 0.
     */
    fun coinsFor(level: CoinLeve): Int {
        return (WalletViewModelHolder.getInstance().coinRemoteConfig?.let {
            level.currency_amount * it.currency_to_coin_rate
        } ?: 0.0).toInt()
    }

    // 根据配置中的地区获取，未匹配时默认 US
    fun currentRegion(): Country {
        // The first Country whose code equals the configured region wins.
        for (country in Country.values()) {
            if (country.code == RewardManager.instance.appConfig.region) {
                return country
            }
        }
        return Country.US
    }

    /**
     * 获取平台图标
     * @param platform 平台编号（如DANA等）
     * @return 对应的图标资源ID
     */
    fun getPlatformIcon(platform: String): Int {
        val provider = PaymentProvider.values().firstOrNull { it.code == platform }
        return when (provider) {
            PaymentProvider.DANA -> R.mipmap.ts_ic_platform_dana
            PaymentProvider.OVO -> R.mipmap.ts_ic_platform_ovo
            PaymentProvider.PAGBANK -> R.mipmap.ts_ic_platform_pagbank
            PaymentProvider.MAYA -> R.mipmap.ts_ic_platform_maya
            PaymentProvider.CASHAPP -> R.mipmap.ts_ic_platform_cash
            PaymentProvider.TRUE_MONEY -> R.mipmap.ts_ic_platform_true
            PaymentProvider.EXONSALE -> R.mipmap.tc_ic_pay_ex
            PaymentProvider.PIX -> R.mipmap.ts_ic_platform_pix
            // 默认图标
            null -> R.mipmap.ts_ic_coin
        }
    }
}
