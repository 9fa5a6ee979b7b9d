package api.client

import app.util.CryptoUtils
import com.google.gson.Gson

/**
 * Body = CryptoUtils.encrypt(JSON of the params). Sign rule: the "sign" header is
 * CryptoUtils.md5 (upper-case hex) of that same JSON, before encryption.
 */
object RequestSigner {
    val gson: Gson = Gson()

    @JvmName("gsonOf")
    fun getGson(): Gson = gson

    fun toEncryptedJson(params: Map<String, *>): String = CryptoUtils.encrypt(gson.toJson(params))

    fun Gson.toEncryptedJson(params: Map<String, *>): String = CryptoUtils.encrypt(toJson(params))

    fun buildSignedPayload(params: Map<String, *>): String = CryptoUtils.md5(gson.toJson(params))

    @JvmName("buildSignedPayloadOf")
    fun Map<String, *>.buildSignedPayload(): String = buildSignedPayload(this)

    fun Gson.buildSignedPayload(params: Map<String, *>): String = CryptoUtils.md5(toJson(params))
}
