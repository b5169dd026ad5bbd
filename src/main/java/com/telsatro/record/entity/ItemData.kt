/*
 * Display item with optional subtitle, image, rating, pid and URL.
 */
package com.telsatro.record.entity

data class ItemData(
    val title: String,
    val subTitle: String = "",
    var imageRes: Int = 0,
    val rating: Float = 5f,
    val pid: String = "",
    val url: String = ""
)
