/*
 * Puts a recording HTTP proxy between the SDK and the stub API server, then checks how uploadLog
 * and AnalyticsManager's stored-event upload move event rows from event_record to the server. The
 * proxy decrypts each body for matching and notes which BEHAVIOR rows were stored when the request
 * arrived. It forwards the original bytes and headers and relays the stub server's status and
 * reply. tscoin.api.url points at the proxy before the app starts. The test waits for the start's
 * get_data request and only then logs events.
 */
package com.ixrenix.manager

import ad.tracking.AdTracker
import ad.tracking.EventRecord
import app.analytics.AnalyticsManager
import app.model.EventCategory.BEHAVIOR
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import example.GameHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubApiServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class UploadLogJobTest {
    // A request the SDK sent: its path, its decrypted body, and the event_record names stored then.
    class Call(val path: String, val body: String, val stored: List<String?>)

    /**
     * Written from the proxy's handler thread and read from the test thread.
     */
    private val calls = CopyOnWriteArrayList<Call>()
    private val dao get() = AdTracker.instance.eventDao
    /**
     * Runs a DAO call on the IO dispatcher and blocks until it returns.
     */
    private fun <T> io(block: () -> T) = runBlocking(Dispatchers.IO) { block() }

    // Passes each request on to the stub server and notes it.
    private fun startRecordingProxy(stubPort: Int): Int = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).run {
        // A single context catches every path. Port 0 lets the system pick a free loopback port,
        // which address.port gives back after start().
        createContext("/") { ex ->
            val body = ex.requestBody.readBytes()
            // The body is a JSON string holding ciphertext. StubApiServer.decrypt turns it into
            // the plain JSON that the assertions search.
            val plain = StubApiServer.decrypt(Gson().fromJson(String(body), String::class.java))
            // The stored names are read before forwarding, so they show the rows as they were when
            // the request left, before the server's answer could lead to any deletion.
            calls += Call(ex.requestURI.path, plain, dao.queryByType(BEHAVIOR.code).map { it.eventName })
            val c = URL("http://127.0.0.1:$stubPort${ex.requestURI}").openConnection() as HttpURLConnection
            c.requestMethod = "POST"
            c.doOutput = true
            // Only the first value of each header is forwarded.
            ex.requestHeaders.forEach { (k, v) -> c.setRequestProperty(k, v[0]) }
            c.outputStream.use { it.write(body) }
            val code = c.responseCode
            // errorStream is set for error codes, so a rejection reaches the SDK with the stub
            // server's own status and body.
            val reply = (c.errorStream ?: c.inputStream).readBytes()
            ex.sendResponseHeaders(code, reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
        start()
        address.port
    }

    @Test
    fun uploadLog() {
        System.setProperty("tscoin.api.url", "http://127.0.0.1:${startRecordingProxy(GameHost.serverPort)}/")
        GameHost.startApp("log-device")
        GameHost.await("the start's requests", 60_000) { calls.any { it.path == "/api/coin_withdraw/get_data" } }

        // An empty name goes to Crashlytics only.
        TSCoinSDK.uploadLog("", hashMapOf("level" to "1"))
        // The empty name is recorded as an exception with this message. The last assertion checks
        // that no event with an empty name reached Analytics.
        assertTrue(Firebase.crashlytics.recordedExceptions.any { it.message == "event name is null" })

        // An event goes to Firebase and event_record, then to behavior_log/add; on success its row goes.
        TSCoinSDK.uploadLog("level_up", hashMapOf("level" to "3"))
        assertEquals("3", Firebase.analytics.loggedEvents.last { it.name == "level_up" }.params.getString("level"))
        GameHost.await("the uploaded event's row to go") {
            calls.any { it.path == "/api/behavior_log/add" && "\"level_up\"" in it.body } &&
                io { dao.queryByType(BEHAVIOR.code) }.none { it.eventName == "level_up" }
        }
        val add = calls.single { it.path == "/api/behavior_log/add" && "\"level_up\"" in it.body }
        // param1 carries the level value 3, and the row was still stored while its own add request
        // was in flight.
        assertTrue(add.body.contains("\"param1\":\"3\"") && "level_up" in add.stored)
        // Gone after its own upload, not by a later batch.
        assertTrue(calls.none { it.path == "/api/behavior_log/batch" && "\"level_up\"" in it.body })

        // Rows left pending go up in a batch; the server rejects the nameless one, which stays.
        io {
            // Two rows are inserted directly; the second row's JSON has an empty event_name.
            dao.insert(EventRecord("p-ok", "pending_ok", """{"event_id":"p-ok","event_name":"pending_ok"}""", BEHAVIOR.code))
            dao.insert(EventRecord("p-bad", "pending_bad", """{"event_id":"p-bad","event_name":""}""", BEHAVIOR.code))
        }
        AnalyticsManager.instance.uploadStoredEvents(BEHAVIOR)
        GameHost.await("the accepted pending row to go") { io { dao.queryByType(BEHAVIOR.code) }.none { it.id == "p-ok" } }
        // Both pending rows travel in one batch request, yet only the accepted one was deleted.
        assertTrue(calls.any { it.path == "/api/behavior_log/batch" && "p-ok" in it.body && "p-bad" in it.body })
        val left = io { dao.queryByType(BEHAVIOR.code) }
        // The rejected row stays. Its stored eventName is pending_bad, so no stored row has an
        // empty name.
        assertTrue(left.any { it.id == "p-bad" } && left.none { it.eventName.isNullOrEmpty() })
        assertTrue(Firebase.analytics.loggedEvents.none { it.name.isEmpty() })
    }
}
