/*
 * Fetches a fixed video list through the injected VideoService in a coroutine launched with the
 * base class's handler, and logs the raw response.
 */
package com.telsatro.record.ui.home

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telsatro.record.api.VideoService
import com.telsatro.record.base.BaseViewModel
import com.telsatro.record.entity.VideoListData
import kotlinx.coroutines.launch

class HomeViewModel(private val videoApi: VideoService) : BaseViewModel() {
    /**
     * Created on first access as a MutableLiveData but typed as read-only LiveData.
     */
    val videoListLiveData : LiveData<VideoListData> by lazy { MutableLiveData() }

    /**
     * Returns the Job from launch.
     */
    fun getVideoList() = launch(handler) {
        val videoRawData = videoApi.getVideoList("iqy_a_19rrhujj29")
        Log.v("xjl", "$videoRawData")
    }
}
