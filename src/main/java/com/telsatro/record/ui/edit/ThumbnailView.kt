package com.telsatro.record.ui.edit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * A frame over the thumbnail strip whose two borders are dragged to choose the clip; the borders
 * are reported in milliseconds of a video of the given duration.
 */
class ThumbnailView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    interface OnScrollBorderListener {
        fun onScrollBorder(start: Long, end: Long)
        fun onScrollStateChange()
    }

    private val paint = Paint().apply {
        color = Color.parseColor("#FFC107")
        style = Paint.Style.STROKE
        strokeWidth = 6f
    }
    private var duration = 0L
    private var listener: OnScrollBorderListener? = null

    /** Borders as fractions of the width. */
    private var left = 0f
    private var right = 1f
    private var dragLeft = true

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun setOnScrollBorderListener(listener: OnScrollBorderListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(left * width + 3, 3f, right * width - 3, height - 3f, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (width == 0) return false
        val x = (event.x / width).coerceIn(0f, 1f)
        when (event.action) {
            // The border nearer the finger is the one that moves.
            MotionEvent.ACTION_DOWN -> dragLeft = abs(x - left) <= abs(x - right)
            MotionEvent.ACTION_MOVE -> {
                if (dragLeft) left = x.coerceAtMost(right) else right = x.coerceAtLeast(left)
                invalidate()
                listener?.onScrollBorder((duration * left).toLong(), (duration * right).toLong())
            }
            MotionEvent.ACTION_UP -> listener?.onScrollStateChange()
        }
        return true
    }
}
