/*
 * Callback that receives the payment account whose row was tapped.
 */
package app.select

import com.ixrenix.manager.arch.api.bean.PaymentAccount

interface AccountSelectListener {
    fun onAccountSelected(account: PaymentAccount)
}
