package com.telsatro.record.sub.ui.register

import androidx.lifecycle.MutableLiveData
import com.telsatro.record.base.BaseViewModel
import com.telsatro.record.constant.SUCCESS_CODE
import com.telsatro.record.sub.api.UserApi
import io.paperdb.Paper
import kotlinx.coroutines.launch

class RegisterViewModel(private val userApi: UserApi) : BaseViewModel() {

    /**
     * Fires once per successful sign-up, after token and user info are stored.
     */
    val registerLiveData by lazy { MutableLiveData<Unit>() }

    fun sendCode(phone: String) = launch(handler) {
        val response = userApi.sendCode(phone)
        messageLiveData.postValue(if (response.code == SUCCESS_CODE) "验证码已发送" else response.msg)
    }

    /**
     * A code that is not a number is sent as 0, which the server rejects.
     */
    fun register(phone: String, password: String, name: String, code: String) = launch(handler) {
        val response = userApi.signUp(phone, password, name, code.toIntOrNull() ?: 0)
        when (response.code) {
            SUCCESS_CODE -> {
                Paper.book().write("token", response.data.token)
                Paper.book().write("user_info", response.data.userInfo)
                messageLiveData.postValue("注册成功")
                registerLiveData.postValue(Unit)
            }
            else -> messageLiveData.postValue(response.msg)
        }
    }
}
