package com.valtavo.lib.feature.vpndiagnostics

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import java.util.Locale

/** Speed gauge of the speed test screen: an arc filled up to the current speed (0..100 Mbps) and the value. */
class SpeedometerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var speed = 0.0
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 16f; color = Color.DKGRAY }
    private val valuePaint = Paint(trackPaint).apply { color = Color.rgb(0x2D, 0xBE, 0x8C) }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 48f
        color = context.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary)).run { getColor(0, Color.GRAY).also { recycle() } }
    }
    private val arc = RectF()

    fun setSpeed(mbps: Double) {
        speed = mbps
        invalidate()
    }

    fun reset() = setSpeed(0.0)

    override fun onDraw(canvas: Canvas) {
        val size = minOf(width, height) - trackPaint.strokeWidth
        arc.set((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2)
        canvas.drawArc(arc, 135f, 270f, false, trackPaint)
        canvas.drawArc(arc, 135f, 270f * (speed / 100.0).coerceIn(0.0, 1.0).toFloat(), false, valuePaint)
        canvas.drawText(String.format(Locale.US, "%.1f", speed), width / 2f, height / 2f, textPaint)
    }
}
