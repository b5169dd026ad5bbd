/*
 * Declares two Koin modules: the first registers the screen view models and resolves their
 * constructor arguments from the container, and the second registers the Retrofit API interfaces
 * as singletons. SubViewModel's explicit UserApi and AppApi lookups are met by the second module.
 */
package com.telsatro.record.sub.module

import com.telsatro.record.sub.SubViewModel
import com.telsatro.record.sub.api.AppApi
import com.telsatro.record.sub.api.GoodsApi
import com.telsatro.record.sub.api.RetrofitFactory
import com.telsatro.record.sub.api.UserApi
import com.telsatro.record.sub.ui.forget.ForgetViewModel
import com.telsatro.record.sub.ui.info.UserInfoViewModel
import com.telsatro.record.sub.ui.login.LoginViewModel
import com.telsatro.record.sub.ui.pay.PayViewModel
import com.telsatro.record.sub.ui.register.RegisterViewModel
import com.telsatro.record.wxapi.WXViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val subViewModelModule = module {
    viewModel { SubViewModel(get<UserApi>(), get<AppApi>()) }
    viewModel { LoginViewModel(get()) }
    viewModel { UserInfoViewModel(get()) }
    viewModel { RegisterViewModel(get()) }
    viewModel { ForgetViewModel(get()) }
    // Both arguments are resolved by their declared parameter types.
    viewModel { PayViewModel(get(), get()) }
    viewModel { WXViewModel(get()) }
}

val subServiceModule = module {
    // AppApi is built from appRetrofit, while UserApi and GoodsApi share subRetrofit.
    single { RetrofitFactory.appRetrofit.create(AppApi::class.java) }
    single { RetrofitFactory.subRetrofit.create(UserApi::class.java) }
    single { RetrofitFactory.subRetrofit.create(GoodsApi::class.java) }
}
