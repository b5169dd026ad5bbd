package com.telsatro.record.sub.eneity

/**
 * One goods item of the pay screen; isSelected is the screen's own state.
 */
data class AmountData(
    val goods_id: Int,
    val name: String,
    val amount: String,
    val origin_amount: String,
    val desc: String,
    var isSelected: Boolean = false
)

/**
 * The fields WeChat's PayReq needs.
 */
data class WXOrder(
    val appid: String,
    val partnerid: String,
    val prepayid: String,
    val packageValue: String,
    val noncestr: String,
    val timestamp: String,
    val sign: String
)
