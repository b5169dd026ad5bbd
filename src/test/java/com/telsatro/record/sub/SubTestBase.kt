/*
 * Helpers for the account and pay tests. Navigation and clicks drain the main looper at once,
 * while server results are awaited with waitFor. signUp creates an account without the UI by
 * driving the register view model taken from Koin.
 */
package com.telsatro.record.sub

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.telsatro.record.AppTestBase
import com.telsatro.record.R
import com.telsatro.record.StubServer
import com.telsatro.record.sub.ui.register.RegisterViewModel
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

abstract class SubTestBase : AppTestBase() {
    val at get() = nav.currentDestination?.id

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
    fun go(id: Int) = nav.navigate(id).also { idle() }
    fun click(id: Int) = main.findViewById<View>(id).performClick().also { idle() }
    /**
     * Only sets the text; the click that follows does the draining.
     */
    fun type(id: Int, s: String) = main.findViewById<TextView>(id).setText(s)
    fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
    fun toastIs(s: String) = waitFor { ShadowToast.getTextOfLatestToast() == s }

    /** Signs phone up (password "old") through the register view model. */
    fun signUp(phone: String) {
        val vm = GlobalContext.get().get<RegisterViewModel>()
        vm.sendCode(phone)
        // Waits until the send-code request has answered before the code is looked up.
        waitFor { vm.messageLiveData.value != null }
        vm.register(phone, "old", "u", StubServer.codeFor(phone).toString())
        waitFor { vm.registerLiveData.value != null }
    }
}
