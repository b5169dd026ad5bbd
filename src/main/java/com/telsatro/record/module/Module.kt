/*
 * Declares two Koin modules: apiModule builds a Retrofit-backed VideoService, and viewModelModule
 * builds each screen's view model. Constructor arguments are resolved from the same container,
 * either through get() or through the Android Context given to Koin.
 */
package com.telsatro.record.module

import com.telsatro.record.api.VideoService
import com.telsatro.record.ui.collect.CollectViewModel
import com.telsatro.record.ui.course.CourseViewModel
import com.telsatro.record.ui.edit.EditViewModel
import com.telsatro.record.ui.explore.ExploreViewModel
import com.telsatro.record.ui.home.HomeViewModel
import com.telsatro.record.ui.mine.MineViewModel
import com.telsatro.record.ui.record.RecordViewModel
import com.telsatro.record.ui.tape.TapeViewModel
import com.telsatro.record.ui.video.VideoViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The video catalogue service; its base URL is the system property record.video.url.
 */
val apiModule = module {
    // single makes one VideoService that every get() asking for that type shares, including
    // VideoViewModel's.
    single {
        // Gson turns the JSON bodies into types such as VideoListData.
        Retrofit.Builder()
            .baseUrl(System.getProperty("record.video.url", "http://video-host.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(VideoService::class.java)
    }
}

val viewModelModule = module {
    viewModel { HomeViewModel(get()) }
    viewModel { VideoViewModel(get()) }
    viewModel { CollectViewModel() }
    viewModel { CourseViewModel() }
    viewModel { ExploreViewModel() }
    viewModel { MineViewModel() }
    viewModel { RecordViewModel() }
    // androidContext() is the Context registered when Koin was started; resolving it fails if none
    // was registered.
    viewModel { EditViewModel(androidContext()) }
    viewModel { TapeViewModel(androidContext()) }
}
