/*
 * Creates the wallet view model on first use and then returns that single instance.
 */
package app.reward

/**
 * 钱包模块的ViewModel持有者
 */
object WalletViewModelHolder {

    val viewModelLazy = lazy {
        WalletViewModel.Companion.WalletViewModelFactory.get()
    }

    fun getInstance(): WalletViewModel {
        return viewModelLazy.value
    }

}
