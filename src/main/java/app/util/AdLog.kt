/*
 * Exposes logging entry points whose bodies are empty, so every message is dropped.
 */
package app.util

// 日志输出已关闭，以下方法不做任何处理
object AdLog {
    // 广告 log
    fun logAd(log:String){
    }

    @JvmStatic
    fun logVerbose(log:String){
    }

    @JvmStatic
    fun logDebug(log:String){
    }
}
