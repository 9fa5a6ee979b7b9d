/*
 * Shows a two-tab withdrawal screen whose header balance and tab styling follow the selected
 * ViewPager2 page. onCreate wires the pager, the tab clicks and the record and feedback buttons,
 * then observes the points and amount LiveData from the shared wallet holder. Page scrolls, page
 * selections and LiveData updates all call onDataChanged, which rebuilds the balance label and
 * restyles both tabs from the current page index. The intent's pageType chooses the start page. A
 * value of 2 also forces the guide dialog, which otherwise appears only when local data asks for
 * it.
 */
package com.ixrenix.manager.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.ixrenix.manager.R
import com.ixrenix.manager.ui.feedback.FeedBackActivity
import com.ixrenix.manager.ui.record.RecordActivity
import app.model.Country
import app.analytics.CoinAmountFormatter
import app.analytics.LocalDataStore
import app.util.StatusBarHelper
import app.reward.ReportHelper
import app.reward.RewardManager
import app.reward.WalletViewModelHolder
import app.withdraw.ShowGuideDialogJob
import app.withdraw.pager.TabPagerAdapter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class CashOutActivity : AppCompatActivity() {

    /**
     * The views are resolved lazily on first access, so none of them may be touched before
     * setContentView runs in onCreate.
     */
    private val viewPager2 by lazy { findViewById<ViewPager2>(R.id.view_page) }
    private val recordButton by lazy { findViewById<View>(R.id.ts_btn_record) }
    private val balanceText by lazy { findViewById<TextView>(R.id.tv_balance) }
    private val tabCoinsText by lazy { findViewById<TextView>(R.id.tv_tab0) }
    private val tabCurrencyText by lazy { findViewById<TextView>(R.id.tv_tab1) }
    private val tabCoinsIcon by lazy { findViewById<ImageView>(R.id.iv_tab0) }
    private val tabCurrencyIcon by lazy { findViewById<ImageView>(R.id.iv_tab1) }
    private val typeIcon by lazy { findViewById<ImageView>(R.id.iv_type) }
    private val feedbackButton by lazy { findViewById<View>(R.id.ts_btn_feedback) }
    private val adapter by lazy { TabPagerAdapter(this) }
    /**
     * This is read from the intent once. Values 0 and 1 pick the start page, and any larger value
     * opens page 0.
     */
    private val pageType by lazy { intent.getIntExtra("pageType", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.apply { StatusBarHelper.setStatusBarColor(this) }
        window.apply { StatusBarHelper.setStatusBarMode(this@CashOutActivity, this) }
        setContentView(R.layout.activity_cash_out)
        // The adapter must be attached before setCurrentItem, or there are no pages for the jump
        // to land on.
        getViewPager().adapter = adapter
        getViewPager().registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // onPageScrolled fires repeatedly while a drag is in progress, so the header is
            // recomputed on every scroll step, not only when the page settles.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                onDataChanged()
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                onDataChanged()
            }
        })
        // For example, pageType 2 opens page 0 without animation, and the guide check below then
        // still sees the value 2.
        getViewPager().setCurrentItem(if (pageType > 1) 0 else pageType, false)
        recordButton.setOnClickListener { onRecordClick(it) }
        feedbackButton.setOnClickListener { onFeedbackClick(it) }
        findViewById<View>(R.id.view_tab0).setOnClickListener { onCoinsTabClick(it) }
        findViewById<View>(R.id.view_tab1).setOnClickListener { onCurrencyTabClick(it) }

        observeData()

        // pageType 2 always shows the guide. Any other value shows it only when LocalDataStore
        // reports that the guide is needed.
        if (pageType == 2 || LocalDataStore.isNeedShowGuide(LocalDataStore.getLocalData())) {
            MainScope().launch {
                ShowGuideDialogJob(this@CashOutActivity).run()
            }
        }
        // This fills the header once right away, before any page or LiveData callback has fired.
        onDataChanged()
    }

    private fun getViewPager(): ViewPager2 {
        return viewPager2
    }

    /**
     * The observers are bound to this activity's lifecycle, so updates reach onDataChanged only
     * while the screen is active.
     */
    private fun observeData() {
        WalletViewModelHolder.getInstance().pointsLiveData.observe(this) {
            onDataChanged()
        }

        WalletViewModelHolder.getInstance().amountLiveData.observe(this) {
            onDataChanged()
        }
        RewardManager.refreshRemoteConfig(RewardManager.instance)
        // postValue delivers the stored currency total later on the main thread, which triggers
        // the amount observer and another refresh.
        WalletViewModelHolder.getInstance().amountLiveData.postValue(LocalDataStore.getTotalCurrency(LocalDataStore.getLocalData()))
    }

    /**
     * On page 0 the label shows the points value, "≈", the symbol for the remote config's currency
     * code and the points formatted as currency. On page 1 it shows the amount value, "≈", the
     * current region's symbol and the amount formatted with formatCoinsAsGreenNotes.
     */
    private fun onDataChanged() {
        val currentItem = getViewPager().currentItem
        val balanceLabel: String =
            if (currentItem == 0) {
                "${WalletViewModelHolder.getInstance().pointsLiveData.value} \u2248 ${Country.CountryLookup.fromCurrencyCode(WalletViewModelHolder.getInstance().coinRemoteConfig?.currency_code).symbol}${
                    CoinAmountFormatter.formatCoinsAsCurrency(
                        WalletViewModelHolder.getInstance().pointsLiveData.value!!
                    )
                }" } else {
                "${WalletViewModelHolder.getInstance().amountLiveData.value.toString()} \u2248 ${CoinAmountFormatter.currentRegion().symbol}${
                    CoinAmountFormatter.formatCoinsAsGreenNotes(
                        WalletViewModelHolder.getInstance().amountLiveData.value!!
                    )
                }" }
        // The selected tab gets the checked background and white text with a dark shadow, and the
        // other tab gets the unchecked background and blue text with a faint white shadow.
        // setShadowLayer keeps the existing radius and offsets and changes only the shadow color.
        if (getViewPager().currentItem == 0) {
            typeIcon.setImageResource(R.mipmap.ic_big_coins)
            tabCoinsIcon.setImageResource(R.mipmap.bg_tab_check)
            tabCurrencyIcon.setImageResource(R.mipmap.bg_tab_uncheck)
            tabCoinsText.apply {
                setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.parseColor("#ff702b0b"))
                setTextColor(Color.parseColor("#ffffffff"))
            }
            tabCurrencyText.apply {
                setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.parseColor("#80ffffff"))
                setTextColor(Color.parseColor("#ff1159a7"))
            }
        } else {
            typeIcon.setImageResource(R.mipmap.ic_diamond)
            tabCoinsIcon.setImageResource(R.mipmap.bg_tab_uncheck)
            tabCurrencyIcon.setImageResource(R.mipmap.bg_tab_check)
            tabCurrencyText.apply {
                setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.parseColor("#ff702b0b"))
                setTextColor(Color.parseColor("#ffffffff"))
            }
            tabCoinsText.apply {
                setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.parseColor("#80ffffff"))
                setTextColor(Color.parseColor("#ff1159a7"))
            }
        }
        balanceText.apply {
            text = balanceLabel
        }
    }

    /**
     * The tab clicks only move the pager. The page callbacks then update the header and the tab
     * styling.
     */
    private fun onCoinsTabClick(it: View?) {
        getViewPager().currentItem = 0
    }

    private fun onCurrencyTabClick(it: View?) {
        getViewPager().currentItem = 1
    }

    /**
     * This opens the withdrawal history and reports a "withdraw_history_click" event.
     */
    private fun onRecordClick(it: View?) {
        RecordActivity.RecordLauncher.start(this)
        ReportHelper.sendReport(RewardManager.instance, "withdraw_history_click")
    }

    private fun onFeedbackClick(it: View?) {
        FeedBackActivity.FeedBackLauncher.start(this)
    }
}
