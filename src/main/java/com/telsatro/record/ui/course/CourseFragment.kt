/*
 * Screen that inflates fragment_course and sets nothing up in initialView.
 */
package com.telsatro.record.ui.course

import com.telsatro.record.R
import com.telsatro.record.base.BaseFragment

class CourseFragment : BaseFragment() {

    override fun getLayout() = R.layout.fragment_course

    override fun initialView() {
    }

}
