/*
 * Reads the stored collection from Paper inside viewModelScope and publishes it through collects
 * for the fragment to observe.
 */
package com.telsatro.record.ui.collect

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telsatro.record.constant.COLLECTION
import com.telsatro.record.entity.ItemData
import io.paperdb.Paper
import kotlinx.coroutines.launch

class CollectViewModel : ViewModel() {

    val collects = MutableLiveData<List<ItemData>>()

    fun obtainCollect() = viewModelScope.launch {
        // A missing key yields the empty default, which the fragment shows as the hint.
        val collect =
            Paper.book().read(COLLECTION, emptyList<ItemData>().toMutableList())
        collects.postValue(collect)
    }

}
