/*
 * Holds the shapes that server JSON is read into. The ...Result types carry code and msg, and
 * every one except Result adds a data field typed for its call.
 */
package com.telsatro.record.sub.eneity

/**
 * Server answers: code 200 is success, any other code carries the reason in msg.
 */
data class Result(val code: Int, val msg: String)

data class UserResult(val code: Int, val msg: String, val data: UserInfo)

data class SignUpResult(val code: Int, val msg: String, val data: SignUpData)

data class SignUpData(val token: String, val userInfo: UserInfo)

data class DetectionResult(val code: Int, val msg: String, val data: Boolean)

data class AppResult(val code: Int, val msg: String, val data: List<AppFunc>)

data class AppFunc(val app_func_key: String, val app_func_val: String)

data class GoodsResult(val code: Int, val msg: String, val data: List<AmountData>)

data class WXOrderResult(val code: Int, val msg: String, val data: WXOrder)

/**
 * data is the order string that is handed as-is to Alipay's payV2.
 */
data class AliOrderResult(val code: Int, val msg: String, val data: String)
