/*
 * Shows an alert from ts_dialog_alert with the caller's message in ts_tv_content, and reports
 * withdraw_failed_dialog_show when created. Confirm dismisses and then calls the
 * RewardManager.WithdrawFailedClick callback.
 */
package app.payment

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.reward.ReportHelper
import app.reward.RewardManager
import com.ixrenix.manager.R

class WithdrawFailedDialog(
    ctx: Activity,
    val content:String,
    private val onConfirm: RewardManager.WithdrawFailedClick
) : Dialog(ctx) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ts_dialog_alert)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        findViewById<TextView>(R.id.ts_tv_content)?.text = content
        findViewById<View>(R.id.ts_btn_close)?.setOnClickListener { onCloseClicked(it) }
        findViewById<View>(R.id.ts_btn_confirm)?.setOnClickListener { onConfirmClicked(it) }
        // Sent from onCreate, which runs on the first show of this instance, not on later shows.
        ReportHelper.sendReport(RewardManager.instance,"withdraw_failed_dialog_show")
    }

    private fun onConfirmClicked(view: View) {
        // The dialog is already closing when the callback runs.
        dismiss()
        onConfirm()
    }

    /**
     * The close button only dismisses. The onConfirm callback is never called on this path.
     */
    private fun onCloseClicked(view: View) {
        dismiss()
    }
}
