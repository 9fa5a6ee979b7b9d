/*
 * Horizontal progress bar that draws two rounded rectangles: a full-width track and a filled part
 * whose width is the view width times progress. Colours come from XML attributes, with a default
 * when one is absent. Callers change the fill through setProgress, which redraws the view.
 */
package com.ixrenix.manager.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.ixrenix.manager.R

class TsProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1, defStyleRes: Int = -1
) : View(context, attrs, defStyleAttr, defStyleRes) {

    private var progress = 0f
    private val backgroundPaint = Paint().apply {
        style = Paint.Style.FILL
    }
    private val progressPaint = Paint().apply {
        style = Paint.Style.FILL
    }
    /**
     * Vertical inset of both bars: for a 50px tall view it is 9px, leaving a 32px tall bar. It is
     * computed once, at first access during drawing.
     */
    private val padding by lazy { height * 0.18f }

    init {
        applyAttributes(attrs)
    }

    /**
     * Expects a fraction of the whole; values above 1 are clamped, so 1.4 draws the same as 1.
     */
    fun setProgress(progress: Float) {
        this.progress = progress
        if (this.progress > 1.0f) {
            this.progress = 1.0f
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (canvas != null) {
            // Corner radii equal to the full height make both ends fully rounded.
            canvas.drawRoundRect(
                0f,
                padding,
                width.toFloat(),
                height - padding,
                height.toFloat(),
                height.toFloat(),
                backgroundPaint
            )
            // Drawn over the track with the same bounds except the right edge: at progress 0.25 on
            // a 200px wide view, the fill ends at x 50.
            canvas.drawRoundRect(
                0f,
                padding,
                width * progress,
                height - padding,
                height.toFloat(),
                height.toFloat(),
                progressPaint
            )
        }
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.TsProgressView)
            backgroundPaint.color = typedArray.getColor(
                R.styleable.TsProgressView_progressBackground, Color.parseColor("#4DFFFFFF")
            )
            progressPaint.shader = LinearGradient(
                0f,
                0f,
                width.toFloat(),
                height.toFloat(),
                typedArray.getColor(
                    R.styleable.TsProgressView_progressColor, Color.parseColor("#4DFFFFFF")
                ),
                typedArray.getColor(
                    R.styleable.TsProgressView_progressColor, Color.parseColor("#4DFFFFFF")
                ),
                Shader.TileMode.MIRROR
            )
            typedArray.recycle()
        }
    }
}
