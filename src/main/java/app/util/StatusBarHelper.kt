package app.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.Window

/**
 * Status-bar styling for the SDK's own pages, which draw their nav bar behind the status bar.
 */
object StatusBarHelper {
    // A transparent status bar with the content laid out behind it.
    fun setStatusBarColor(window: Window) {
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    // Dark status-bar icons, for the pages' light backgrounds.
    fun setStatusBarMode(activity: Activity, window: Window) {
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    // In px; 0 when the system has no status_bar_height dimen.
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
