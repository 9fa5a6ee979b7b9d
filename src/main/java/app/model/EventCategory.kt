package app.model

/**
 * The kind of a logged event. The code is stored in event_record.event_type and picks the upload
 * endpoint.
 */
enum class EventCategory(val code: Int) {
    BEHAVIOR(1),
    AD(2)
}
