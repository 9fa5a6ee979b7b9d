/*
 * Maps the wallet's current points to a green-notes level and hides that level once today's pop
 * count for its range reaches day_limit, reading the shared MMKV counters on each call.
 */
package app.analytics

import app.reward.WalletViewModelHolder
import app.util.AdLog
import com.ixrenix.manager.arch.bean.GreenNotesLevel

object CurrencyLevelMatcher {
/**
 * 根据累计金币匹配纸币档位：
 * - 从配置中依次遍历，找到第一个 range > totalCoin 的档位；
 * - 若对应档位日封顶已达上限，则视为未匹配（返回 null）；
 * - 否则返回该档位配置。
 */
fun getCurrencyLevel(): GreenNotesLevel? {
    // Throws if pointsLiveData holds no value yet; the points are converted with toInt before
    // comparing.
    val totalCoin = WalletViewModelHolder.getInstance().pointsLiveData.value!!.toInt()
    val currencyLevel = WalletViewModelHolder.getInstance().greenNotesLevels.firstOrNull {
        Integer.parseInt(it!!.range) > totalCoin
    }

    if (currencyLevel != null) {
        AdLog.logVerbose("day_count :${localData.getCurrencyLimitPop(currencyLevel.range)}")
        // For example, a day_limit of "3" with three pops already counted today makes this return
        // null.
        if (localData.getCurrencyLimitPop(currencyLevel.range)
            >= Integer.parseInt(currencyLevel.day_limit)) {
            AdLog.logVerbose("day_limit_out :${localData.getCurrencyLimitPop(currencyLevel.range)}")
            return null
        }
    }

    AdLog.logVerbose("纸币档位匹配 :$currencyLevel")

    return currencyLevel
}

fun hasCurrencyLevel(): Boolean {
    return getCurrencyLevel() != null
}
}
