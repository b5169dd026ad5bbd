/*
 * Sets the name text view to the app name resource followed by " V" and the installed version name
 * from the package manager.
 */
package com.telsatro.record.ui.mine.page

import android.widget.TextView
import com.telsatro.record.R
import com.telsatro.record.base.BaseFragment

class AboutFragment : BaseFragment() {
    override fun initialView() {
        requireView().findViewById<TextView>(R.id.nameTv).text =
            resources.getString(R.string.app_name) +
                " V" + context?.packageManager?.getPackageInfo(context?.packageName, 0)?.versionName

    }

    override fun getLayout(): Int {
        return R.layout.fragment_about
    }
}
