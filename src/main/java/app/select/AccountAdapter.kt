/*
 * Shows payment accounts in a RecyclerView, each row with a platform icon, platform name, the
 * account number or a bind prompt, and a check icon. Tapping a row hands that account to the
 * registered AccountSelectListener. Tapping the check icon saves the platform through
 * LocalDataStore, marks matching accounts as selected and redraws the list. Row taps do nothing
 * until setOnItemClickListener has been called.
 */
package app.select

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.analytics.CoinAmountFormatter
import app.analytics.LocalDataStore
import com.ixrenix.manager.R
import com.ixrenix.manager.arch.api.bean.PaymentAccount

class AccountAdapter(dataList: ArrayList<PaymentAccount>) :
    RecyclerView.Adapter<AccountViewHolder>() {

    /**
     * Holds the list passed to the constructor. Assigning a new list here does not notify the
     * adapter, so callers must refresh it themselves.
     */
    var accounts: List<PaymentAccount> = dataList

    private var listener: AccountSelectListener? = null

    fun setOnItemClickListener(accountItemClickListener: AccountSelectListener) {
        this.listener = accountItemClickListener
    }

    private fun onAccountItemClick(adapter: AccountAdapter, position: Int, view: View) {
        val accountSelectListener: AccountSelectListener? = adapter.listener
        // With no listener set, the safe call makes a row tap a no-op.
        accountSelectListener?.onAccountSelected(adapter.accounts[position])
    }

    private fun onCheckClick(data: PaymentAccount, adapter: AccountAdapter, view: View) {

        // 选择
        LocalDataStore.selectPayPlatform(
            LocalDataStore.getLocalData(),
            data.target_org,
        )
        // Selection is matched by target_org, not by identity, so two accounts on the same
        // platform both show as checked.
        adapter.accounts.forEach {
            it.isSelect = it.target_org == data.target_org
        }
        // Uses a full refresh because any row's check state may have flipped, not just the tapped
        // one.
        adapter.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return accounts.size
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int,
    ): AccountViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(
            R.layout.ts_item_account, viewGroup, false
        )
        return AccountViewHolder(view)
    }

    override fun onBindViewHolder(
        viewHolder: AccountViewHolder,
        position: Int,
    ) {
        val data = accounts[position]
        // A null or empty account_no shows the ts_need_bind text instead of a number.
        if (data.account_no.isNullOrEmpty()) {
            viewHolder.accountText.setText(R.string.ts_need_bind)
        } else {
            viewHolder.accountText.text = data.account_no
        }
        viewHolder.platformText.text = data.target_org
        viewHolder.platformIcon.setImageResource(
            CoinAmountFormatter.getPlatformIcon(data.target_org ?: "")
        )
        viewHolder.itemView.setOnClickListener { onAccountItemClick(this, position, it) }
        viewHolder.checkIcon.setOnClickListener { onCheckClick(data, this, it) }
        val res = if (data.isSelect) {
            R.mipmap.ic_pay_check
        } else {
            R.mipmap.ic_pay_uncheck
        }
        viewHolder.checkIcon.setImageResource(res)
    }


}
