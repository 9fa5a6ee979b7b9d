package ad.tracking

/**
 * ad_record access, implemented by AdRecordDaoImpl. Every call blocks, so call it off the main
 * thread.
 */
interface AdRecordDao {
    fun insert(record: AdRecord)

    fun queryByType(recordType: Int): List<AdRecord>

    // Shows (type 4) with startTime <= add_time <= endTime.
    fun queryByTimeRange(startTime: Long, endTime: Long): List<AdRecord>
}
