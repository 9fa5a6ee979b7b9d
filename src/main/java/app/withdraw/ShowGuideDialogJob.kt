/*
 * Waits ten seconds, then shows the withdraw guide at most once per stored flag. If the activity
 * is finishing or destroyed by then, it records that the guide still needs showing. Otherwise,
 * unless local data says the guide was shown, it shows the dialog and marks it as shown.
 */
package app.withdraw

import app.analytics.AnalyticsHelper
import app.analytics.LocalDataStore
import app.payment.WithdrawGuideDialog
import app.reward.ReportHelper
import app.reward.RewardManager
import com.ixrenix.manager.ui.CashOutActivity
import kotlinx.coroutines.delay

class ShowGuideDialogJob(private val activity: CashOutActivity) {

    suspend fun run() {
        delay(10000)
        if (activity.isFinishing || activity.isDestroyed) {
            // 当前 activity 已经不在前台
            LocalDataStore.needShowGuide(LocalDataStore.getLocalData(), true)
            return
        }
        if (!LocalDataStore.isShowGuide(LocalDataStore.getLocalData())){
            WithdrawGuideDialog(activity) {
                ReportHelper.sendReport(RewardManager.instance, "withdraw_guide_dialog_click")
                if (AnalyticsHelper.isNewInstall()){
                    ReportHelper.sendReport(RewardManager.instance, "new_guide_withdraw")
                }
                // Starting from the guide closes the cash-out screen itself.
                activity.finish()
            }.show()
            LocalDataStore.showGuide(LocalDataStore.getLocalData(), true)
        }
    }
}
