/*
 * Sends code and reset requests through UserApi on coroutines guarded by the inherited handler. It
 * posts a notice or the server's msg to messageLiveData, and a success signal to resetLiveData.
 */
package com.telsatro.record.sub.ui.forget

import androidx.lifecycle.MutableLiveData
import com.telsatro.record.base.BaseViewModel
import com.telsatro.record.constant.SUCCESS_CODE
import com.telsatro.record.sub.api.UserApi
import kotlinx.coroutines.launch

class ForgetViewModel(private val userApi: UserApi) : BaseViewModel() {

    /**
     * Fires once per successful reset.
     */
    val resetLiveData by lazy { MutableLiveData<Unit>() }

    fun sendCode(phone: String) = launch(handler) {
        val response = userApi.sendCode(phone)
        // Success shows a fixed notice; any other code shows the server's msg.
        messageLiveData.postValue(if (response.code == SUCCESS_CODE) "验证码已发送" else response.msg)
    }

    /**
     * A code that is not a number is sent as 0, which the server rejects.
     */
    fun reset(phone: String, password: String, code: String) = launch(handler) {
        // For example, the code "12a4" is sent as 0.
        val response = userApi.resetPassword(phone, password, code.toIntOrNull() ?: 0)
        when (response.code) {
            SUCCESS_CODE -> {
                messageLiveData.postValue("密码已重置")
                resetLiveData.postValue(Unit)
            }
            else -> messageLiveData.postValue(response.msg)
        }
    }
}
