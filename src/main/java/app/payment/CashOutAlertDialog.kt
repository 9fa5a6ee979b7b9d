/*
 * Shows a confirmation dialog from dialog_cash_out_alert. Close only dismisses it, while the
 * ts_btn_modify button dismisses it and then finishes the host activity.
 */
package app.payment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.FragmentActivity
import com.ixrenix.manager.R

class CashOutAlertDialog(ctx: FragmentActivity) : AppCompatDialog(ctx) {

    /**
     * Kept so the confirm path can finish the activity the dialog was shown over.
     */
    private val activity: FragmentActivity = ctx

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_cash_out_alert)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        findViewById<View>(R.id.ts_btn_close)?.setOnClickListener { onCloseClicked(it) }
        findViewById<View>(R.id.ts_btn_modify)?.setOnClickListener { onConfirmClicked(it) }
    }

    private fun onConfirmClicked(view: View) {
        dismiss()
        // The dialog is dismissed first, so it is not left attached to a finishing activity.
        activity.finish()
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }
}
