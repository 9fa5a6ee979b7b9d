package app.reward

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.analytics.CoinAmountFormatter
import app.analytics.LocalDataStore.addCurrency
import app.analytics.LocalDataStore.addTotalCoin
import app.analytics.LocalDataStore.getLocalData
import app.analytics.LocalDataStore.getTotalCoin
import app.analytics.LocalDataStore.getTotalCurrency
import app.analytics.LocalDataStore.selectPayPlatform
import app.analytics.LocalDataStore.setTotalCoin
import com.ixrenix.manager.arch.api.bean.CoinLeve
import com.ixrenix.manager.arch.api.bean.CoinRemoteConfig
import com.ixrenix.manager.arch.api.bean.PaymentAccount
import com.ixrenix.manager.arch.bean.AdConfig
import com.ixrenix.manager.arch.bean.AdDevice
import com.ixrenix.manager.arch.bean.DailySignTask
import com.ixrenix.manager.arch.bean.GreenNotesExchangeRate
import com.ixrenix.manager.arch.bean.GreenNotesLevel
import com.ixrenix.manager.arch.bean.SignTask
import com.ixrenix.manager.arch.bean.SpecialEleLevel
import com.ixrenix.manager.arch.bean.TsRemoteState

/**
 * Holds wallet state as LiveData: point and currency totals read from local data when created,
 * reward level lists, sign tasks and payment accounts.
 */
class WalletViewModel : ViewModel() {

    //远程配置控制本地对应的ui展现值
    val remoteState = TsRemoteState()

    var coinRemoteConfig: CoinRemoteConfig? = null

    //广告资源
    var adDevice: AdDevice? = null

    //广告配置
    var adConfig: AdConfig? = null

    /**
     * These start from local storage. The update methods below post the total read back from
     * storage, not the argument, so observers see the stored value.
     */
    val pointsLiveData = MutableLiveData<Int>(getTotalCoin(getLocalData()))
    val amountLiveData = MutableLiveData<Int>(getTotalCurrency(getLocalData()))

    val coinLevels = MutableLiveData(
        mutableListOf(
            // 默认使用level_10对应文案
            CoinLeve(10.0, "level_10", 10, "$", false, true),
            CoinLeve(20.0, "level_20", 10, "$", false),
            CoinLeve(30.0, "level_30", 10, "$", false),
            CoinLeve(50.0, "level_50", 10, "$", false),
            CoinLeve(80.0, "level_80", 10, "$", false),
            CoinLeve(100.0, "level_100", 10, "$", false)
        )
    )

    var specialEleLevels: List<SpecialEleLevel> = ArrayList()
    var greenNotesLevels: List<GreenNotesLevel> = ArrayList()

    //金币转绿票汇率 默认值
    var greenNotesExchangeRate = GreenNotesExchangeRate("US",1000.0)

    val paymentAccounts: MutableLiveData<MutableList<PaymentAccount>>

    val dailySignTasks = MutableLiveData<List<DailySignTask>>(mutableListOf())
    val signTasks = MutableLiveData<List<SignTask>>(mutableListOf())

    val selectedLevel = MutableLiveData<CoinLeve?>()

    /**
     * The points value becomes the stored coin total. postValue allows calls from any thread.
     */
    fun setPoints(points: Int) {
        setTotalCoin(getLocalData(), points)
        pointsLiveData.postValue(getTotalCoin(getLocalData()))
    }

    fun addPoints(points: Int) {
        addTotalCoin(getLocalData(), points)
        pointsLiveData.postValue(getTotalCoin(getLocalData()))
    }

    /**
     * 增加用户货币
     * amount：增加的货币数
     * levelRange：转换区间
     */
    fun updateAmount(amount: Int, levelRange: String, isEffective: Boolean) {
        addCurrency(getLocalData(), amount, levelRange, isEffective)
        amountLiveData.postValue(getTotalCurrency(getLocalData()))
    }

    /**
     * isSelect marks the account whose code equals the stored pay platform, or the region's first
     * provider when none is stored. With no providers the list is empty and the [0] lookup is never
     * reached, since it runs only inside map.
     */
    init {
        // 根据地区的支付方式生成账户列表，并标记默认选中项
        val paymentProviders = CoinAmountFormatter.currentRegion().paymentProviders
        val data = paymentProviders
            .map {
                PaymentAccount(
                    target_org = it.code,
                    isSelect = (selectPayPlatform(
                        getLocalData(),
                        null
                    ) ?: CoinAmountFormatter.currentRegion().paymentProviders[0].code) == it.code
                )
            }
            .toMutableList()
        paymentAccounts = MutableLiveData(data)
    }

    companion object {

        object WalletViewModelFactory {

            /**
             * Scoped to RewardManager.instance as the store owner, so every call returns
             * the same instance while that store lives.
             */
            fun get(): WalletViewModel {
                return ViewModelProvider(RewardManager.instance).get(
                    WalletViewModel::class.java
                )
            }
        }

        /**
         * A claimed sign-in task adds 100 currency, under no level range and not counted as
         * effective.
         */
        fun addTaskReward(viewModel: WalletViewModel) {
            viewModel.updateAmount(100, "", false)
        }
    }

}
