/*
 * Checks the cold start. StartActivity finishes itself and starts MainActivity. That intent builds
 * MainActivity, which must open on the home destination with the navigation view visible and the
 * screen button shown, and the latest dialog must be an AlertDialog.
 */
package com.telsatro.record

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LaunchTest : AppTestBase() {

    @Test
    fun launcherReachesHomeScreen() {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        assertTrue(start.isFinishing)
        val next = shadowOf(start).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        // The intent StartActivity actually started is reused rather than a fresh one, so whatever
        // that intent carries reaches MainActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals(R.id.homeFragment, main.findNavController(R.id.nav_host_fragment).currentDestination?.id)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.navView).visibility)
        assertTrue(main.findViewById<View>(R.id.screenButton).isShown)
        assertTrue(ShadowDialog.getLatestDialog() is AlertDialog)
    }
}
