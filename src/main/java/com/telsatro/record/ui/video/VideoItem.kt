package com.telsatro.record.ui.video

/**
 * One row of the video list; textColor marks the playing row.
 */
data class VideoItem(
    val index: String,
    val title: String,
    val subTitle: String,
    var textColor: String,
    val vid: String
)
