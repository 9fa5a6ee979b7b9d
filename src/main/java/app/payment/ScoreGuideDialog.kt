/*
 * Asks the user for a star rating and, at five stars, starts the Play in-app review flow. The
 * dialog registers app-wide activity lifecycle callbacks when it is created and unregisters them
 * in dismiss. Those callbacks watch for the pause that follows a review request. requestReview
 * sets reviewRequested, asks ReviewManager for a ReviewInfo and launches the flow on the top
 * activity. After 1.5 seconds it opens the app store unless a pause has set dismissedAfterReview
 * meanwhile. Resume and pause events are appended to logText and stored under test_log.
 */
package app.payment

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import app.analytics.AnalyticsManager
import app.analytics.LocalDataStore
import app.util.DeviceInfo
import app.util.ToastHelper
import com.blankj.utilcode.util.ActivityUtils
import com.ixrenix.manager.R
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ScoreGuideDialog(ctx: Activity) : Dialog(ctx) {
    val activity: Activity = ctx
    private val submitButton by lazy { findViewById<TextView>(R.id.btn_submit) }
    private val ratingBar by lazy { findViewById<RatingBar>(R.id.stars) }
    private val closeButton by lazy { findViewById<View>(R.id.btn_close) }
    private val svgView by lazy { findViewById<View>(R.id.view_svg) }
    /**
     * Starts with a random number written by requestReview, then gains one line per resumed or
     * paused activity. The whole text is rewritten to local data on each of those events.
     */
    var logText = ""

    /**
     * Once true, submit stops dismissing the dialog, and any activity pause closes it instead.
     */
    var reviewRequested = false
        private set
    /**
     * Read by the delayed check in requestReview to skip opening the app store.
     */
    var dismissedAfterReview = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back press and outside taps cannot close it, so dismissal is left to the buttons and
        // lifecycle callbacks.
        setCancelable(false)
        setContentView(R.layout.dialog_score_guide)
        // Each onCreate adds one to the stored pop count.
        LocalDataStore.incrementPopCount(LocalDataStore.getLocalData())
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        ratingBar?.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { bar, rating, fromUser ->
            onRatingChanged(
                bar,
                rating,
                fromUser
            )
        }
        closeButton?.setOnClickListener { onCloseClicked(it) }
        submitButton?.setOnClickListener { onSubmitClicked(it) }
        AnalyticsManager.EventLogger.logSimpleEvent("rate_page_show")
        // The callbacks see every activity of the application, not just the host, until dismiss
        // removes them.
        activity.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * Any change hides the svg view and enables submit, but only 5.0 or more requests a review.
     * For example, 4.5 stars just enables submit. fromUser is not checked, so programmatic changes
     * count too.
     */
    private fun onRatingChanged(bar: RatingBar, rating: Float, fromUser: Boolean) {
        svgView?.visibility = View.GONE
        submitButton?.isEnabled = true
        if (rating >= 5.0f) {
            AnalyticsManager.EventLogger.logSimpleEvent("rate_click_5")
            requestReview()
        }
    }

    /**
     * After a review request, submit does nothing and the pause handler closes the dialog. Before
     * one, it dismisses and shows the feedback toast.
     */
    private fun onSubmitClicked(view: View) {
        if (!reviewRequested) {
            dismiss()
            ToastHelper.showToastRes(R.string.ts_feedback_submit)
        }
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    /**
     * Overriding dismiss makes every close path, including the lifecycle callbacks, also remove
     * the callbacks.
     */
    override fun dismiss() {
        super.dismiss()
        activity.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * Setting five stars again runs this again, starting a new request and a new delayed store
     * check.
     */
    fun requestReview() {
        // 打开系统评价弹窗
        reviewRequested = true // (*1) 记录已请求提权的标志位

        val reviewManager = ReviewManagerFactory.create(context) // 1. 获取评价管理单例
        // Replaces the earlier log with a number from 1 to 800 and a newline, so each request
        // starts a fresh log.
        logText = (1..800).random().toString() + "\n"
        val inAppReviewFlow = reviewManager.requestReviewFlow() // 2. 获取 InAppReviewInfo 实例
        // Only completion reaches onReviewFlowReady. The cancel and failure handlers have empty
        // bodies.
        inAppReviewFlow
            .addOnCompleteListener { onReviewFlowReady(reviewManager, it) } // 3. 连接评价管理单例与 InAppReviewInfo 实例
            .addOnCanceledListener { onRequestCanceled() }
            .addOnFailureListener { onRequestFailed(it) }
        // MainScope runs on the main thread, so after the 1500 ms delay the flag reflects any
        // pause handled in that window.
        MainScope().launch {
            delay(1500)

            if (!dismissedAfterReview) {// (*2) 如果 (*3) 没有发生, 则执行打开应用商店操作
                DeviceInfo.openAppStore(activity)
            }
            // Runs after the store check, whether or not the store was opened.
            val data = LocalDataStore.getLocalData()
            LocalDataStore.isCompleteCore(data)
        }
    }

    /**
     * Within this class it is called only from the pause callback, after a review request.
     */
    fun markReviewDismissed() {
        dismissedAfterReview = true
    }

    private fun onRequestFailed(it: Exception) {
    }

    private fun onRequestCanceled() {
    }

    /**
     * On success, the review UI is launched over the activity ActivityUtils reports as top, which
     * may not be the host. Only completion reaches onReviewFinished. Otherwise the task exception
     * is cast to ReviewException and its error code read.
     */
    private fun onReviewFlowReady(manager: ReviewManager, task: Task<ReviewInfo>) {
        if (task.isSuccessful) { // 3.1 如果成功获取到 InAppReviewInfo 实例
            val reviewInfo = task.result
            manager.launchReviewFlow(
                ActivityUtils.getTopActivity(),
                reviewInfo
            ) // 4. 启动评价提权弹窗
                .addOnCompleteListener { onReviewFinished(it) }
                .addOnFailureListener { onReviewError(it) }
                .addOnCanceledListener { onReviewCanceled() }
                .addOnFailureListener { onReviewLaunchFailed(it) }
        } else { // 3.2 无法获取 InAppReviewInfo 实例
            val rme: ReviewException = task.exception as ReviewException
            rme.errorCode
        }
    }

    private fun onReviewLaunchFailed(it: Exception) {
    }

    private fun onReviewCanceled() {
    }

    private fun onReviewError(it: Exception) {
    }

    /**
     * Stores whether the launch task succeeded by passing isSuccessful to completeCore.
     */
    private fun onReviewFinished(it: Task<*>) {
        val data = LocalDataStore.getLocalData()
        LocalDataStore.completeCore(data, it.isSuccessful)
    }

    /**
     * A single object, so the instance registered in onCreate is the same one unregistered in
     * dismiss.
     */
    private val lifecycleCallbacks: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {

        override fun onActivityResumed(activity: Activity) {
            logText += "onActivityResumed->" + activity.javaClass.simpleName + " \n"
            LocalDataStore.getLocalData().putString("test_log", logText)
        }

        // The first pause of any activity after a review request is taken as the review UI or
        // store covering the screen. It sets the flag that stops the delayed store launch and
        // closes the dialog.
        override fun onActivityPaused(activity: Activity) {
            // (*3) 请求评价后当前页面被暂停, 标记并关闭弹窗
            if (reviewRequested) {
                markReviewDismissed()
                dismiss()
            }
            logText += "onActivityPaused->" + activity.javaClass.simpleName + " \n"
            LocalDataStore.getLocalData().putString("test_log", logText)
        }

        // 其他生命周期实现
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {
            // The host finishing with the dialog up closes it, which unregisters these callbacks.
            if (activity == this@ScoreGuideDialog.activity) dismiss()
        }
    }
}
