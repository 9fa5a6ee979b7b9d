/*
 * Holds mutable reward and attribution flags, and derives a medium label from the buy-user flag.
 */
package com.ixrenix.manager.arch.bean

data class TsRemoteState (
    var rewardSwitch: Boolean = false,
    var isBuyUser: Boolean = false,
    var remoteConfig: Boolean = false,
    var remoteUtm: Boolean = false,
){
    fun mediumID(): String = if (isBuyUser) "FROM_AD" else "ORGANIC"
}
