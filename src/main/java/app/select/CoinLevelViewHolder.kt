/*
 * Holds the background image and the label of one coin level row, each found by id once.
 */
package app.select

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.manager.R

class CoinLevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val background: ImageView = itemView.findViewById(R.id.ts_iv_bg)
    val levelText: TextView = itemView.findViewById(R.id.ts_tv_level)
}
