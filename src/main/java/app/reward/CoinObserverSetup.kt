/*
 * Registers observeForever callbacks on the wallet's points, amount and sign-task LiveData, so
 * each call adds another set of observers. A points or amount change builds a CoinData and passes
 * it to the manager's coinChangeListener, and a sign-task change calls notifySpecialProgress.
 */
package app.reward

import app.util.AdLog
import com.ixrenix.manager.arch.bean.CoinData

/**
 * 金币/纸币/列表 监听注册逻辑
 */
internal class CoinObserverSetup(private val manager: RewardManager) {

    fun observe() {
        WalletViewModelHolder.getInstance().pointsLiveData.observeForever { coinCount ->
            val currencyCount = WalletViewModelHolder.getInstance().amountLiveData.value ?: 0
            val coinData = CoinData(coinCount, currencyCount)
            manager.coinChangeListener?.onCoinChange(coinData)
            AdLog.logVerbose("金币变更:$coinData")
        }
        WalletViewModelHolder.getInstance().amountLiveData.observeForever { currencyCount ->
            val coinCount = WalletViewModelHolder.getInstance().pointsLiveData.value ?: 0
            val coinData = CoinData(coinCount, currencyCount)
            manager.coinChangeListener?.onCoinChange(coinData)
            AdLog.logVerbose("纸币变更:${coinData.currency}---dataChangeListener:${manager.coinChangeListener}")
        }
        WalletViewModelHolder.getInstance().signTasks.observeForever { _ ->
            manager.notifySpecialProgress()
        }
    }

}
