/*
 * Shows a non-cancelable guide dialog over a CashOutActivity and reports
 * withdraw_guide_dialog_show when created. The start button runs the caller's onNext and then
 * dismisses, while close only dismisses.
 */
package app.payment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import app.reward.ReportHelper
import app.reward.RewardManager
import com.ixrenix.manager.R
import com.ixrenix.manager.ui.CashOutActivity

class WithdrawGuideDialog(ctx: CashOutActivity, private val onNext: () -> Unit) :
    AppCompatDialog(ctx) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ts_dialog_guide)
        // Back press and outside taps cannot close it, so the user must choose close or start.
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        findViewById<View>(R.id.ts_btn_close)?.setOnClickListener { onCloseClicked(it) }
        findViewById<View>(R.id.btn_start)?.setOnClickListener { onStartClicked(it) }
        ReportHelper.sendReport(RewardManager.instance, "withdraw_guide_dialog_show")
    }

    private fun onStartClicked(view: View) {
        // Unlike the other dialogs here, the callback runs before dismiss. ShowGuideDialogJob's
        // callback finishes the activity, and the dialog is dismissed afterwards.
        onNext()
        dismiss()
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }
}
