/*
 * Status code, string payload and message from one response.
 */
package com.telsatro.record.entity

data class VideoData(
    val code: Int,
    val data: String,
    val msg: String
)
