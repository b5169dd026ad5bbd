/*
 * Supplies the explore screen's layout resource to BaseFragment; no other behaviour.
 */
package com.telsatro.record.ui.explore

import com.telsatro.record.R
import com.telsatro.record.base.BaseFragment

class ExploreFragment : BaseFragment() {
    override fun getLayout() = R.layout.fragment_explore
}
