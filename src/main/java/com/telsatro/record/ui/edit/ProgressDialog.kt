/*
 * A dialog that shows a message and, optionally, a progress bar from 0 to 100, then swaps to a
 * completion message. Callers build it with the message constructor, push values with setProgress
 * and finish with completeLoading. completeMsg is the shared state that lets a result given before
 * the view exists be applied by the show listener. Dismissal resets the bar and both groups so the
 * same instance can be shown again.
 */
package com.telsatro.record.ui.edit

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.telsatro.record.R
import kotlinx.android.synthetic.main.progress_dialog.*

class ProgressDialog() : DialogFragment() {
    // The fragment manager recreates a shown dialog (rotation, process restore) through the empty
    // constructor, so the message and flag travel in the arguments.
    constructor(loadingMsg: String, showProgress: Boolean = true) : this() {
        arguments = bundleOf("loadingMsg" to loadingMsg, "showProgress" to showProgress)
    }

    // Both values are read from the arguments on each access, so they survive recreation.
    // getString returns null if the dialog was built with the empty constructor.
    private val loadingMsg get() = requireArguments().getString("loadingMsg")
    private val showProgress get() = requireArguments().getBoolean("showProgress")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clears the default window background so only the inflated layout is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.progress_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        messageTextView.text = loadingMsg
        progressTextView.text = "0%"
        progressBar.let {
            it.max = 100
            it.progress = 0
        }
        if (!showProgress) {
            progressTextView.isVisible = false
            progressBar.isVisible = false
        }
        // The dialog cannot be dismissed while loading; setProgress(100) or completeLoading allows
        // it again. A result that came before the dialog showed is shown now.
        dialog?.setOnShowListener {
            isCancelable = false
            completeMsg?.let { completeLoading(it) }
        }
    }

    fun setProgress(progress: Int) {
        // Calls made before the dialog is visible are dropped, not replayed.
        if (isVisible) {
            // The value is clamped to 0..100. For example, 130 shows 100% and -5 shows 0%.
            progressBar.progress = when {
                progress < 0 -> 0
                progress > 100 -> 100
                else -> progress
            }
            progressTextView.text = "${progressBar.progress}%"
            // Only a raw value of exactly 100 makes the dialog cancelable again.
            if (progress == 100) dialog?.run {
                isCancelable = true
            }
        }
    }

    private var completeMsg: String? = null

    fun completeLoading(completeMsg: String) {
        this.completeMsg = completeMsg
        // With no view yet, the message is only kept in completeMsg.
        if (view != null) {
            isCancelable = true
            loadingGroup.visibility = View.INVISIBLE
            completeTextView.apply {
                visibility = View.VISIBLE
                text = completeMsg
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        completeMsg = null
        // The next show starts at 0 with the loading group visible.
        progressBar.progress = 0
        loadingGroup.visibility = View.VISIBLE
        completeTextView.visibility = View.INVISIBLE
    }
}
