/*
 * Shows the feedback screen, styles the status bar, and wires one button that opens a feedback
 * email, logs an analytics event and then reports. The nested launcher starts the screen and logs
 * a separate click event, so opening the screen and sending feedback are counted as two events.
 */
package com.ixrenix.manager.ui.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.analytics.AnalyticsHelper
import app.analytics.AnalyticsManager
import app.util.DeviceInfo
import app.util.StatusBarHelper
import com.ixrenix.manager.R

class FeedBackActivity : AppCompatActivity() {

    private val emailButton by lazy { findViewById<View>(R.id.ts_btn_email) }
    private val emailText by lazy { findViewById<TextView>(R.id.tv_content1) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ts_activity_feedback)
        StatusBarHelper.setStatusBarColor(window)
        StatusBarHelper.setStatusBarMode(this, window)
        // On every tap the email is sent first, then the event is logged, then report is called,
        // in that order.
        emailButton.setOnClickListener {
            DeviceInfo.sendFeedbackEmail(this)
            AnalyticsManager.logSimpleEvent("feedback_email")
            AnalyticsHelper.report()
        }
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Starting the activity and logging happen together, so every caller that goes through start
     * records the click.
     */
    object FeedBackLauncher {
        fun start(context: Context) {
            context.startActivity(Intent(context, FeedBackActivity::class.java))
            AnalyticsManager.logSimpleEvent("feedback_click")
        }
    }
}
