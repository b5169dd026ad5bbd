/*
 * Builds the settings list for this screen in a RecyclerView through deployAdapter and turns each
 * tap into navigation, an app store link or a delayed dialog. A stored token and pay_switch flag
 * are read from Paper storage as the list is built. When the flag is off, the first label is
 * removed. The tapped position is then shifted back so the same case numbers serve both list
 * lengths.
 */
package com.telsatro.record.ui.mine

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.telsatro.record.R
import com.telsatro.record.base.BaseFragment
import com.telsatro.record.recycler.deployAdapter
import io.paperdb.Paper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MineFragment : BaseFragment() {
    override fun getLayout(): Int {
        return R.layout.mine_fragment
    }

    override fun initialView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        deployAdapter<String>(recyclerView, R.layout.item_mine, 3) {
            // Both values are read once, here, as the list is built, and the taps use these
            // captured values, so a later login is only noticed when initialView runs again.
            val token = Paper.book().read("token", "")
            val payFlag = Paper.book().read("pay_switch", false)
            dataList = arrayListOf("个人中心", "清除缓存", "帮助与反馈", "隐私协议", "给我们好评", "关于我们")
            if (!payFlag)
                // A missing pay_switch reads as false, so the first label is dropped unless true
                // was stored.
                this.dataList?.removeAt(0)
            onItemClick { _, _, i ->
                // Without the first item the positions are shifted by one
                when (i + if (payFlag) 0 else 1) {
                    // Example: with the flag false, position 0 becomes case 1 (the dialog) and
                    // position 4 becomes case 5 (about). A null or blank token leads to login, any
                    // other token to user info.
                    0 -> if (token.isNullOrBlank()) findNavController().navigate(R.id.action_mineFragment_to_loginFragment)
                    else findNavController().navigate(R.id.action_mineFragment_to_userInfoFragment)
                    1 -> clearCache()
                    2 -> findNavController().navigate(R.id.action_mineFragment_to_opinionFragment)
                    3 -> findNavController().navigate(R.id.action_mineFragment_to_privacyFragment)
                    4 -> {
                        // The market scheme asks an installed store app to open the listing for
                        // this app's own package name.
                        val uri= Uri.parse("market://details?id=${context?.packageName}")
                        val intent= Intent(Intent.ACTION_VIEW, uri)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // With no app store installed nothing handles the link; the tap is ignored.
                        runCatching { startActivity(intent) }
                    }
                    5 -> findNavController().navigate(R.id.action_mineFragment_to_aboutFragment)
                }
            }
        }
    }

    private fun clearCache() {
        // The confirmation dialog appears after a one-second delay on the main thread, unless the
        // fragment has been destroyed by then.
        lifecycleScope.launch {
            delay(1000)
            AlertDialog.Builder(context!!).setMessage("清理缓存完成").setPositiveButton("确认", null).show()
        }
    }
}
