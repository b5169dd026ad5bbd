/*
 * Refreshes the signed-in user's details. The token is read from Paper; on success the new info is
 * written back under user_info and posted to userLiveData, otherwise the server's msg goes to
 * messageLiveData.
 */
package com.telsatro.record.sub.ui.info

import androidx.lifecycle.MutableLiveData
import com.telsatro.record.base.BaseViewModel
import com.telsatro.record.constant.SUCCESS_CODE
import com.telsatro.record.sub.api.UserApi
import com.telsatro.record.sub.eneity.UserInfo
import io.paperdb.Paper
import kotlinx.coroutines.launch

class UserInfoViewModel(private val userApi: UserApi) : BaseViewModel() {

    val userLiveData by lazy { MutableLiveData<UserInfo>() }

    /**
     * Refreshes the stored user info with the stored token; a failure keeps the old one.
     */
    fun getUserInfo() = launch(handler) {
        // When no token is stored, an empty string is sent.
        val token: String = Paper.book().read("token", "")
        val response = userApi.getUserInfo(token)
        when (response.code) {
            SUCCESS_CODE -> {
                Paper.book().write("user_info", response.data)
                userLiveData.postValue(response.data)
            }
            else -> messageLiveData.postValue(response.msg)
        }
    }
}
