/*
 * Base view model that is also a coroutine scope: its launches run on the IO dispatcher under a
 * supervisor job, and uncaught failures reach onJobError, which posts the message and clears the
 * loading flag for observers.
 */
package com.telsatro.record.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

open class BaseViewModel : ViewModel(), CoroutineScope {

    /**
     * A supervisor job keeps one failed child from cancelling the other coroutines in this scope.
     */
    private val job: CompletableJob by lazy { SupervisorJob() }

    /**
     * Adding IO makes every launch in this scope run off the main thread by default.
     */
    val handler = BaseExceptionHandler(this) + Dispatchers.IO

    val messageLiveData by lazy { MutableLiveData<String>() }
    val loadingLiveData by lazy { MutableLiveData<Boolean>() }

    override val coroutineContext: CoroutineContext
        get() = job + handler

    /**
     * Coroutines still running when the screen's view model is cleared are cancelled with it.
     */
    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }

    open fun onJobError(msg: String) {
        // postValue, not setValue, because this is called from IO threads.
        messageLiveData.postValue(msg)
        loadingLiveData.postValue(false)
    }
}
