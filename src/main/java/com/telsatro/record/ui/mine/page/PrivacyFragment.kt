/*
 * Fills the privacy text view with the app name resource directly followed by the private_text
 * resource, with no separator between them.
 */
package com.telsatro.record.ui.mine.page

import android.widget.TextView
import com.telsatro.record.R
import com.telsatro.record.base.BaseFragment

class PrivacyFragment : BaseFragment() {
    override fun initialView() {
        requireView().findViewById<TextView>(R.id.priText).run {
            text = this@PrivacyFragment.resources.getString(R.string.app_name) + this@PrivacyFragment.resources.getString(R.string.private_text)
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_privacy
    }
}
