/*
 * Retrofit endpoint that lists an app's feature entries, selected by the app_id query parameter.
 */
package com.telsatro.record.sub.api

import com.telsatro.record.sub.eneity.AppResult

import retrofit2.http.GET
import retrofit2.http.Query

interface AppApi {
    @GET("api/app/func/list")
    suspend fun getAppInfo(@Query("app_id") appPackage : String):AppResult

}
