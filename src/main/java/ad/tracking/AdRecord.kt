package ad.tracking

/**
 * A row of ad_record. Shows are stored with type 4 and count 1; addTime is AdTimeStore's clock.
 */
data class AdRecord(
    val id: String?,
    val adFormat: String?,
    val adNetwork: String?,
    val count: Int,
    val type: Int,
    val addTime: Long,
)
