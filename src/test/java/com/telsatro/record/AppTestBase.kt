package com.telsatro.record

import android.os.Looper
import androidx.navigation.findNavController
import io.paperdb.Paper
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Every test runs under Robolectric against the stub server, with an empty Paper book; the
 * Application (and so Koin) is new for each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var controller: ActivityController<MainActivity>
    lateinit var main: MainActivity
    val nav get() = main.findNavController(R.id.nav_host_fragment)

    @Before
    fun startServer() {
        StubServer.start()
        Paper.book().destroy()
    }

    @After
    fun stopApp() {
        stopKoin()
    }

    /** MainActivity after its first start (no privacy dialog), once the server's switches are in Paper. */
    open fun start() {
        Paper.book().write("start_flag", false)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        waitFor { Paper.book().contains("comment_switch") }
    }

    /** Destroys and recreates MainActivity from its saved state, as a rotation does. */
    fun recreate() {
        main = controller.recreate().get()
        waitFor { true }
    }

    /** Runs the main looper until condition holds: coroutines post from IO threads. */
    fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("condition not reached")
    }
}
