package app.payment

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import example.GameHost
import stubserver.StubApiServer
import java.net.HttpURLConnection
import java.net.URL

/** Test support: [api] of the stub API server for [deviceId] in [country], sent as the client sends it; the reply's data. */
fun stubServer(deviceId: String, api: String, vararg params: Pair<String, Any>, country: String = "US"): JsonObject? {
    val json = Gson().toJson(mapOf(*params))
    val http = URL("http://127.0.0.1:${GameHost.serverPort}/api/$api").openConnection() as HttpURLConnection
    http.requestMethod = "POST"
    http.doOutput = true
    http.setRequestProperty("sign", StubApiServer.md5(json))
    http.setRequestProperty("device_id", deviceId)
    http.setRequestProperty("country_code", country)
    http.outputStream.use { it.write(Gson().toJson(StubApiServer.encrypt(json)).toByteArray()) }
    val reply = StubApiServer.decrypt(Gson().fromJson(http.inputStream.reader().readText(), String::class.java))
    return JsonParser.parseString(reply).asJsonObject.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
}

/** A withdraw of the 0.1 USD level to CASHAPP account [accountNo], then the server's check of it. */
fun serverWithdraw(deviceId: String, accountNo: String, applyId: String) {
    stubServer(deviceId, "user_account/upsert", "target_org" to "CASHAPP", "account_no" to accountNo, "fullname" to "")
    stubServer(deviceId, "coin_withdraw/apply", "apply_id" to applyId, "level_code" to "US_0_1", "target_org" to "CASHAPP")
    stubServer(deviceId, "coin_withdraw/check_record", "apply_id" to applyId)
}
