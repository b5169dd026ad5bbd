/*
 * Checks how the pay switch, the stored token and the stored user's VIP info route taps on the
 * mine list and on home videos. It also checks how the comment prompt counts uses, and the pay
 * screen's goods selection and payment failures. Routing state is set by writing Paper keys
 * directly between taps.
 */
package com.telsatro.record.sub

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.telsatro.record.R
import com.telsatro.record.recycler.RecyclerAdapter
import com.telsatro.record.sub.eneity.AmountData
import com.telsatro.record.sub.eneity.UserInfo
import com.telsatro.record.sub.eneity.VipInfo
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class VipPayTest : SubTestBase() {
    private fun clickItem(list: Int, i: Int) {
        main.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        idle()
    }
    /**
     * With inclusive false, homeFragment stays on the stack and becomes the current screen.
     */
    private fun home() = nav.popBackStack(R.id.homeFragment, false).also { idle() }
    private fun mineFirstItem() = go(R.id.mineFragment).also { clickItem(R.id.recyclerView, 0) }

    @Test
    fun checkVipAndMineUserItem() {
        start()
        mineFirstItem()
        assertEquals(R.id.loginFragment, at)
        home()
        // Video item 1 routes to login without a token, to pay with a token but no VIP info, and
        // to the video with a stored user carrying VipInfo.
        clickItem(R.id.videoRecyclerView, 1)
        assertEquals(R.id.loginFragment, at)
        Paper.book().write("token", "t")
        mineFirstItem()
        assertEquals(R.id.userInfoFragment, at)
        home()
        clickItem(R.id.videoRecyclerView, 1)
        assertEquals(R.id.payFragment, at)
        home()
        Paper.book().write("user_info", UserInfo(1, "u", "1", "", "", "", 0, VipInfo(1, 1, 9)))
        clickItem(R.id.videoRecyclerView, 1)
        assertEquals(R.id.videoFragment, at)
        home()
        // With no token but the pay switch off, item 2 opens directly.
        Paper.book().delete("token")
        Paper.book().write("pay_switch", false)
        clickItem(R.id.videoRecyclerView, 2)
        assertEquals(R.id.videoFragment, at)
    }

    @Test
    fun checkCommentAsksAfterFirstUse() {
        start()
        clickItem(R.id.videoRecyclerView, 0)
        assertEquals(R.id.videoFragment, at)
        // The first open sets the counter to 2, and the next open shows the prompt instead of the
        // video.
        assertEquals(2, Paper.book().read<Int>("comment_times"))
        home()
        clickItem(R.id.videoRecyclerView, 0)
        assertEquals(R.id.homeFragment, at)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_NEGATIVE).performClick().also { idle() }
        assertEquals(0, Paper.book().read<Int>("comment_times"))
        // Setting the counter back to 2 brings the prompt again, and accepting sets comment_flag.
        Paper.book().write("comment_times", 2)
        clickItem(R.id.videoRecyclerView, 0)
        assertEquals(R.id.homeFragment, at)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick().also { idle() }
        assertTrue(Paper.book().read("comment_flag", false))
    }

    @Test
    fun payScreen() {
        signUp("13966106603")
        start()
        go(R.id.payFragment)
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // Three goods arrive from the server, and the first is preselected with its amount shown.
        waitFor { list.adapter?.itemCount == 3 }
        @Suppress("UNCHECKED_CAST")
        val goods = (list.adapter as RecyclerAdapter<AmountData>).dataList
        assertTrue(goods[0].isSelected)
        assertEquals("￥30", text(R.id.amountText))
        clickItem(R.id.recyclerView, 1)
        // Selecting item 1 clears the other selections and updates the amount.
        assertEquals(listOf(false, true, false), goods.map { it.isSelected })
        assertEquals("￥68", text(R.id.amountText))
        click(R.id.aliWayImage)
        click(R.id.payButton)
        // Each payment way ends in its own failure toast, and the stored VIP type stays 0.
        toastIs("支付已取消")
        click(R.id.weixinWayImage)
        click(R.id.payButton)
        toastIs("未安装微信...")
        assertEquals(0, Paper.book().read<UserInfo>("user_info").vip_info.vip_type)
        Paper.book().delete("token")
        click(R.id.payButton)
        toastIs("请先登录")
        click(R.id.noticeText)
        assertEquals(R.id.noticeFragment, at)
        // coming back shows no old message again
        val shown = ShadowToast.shownToastCount()
        nav.navigateUp().also { idle() }
        assertEquals(shown, ShadowToast.shownToastCount())
    }
}
