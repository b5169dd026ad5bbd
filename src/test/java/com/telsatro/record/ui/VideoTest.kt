/*
 * Robolectric tests that drive the video screens through the nav controller and main activity from
 * AppTestBase, and check destinations, adapter contents and what Paper stores. ScreenTestBase adds
 * helpers for screen tests: each helper that changes the UI ends with frame(), which advances the
 * main looper 20 ms so RecyclerViews lay out before their view holders are looked up. VideoTest
 * covers three areas: the home grid, where item 1 leads to login and item 0 to the video screen;
 * the video screen's episode list, player, collect button, recommendations and history; and
 * VideoViewModel taken from Koin, whose requests stop once its ViewModelStore is cleared.
 */
package com.telsatro.record.ui

import android.os.Bundle
import android.os.Looper.getMainLooper
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JzvdStd
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telsatro.record.AppTestBase
import com.telsatro.record.R
import com.telsatro.record.constant.allClassImages
import com.telsatro.record.constant.allResItems
import com.telsatro.record.entity.ItemData
import com.telsatro.record.recycler.RecyclerAdapter
import com.telsatro.record.ui.video.VideoItem
import com.telsatro.record.ui.video.VideoViewModel
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import java.time.Duration

abstract class ScreenTestBase : AppTestBase() {
    /**
     * Id of the destination now on top; the !! throws if no graph is set yet, so read it only
     * after start().
     */
    val dest get() = nav.currentDestination!!.id
    /**
     * The "pid" argument of the top back-stack entry, read as a string: null if pid was put as
     * another type, and it throws if the entry has no arguments at all.
     */
    val argPid get() = nav.currentBackStackEntry!!.arguments!!.getString("pid")


    /** Runs a frame: lays out new or scrolled lists. */
    fun frame() = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20))
    /**
     * The frame after navigating lets the new screen's lists lay out before a test reads or clicks
     * them.
     */
    fun go(id: Int, args: Bundle? = null) = nav.navigate(id, args).also { frame() }
    /**
     * Selecting the item goes through the bottom bar's selection listener, as a tap would, and a
     * frame then lets the tab's screen lay out.
     */
    fun tab(id: Int) = main.findViewById<BottomNavigationView>(R.id.navView).setSelectedItemId(id).also { frame() }
    fun list(id: Int): RecyclerView = main.findViewById(id)
    /**
     * The cast to RecyclerAdapter<T> is unchecked, so a wrong T fails only when an element is
     * used, not here.
     */
    fun <T> items(id: Int) = (list(id).adapter as RecyclerAdapter<T>).dataList
    /**
     * Null when Paper holds nothing under key, which tells a missing list apart from an empty one.
     */
    fun pids(key: String) = Paper.book().read<List<ItemData>>(key)?.map { it.pid }

    /**
     * findViewHolderForAdapterPosition gives null for rows that are not laid out, so the row is
     * scrolled into view and a frame is run before the lookup; the last frame lets the navigation
     * or list update caused by the click settle.
     */
    fun click(id: Int, position: Int) {
        frame()
        list(id).scrollToPosition(position)
        frame()
        list(id).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        frame()
    }
}

class VideoTest : ScreenTestBase() {

    @Test
    fun homeGridOpensVideoBehindCommentAndVip() {
        start()
        assertEquals(allResItems, items<ItemData>(R.id.videoRecyclerView))
        // A tap on item 1 lands on the login screen instead of the video screen; popping it
        // returns to home for the next tap.
        click(R.id.videoRecyclerView, 1)
        assertEquals(R.id.loginFragment, dest)
        nav.popBackStack()
        click(R.id.videoRecyclerView, 0)
        // Item 0 opens the video screen, with its pid passed as a string argument.
        assertEquals(R.id.videoFragment, dest)
        assertEquals(allResItems[0].pid, argPid)
    }

    @Test
    fun videoPlaysCollectsKeepsHistoryAndRecommends() {
        start()
        Paper.book().write("pay_switch", false)
        val pid = allResItems[5].pid
        go(R.id.videoFragment, bundleOf("pid" to pid))
        // The item at index 5 has three episodes, and the player is loaded with the first one's
        // file.
        waitFor { items<VideoItem>(R.id.videoRecyclerView).size == 3 }
        val player = main.findViewById<JzvdStd>(R.id.jzvdStd)
        waitFor { player.jzDataSource?.currentUrl.toString().endsWith("v_rec_601.mp4") }
        click(R.id.videoRecyclerView, 2)
        // Only the tapped episode gets the highlight colour; the other rows stay grey.
        assertEquals(listOf("#CCCCCC", "#CCCCCC", "#0490ED"), items<VideoItem>(R.id.videoRecyclerView).map { it.textColor })
        assertEquals("画中画摄像头录制", main.findViewById<TextView>(R.id.titleTextView).text)
        waitFor { player.jzDataSource.currentUrl.toString().endsWith("v_rec_603.mp4") }
        main.findViewById<TextView>(R.id.collectTextView).performClick()
        assertEquals(listOf(pid), pids("collection"))
        // The recommendations may include the open video itself, so the first entry with a
        // different pid is tapped.
        val other = items<ItemData>(R.id.recommendRecyclerView).indexOfFirst { it.pid != pid }
        val otherPid = items<ItemData>(R.id.recommendRecyclerView)[other].pid
        click(R.id.recommendRecyclerView, other)
        assertEquals(R.id.videoFragment, dest)
        assertEquals(otherPid, argPid)
        // History keeps the newest visit first.
        assertEquals(listOf(otherPid, pid), pids("history"))
        // Recommendations must not change the home grid's pictures.
        assertEquals(allClassImages, allResItems.map { it.imageRes })
        // A new visit shows pid collected: one tap uncollects it.
        go(R.id.videoFragment, bundleOf("pid" to pid))
        main.findViewById<TextView>(R.id.collectTextView).performClick()
        assertEquals(emptyList<String>(), pids("collection"))
    }

    @Test
    fun viewModelGetsListAndServerMessages() {
        // Taken straight from Koin, so no screen owns the model until it is put into the store
        // below.
        val model = GlobalContext.get().get<VideoViewModel>()
        model.obtainVideoList(allResItems[1].pid)
        // Results reach LiveData asynchronously, so each check waits for the value instead of
        // reading it at once.
        waitFor { model.videosList.value != null }
        assertEquals(listOf("v_rec_201", "v_rec_202"), model.videosList.value!!.map { it.vid })
        // An unknown pid gives no list but a message, and a detail request for it gives another
        // message.
        model.obtainVideoList("none")
        waitFor { model.messageLiveData.value == "未找到视频列表" }
        model.obtainVideoDetail("none")
        waitFor { model.messageLiveData.value == "视频不存在" }
        // Cleared with its screen, the model runs no more coroutines.
        val store = ViewModelStore()
        // The factory hands back the Koin instance, so the store holds that same model and
        // clearing the store clears it.
        ViewModelProvider(store, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>) = modelClass.cast(model)!!
        }).get(VideoViewModel::class.java)
        store.clear()
        // obtainVideoList returns its job; once the model is cleared, a new call gives a job that
        // is already cancelled.
        assertTrue(model.obtainVideoList(allResItems[1].pid).isCancelled)
    }
}
