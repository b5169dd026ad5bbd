/*
 * Screen tests for the collection list, the mine list, the static pages and the opinion form,
 * built on ScreenTestBase helpers for tabs, list taps and the current destination. Collections are
 * seeded by writing allResItems entries to Paper before the screen loads. Where a screen posts a
 * delayed result, the main looper is advanced by one second.
 */
package com.telsatro.record.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.telsatro.record.R
import com.telsatro.record.constant.allResItems
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class CollectTest : ScreenTestBase() {

    @Test
    fun collectListsClearsAndOpensVideo() {
        Paper.book().write("collection", listOf(allResItems[2]))
        start()
        tab(R.id.collectFragment)
        waitFor { items<Any>(R.id.recyclerView).size == 1 }
        assertFalse(main.findViewById<View>(R.id.hitTextView).isShown)
        // The tapped item opens the video screen with that item's pid as its argument.
        click(R.id.recyclerView, 0)
        assertEquals(R.id.videoFragment, dest)
        assertEquals(allResItems[2].pid, argPid)
        // Uncollected on the video screen: back, the list shown before is emptied.
        main.findViewById<View>(R.id.collectTextView).performClick()
        nav.popBackStack()
        waitFor { main.findViewById<View>(R.id.hitTextView).isShown }
        assertEquals(0, list(R.id.recyclerView).adapter!!.itemCount)
        Paper.book().write("collection", listOf(allResItems[2]))
        tab(R.id.homeFragment)
        tab(R.id.collectFragment)
        waitFor { items<Any>(R.id.recyclerView).size == 1 }
        // Clearing empties the adapter at once and leaves no collection pids stored.
        main.findViewById<View>(R.id.clearFlaButton).performClick()
        assertEquals(0, list(R.id.recyclerView).adapter!!.itemCount)
        assertEquals(null, pids("collection"))
        tab(R.id.homeFragment)
        tab(R.id.collectFragment)
        waitFor { main.findViewById<View>(R.id.hitTextView).isShown }
    }
}

class MineTest : ScreenTestBase() {

    /** Taps item i of the mine list; returns where it led, then goes back. */
    private fun open(i: Int) = click(R.id.recyclerView, i).let { dest }.also { if (it != R.id.mineFragment) nav.popBackStack() }

    /**
     * Advances the looper clock by one second so the delayed dialog appears, then reads its
     * message, or null if it has no message view.
     */
    private fun dialogTextAfterOneSecond(): CharSequence? {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        return ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)?.text
    }

    /**
     * Takes the next activity the application started and requires it to be a VIEW intent.
     */
    private fun marketUri() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        .also { assertEquals(Intent.ACTION_VIEW, it.action) }.dataString

    @Test
    fun mineListShiftsWithPaySwitch() {
        val mine = R.id.mineFragment
        start()
        tab(mine)
        assertEquals("个人中心", items<String>(R.id.recyclerView)[0])
        // With the pay switch on there are six items. Items 1 (cache clear) and 4 (rating) stay on
        // mine, and the others navigate.
        assertEquals(listOf(R.id.loginFragment, mine, R.id.opinionFragment, R.id.privacyFragment, mine, R.id.aboutFragment),
            (0..5).map { open(it) })
        assertEquals("清理缓存完成", dialogTextAfterOneSecond())
        assertEquals("market://details?id=com.telsatro.record", marketUri())
        Paper.book().write("pay_switch", false)
        tab(R.id.homeFragment)
        tab(mine)
        // With the switch off, the user item disappears and every other item moves up by one.
        assertEquals(5, items<String>(R.id.recyclerView).size)
        assertEquals(listOf(mine, R.id.opinionFragment, R.id.privacyFragment, mine, R.id.aboutFragment), (0..4).map { open(it) })
        assertEquals("market://details?id=com.telsatro.record", marketUri())
    }

    @Test
    fun clearCacheThenLeaveAndRateWithoutStore() {
        start()
        tab(R.id.mineFragment)
        // With this set, starting an activity that nothing resolves throws, as on a device with no
        // store installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // The rating entry must stay on mine when no store resolves.
        click(R.id.recyclerView, 4)
        assertEquals(R.id.mineFragment, dest)
        // Cleared, then left within the second: a crash would reach the thread's handler.
        val crashes = mutableListOf<Throwable>()
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        click(R.id.recyclerView, 1)
        tab(R.id.homeFragment)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Restores the default so the collecting handler does not outlive the test.
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun staticPagesShowTheirTexts() {
        start()
        val name = main.getString(R.string.app_name)
        go(R.id.privacyFragment)
        assertEquals(name + main.getString(R.string.private_text), main.findViewById<TextView>(R.id.priText).text.toString())
        go(R.id.aboutFragment)
        assertEquals("$name V1.0", main.findViewById<TextView>(R.id.nameTv).text.toString())
        go(R.id.opinionFragment)
        main.findViewById<View>(R.id.commitBtn).performClick()
        frame()
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing)
        // The first second closes the progress dialog. A second advance then shows the success
        // dialog.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("提交成功", dialogTextAfterOneSecond())
        assertFalse(progress.isShowing)
        // These pages only need to be reachable.
        for (id in listOf(R.id.noticeFragment, R.id.courseFragment, R.id.exploreFragment)) {
            go(id)
            assertEquals(id, dest)
        }
    }
}
