package ad.tracking

/**
 * A row of event_record: one logged event waiting for upload. params is the JSON body sent to the
 * log API; eventType is an EventCategory code.
 */
data class EventRecord(
    val id: String?,
    val eventName: String?,
    val params: String?,
    val eventType: Int,
)
