/*
 * Immutable pairing of a currency string with its green_notes_rate Double.
 */
package com.ixrenix.manager.arch.bean

data class GreenNotesExchangeRate(
    val currency: String,
    val green_notes_rate: Double
)
