/*
 * Shows a list of CoinRecord entries in a RecyclerView. onCreateViewHolder inflates one row layout
 * and wraps it in a RecordViewHolder. onBindViewHolder fills that holder's five text views from
 * the record at the given position. The records list is public and can be replaced; whoever swaps
 * it must notify the adapter for the rows to change.
 */
package t

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.manager.R
import com.ixrenix.manager.arch.api.bean.CoinRecord
import app.model.Country
import app.util.DateFormatter

class RecordAdapter(dataList: ArrayList<CoinRecord>) : RecyclerView.Adapter<RecordViewHolder>() {
    /**
     * Starts as the list passed in. The loader later assigns a new list here and then calls
     * notifyDataSetChanged.
     */
    var records: List<CoinRecord> = dataList

    override fun getItemCount() = records.size

    override fun onBindViewHolder(holder: RecordViewHolder, position: Int) {
        val record = records[position]
        // Picks the first Country whose payment method codes contain target_org. With no match
        // country is null and the amount shows without a symbol.
        val country = Country.values().find {
            it.paymentProviders.map { v -> v.code }.contains(record.target_org)
        }

        holder.accountView.text = record.account_no
        // The symbol follows the amount, so an amount of 50 with symbol X shows "50X". An
        // unmatched country adds nothing.
        holder.coinView.text = "${record.currency_amount}${country?.symbol ?: ""}"
        // Status codes -2, -1, 1, 2 and 3 each map to their own string. Any other value, including
        // 0, falls back to the same string as -2.
        holder.stateView.setText(
            when(record.status) {
                -2 -> R.string.ts_state_f2
                -1 -> R.string.ts_state_f1
                1 -> R.string.ts_state_1
                2 -> R.string.ts_state_2
                3 -> R.string.ts_state_3
                else -> R.string.ts_state_f2
            }
        )
        holder.timeView.text = DateFormatter.formatTime(record.create_time)
        holder.reasonView.text = record.error_msg
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the row's layout params are resolved against it.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ts_item_record, parent, false)
        return RecordViewHolder(view)
    }
}
