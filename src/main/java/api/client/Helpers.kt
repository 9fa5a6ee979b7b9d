package api.client

import app.reward.RewardManager
import app.util.CryptoUtils
import api.client.RequestSigner.gson

/**
 * Adds the device's AppConfig fields; CommonInterceptor sends the same fields as headers.
 */
fun putCommonParams(params: MutableMap<String, Any>) {
    val config = RewardManager.instance.appConfig
    params["package_name"] = config.packageName
    params["device_id"] = config.deviceId
    params["app_version"] = config.appVersion
    params["country_code"] = config.countryCode
    params["install_time"] = config.installTime
    params["network_type"] = config.networkType
}

// Batch body and sign: the same rule as RequestSigner, applied to the JSON array.
fun List<MutableMap<String, Any>>.toEncryptedListJson(): String = CryptoUtils.encrypt(gson.toJson(this))

fun List<MutableMap<String, Any>>.sign(): String = CryptoUtils.md5(gson.toJson(this))
