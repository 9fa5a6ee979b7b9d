package api.client

import app.util.CryptoUtils
import com.google.gson.Gson

/**
 * Body = CryptoUtils.encrypt(JSON of the params). Sign rule: the "sign" header is
 * CryptoUtils.md5 (upper-case hex) of that same JSON, before encryption.
 */
object RequestSigner {
    val gson: Gson = Gson()

    fun toEncryptedJson(params: Map<String, *>): String = CryptoUtils.encrypt(gson.toJson(params))

    fun sign(params: Map<String, *>): String = CryptoUtils.md5(gson.toJson(params))
}
