// Stand-in for the EasyWindow library's EasyWindow (10.x-style API): a small working replacement.
// show() inflates the content layout and adds it over the activity as a TYPE_APPLICATION panel
// through the activity's WindowManager; it closes after the duration, or at once on cancel().
// Both are posted to the main looper, so a window built on another thread still shows on the main
// one. X is only a type parameter the callers name (`with<EasyWindow<Any>>(...)`); nothing uses it.
package com.hjq.window

import android.app.Activity
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

class EasyWindow<X> private constructor(private val activity: Activity) {
    private val handler = Handler(Looper.getMainLooper())
    private val cancelRunnable = Runnable { removeView() }
    private var duration = 0
    private var animStyle = 0
    private var layoutId = 0
    private var view: View? = null

    companion object {
        /** The call form without type arguments: `EasyWindow.with(activity)`. */
        @JvmStatic
        fun with(activity: Activity): EasyWindow<*> = EasyWindow<Any>(activity)

        /** The call form with a type argument: `EasyWindow.with<EasyWindow<Any>>(activity)`. */
        @JvmStatic
        @JvmName("withTyped")
        fun <X> with(activity: Activity): EasyWindow<X> = EasyWindow(activity)
    }

    fun setDuration(duration: Int): EasyWindow<X> {
        this.duration = duration
        return this
    }

    fun setAnimStyle(animStyle: Int): EasyWindow<X> {
        this.animStyle = animStyle
        return this
    }

    fun setContentView(layoutId: Int): EasyWindow<X> {
        this.layoutId = layoutId
        return this
    }

    fun show() {
        handler.post {
            if (view != null) return@post
            val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            )
            params.gravity = Gravity.CENTER
            params.windowAnimations = animStyle
            val content = LayoutInflater.from(activity).inflate(layoutId, null)
            activity.windowManager.addView(content, params)
            view = content
            if (duration > 0) handler.postDelayed(cancelRunnable, duration.toLong())
        }
    }

    fun cancel() {
        handler.post { removeView() }
    }

    private fun removeView() {
        handler.removeCallbacks(cancelRunnable)
        view?.let { activity.windowManager.removeView(it) }
        view = null
    }
}
