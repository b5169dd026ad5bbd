/*
 * Fetches the signed-in user's profile and the app's feature flags, and caches the results in
 * Paper storage under user_info, pay_switch and comment_switch. initialUserInfo starts both
 * requests as separate coroutines that share the same handler, so neither waits for the other and
 * their completion order is not fixed.
 */
package com.telsatro.record.sub

import android.util.Log

import com.telsatro.record.base.BaseViewModel
import com.telsatro.record.constant.SUCCESS_CODE
import com.telsatro.record.sub.api.AppApi
import com.telsatro.record.sub.api.UserApi

import io.paperdb.Paper

import kotlinx.coroutines.launch

class SubViewModel constructor(private val userApi : UserApi,private val appApi : AppApi):BaseViewModel(){
     fun initialUserInfo(){
         getUserInfo()
         getAppInfo()
     }
    
    private fun getUserInfo() = launch(handler){
        val token : String = Paper.book().read("token","")
        // With no stored token the profile request is skipped, and any earlier user_info stays as
        // it was.
        if (token.isBlank()){
            return@launch
        }
        val result = userApi.getUserInfo(token)
        // On any other code nothing is written, so the cached profile is left unchanged.
        if (result.code == SUCCESS_CODE){
            Paper.book().write("user_info",result.data)
        }
    }

    private fun getAppInfo() = launch(handler){
        val result = appApi.getAppInfo("com.telsatro.record")
        Log.v("SubViewModel",result.toString())
        val payResult = result.data.firstOrNull {
            it.app_func_key == "com.telsatro.recordPAY"
        }
        // Payment is enabled only when the PAY entry's value is "1"
        if (payResult != null){
            Paper.book().write("pay_switch",(payResult.app_func_val=="1"))
        }else{
            Paper.book().write("pay_switch",false)
        }
        // Comments are enabled whenever a PING entry exists
        val pingResult = result.data.firstOrNull {
            it.app_func_key == "com.telsatro.recordPING"
        }
        Paper.book().write("comment_switch",pingResult!=null)
    }

}
