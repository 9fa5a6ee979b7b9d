package ad.tracking

/**
 * event_record access, implemented by EventRecordDaoImpl. Every call blocks, so call it off the
 * main thread.
 */
interface EventRecordDao {
    fun delete(record: EventRecord)

    fun insert(record: EventRecord)

    fun queryByType(eventType: Int): List<EventRecord>

    // Deletes the rows with these ids (the uploaded ones).
    fun deleteByIds(ids: ArrayList<String?>)
}
