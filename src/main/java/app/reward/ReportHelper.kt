/*
 * Sends a tracking event with an empty, insertion-ordered parameter map.
 */
package app.reward

/**
 * 上报帮助类
 */
internal object ReportHelper {
    
    /**
     * 发送埋点
     */
    fun sendReport(manager: RewardManager, eventName: String) {
        manager.trackEvent(eventName, LinkedHashMap())
    }
    
}
