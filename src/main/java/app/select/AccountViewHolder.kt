/*
 * Holds the four views of one account row. Each view is found by id once, when the holder is
 * created, so AccountAdapter can rebind rows without searching the layout again.
 */
package app.select

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.manager.R

class AccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val platformIcon: ImageView
    val platformText: TextView
    val accountText: TextView
    val checkIcon: ImageView

    init {
        platformIcon = itemView.findViewById(R.id.ts_iv_platform_icon)
        platformText = itemView.findViewById(R.id.ts_tv_platfrom)
        accountText = itemView.findViewById(R.id.ts_tv_account)
        checkIcon = itemView.findViewById(R.id.ts_iv_check)
    }
}
