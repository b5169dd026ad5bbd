/*
 * Keeps a sliding window of recent amplitudes. Each update drops the oldest value when the window
 * is full, clamps the new one and redraws. onDraw spreads the bars evenly across the width,
 * centred vertically.
 */
package com.telsatro.record.ui.tape

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Draws the latest microphone amplitudes (MediaRecorder.getMaxAmplitude, 0..32767) as bars.
 */
class TapeRecordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val amplitudes = ArrayDeque<Int>()
    private val paint = Paint().apply { color = Color.parseColor("#0490ED") }
    private val barCount = 40

    fun update(amplitude: Int) {
        // At most 40 values are kept, so the 41st update drops the first.
        if (amplitudes.size == barCount) amplitudes.removeFirst()
        amplitudes.addLast(amplitude.coerceIn(0, MAX_AMPLITUDE))
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val barWidth = width.toFloat() / barCount
        amplitudes.forEachIndexed { i, amplitude ->
            val barHeight = (height * amplitude.toFloat() / MAX_AMPLITUDE).coerceAtLeast(2f)
            val top = (height - barHeight) / 2
            // A one-pixel inset on each side leaves gaps between neighbouring bars.
            canvas.drawRect(i * barWidth + 1, top, (i + 1) * barWidth - 1, top + barHeight, paint)
        }
    }

    private companion object {
        const val MAX_AMPLITUDE = 32767
    }
}
