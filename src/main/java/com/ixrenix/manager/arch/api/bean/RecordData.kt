/*
 * Pairs a total count with CoinRecord entries; nothing ties total to content.size.
 */
package com.ixrenix.manager.arch.api.bean

data class RecordData(
    val total: Int,
    val content: List<CoinRecord>
)
