package com.telsatro.record.sub.ui.info

import android.widget.TextView
import com.telsatro.record.R
import com.telsatro.record.base.BaseFragment
import com.telsatro.record.sub.eneity.UserInfo
import io.paperdb.Paper
import org.koin.androidx.viewmodel.ext.android.getViewModel

class UserInfoFragment : BaseFragment() {
    override fun getLayout() = R.layout.fragment_user_info

    private val model by lazy {
        getViewModel<UserInfoViewModel>()
    }

    override fun initialView() {
        // The stored info is shown at once, then replaced when the refresh answers.
        show(Paper.book().read<UserInfo?>("user_info", null))
        model.getUserInfo()
    }

    override fun initialSubscribe() {
        model.userLiveData.observe(viewLifecycleOwner) {
            show(it)
        }
        model.messageLiveData.observe(viewLifecycleOwner) {
            toast(it)
        }
    }

    /**
     * Nick name, or user name when it is blank. VIP needs vip_type, status and days all above zero.
     */
    private fun show(info: UserInfo?) {
        if (info == null) return
        requireView().findViewById<TextView>(R.id.nameText).text =
            if (info.nick_name.isNullOrBlank()) info.user_name else info.nick_name
        requireView().findViewById<TextView>(R.id.phoneText).text = info.phone
        val vip = info.vip_info
        requireView().findViewById<TextView>(R.id.vipText).text =
            if (vip.vip_type > 0 && vip.status > 0 && vip.days > 0) "会员剩余${vip.days}天" else "非会员"
    }
}
