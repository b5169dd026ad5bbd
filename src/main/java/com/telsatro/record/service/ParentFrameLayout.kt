package com.telsatro.record.service

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * 描述：接收移动事件
 *
 */
class ParentFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var onDrag: ((Int, Int) -> Unit)? = null
    private val touchSlop by lazy {
        ViewConfiguration.get(context).scaledTouchSlop
    }
    private var downX = 0f
    private var downY = 0f
    // Where the finger went down: the slop is measured from here, over the whole drag.
    private var startX = 0f
    private var startY = 0f

    private var isMove = false

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        event?.let { updateView(it) }
        // Once moving, intercepting takes the gesture away from child views.
        return isMove || super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let { updateView(it) }
        return isMove || super.onTouchEvent(event)
    }

    private fun updateView(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isMove = false
                downX = event.rawX
                downY = event.rawY
                startX = event.rawX
                startY = event.rawY
            }
            // Slop is tested from the down point, so a slow drag of small steps still counts as a
            // move once it has gone far enough.
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downX
                val dy = event.rawY - downY
                //移动距离
                onDrag?.invoke(dx.toInt(), dy.toInt())
                //是否在移动
                isMove = isMove || abs(event.rawX - startX) > touchSlop || abs(event.rawY - startY) > touchSlop
                // Resetting the origin makes each callback a per-event step, e.g. 3 px then 4 px,
                // not the total since ACTION_DOWN.
                downX = event.rawX
                downY = event.rawY
            }
            MotionEvent.ACTION_UP -> {
                isMove = false
            }
        }
    }

    fun setOnDragListener(listener: (Int, Int) -> Unit) {
        onDrag = listener
    }

}
