// Stands in for the SDK's API server (app.network.AppApi and LogApi), which cannot be had.
// Protocol, as the client speaks it: the body is a JSON string literal holding
// Base64(DES/CBC/PKCS5(JSON params)) with CryptoUtils' key and IV; the "sign" header is the
// upper-case MD5 hex of that JSON; the "device_id" header (CommonInterceptor) keys the state.
// Replies are a JSON string literal of the same encoding of {code, msg, data} (code 0 = OK);
// a bad body or sign gets HTTP 500 with a plain {code, msg}.
// Data: module_config.json beside this class (modules, withdraw configs, account rules).
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec

class StubApiServer {
    private val gson = Gson()
    private val data: JsonObject = StubApiServer::class.java.getResourceAsStream("module_config.json")!!
        .reader().use { JsonParser.parseReader(it).asJsonObject }
    private val devices = HashMap<String, Device>()
    private var server: HttpServer? = null

    private class Account(val payment_method: String, val target_org: String, val account_no: String, val fullname: String)

    // The CoinRecord fields, plus what the server needs to move the record on.
    private class Record(
        val apply_id: String, val level_code: String, val coins: Int, val auto_pay: Boolean,
        val currency: String, val currency_amount: Double, val payment_method: String, val target_org: String,
        val account_no: String, val fullname: String, var error_msg: String, var error_code: String,
        var status: Int, val create_time: Long,
    )

    private class Device {
        var installed = false
        var attributes = JsonObject()
        val accounts = LinkedHashMap<String, Account>()
        val records = ArrayList<Record>()
        val adLogs = LinkedHashMap<String, JsonObject>()
        val behaviorLogs = LinkedHashMap<String, JsonObject>()
        var needReturnedTips = false
    }

    private class Reply(val code: Int, val msg: String, val data: Any?)

    /** Binds the loopback address; port 0 picks a free port. Returns the bound port. */
    fun start(port: Int): Int {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        return http.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        try {
            val plain = decrypt(gson.fromJson(exchange.requestBody.reader().readText(), String::class.java))
            if (md5(plain) != exchange.requestHeaders.getFirst("sign")) {
                return send(exchange, 500, gson.toJson(Reply(4001, "bad sign", null)))
            }
            val device = devices.getOrPut(exchange.requestHeaders.getFirst("device_id") ?: "") { Device() }
            val country = exchange.requestHeaders.getFirst("country_code") ?: ""
            val params = JsonParser.parseString(plain)
            val reply = when (exchange.requestURI.path) {
                "/api/app_data/init" -> ok(initData(!device.installed)).also { device.installed = true }
                "/api/user/attribute" -> ok(params.asJsonObject.also { device.attributes = it })
                "/api/coin_withdraw/get_data" -> ok(withdrawData(device, withdrawConfig(country)))
                "/api/coin_withdraw/got_returned_tips" -> ok(null).also { device.needReturnedTips = false }
                "/api/user_account/upsert" -> upsertAccount(device, params.asJsonObject)
                "/api/user_account/list" -> ok(device.accounts.values.toList())
                "/api/coin_withdraw/apply" -> apply(device, withdrawConfig(country), params.asJsonObject)
                "/api/coin_withdraw/check_record" -> checkRecord(device, params.asJsonObject)
                "/api/coin_withdraw/get_record" -> getRecords(device, params.asJsonObject)
                "/api/ad_log/add" -> addLog(device.adLogs, params.asJsonObject)
                "/api/behavior_log/add" -> addLog(device.behaviorLogs, params.asJsonObject)
                "/api/ad_log/batch" -> ok(addLogs(device.adLogs, params.asJsonArray))
                "/api/behavior_log/batch" -> ok(addLogs(device.behaviorLogs, params.asJsonArray))
                else -> return send(exchange, 404, gson.toJson(Reply(4004, "no such api", null)))
            }
            send(exchange, 200, gson.toJson(encrypt(gson.toJson(reply))))
        } catch (e: Exception) {
            send(exchange, 500, gson.toJson(Reply(4000, "bad request: $e", null)))
        } finally {
            exchange.close()
        }
    }

    private fun ok(data: Any?) = Reply(0, "success", data)

    private fun initData(firstTimeInstall: Boolean): JsonObject {
        val modules = JsonArray()
        for (element in data.getAsJsonArray("modules")) {
            val module = element.asJsonObject.deepCopy()
            val content = module.get("content")
            // The client parses content as a string holding the module's JSON.
            if (!(content.isJsonPrimitive && content.asJsonPrimitive.isString)) module.addProperty("content", content.toString())
            modules.add(module)
        }
        return JsonObject().apply {
            add("app_data_list", modules)
            addProperty("first_time_install", firstTimeInstall)
        }
    }

    private fun withdrawConfig(country: String): JsonObject {
        val configs = data.getAsJsonArray("withdraw").map { it.asJsonObject }
        return configs.firstOrNull { it.get("country_code").asString == country } ?: configs[0]
    }

    // The client's formula (CoinAmountFormatter.coinsFor): currency amount × currency_to_coin_rate.
    private fun levelCoins(config: JsonObject, level: JsonObject): Int =
        (level.get("currency_amount").asDouble * config.get("currency_to_coin_rate").asDouble).toInt()

    private fun availableCount(device: Device, level: JsonObject): Int =
        level.get("count").asInt - device.records.count { it.level_code == level.get("level_code").asString && it.status >= 0 }

