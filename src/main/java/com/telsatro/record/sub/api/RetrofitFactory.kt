/*
 * Holds two lazily built Retrofit clients with Gson conversion, each created on first access.
 * Their base URLs come from the record.sub.url and record.app.url system properties, falling back
 * to fixed defaults.
 */
package com.telsatro.record.sub.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {

    val subRetrofit by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("record.sub.url", "https://api-one.example/api/v1/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

     val appRetrofit by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("record.app.url", "https://config-host.example:18889/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }


}
