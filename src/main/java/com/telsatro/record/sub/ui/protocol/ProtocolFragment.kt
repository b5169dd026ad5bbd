package com.telsatro.record.sub.ui.protocol

import com.telsatro.record.R
import com.telsatro.record.base.BaseFragment

class ProtocolFragment : BaseFragment() {

    /**
     * The agreement text is set in the layout; nothing else to set up.
     */
    override fun getLayout() = R.layout.fragment_protocol

}
