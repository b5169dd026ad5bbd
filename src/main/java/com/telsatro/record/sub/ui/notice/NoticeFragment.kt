/*
 * Supplies fragment_notice as its layout and overrides nothing else of BaseFragment.
 */
package com.telsatro.record.sub.ui.notice

import com.telsatro.record.R
import com.telsatro.record.base.BaseFragment

class NoticeFragment : BaseFragment() {

    override fun getLayout() = R.layout.fragment_notice

}
