package app.analytics

/**
 * Called once the install referrer has been read, or has failed.
 */
typealias UtmCallback = () -> Unit
