/*
 * Loads a course's video list and a single video's details through VideoService. Results go to
 * videosList and video, and failures post the server's msg. It also keeps the collection and
 * history lists in Paper, each entry an ItemData looked up by pid in allResItems.
 */
package com.telsatro.record.ui.video

import androidx.lifecycle.MutableLiveData
import com.telsatro.record.api.VideoService
import com.telsatro.record.base.BaseViewModel
import com.telsatro.record.constant.COLLECTION
import com.telsatro.record.constant.HISTORY
import com.telsatro.record.constant.SUCCESS_CODE
import com.telsatro.record.constant.allResItems
import com.telsatro.record.entity.ItemData
import com.telsatro.record.entity.VideoData
import com.telsatro.record.entity.VideoListData
import io.paperdb.Paper
import kotlinx.coroutines.launch

class VideoViewModel(private val videoApi: VideoService) : BaseViewModel() {

    val videosList = MutableLiveData<List<VideoListData.VideoDetail>>()
    val video = MutableLiveData<VideoData>()

    fun obtainVideoList(pid: String) = launch(handler) {
        val result = videoApi.getVideoList(pid)
        if (result.code == SUCCESS_CODE) videosList.postValue(result.data) else messageLiveData.postValue(result.msg)
    }

    fun obtainVideoDetail(vid: String) = launch(handler) {
        val result = videoApi.getVideoUrl(vid)
        // The whole result is posted, not only its data.
        if (result.code == SUCCESS_CODE) video.postValue(result) else messageLiveData.postValue(result.msg)
    }

    /**
     * Adds the pid's item to the Paper collection, or removes it when isCollect is false.
     */
    fun collection(isCollect: Boolean, pid: String) {
        // Every entry with this pid is dropped first, so collecting twice still leaves one entry
        // and uncollecting removes every copy.
        val collections = Paper.book().read(COLLECTION, mutableListOf<ItemData>()).filter { it.pid != pid }.toMutableList()
        if (isCollect) collections.add(itemOf(pid))
        Paper.book().write(COLLECTION, collections)
    }

    /**
     * Puts the pid's item first in the Paper history, once.
     */
    fun history(pid: String) {
        val histories = Paper.book().read(HISTORY, mutableListOf<ItemData>()).filter { it.pid != pid }.toMutableList()
        // Uses the same filter but inserts at index 0, so revisiting moves the pid to the front
        // instead of adding a duplicate.
        histories.add(0, itemOf(pid))
        Paper.book().write(HISTORY, histories)
    }

    /**
     * A pid missing from allResItems still gets a new ItemData carrying that pid; copy keeps the
     * stored entry apart from the shared list item.
     */
    private fun itemOf(pid: String) = allResItems.firstOrNull { it.pid == pid }?.copy() ?: ItemData("", pid = pid)
}
