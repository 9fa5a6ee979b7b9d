/*
 * Renders sign-in tasks as rows, each with a type icon, a title, progress text and a bar, and one
 * of three buttons picked from the task's counts and finish flag. Clicks on the finish and receive
 * buttons go to a TaskClickListener set through setOnItemClickListener. Until a listener is set,
 * those clicks do nothing. setTasks swaps the backing list without notifying the adapter, and
 * getTasks returns the list the adapter currently holds.
 */
package sign

import app.analytics.CurrencyLevelMatcher
import app.model.GameEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.manager.R
import com.ixrenix.manager.arch.bean.SignTask
import com.ixrenix.manager.views.TsProgressView
import okhttp3.internal.format

class TaskAdapter(dataList: ArrayList<SignTask>) :
    RecyclerView.Adapter<TaskAdapter.TaskViewHolder>() {

    private var tasks: ArrayList<SignTask> = dataList
    private var listener: TaskClickListener? = null

    fun getTasks(): List<SignTask> {
        return tasks
    }

    override fun getItemCount(): Int {
        return tasks.size
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        tasks[position].let { task ->
            val taskName = when (task.type) {
                GameEvent.FINISH_LEVEL -> format(
                    holder.itemView.context.getString(R.string.ts_task_level), task.totalCount.toString()
                )
                GameEvent.REWARD_AD -> format(
                    holder.itemView.context.getString(R.string.ts_task_video), task.totalCount.toString()
                )
                GameEvent.SPE_ELE -> holder.itemView.context.getString(R.string.ts_task_gift_box)
            }
            val typeIconRes = when (task.type) {
                GameEvent.FINISH_LEVEL -> R.mipmap.ts_ic_task_finish
                GameEvent.REWARD_AD -> R.mipmap.ts_ic_task_video
                GameEvent.SPE_ELE -> R.mipmap.ts_ic_task_gift
            }
            holder.typeIcon.setImageResource(typeIconRes)
            holder.titleText.text = taskName
            // 根据数值状态控制不同按钮显示情况
            holder.finishButton.visibility =
                if (!task.isFinish && task.finishCount < task.totalCount) View.VISIBLE else View.GONE
            // Exactly one button shows per row. With finishCount 2 and totalCount 3 the finish
            // button shows, with 3 of 3 and not yet finished the receive button shows, and once
            // isFinish is set only the complete button shows.
            holder.receiveButton.visibility =
                if (!task.isFinish && task.finishCount >= task.totalCount) View.VISIBLE else View.GONE
            holder.completeButton.visibility =
                if (task.isFinish) View.VISIBLE else View.GONE


            // 控制进度
            if (task.isFinish) {
                // A finished task always shows total/total and a full bar, whatever finishCount
                // holds, and the row is dimmed to half opacity.
                holder.progressText.text = "${task.totalCount}/${task.totalCount}"
                holder.progressBar.setProgress(1f)
                holder.itemView.alpha = 0.5f
            } else {
                holder.progressText.text = "${task.finishCount}/${task.totalCount}"
                // This uses float division, so 2 of 5 gives 0.4 instead of the integer result 0.
                holder.progressBar.setProgress(task.finishCount.toFloat() / task.totalCount)
                holder.itemView.alpha = 1f
            }

            // 点击事件
            holder.finishButton.setOnClickListener {
                listener?.onFinishClick(task)
            }
            // The listener is looked up at click time, so one set after binding still receives the
            // click. The position passed is the one captured when this row was bound.
            holder.receiveButton.setOnClickListener {
                listener?.onReceiveClick(position, task)
            }


            // The currency view shows only when CurrencyLevelMatcher reports a currency level.
            holder.currencyView.visibility =
                if (!CurrencyLevelMatcher.hasCurrencyLevel()) View.GONE else View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.ts_item_task, parent, false)

        return TaskViewHolder(view)
    }

    class TaskViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val titleText: TextView = item.findViewById(R.id.ts_tv_task_name)
        val progressText: TextView = item.findViewById(R.id.ts_tv_progress)
        val typeIcon: ImageView = item.findViewById(R.id.iv_task_type)
        val progressBar: TsProgressView = item.findViewById(R.id.ts_progress)
        val finishButton: View = item.findViewById(R.id.ts_btn_to_finish)
        val receiveButton: View = item.findViewById(R.id.ts_btn_to_received)
        val completeButton: View = item.findViewById(R.id.ts_btn_complete)
        val currencyView: View = item.findViewById(R.id.view_currency_num)
    }

    fun setTasks(tasks: ArrayList<SignTask>) {
        this.tasks = tasks
    }

    fun setOnItemClickListener(taskClickListener: TaskClickListener) {
        this.listener = taskClickListener

    }

    /**
     * onFinishClick fires for tasks still short of their total. onReceiveClick fires for tasks
     * that reached their total but are not finished, and it also passes the row position.
     */
    interface TaskClickListener {
        fun onReceiveClick(position: Int, task: SignTask)
        fun onFinishClick(task: SignTask)
    }
}
