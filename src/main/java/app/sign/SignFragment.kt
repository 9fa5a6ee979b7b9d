/*
 * Daily sign-in screen with a list of days (DayAdapter) and a list of tasks (TaskAdapter).
 * onViewCreated attaches both adapters and installs the task click handler, then starts observing
 * dailySignTasks. Each emission refreshes the days, rebuilds the tasks with unfinished ones first
 * and updates the signed-days text. Claiming a task records it in LocalDataStore; once every task
 * is finished, today is marked as signed and an event is tracked. The observers are removed in
 * onDestroyView.
 */
package app.sign

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.analytics.CurrencyLevelMatcher
import app.analytics.LocalDataStore
import app.analytics.RemoteModuleParser
import app.model.GameEvent
import app.reward.ReportHelper
import app.reward.RewardManager
import app.reward.WalletViewModel
import app.reward.WalletViewModelHolder
import com.ixrenix.manager.R
import com.ixrenix.manager.arch.bean.SignTask
import okhttp3.internal.format
import sign.DayAdapter
import sign.TaskAdapter

class SignFragment : Fragment() {

    /**
     * Assigned in onCreateView and reassigned each time the view is recreated.
     */
    private lateinit var rootView: View

    /**
     * These read the current rootView, so they must not be touched before onCreateView has run.
     */
    private val rvSign
        get() = rootView.findViewById<RecyclerView>(R.id.rv_sign)
    private val rvTask
        get() = rootView.findViewById<RecyclerView>(R.id.rv_task)
    private val tvSignedContent
        get() = rootView.findViewById<TextView>(R.id.ts_tv_singed_content)
    /**
     * The adapters are lazy members of the fragment, not of the view, so they survive view
     * recreation and are reattached in onViewCreated.
     */
    private val signAdapter by lazy {
        DayAdapter(null)
    }

    private val taskAdapter by lazy {
        TaskAdapter(arrayListOf())
    }

    /**
     * Must run only after onCreateView, because it uses viewLifecycleOwner and tvSignedContent.
     */
    fun observeSignTasks() {
        WalletViewModelHolder.getInstance().dailySignTasks.observe(
            viewLifecycleOwner
        ) { tasks ->
            signAdapter.setDays(tasks)
            val signTasks = RemoteModuleParser.buildSignTasks(
                tasks
            )
            // Sorted only when there are two or more tasks. sortWith is stable, so tasks keep
            // their order within the unfinished group and within the finished group.
            if (signTasks.size > 1) {
                // 需要将完成的放到最后
                signTasks.sortWith(SignTaskComparator<SignTask>())
            }
            taskAdapter.setTasks(ArrayList(signTasks))
            val s = getString(R.string.ts_signed_30_tip)
            // Fills ts_signed_30_tip with the number of signed days stored in LocalDataStore.
            tvSignedContent.text = format(
                s, LocalDataStore.getSignedDays(LocalDataStore.getLocalData())
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflates with LayoutInflater.from(context) instead of the inflater parameter, without
        // attaching the view to the container.
        rootView = LayoutInflater.from(context).inflate(R.layout.ts_fragmeng_currency, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        WalletViewModelHolder.getInstance().dailySignTasks.removeObservers(viewLifecycleOwner)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvSign.adapter = signAdapter
        rvTask.adapter = taskAdapter
        taskAdapter.setOnItemClickListener(object : TaskAdapter.TaskClickListener {
            override fun onFinishClick(task: SignTask) {
                // The finish button closes the hosting activity.
                requireActivity().finish()
            }

            override fun onReceiveClick(position: Int, task: SignTask) {
                if (task.type == GameEvent.REWARD_AD) {
                    // 广告 需要判断看的次数是否正确
                    val todayCount =
                        LocalDataStore.getTaskTodayCount(LocalDataStore.getLocalData(), task.type)
                    // For example, with totalCount 3 and todayCount 2, the claim is ignored and
                    // nothing is marked or reported.
                    if (todayCount < task.totalCount) {
                        // 如果是看广告任务 需要先看广告
                        return
                    }
                    task.isFinish = true
                    LocalDataStore.markTaskDone(LocalDataStore.getLocalData(), task.type, task.totalCount)

                    // After an ad task is claimed, the finishCount of every unfinished task is
                    // reloaded from the store; SPE_ELE tasks use the special element add count.
                    for (otherTask in taskAdapter.getTasks()) {
                        if (!otherTask.isFinish) {
                            if (otherTask.type == GameEvent.SPE_ELE) {
                                otherTask.finishCount =
                                    LocalDataStore.getSpecialEleAddCount(LocalDataStore.getLocalData())
                            } else {
                                otherTask.finishCount = LocalDataStore.getTaskTodayCount(
                                    LocalDataStore.getLocalData(), otherTask.type
                                )
                            }

                        }
                    }


                    // A full refresh, because the finishCount of several rows may have changed.
                    taskAdapter.notifyDataSetChanged()

                } else {
                    // Tasks other than ad tasks are marked done at once, and only their own row is
                    // redrawn.
                    task.isFinish = true
                    LocalDataStore.markTaskDone(LocalDataStore.getLocalData(), task.type, task.totalCount)
                    taskAdapter.notifyItemChanged(position)
                }


                // Counts finished tasks; for example, 4 finished out of 4 completes the day.
                val finishedTaskCount = taskAdapter.getTasks().sumOf {
                    if (it.isFinish) 1 else 0
                }
                if (finishedTaskCount == taskAdapter.getTasks().size) {
                    // 完成今日任务
                    LocalDataStore.markTodaySigned(LocalDataStore.getLocalData())
                    RewardManager.instance.trackEvent(
                        "daily_task_completed_all", mutableMapOf(
                            "ext" to LocalDataStore.getSignedDays(LocalDataStore.getLocalData()).toString(),
                        )
                    )
                    // Redraws the day list so that it shows the sign just recorded.
                    signAdapter.notifyDataSetChanged()
                }
                // Reported on every successful claim, whether or not all tasks are finished.
                ReportHelper.sendReport(
                    RewardManager.instance, "daily_task_completed"
                )

                if (CurrencyLevelMatcher.hasCurrencyLevel()) {
                    // A task reward is added only when CurrencyLevelMatcher reports that a
                    // currency level exists.
                    WalletViewModel.addTaskReward(WalletViewModelHolder.getInstance())
                }
            }
        })
        observeSignTasks()

    }
}
