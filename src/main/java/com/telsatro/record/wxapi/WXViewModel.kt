package com.telsatro.record.wxapi

import com.telsatro.record.base.BaseViewModel
import com.telsatro.record.sub.api.UserApi

/**
 * View model of the WeChat callback screen; built by Koin only.
 */
class WXViewModel(private val userApi: UserApi) : BaseViewModel()
