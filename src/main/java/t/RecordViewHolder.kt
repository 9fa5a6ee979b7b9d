/*
 * Holds the five text views of one record row. They are looked up once by id when the holder is
 * created, so RecordAdapter can fill them on each bind without searching again. The inflated
 * layout must contain all five ids.
 */
package t

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.manager.R

class RecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val accountView: TextView = itemView.findViewById(R.id.ts_tv_account)
    val coinView: TextView = itemView.findViewById(R.id.ts_tv_coin)
    val timeView: TextView = itemView.findViewById(R.id.ts_tv_time)
    val stateView: TextView = itemView.findViewById(R.id.ts_tv_state)
    val reasonView: TextView = itemView.findViewById(R.id.ts_tv_reason)

}
