/*
 * Signs in through userApi on a coroutine: on SUCCESS_CODE it saves the token and user info with
 * Paper and posts a message and a login event, and any other code posts the response msg.
 */
package com.telsatro.record.sub.ui.login

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.telsatro.record.base.BaseViewModel
import com.telsatro.record.constant.SUCCESS_CODE
import com.telsatro.record.sub.api.UserApi
import io.paperdb.Paper
import kotlinx.coroutines.launch

class LoginViewModel(private val userApi: UserApi) : BaseViewModel() {

    val loginLiveData by lazy { MutableLiveData<Unit>() }

    fun login(phone: String, psw: String) = launch(handler) {
        val response = userApi.signIn(phone, psw)
        Log.v("record", "code=" + response.code)
        when (response.code) {
            SUCCESS_CODE -> {
                Paper.book().write("token", response.data.token)
                Paper.book().write("user_info", response.data.userInfo)
                messageLiveData.postValue("登录成功")
                // Posted after both writes, so screens reached by this event find them stored.
                loginLiveData.postValue(Unit)
            }
            else -> messageLiveData.postValue(response.msg)
        }
    }
}
