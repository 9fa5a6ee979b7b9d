/*
 * Shows a cash-out screen where the user picks a coin level and a payment account, then asks for a
 * withdrawal. observeData feeds level and account lists from the shared wallet holder into two
 * RecyclerView adapters. Level taps, the initially flagged level and selection changes all go
 * through updateLevelView, which swaps the check image and shows a needed-coins hint when the
 * level can't be afforded. The withdraw button checks the flagged account, affordability and the
 * account number, then shows a dialog or starts withdrawApply on an IO coroutine.
 */
package coin.withdraw.ui

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.analytics.CoinAmountFormatter
import app.payment.AccountEditDialog
import app.payment.BindTipDialog
import app.payment.CashOutAlertDialog
import app.reward.ReportHelper
import app.reward.RewardManager
import app.reward.WalletViewModelHolder
import app.select.AccountAdapter
import app.select.AccountSelectListener
import app.select.CoinLevelAdapter
import app.select.CoinLevelSelectListener
import com.ixrenix.manager.R
import com.ixrenix.manager.arch.api.bean.CoinLeve
import com.ixrenix.manager.arch.api.bean.PaymentAccount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.internal.format

class CashOutFragment :Fragment(){
    /**
     * Set in onCreateView; every getter below looks its view up on each access, so reading one
     * earlier throws.
     */
    private lateinit var rootView : View
    private val  rvLevels get() = rootView.findViewById<RecyclerView>(R.id.rv_levels)
    private val  btnCashOut get() = rootView.findViewById<View>(R.id.ts_btn_cash_out)
    private val  ivCheck get() = rootView.findViewById<ImageView>(R.id.iv_check)
    private val  viewLevelTip get() = rootView.findViewById<View>(R.id.ts_view_level_tip)
    private val  tvNeedCoin get() = rootView.findViewById<TextView>(R.id.ts_tv_need_coin)
    private val  rvAccount get() = rootView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_account)
    /**
     * Both adapters start with empty lists, which the observers later replace.
     */
    private val  levelAdapter by lazy { CoinLevelAdapter(arrayListOf()) }
    private val  accountAdapter  by lazy { AccountAdapter(arrayListOf()) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val inflate = LayoutInflater.from(context).inflate(R.layout.ts_fragmeng_coin, container, false)
        rootView = inflate
        return rootView
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A tapped level refreshes the check image and hint at once.
        levelAdapter.setOnLevelClickListener(object : CoinLevelSelectListener{
            override fun onCoinLevelSelected(level: CoinLeve) {
                updateLevelView(level)
            }
        })
        rvLevels.adapter = levelAdapter
        accountAdapter.setOnItemClickListener(object : AccountSelectListener{
            override fun onAccountSelected(account: PaymentAccount) {
                // Tapping an account opens the edit dialog for that account.
                AccountEditDialog(requireActivity(), account).show()
            }
        })
        rvAccount.adapter = accountAdapter
        // 提现按钮点击监听
        btnCashOut.setOnClickListener { onWithdrawClick(it) }
        // Observers use viewLifecycleOwner, so they stop when the view is destroyed and
        // re-register with a new view.
        observeData()
    }

    private fun observeData(){
        WalletViewModelHolder.getInstance().coinLevels.observe(viewLifecycleOwner) {levels ->
            if(!levels.isNullOrEmpty()){
                // The first level flagged isSelect drives the view; if none is flagged,
                // selectedLevel keeps its old value.
                val first = levels.find { it.isSelect  }
                first?.let {
                    updateLevelView(it)
                    levelAdapter.selectedLevel = first
                }
                levelAdapter.levels = levels
                levelAdapter.notifyDataSetChanged()
            }
        }

        // The emitted value is ignored; the flagged level is looked up again in the adapter's
        // current list.
        WalletViewModelHolder.getInstance().selectedLevel.observe(viewLifecycleOwner) {
            val result = levelAdapter.levels.find { level -> level.isSelect }
            result?.let { updateLevelView(it) }
        }

        // Accounts are applied without the empty check used for levels.
        WalletViewModelHolder.getInstance().paymentAccounts.observe(viewLifecycleOwner) { accounts ->
            accountAdapter.accounts = accounts
            accountAdapter.notifyDataSetChanged()
        }
    }

    private  fun updateLevelView(level: CoinLeve){
        // One affordability result picks both the image and whether the hint shows.
        val available = CoinAmountFormatter.canAfford(level)
        if(available){
            ivCheck.setImageResource(R.mipmap.bg_btn_withdraw)
        }else{
            ivCheck.setImageResource(R.mipmap.bg_btn_un_withdraw)
        }
        val visibility = if (!available) View.VISIBLE else View.GONE
        viewLevelTip.visibility = visibility
        if(!available){
            // 获取具体金币
            val coins = CoinAmountFormatter.coinsFor(level)
            val needCoins = CoinAmountFormatter.remainingCoinsFor(level)

            // 构建需要的金币文本
            val needCoinFormat = getString(R.string.ts_need_coin)
            // Fills the ts_need_coin pattern with the cost first and the needed coins second.
            val finalText = format(needCoinFormat, coins.toString(), needCoins.toString())
            val spannable = SpannableString(finalText)

            // Each span covers the number where it stands in the formatted text; the needed coins
            // are looked for after the cost. For example, with 500 and 50 both numbers are coloured.
            val firstIndex = finalText.indexOf(coins.toString())
            val nextIndex = finalText.indexOf(needCoins.toString(), firstIndex + coins.toString().length)
            // Inclusive on both ends, so text inserted at a span's edge also takes the colour.
            val flag = Spanned.SPAN_INCLUSIVE_INCLUSIVE
            val colorSpan1 = ForegroundColorSpan(android.graphics.Color.parseColor("#FFF61717"))
            val colorSpan2 = ForegroundColorSpan(android.graphics.Color.parseColor("#FFF61717"))
            spannable.setSpan(colorSpan1, firstIndex, firstIndex + coins.toString().length, flag)
            spannable.setSpan(colorSpan2, nextIndex, nextIndex + needCoins.toString().length, flag)
            tvNeedCoin.text = spannable
        }
    }

    //提现
    private  fun onWithdrawClick(view: View){
        // Reported before any check, so every tap is counted, even ones that go no further.
        ReportHelper.sendReport(RewardManager.InstanceHolder.instance, "withdraw_btn_click")
        // With no account list or no account flagged isSelect, the click stops here silently.
        val selectedAccount = WalletViewModelHolder.getInstance().paymentAccounts.value?.find { it.isSelect }?:return
        //余额不足
        val selectedLevel = levelAdapter.selectedLevel
        // A null level skips this check and the request goes on.
        if(selectedLevel != null && !CoinAmountFormatter.canAfford(selectedLevel)){
            CashOutAlertDialog(requireActivity()).show()
            return
        }
        // A missing or empty account number means the account must be bound first; the tip
        // dialog's action opens the edit dialog for the same account.
        if (selectedAccount.account_no.isNullOrEmpty()){
            // 显示绑定支付方式提示
            BindTipDialog(requireActivity(), { AccountEditDialog(requireActivity(), selectedAccount).show() }).show()
        }else{
            // The apply runs on an IO thread in a scope that is not tied to the fragment's
            // lifecycle.
            CoroutineScope(Dispatchers.IO).launch{
                // Passes this fragment and the flagged account to withdrawApply.
                withdrawApply(this@CashOutFragment, selectedAccount)
            }
        }
    }

    /**
     * A fun interface, so a lambda can stand in for it, and the invoke operator lets an instance
     * be called like a function.
     */
    fun interface WithdrawConfirmAction { operator fun invoke() }

    companion object {
        /**
         * Exposes the private adapter; calling it creates the adapter if it has not been used yet.
         */
        fun levelAdapterOf(fragment: CashOutFragment) = fragment.levelAdapter
    }
}
