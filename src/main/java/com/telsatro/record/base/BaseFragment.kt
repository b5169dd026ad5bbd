/*
 * Base class for fragments that inflates the layout given by getLayout and runs setup hooks in a
 * fixed order: beforeViewCreated before inflation, then initialSubscribe and initialView once the
 * view exists. It also offers gates that run a caller's block only when conditions hold:
 * checkPermissions for recording permissions, checkVip for payment and login state, and
 * checkComment for a rating prompt. The gates share private flags that updateFlag reloads from
 * Paper storage on every check, so values written elsewhere take effect on the next call.
 */
package com.telsatro.record.base

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.telsatro.record.R
import com.telsatro.record.sub.eneity.CommentMsg
import com.telsatro.record.sub.eneity.UserInfo
import io.paperdb.Paper
import pub.devrel.easypermissions.EasyPermissions

abstract class BaseFragment : Fragment() {


    abstract fun getLayout(): Int

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        beforeViewCreated()
        return inflater.inflate(getLayout(), container, false)
    }

    open fun beforeViewCreated() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialSubscribe()
        initialView()
    }

    /**
     * FOREGROUND_SERVICE is only requested on API 28 (P) and above, where it exists as a
     * permission.
     */
    private val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        arrayOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.FOREGROUND_SERVICE
        ) else
        arrayOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

    open fun initialSubscribe() {
    }

    open fun initialView() {
    }

    fun toast(msg: String) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

    fun checkPermissions(block: () -> Unit) {
        // The block runs only when every permission is already held; otherwise a request with code
        // 0 is started and the block is not run in this call. A fragment with no context throws
        // here.
        if (EasyPermissions.hasPermissions(context ?: throw NullPointerException("requirePermission failure"), *permissions)) {
            block()
        } else {
            EasyPermissions.requestPermissions(this, "请允许录屏所需权限...", 0, *permissions)
        }
    }

    /**
    * check评论立即执行block
    * */
    fun checkComment(block: (() -> Unit)? = null): Boolean {
        updateFlag()
        // Members skip the rating logic entirely and always get true.
        if (vipFlag) {
            block?.invoke()
            return true
        }
        // With the switch off or a rating already given, the block just runs. Otherwise
        // commentTimes counts uses: it defaults to 1 when unset, so the first call raises it to 2
        // and runs the block, and the next call sees 2 > 1, shows the dialog and returns false
        // without running the block.
        if (!commentSwitch) block?.invoke() else if (commentFlag) block?.invoke() else if (commentTimes > 1) {
            //弹出评论
            showHuaWeiDialog()
            return false
        } else {
            commentTimes++
            Paper.book().write("comment_times", commentTimes)
            block?.invoke()
        }
        return true
    }

    private val defCommentMsg = CommentMsg(
        0,
        "提示",
        "如果您觉得app还可以，请给个五星好评，谢谢！",
        "任性购买",
        "五星好评",
        "任性购买",
        0,
        0,
        "com.hotsx.mandarin",
        ""
    )

    private fun showHuaWeiDialog() {
        // Dialog texts come from Paper under comment_hw_msg, falling back to defCommentMsg; only
        // msg1 to msg4 are read here.
        val msg = Paper.book().read("comment_hw_msg", defCommentMsg)
        AlertDialog.Builder(context ?: throw NullPointerException())
            .setTitle(msg.msg1)
            .setMessage(msg.msg2)
            .setNegativeButton(msg.msg3) { _, _ ->
                Paper.book().write("comment_times", 0)
            }
            .setPositiveButton(msg.msg4) { _, _ ->
                //执行好评,
                try {
                    // The flag is saved before launching the store, so checkComment lets later
                    // calls through even if no market app opens the URI. Declining instead resets
                    // comment_times to 0, which allows two more uses before the dialog returns.
                    Paper.book().write("comment_flag", true)
                    val uri = Uri.parse("market://details?id=" + context?.packageName)
                    val goMarket = Intent(Intent.ACTION_VIEW, uri)
                    goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(goMarket)
                } catch (e: Throwable) {
                    // no market app available; ignore
                }
            }
            .setCancelable(false)
            .show()
    }

    private fun showOtherDialog() {
        val msg = Paper.book().read("comment_other_msg", defCommentMsg)
        AlertDialog.Builder(context ?: throw NullPointerException())
            .setTitle(msg.msg1)
            .setMessage(msg.msg2)
            .setNegativeButton("继续使用") { _, _ -> }
            .setPositiveButton(msg.msg4) { _, _ ->
                //执行好评,
                try {
                    Paper.book().write("comment_flag", true)
                    val uri = Uri.parse("market://details?id=" + context?.packageName)
                    val goMarket = Intent(Intent.ACTION_VIEW, uri)
                    goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(goMarket)
                } catch (e: Throwable) {
                    // no market app available; ignore
                }
            }
            .setCancelable(false)
            .show()
    }

    private var paySwitch = false

    private var commentSwitch = false

    private var commentFlag = false

    private var commentTimes = 0

    private var loginFlag = false

    private var vipFlag = false

    /**
     * 检查是否是会员
     * */
    fun checkVip(block: (() -> Unit)?): Boolean {
        // Pay switch off, or a logged-in member, runs the block and returns true; logged in
        // without membership navigates to the pay screen; not logged in navigates to login. Both
        // navigations return false without running the block.
        updateFlag()
        if (!paySwitch) {
            block?.invoke()
        } else if (loginFlag && vipFlag) {
            block?.invoke()
        } else if (loginFlag && !vipFlag) {
            findNavController().navigate(R.id.action_global_payFragment)
            return false
        } else {
            /**
             * 跳转登录页面
             * */
            findNavController().navigate(R.id.action_global_loginFragment)
            return false
        }

        return true
    }

    private fun updateFlag() {
        paySwitch = Paper.book().read("pay_switch", false)
        commentSwitch = Paper.book().read("comment_switch", false)
        commentFlag = Paper.book().read("comment_flag", false)
        commentTimes = Paper.book().read("comment_times", 1)
        // Any non-blank token counts as logged in; a missing token reads as empty and so as logged
        // out.
        loginFlag = !Paper.book().read("token", "").isBlank()
        val userInfo = Paper.book().read<UserInfo?>("user_info", null)
        // Membership needs stored user_info with vip_type, status and days all above zero; a saved
        // user with days 0 is not a member.
        vipFlag = if (userInfo == null) {
            false
        } else {
            userInfo.vip_info.vip_type > 0 && userInfo.vip_info.status > 0 && userInfo.vip_info.days > 0
        }
    }
}
