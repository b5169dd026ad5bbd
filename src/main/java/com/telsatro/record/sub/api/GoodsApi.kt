/*
 * Retrofit calls for the goods list and for pre-orders. Both pre-order methods post the same form
 * to pay/preOrder and differ only in their default channel value and in the result type that is
 * parsed.
 */
package com.telsatro.record.sub.api

import com.telsatro.record.sub.eneity.AliOrderResult
import com.telsatro.record.sub.eneity.GoodsResult
import com.telsatro.record.sub.eneity.WXOrderResult

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface GoodsApi {

    @GET("goods?channel=1")
    suspend fun getGoods() : GoodsResult

    @FormUrlEncoded
    @POST("pay/preOrder")
    suspend fun getWeiXinOrder(@Header("token") token : String,@Field("goods_id") goods_id : Int,@Field("channel") channel :Int = 1) : WXOrderResult

    @FormUrlEncoded
    @POST("pay/preOrder")
    suspend fun getAliOrder(@Header("token") token : String,@Field("goods_id") goods_id : Int,@Field("channel") channel :Int = 2) : AliOrderResult
}
