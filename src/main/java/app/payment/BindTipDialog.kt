/*
 * Shows a tip dialog from the dialog_bind_tip layout with two buttons. Close only dismisses it,
 * while modify dismisses it and then calls the WithdrawConfirmAction passed in by the caller.
 */
package app.payment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.FragmentActivity
import coin.withdraw.ui.CashOutFragment.WithdrawConfirmAction
import com.ixrenix.manager.R

class BindTipDialog(ctx: FragmentActivity, val onNext: WithdrawConfirmAction) : AppCompatDialog(ctx) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bind_tip)
        // Replaces the default window background so only the layout's own content is drawn.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        findViewById<View>(R.id.ts_btn_close)?.setOnClickListener { onCloseClicked(it) }
        findViewById<View>(R.id.ts_btn_modify)?.setOnClickListener { onModifyClicked(it) }
    }

    private fun onModifyClicked(view: View) {
        // Dismiss comes first, so the callback runs with this dialog already closing.
        dismiss()
        onNext()
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }
}
