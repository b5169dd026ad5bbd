package com.telsatro.record.sub.eneity

/**
 * VIP needs vip_type, status and days all above zero.
 */
data class UserInfo(
    val user_id: Int,
    val user_name: String,
    val phone: String,
    val nick_name: String,
    val desc: String,
    val head_url: String,
    val gender: Int,
    val vip_info: VipInfo
)

data class VipInfo(val vip_type: Int, val status: Int, val days: Int)
