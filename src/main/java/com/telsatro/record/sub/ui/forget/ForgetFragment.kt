/*
 * Runs the password reset screen. The buttons pass the field contents to ForgetViewModel; a
 * successful reset goes back up the stack, and each message is shown as a toast.
 */
package com.telsatro.record.sub.ui.forget

import android.widget.Button
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputEditText
import com.telsatro.record.R
import com.telsatro.record.base.BaseFragment
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ForgetFragment : BaseFragment() {
    override fun getLayout() = R.layout.fragment_forget

    /**
     * lazy, so the view model is looked up on first use, when the fragment is already attached.
     */
    private val model by lazy {
        getViewModel<ForgetViewModel>()
    }

    /**
     * Reads an input field at click time; empty fields give empty strings.
     */
    private fun input(id: Int) = requireView().findViewById<TextInputEditText>(id).text.toString()

    override fun initialView() {
        // The phone field is read when the button is clicked, so the text typed by then is what
        // gets sent.
        requireView().findViewById<Button>(R.id.sendCodeButton).setOnClickListener {
            model.sendCode(input(R.id.phoneEditText))
        }
        requireView().findViewById<Button>(R.id.resetButton).setOnClickListener {
            model.reset(input(R.id.phoneEditText), input(R.id.pswEditText), input(R.id.codeEditText))
        }
    }

    override fun initialSubscribe() {
        // Going up returns to the screen that opened this one, normally login.
        model.resetLiveData.observe(viewLifecycleOwner) {
            findNavController().navigateUp()
        }
        model.messageLiveData.observe(viewLifecycleOwner) {
            toast(it)
        }
    }
}
