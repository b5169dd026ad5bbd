/*
 * Logs each uncaught coroutine failure under the HOTSX tag, then hands a message to the owning
 * view model's onJobError: a fixed timeout text for socket timeouts, otherwise the exception's
 * message.
 */
package com.telsatro.record.base

import android.util.Log
import com.telsatro.record.constant.HOTSX
import java.net.SocketTimeoutException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class BaseExceptionHandler(private val model: BaseViewModel) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e(HOTSX, exception.toString())
        if (exception is SocketTimeoutException) {
            model.onJobError("网络超时")
        } else {
            // A null message reaches onJobError as the text "null".
            model.onJobError(exception.message.toString())
        }
    }
}
