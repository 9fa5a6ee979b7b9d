/*
 * Shows one RecyclerView item per daily sign-in task, labelled with its day index and showing a
 * sign mark when that day is already signed. setDays replaces the list without notifying the
 * adapter, so the caller must trigger a refresh. Null entries in the list still count as items,
 * but binding leaves their views untouched.
 */
package sign

import app.analytics.LocalDataStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.manager.R
import com.ixrenix.manager.arch.bean.DailySignTask

class DayAdapter(
    private var days: List<DailySignTask?>? = null
) : RecyclerView.Adapter<DayAdapter.DayViewHolder>() {

    fun setDays(days: List<DailySignTask?>?) {
        this.days = days
    }

    override fun getItemCount() = days?.size ?: 0

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        days?.let {
            val task = it[position]
            if (task != null) {
                holder.dayText.text = task.dayIndex.toString()
                // The signed-day count is read from LocalDataStore on every bind. For example,
                // with 3 signed days, day 2 shows the mark and day 4 hides it.
                holder.signIcon.visibility = if (task.dayIndex <= LocalDataStore.getSignedDays(LocalDataStore.getLocalData())) View.VISIBLE
                else View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): DayViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.ts_item_sign, parent, false)
        return DayViewHolder(view)
    }

    class DayViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val dayText: TextView = item.findViewById(R.id.ts_tv_sign_day)
        val signIcon: View = item.findViewById(R.id.ts_iv_sign)
    }
}
