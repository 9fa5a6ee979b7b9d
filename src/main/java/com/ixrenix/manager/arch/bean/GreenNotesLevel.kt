/*
 * An immutable record of a range, two limits, a day limit and a rate, all stored as strings.
 */
package com.ixrenix.manager.arch.bean

data class GreenNotesLevel(val range: String, val min_limit: String, val max_limit: String, val day_limit: String, val rate: String)
