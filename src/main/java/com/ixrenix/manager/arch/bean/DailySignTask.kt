/*
 * Only level_finished is read-only; the other three properties can be reassigned in place.
 */
package com.ixrenix.manager.arch.bean

data class DailySignTask(
    val level_finished: Int,
    var collect_spe_ele: Int,
    var watch_ad: List<Int>,
    var dayIndex: Int,
)
