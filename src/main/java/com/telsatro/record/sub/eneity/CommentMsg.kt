package com.telsatro.record.sub.eneity

/**
 * Texts of the rating prompt: msg1 title, msg2 message, msg3 negative and msg4 positive button.
 */
data class CommentMsg(
    val id: Int,
    val msg1: String,
    val msg2: String,
    val msg3: String,
    val msg4: String,
    val msg5: String,
    val type: Int,
    val status: Int,
    val app_id: String,
    val market: String
)
