/*
 * Shows short toasts on the current top activity from any thread by launching on the main
 * dispatcher. When there is no top activity, nothing is shown.
 */
package app.util

import android.widget.Toast
import com.blankj.utilcode.util.ActivityUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object ToastHelper {
    fun showToast(msg: String) {
        MainScope().launch {
            val topActivity = ActivityUtils.getTopActivity()
            topActivity?.let {
                Toast.makeText(
                    topActivity,
                    msg,
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
    }

    /**
     * Resolves the string resource through the application, then hands it to showToast, which
     * launches a second main-thread coroutine.
     */
    fun showToastRes(res: Int) {
        MainScope().launch {
            val topActivity = ActivityUtils.getTopActivity()
            topActivity?.let {
                val msg = topActivity.application.getString(res)
                showToast(msg)
            }
        }
    }
}
