/*
 * Lists the .m4a files in the app's external music folder and posts them as Tape items for
 * TapeFragment to observe.
 */
package com.telsatro.record.ui.tape

import android.content.Context
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.telsatro.record.base.BaseViewModel
import kotlinx.coroutines.launch

class TapeViewModel(private val context: Context) : BaseViewModel() {

    val tapesLiveData = MutableLiveData<List<Tape>>()


    //获取该文件目录下所有录音文件
    fun obtainAudios() = viewModelScope.launch(handler) {
        val fileArray = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)?.listFiles()
        // Also matches names with ".m4a" in the middle, such as "a.m4a.bak". A missing folder
        // posts an empty list.
        tapesLiveData.postValue(fileArray?.filter { it.name.contains(".m4a") }?.map { Tape(it.name, it.path, "") } ?: listOf())
    }

}
