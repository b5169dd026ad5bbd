package com.telsatro.record.entity

/**
 * The videos of one pid, as VideoService.getVideoList answers.
 */
data class VideoListData(val code: Int, val msg: String, val data: List<VideoDetail>) {
    data class VideoDetail(val vid: String, val title: String, val desc: String)
}
