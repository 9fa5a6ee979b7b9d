/*
 * Mutable payment account record; every property has a default, so PaymentAccount() builds an
 * empty, unselected one.
 */
package com.ixrenix.manager.arch.api.bean

data class PaymentAccount(
    var payment_method: String? = null,
    var target_org: String? = null,
    var account_no: String? = null,
    var fullname: String? = null,
    var isSelect: Boolean = false,
)
