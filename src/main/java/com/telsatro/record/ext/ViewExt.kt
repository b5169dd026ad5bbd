package com.telsatro.record.ext

import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/**
 * Keeps the view's space in the layout, unlike hide.
 */
fun View.invisible() {
    visibility = View.INVISIBLE
}
