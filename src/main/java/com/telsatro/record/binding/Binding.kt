/*
 * Data binding adapters that let layout attributes set image resources, bitmaps, text colours and
 * a start-side drawable on views.
 */
package com.telsatro.record.binding

import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.BindingAdapter

@BindingAdapter("app:image_src")
fun setImageSrc(imageView: ImageView, imageRes: Int) {
    imageView.setImageResource(imageRes)
}

@BindingAdapter("app:info_textColor")
fun setTextColor(textView: TextView, color: String) {
    // parseColor throws on text it cannot read, so a value such as "#FF0000" is expected.
    textView.setTextColor(Color.parseColor(color))
}

@BindingAdapter("app:drawable_start")
fun setTextDrawableStart(textView: TextView, imageRes: Int) {
    val drawable = textView.context.getDrawable(imageRes)
    // Bounds are set by hand because setCompoundDrawablesRelative draws nothing without them.
    drawable?.setBounds(
        0, 0, drawable.minimumWidth, drawable.minimumHeight
    )
    textView.setCompoundDrawablesRelative(drawable, null, null, null)
}

@BindingAdapter("app:image_bitmap")
fun setImageBitmap(imageView: ImageView, bitmap: Bitmap) {
    imageView.setImageBitmap(bitmap)
}
