package app.analytics

import app.model.EventCategory
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class EventUploadScheduler : Runnable {

    private var uploadTask: ScheduledFuture<*>? = null
    private val scheduler = ScheduledThreadPoolExecutor(1, Executors.defaultThreadFactory())



    fun scheduleUpload() {
        // Cancels the previous task, so only the newest schedule keeps running on the one scheduler
        // thread. The first run is after 5 seconds, then every 600 seconds.
        uploadTask?.let { it.cancel(true) }
        uploadTask = scheduler.scheduleAtFixedRate(this, 5, 600, TimeUnit.SECONDS)
    }

    override fun run() {
        AnalyticsManager.instance.uploadStoredEvents(EventCategory.AD)//通知上报广告标识
        AnalyticsManager.instance.uploadStoredEvents(EventCategory.BEHAVIOR)//同步
    }

    companion object {
        val instance = SchedulerSingleton.instance
    }

    /**
     * The holder object creates the single instance lazily, on first access.
     */
    private object SchedulerSingleton {
        val instance = EventUploadScheduler()
    }
}
