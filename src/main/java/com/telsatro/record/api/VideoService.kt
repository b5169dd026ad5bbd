/*
 * Retrofit interface with two suspend GET calls: a video list looked up by the pid query and one
 * video's data by vid.
 */
package com.telsatro.record.api

import com.telsatro.record.entity.VideoData
import com.telsatro.record.entity.VideoListData
import retrofit2.http.GET
import retrofit2.http.Query

interface VideoService {

    @GET("getVideos")
    suspend fun getVideoList(@Query("pid") pid: String): VideoListData

    @GET("getVideoUrl")
    suspend fun getVideoUrl(@Query("vid") vid: String): VideoData
}
