/*
 * Produces uppercase hex MD5 and SHA-1 digests of strings, and encrypts or decrypts strings with
 * DES in CBC mode using PKCS5 padding. The ciphertext is carried as Base64 text. Both digest paths
 * hash the UTF-8 bytes of the text and share one hex encoder. Each digest method maps empty input
 * to an empty string rather than hashing it. encrypt and decrypt reverse each other only because
 * they build identical key and IV bytes. On failure both print the error and report it to
 * Crashlytics. encrypt then returns an empty string and decrypt returns null.
 */
package app.util

import android.util.Base64
import com.blankj.utilcode.util.EncryptUtils
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object CryptoUtils {

    // **** md5 **********************

    val hexDigits = charArrayOf(
        '0',
        '1',
        '2',
        '3',
        '4',
        '5',
        '6',
        '7',
        '8',
        '9',
        'A',
        'B',
        'C',
        'D',
        'E',
        'F'
    )

    /**
     * Null or empty input returns an empty string at once, so callers cannot tell it apart from a
     * failed digest.
     */
    fun md5(src: String?): String {
        // 第一步，对输入的字符串进行md5校验
        return if (null == src || src.isEmpty()) {
            ""
        } else toHex(md5Bytes(src.toByteArray()))
    }

    private fun md5Bytes(data: ByteArray): ByteArray? {
        // 第一步，生成MD5校验器
        var digest: MessageDigest? = null
        // 第二步，用校验器进行校验，获得校验结果的字节数列
        var ret: ByteArray? = null

        if (data.isEmpty()) {
            return ret
        }
        try {
            digest = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        if (null != digest) {
            digest.update(data)
            ret = digest.digest()
        }
        return ret
    }

    /**
     * Each byte becomes two characters, high nibble first. The shr 4 and 0xf mask removes sign
     * extension, so byte -1 (0xFF) gives "FF". A 16-byte MD5 gives 32 characters and a 20-byte
     * SHA-1 gives 40.
     */
    fun toHex(b: ByteArray?): String {
        if (b == null) return ""

        val src: Int = b.size
        if (src <= 0) return ""

        val rs = CharArray(src shl 1)

        var i = 0
        var j = 0

        while (j < src) {
            rs[i++] = hexDigits[b[j].toInt() shr 4 and 0xf]
            rs[i++] = hexDigits[b[j].toInt() and 0xf]
            j++
        }

        return String(rs)
    }

    // **** md5 **********************

    // **** sha1 *********************

    /**
     * 计算SHA1值
     *
     * @param data
     * @return 返回计算出来的SHA1值
     */
    fun sha1(data: String): String {
        if (data.isEmpty())
            return ""

        return toHex(sha1Bytes(data.toByteArray()))
    }

    private fun sha1Bytes(data: ByteArray): ByteArray? {
        var digest: MessageDigest? = null
        var result: ByteArray? = null
        if (data.isEmpty()) {
            return result
        }
        try {
            digest = MessageDigest.getInstance("SHA-1")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        if (null != digest) {
            digest.update(data)
            result = digest.digest()
        }
        return result
    }

    // **** sha1 *********************

    fun decrypt(cipherText: String?): String? {
        // Stays null if Base64 decoding or DES fails, and that null is what the caller receives.
        var plainText: String? = null
        try {
            // 1、解密base64
            val cipherBytes = Base64.decode(cipherText,Base64.NO_WRAP)
            // 注意后面加iv
            val key = "DES_KEY_PLACEHOLDER".toByteArray()
            // Key and IV bytes must match those in encrypt byte for byte, or decryption throws on
            // padding or yields wrong text.
            val iv = "IV_PLCHD".toByteArray()
            // 2、使用des解密
            val plainBytes = EncryptUtils.decryptDES(cipherBytes,key, "DES/CBC/PKCS5Padding", iv)
            // Kotlin's String(ByteArray) decodes as UTF-8, matching the toByteArray used in
            // encrypt.
            plainText = String(plainBytes)
        }catch (e: Exception) {
            e.printStackTrace()
            Firebase.crashlytics.recordException(e)
        }
        return plainText
    }

    fun encrypt(plainText: String?): String {
        // Returned unchanged as an empty string if DES or Base64 encoding throws.
        var cipherText = ""
        try {
            // 注意后面加iv
            val key = "DES_KEY_PLACEHOLDER".toByteArray()
            val iv = "IV_PLCHD".toByteArray()
            // 1、加密des
            val cipherBytes = EncryptUtils.encryptDES(plainText?.toByteArray(), key, "DES/CBC/PKCS5Padding", iv)
            // 2、加密base64
            cipherText = Base64.encodeToString(cipherBytes, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
            Firebase.crashlytics.recordException(e)
        }
        return cipherText
    }
}
