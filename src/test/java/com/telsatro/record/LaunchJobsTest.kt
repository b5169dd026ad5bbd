/*
 * Checks what MainActivity and SplashActivity do at launch against the stub server. It covers
 * toolbar and bottom bar visibility per destination, the permission request and the RecordService
 * start, server switches and user info refreshed into Paper, the privacy dialog shown on first
 * start only, and splash paging.
 */
package com.telsatro.record

import android.Manifest.permission.*
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.telsatro.record.sub.api.UserApi
import com.telsatro.record.sub.eneity.UserInfo
import io.paperdb.Paper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LaunchJobsTest : AppTestBase() {
    /**
     * The four permissions MainActivity must request together, in this order.
     */
    private val perms = arrayOf(RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, FOREGROUND_SERVICE)

    @Test
    fun barsFollowDestination() {
        start()
        val bar = main.findViewById<Toolbar>(R.id.toolbar)
        val navView = main.findViewById<View>(R.id.navView)
        fun shown() = listOf(bar.visibility, navView.visibility)
        // On home the toolbar is hidden and the bottom bar is shown.
        assertEquals(listOf(View.GONE, View.VISIBLE), shown())
        nav.navigate(R.id.aboutFragment)
        // waitFor { true } only idles the main looper once, so the destination listeners run.
        waitFor { true }
        // About reverses home: the toolbar shows with an up arrow and the bottom bar is hidden.
        assertEquals(listOf(View.VISIBLE, View.GONE), shown())
        assertNotNull(bar.navigationIcon)
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is ImageButton }.performClick()
        waitFor { true }
        assertEquals(R.id.homeFragment, nav.currentDestination?.id)
        assertEquals(listOf(View.GONE, View.VISIBLE), shown())
        nav.navigate(R.id.editFragment)
        waitFor { true }
        // Edit hides both bars.
        assertEquals(listOf(View.GONE, View.GONE), shown())
    }

    @Test
    fun permissionsStartServiceOrAskAgain() {
        // The application lasts for the whole test, so started services and granted permissions
        // carry over into the second start.
        val app = RuntimeEnvironment.getApplication()
        start()
        val asking = main
        // No service has started yet, because the permissions are not granted.
        assertNull(shadowOf(app).peekNextStartedService())
        val first = shadowOf(asking).lastRequestedPermission
        assertArrayEquals(perms, first.requestedPermissions)
        fun rationale(show: Boolean) = perms.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, show) }
        // Denied: the reason, then the request again.
        rationale(true)
        // -1 is PackageManager.PERMISSION_DENIED; 0 is PERMISSION_GRANTED.
        asking.onRequestPermissionsResult(0, perms, IntArray(4) { -1 })
        assertEquals("未获取权限，服务无法启动...", ShadowToast.getTextOfLatestToast())
        waitFor { true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button of the explanation dialog must lead to a new request.
        waitFor { true }
        val second = shadowOf(asking).lastRequestedPermission
        // A different request object shows that the permissions were asked for again.
        assertNotSame(first, second)
        // Some granted, the rest never to be asked: no request that the system would refuse at once.
        rationale(false)
        asking.onRequestPermissionsResult(0, perms, intArrayOf(0, 0, -1, -1))
        // The same request object means nothing was asked again, and no service has started.
        assertSame(second, shadowOf(asking).lastRequestedPermission)
        assertNull(shadowOf(app).peekNextStartedService())
        shadowOf(app).grantPermissions(*perms)
        // With every permission granted, a fresh start launches RecordService.
        start()
        assertEquals("com.telsatro.record.service.RecordService",
            shadowOf(app).nextStartedService.component?.className)
    }

    @Test
    fun switchesAndUserInfoFromServer() {
        // Koin is already running from the test's Application, so the API can be called before any
        // activity exists.
        val api = GlobalContext.get().get<UserApi>()
        // A new number for each run: 139 followed by the last eight digits of nanoTime,
        // zero-padded.
        val phone = "139" + (System.nanoTime() % 100000000).toString().padStart(8, '0')
        val user = runBlocking {
            api.sendCode(phone)
            api.signUp(phone, "pw123456", "", StubServer.codeFor(phone)).data
        }
        Paper.book().write("token", user.token)
        // The stored info is marked stale, so the wait below ends only after start has replaced it
        // from the server.
        Paper.book().write("user_info", user.userInfo.copy(nick_name = "stale"))
        start()
        waitFor { Paper.book().read<UserInfo>("user_info")!!.nick_name != "stale" }
        // The refreshed record must equal the user that sign-up returned.
        assertEquals(user.userInfo, Paper.book().read<UserInfo>("user_info"))
        // Start also stores the server's pay and comment switches in Paper.
        assertEquals(true, Paper.book().read<Boolean>("pay_switch"))
        assertEquals(true, Paper.book().read<Boolean>("comment_switch"))
    }

    @Test
    fun privacyDialogOnFirstStartOnly() {
        // Paper was emptied before the test and start_flag is not written, so this counts as a
        // first start and the privacy dialog appears.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(main.getString(R.string.app_name) + main.getString(R.string.private_text),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Even the negative button must leave start_flag set to false.
        waitFor { Paper.book().read<Boolean>("start_flag") == false }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The latest dialog is still the first one, so the second launch showed no privacy dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun splashPages() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Opening the splash alone stores start_flag as false.
        assertEquals(false, Paper.book().read<Boolean>("start_flag"))
        val pager = splash.findViewById<ViewPager2>(R.id.viewPager)
        assertEquals(4, pager.adapter!!.itemCount)
        fun click(page: Int) {
            // Idles the looper so the pager has laid out the requested page's view holder before
            // its button is looked up.
            waitFor { true }
            (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(page)!!
                .itemView.findViewById<View>(R.id.button).performClick()
        }
        // The first page's button moves the pager to the next page.
        click(0)
        assertEquals(1, pager.currentItem)
        // Jumps without animation, so the last page is laid out straight away.
        pager.setCurrentItem(3, false)
        click(3)
        // The last page's button opens MainActivity and finishes the splash.
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }
}
