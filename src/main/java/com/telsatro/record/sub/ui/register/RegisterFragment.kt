/*
 * Runs the sign-up screen. The buttons pass raw field text to RegisterViewModel, the links open
 * the login, reset and agreement screens, and a successful sign-up opens the user info screen.
 */
package com.telsatro.record.sub.ui.register

import android.widget.Button
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputEditText
import com.telsatro.record.R
import com.telsatro.record.base.BaseFragment
import org.koin.androidx.viewmodel.ext.android.getViewModel

class RegisterFragment : BaseFragment() {
    override fun getLayout() = R.layout.fragment_register

    private val model by lazy {
        getViewModel<RegisterViewModel>()
    }

    /**
     * Reads an input field at click time; empty fields give empty strings.
     */
    private fun input(id: Int) = requireView().findViewById<TextInputEditText>(id).text.toString()

    override fun initialView() {
        requireView().findViewById<Button>(R.id.sendCodeButton).setOnClickListener {
            model.sendCode(input(R.id.phoneEditText))
        }
        requireView().findViewById<Button>(R.id.registerButton).setOnClickListener {
            // The arguments go in the order phone, password, name, code, which is the order
            // register takes.
            model.register(
                input(R.id.phoneEditText),
                input(R.id.pswEditText),
                input(R.id.nameEditText),
                input(R.id.codeEditText)
            )
        }
        requireView().findViewById<TextView>(R.id.loginText).setOnClickListener {
            findNavController().navigate(R.id.action_registerFragment_to_loginFragment)
        }
        requireView().findViewById<TextView>(R.id.forgetText).setOnClickListener {
            findNavController().navigate(R.id.action_registerFragment_to_forgetFragment)
        }
        requireView().findViewById<TextView>(R.id.protocolText).setOnClickListener {
            findNavController().navigate(R.id.action_registerFragment_to_protocolFragment)
        }
    }

    override fun initialSubscribe() {
        // The view model outlives the view on the back stack, so each value is cleared once
        // handled; a new view would otherwise replay it.
        model.registerLiveData.observe(viewLifecycleOwner) {
            // Setting the value to null below calls this observer again, so null is skipped to
            // avoid a second navigation.
            if (it == null) return@observe
            model.registerLiveData.value = null
            // Opens user info only once a sign-up has succeeded; by then the token and user info
            // are already in Paper.
            findNavController().navigate(R.id.action_registerFragment_to_userInfoFragment)
        }
        model.messageLiveData.observe(viewLifecycleOwner) {
            // Same null guard as above, for the cleared message.
            if (it == null) return@observe
            model.messageLiveData.value = null
            toast(it)
        }
    }
}
