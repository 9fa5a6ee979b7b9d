/*
 * Title bar that inflates its layout into itself, pads its top by the status bar height, and shows
 * a title from XML attributes or from code. Attributes are read before setup, so the XML title is
 * shown at once; the back button calls the hosting activity's back handling.
 */
package com.ixrenix.manager.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.util.StatusBarHelper
import com.ixrenix.manager.R

class TsNavBarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1, defStyleRes: Int = -1
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private var title: String = ""
    private var titleResId: Int = 0

    init {
        applyAttributes(attrs)
        setup()
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.TsNavBarView)
            title = typedArray.getString(R.styleable.TsNavBarView_textTitle) ?: ""
            titleResId = typedArray.getResourceId(R.styleable.TsNavBarView_resTitle, 0)
            typedArray.recycle()
        }
    }

    /**
     * A null argument keeps the stored title and redisplays it: after "Settings" was set, passing
     * null shows "Settings" again.
     */
    fun setAppNavTitle(title: String?) {
        if (title != null) {
            this.title = title
        }
        findViewById<TextView>(R.id.ts_tv_nav_title).text = this.title
        if (this.title.isNotEmpty()) {
            findViewById<TextView>(R.id.ts_tv_nav_title).text = this.title
        }
    }

    /**
     * Only a positive resource id is resolved; null or zero keeps the current title, and the text
     * is always displayed through the String overload.
     */
    fun setAppNavTitle(titleResId: Int?) {
        if (titleResId != null) {
            this.titleResId = titleResId
        }
        if (this.titleResId > 0) {
            this.title = context.getString(this.titleResId)
        }
        setAppNavTitle(this.title)
    }

    private fun setup() {
        LayoutInflater.from(context).inflate(R.layout.ts_nav_bar, this, true)
        // With a 24px status bar and an XML top padding of 8, the top padding becomes 32.
        setPadding(
            paddingLeft, StatusBarHelper.getStatusBarHeight(context) + paddingTop, paddingRight, paddingBottom
        )
        setAppNavTitle(title)
        findViewById<View>(R.id.ts_bnt_back).setOnClickListener {
            if (context is Activity) {
                (context as Activity).onBackPressed()
            }
        }
    }
}
