/*
 * Sets up app-wide storage and dependency injection once per process, before any activity starts,
 * registering the Koin modules that MainActivity's viewModel delegate resolves from.
 */
package com.telsatro.record

import android.app.Application
import com.telsatro.record.module.apiModule
import com.telsatro.record.module.viewModelModule
import com.telsatro.record.sub.module.subServiceModule
import com.telsatro.record.sub.module.subViewModelModule
import io.paperdb.Paper
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

class MyApplication: Application() {

    override fun onCreate() {
        super.onCreate()
        this.initialize()
    }

    private fun initialize(){
        // Paper must be initialised before any Paper.book() call, such as MainActivity's privacy
        // flag read.
        Paper.init(this)
        startKoin {
            this.androidLogger()
            this.androidContext(this@MyApplication)
            //用于做注入
            this.modules(arrayListOf(apiModule, viewModelModule, subServiceModule, subViewModelModule))
        }
    }

}
