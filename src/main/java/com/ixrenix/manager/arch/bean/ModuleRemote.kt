package com.ixrenix.manager.arch.bean

import app.reward.WalletViewModelHolder

/**
 * Both list checks compare medium IDs by exact string equality, so matching is case-sensitive.
 */
data class ModuleRemote(
    val module_code: String,
    val content: String,
    val all_medium: Boolean,
    val ts: Long,
    val include_medium_list: List<String>,
    val exclude_medium_list: List<String>,
) {
    // Enabled for every medium or for the listed ones; an excluded medium always wins.
    fun remoteEnable(): Boolean {
        // With all_medium false and an empty include list, no medium is enabled.
        val included = if (all_medium) true else include_medium_list.contains(WalletViewModelHolder.getInstance().remoteState.mediumID())
        return if (exclude_medium_list.contains(WalletViewModelHolder.getInstance().remoteState.mediumID())) false else included
    }
}
