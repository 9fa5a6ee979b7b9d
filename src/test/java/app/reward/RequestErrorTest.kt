/*
 * Runs the SDK's request paths against a local HttpServer whose status and body the tests set,
 * checking that each failure reaches the caller as a result and that no path hangs, and that a
 * failed event batch is not sent again at once. The companion's server, status, reply and batch
 * counter are shared by both tests. startApp points the SDK at that server through a system
 * property before starting the app.
 */
package app.reward

import ad.tracking.AdTracker
import ad.tracking.EventRecord
import app.analytics.AnalyticsManager
import app.analytics.CashPoller
import app.analytics.EventUploadJob
import app.analytics.LocalDataStore
import app.model.EventCategory
import com.google.gson.Gson
import com.ixrenix.manager.ui.record.RecordActivity
import com.sun.net.httpserver.HttpServer
import example.GameHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubApiServer
import t.RecordLoader
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class RequestErrorTest {
    // One server for the class: the SDK's API clients keep the base URL they were first built with.
    private companion object {
        /**
         * Volatile because the server's handler thread reads status and reply while the test
         * thread changes them between cases.
         */
        @Volatile var status = 200
        @Volatile var reply = ""
        val batches = AtomicInteger()
        /**
         * Port 0 lets the system pick a free loopback port; the backlog of 0 leaves the queue
         * length to the system default.
         */
        val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { ex ->
                if (ex.requestURI.path.endsWith("behavior_log/batch")) batches.incrementAndGet()
                val body = reply.toByteArray()
                // A length of -1 tells HttpExchange there is no body, so an empty reply still ends
                // the response.
                ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
    }

    private fun startApp(deviceId: String) {
        GameHost.serverPort
        // Set before the start, so clients built during it take this server's URL.
        System.setProperty("tscoin.api.url", "http://127.0.0.1:${server.address.port}/")
        GameHost.startApp(deviceId)
    }

    // Each failure reaches the caller as a result with the server's code and msg, or the client's.
    @Test
    fun failuresReachTheCaller() {
        startApp("error-device")
        LocalDataStore.applyId(LocalDataStore.localData, "apply-1")
        val records = RecordLoader(Robolectric.buildActivity(RecordActivity::class.java).get())
        val record = EventRecord("e1", "level_up", "{}", EventCategory.BEHAVIOR.code)
        // One behavior event row, e1, which each case's upload below must leave in place.
        runBlocking(Dispatchers.IO) { AdTracker.instance.eventDao.insert(record) }

        // The spaces at both ends are part of the message the client reports.
        val generic = " Server exception, please try again "
        // Each case pairs the server's status and body with the code and msg expected; an empty
        // 500 body gives the client's 2001 "api exception", and an unencrypted 200 body gives -1
        // with the generic message.
        for ((answer, expected) in listOf(
            (500 to """{"code":4001,"msg":"bad sign"}""") to (4001 to "bad sign"),
            (500 to "") to (2001 to "api exception"),
            (404 to "no such api") to (404 to generic),
            (200 to Gson().toJson(StubApiServer.encrypt("""{"code":1003,"msg":"Not enough coins"}"""))) to (1003 to "Not enough coins"),
            (200 to "\"not encrypted\"") to (-1 to generic),
        )) {
            status = answer.first
            reply = answer.second
            runBlocking(Dispatchers.IO) {
                // The 10-second limit turns a hanging call into a failed case.
                withTimeout(10_000) {
                    val result = PaymentAccountRefresher.PaymentAccountFetcher.fetch(false, mutableMapOf())
                    assertEquals(expected, result.code to result.msg)
                    // These calls have no assertions: the case passes only if they return without
                    // throwing within the timeout.
                    ReportParamsLoader(RewardManager.instance).load()
                    records.load()
                    // The withdraw poller's tick ends and counts.
                    val ticks = CashPoller.instance.count
                    CashPoller.instance.run()
                    // The poller's count rises when a tick ends, so this loop waits out the tick
                    // by polling every 20 ms.
                    while (CashPoller.instance.count == ticks) delay(20)
                    // The log upload resumes too, and keeps the row for a later batch.
                    EventUploadJob(record, mapOf("event_id" to "e1")).upload()
                    assertTrue(AdTracker.instance.eventDao.queryByType(EventCategory.BEHAVIOR.code).any { it.id == "e1" })
                }
            }
        }
    }

    // A failed batch upload of 50 rows leaves them to the next scheduled run instead of retrying at once.
    @Test
    fun failedBatchUploadIsNotRetriedAtOnce() {
        // Set before the start so every request, the start's own included, gets a 500.
        status = 500
        startApp("batch-device")
        runBlocking(Dispatchers.IO) {
            repeat(50) { AdTracker.instance.eventDao.insert(EventRecord("b$it", "level_up", "{}", EventCategory.BEHAVIOR.code)) }
        }
        // The start's events schedule a batch upload 5 s after the last of them.
        GameHost.await("the scheduled batch upload", 30_000) { batches.get() > 0 }
        // The pause lets an upload already under way reach the server before the baseline count is
        // read.
        Thread.sleep(1_000)
        val before = batches.get()
        AnalyticsManager.instance.uploadStoredEvents(EventCategory.BEHAVIOR)
        GameHost.await("the batch upload") { batches.get() > before }
        Thread.sleep(1_000)
        // Exactly one more batch a second after the manual upload: its failure was not followed by
        // an immediate resend.
        assertEquals(before + 1, batches.get())
    }
}