    // New-user reward + coins of each rewarded-ad reward log (the client's RewardedAdListener
    // formula: revenue × usd_to_currency_rate × currency_to_coin_rate × coin_revenue_ratio)
    // − coins of the withdraws that have not failed.
    private fun balance(device: Device, config: JsonObject): Int {
        val rate = config.get("usd_to_currency_rate").asDouble * config.get("currency_to_coin_rate").asDouble *
                config.get("coin_revenue_ratio").asDouble
        val earned = device.adLogs.values.filter { it.get("event_name")?.asString == "ad_reward_done" }
            .sumOf { ((it.get("revenue")?.asDouble ?: 0.0) * rate).toInt() }
        val withdrawn = device.records.filter { it.status >= 0 }.sumOf { it.coins }
        return config.get("coin_new_user_reward_count").asInt + earned - withdrawn
    }

    private fun withdrawData(device: Device, config: JsonObject): JsonObject {
        val levels = JsonArray()
        for (element in config.getAsJsonArray("levels")) {
            val level = element.asJsonObject
            levels.add(JsonObject().apply {
                add("currency_amount", level.get("currency_amount"))
                add("level_code", level.get("level_code"))
                addProperty("available_count", availableCount(device, level))
                add("currency_code", config.get("currency_code"))
                add("auto_pay", level.get("auto_pay"))
            })
        }
        return JsonObject().apply {
            addProperty("coin_balance", balance(device, config))
            for (key in listOf("coin_revenue_ratio", "currency_to_coin_rate", "usd_to_currency_rate", "currency_code",
                "config_id", "coin_new_user_reward_count")) {
                add(key, config.get(key))
            }
            add("withdraw_level_list", levels)
            addProperty("need_returned_tips", device.needReturnedTips)
        }
    }

    private fun upsertAccount(device: Device, params: JsonObject): Reply {
        val targetOrg = params.string("target_org")
        val account = Account(targetOrg, targetOrg, params.string("account_no"), params.string("fullname"))
        device.accounts[targetOrg] = account
        return ok(account)
    }

    private fun apply(device: Device, config: JsonObject, params: JsonObject): Reply {
        val level = config.getAsJsonArray("levels").map { it.asJsonObject }
            .firstOrNull { it.get("level_code").asString == params.string("level_code") }
            ?: return Reply(1001, "Unknown withdraw level", null)
        if (availableCount(device, level) <= 0) return Reply(1002, "This withdraw level is used up", null)
        val coins = levelCoins(config, level)
        if (balance(device, config) < coins) return Reply(1003, "Not enough coins", null)
        val account = device.accounts[params.string("target_org")]
        if (account == null || account.account_no.isEmpty()) return Reply(1004, "Please bind a withdraw account first", null)
        val record = Record(
            params.string("apply_id"), level.get("level_code").asString, coins, level.get("auto_pay").asBoolean,
            config.get("currency_code").asString, level.get("currency_amount").asDouble, account.payment_method,
            account.target_org, account.account_no, account.fullname, "", "", 1, System.currentTimeMillis(),
        )
        device.records.add(record)
        return ok(record)
    }

    // A pending record fails (-1, INVALID_ACCOUNT) when its provider's rule rejects the account
    // number; otherwise an auto_pay level is paid (3) and a manual one stays pending (1).
    private fun checkRecord(device: Device, params: JsonObject): Reply {
        val record = device.records.lastOrNull { it.apply_id == params.string("apply_id") }
            ?: return Reply(1006, "Unknown apply id", null)
        if (record.status == 1) {
            val rules = data.getAsJsonObject("account_rules")
            val rule = (rules.get(record.target_org) ?: rules.get("default")).asJsonObject
            if (!record.account_no.all { it.isDigit() }
                || record.account_no.length !in rule.get("min_length").asInt..rule.get("max_length").asInt
            ) {
                record.status = -1
                record.error_code = "INVALID_ACCOUNT"
                record.error_msg = "The ${record.target_org} account number is invalid"
                device.needReturnedTips = true
            } else if (record.auto_pay) {
                record.status = 3
            }
        }
        return ok(record)
    }

    private fun getRecords(device: Device, params: JsonObject): Reply {
        val limit = params.get("limit").asInt
        val page = params.get("page").asInt
        val newestFirst = device.records.reversed()
        val content = newestFirst.drop((page - 1) * limit).take(limit)
        return ok(mapOf("total" to newestFirst.size, "content" to content))
    }

    private fun addLog(store: MutableMap<String, JsonObject>, log: JsonObject): Reply {
        if (log.string("event_id").isEmpty() || log.string("event_name").isEmpty()) return Reply(1005, "Invalid log", null)
        store.putIfAbsent(log.string("event_id"), log)
        return ok(null)
    }

    // Answers the ids it rejected; the client deletes the rest of the batch.
    private fun addLogs(store: MutableMap<String, JsonObject>, logs: JsonArray): List<String> {
        val rejected = ArrayList<String>()
        for (element in logs) {
            val log = element.asJsonObject
            if (addLog(store, log).code != 0) rejected.add(log.string("event_id"))
        }
        return rejected
    }

    private fun JsonObject.string(key: String): String {
        val value: JsonElement? = get(key)
        return if (value == null || value.isJsonNull) "" else value.asString
    }

    private fun send(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        private fun cipher(mode: Int): Cipher {
            val key = SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec("DES_KEY_PLACEHOLDER".toByteArray()))
            return Cipher.getInstance("DES/CBC/PKCS5Padding").apply { init(mode, key, IvParameterSpec("IV_PLCHD".toByteArray())) }
        }

        fun encrypt(plain: String): String = Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.toByteArray()))

        fun decrypt(base64: String): String = String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(base64)))

        fun md5(text: String): String =
            MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02X".format(it) }

        @JvmStatic
        fun main(args: Array<String>) {
            val port = StubApiServer().start(System.getProperty("tscoin.api.port", "18080").toInt())
            println("StubApiServer listening on http://127.0.0.1:$port/")
        }
    }
}
