package app.reward

import ad.tracking.AdTracker
import ad.tracking.EventRecord
import app.analytics.ConfigSyncJob
import app.model.EventCategory
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import example.GameHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubApiServer
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class RequestErrorTest {
    @Volatile private var status = 200
    @Volatile private var reply = ""

    // Each failure reaches the caller as a result with the server's code and msg, or the client's.
    @Test
    fun failuresReachTheCaller() {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { ex ->
                val body = reply.toByteArray()
                ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        GameHost.serverPort
        System.setProperty("tscoin.api.url", "http://127.0.0.1:${server.address.port}/")
        GameHost.startApp("error-device")
        val record = EventRecord("e1", "level_up", "{}", EventCategory.BEHAVIOR.code)
        runBlocking(Dispatchers.IO) { AdTracker.instance.eventDao.insert(record) }

        val generic = " Server exception, please try again "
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
                withTimeout(10_000) {
                    val result = PaymentAccountRefresher.PaymentAccountFetcher.fetch(false, mutableMapOf())
                    assertEquals(expected, result.code to result.msg)
                    // The log upload resumes too, and keeps the row for a later batch.
                    ConfigSyncJob(record, mapOf("event_id" to "e1")).sync()
                    assertTrue(AdTracker.instance.eventDao.queryByType(EventCategory.BEHAVIOR.code).any { it.id == "e1" })
                }
            }
        }
    }
}
