/*
 * Immutable group of seven Int settings, with value equality and copy from the data class.
 */
package com.ixrenix.manager.arch.bean

data class AdConfig(
    val show_count_1day: Int,
    val show_count_1h: Int,
    val cont_click: Int,
    val b_show_count_1day: Int,
    val b_show_count_1h: Int,
    val b_show_count_all: Int,
    val block_return_user: Int,
)
