package app.config

import app.analytics.countRewardPop
import app.analytics.localData

/**
 * What the SDK knows about the app and device, built once in RewardManager.initialize.
 */
data class AppConfig(
    val packageName: String,
    val deviceId: String,
    val appVersion: Long,
    val countryCode: String,
    val installTime: String,
    val networkType: String,
) {
    private val createdAt = System.currentTimeMillis()

    val region: String
        get() = countryCode

    // When this config was built, that is the SDK start.
    fun startTime(): Long = createdAt

    // How many reward pops the game has asked for so far.
    fun rewardPopCount(): Int = localData.countRewardPop()
}
