/*
 * Holds day fields as strings, with randomList kept as a separate mutable list of integers.
 */
package com.ixrenix.manager.arch.bean

data class SpecialEleLevel(val day: String, val day_limit: String, val random_list: String, var randomList: List<Int>)
