package com.telsatro.record.ui.mine.page

import android.app.ProgressDialog
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.telsatro.record.R
import com.telsatro.record.base.BaseFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OpinionFragment : BaseFragment() {
    override fun initialView() {
        val button = requireView().findViewById<Button>(R.id.commitBtn)
        button.setOnClickListener {
            // The coroutine is tied to this fragment's lifecycle. Each tap launches its own
            // progress-then-success sequence.
            lifecycleScope.launch {
                val show = ProgressDialog.show(context, "", "提交中...")
                // The progress dialog stays up for a fixed two seconds before the success message,
                // and closes also when the screen goes first.
                try {
                    delay(2000)
                } finally {
                    show.dismiss()
                }
                AlertDialog.Builder(context!!).setMessage("提交成功").setPositiveButton("确认", null).show()
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_opinion
    }
}
