package com.telsatro.record.sub.ui.login

import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputEditText
import com.telsatro.record.R
import com.telsatro.record.base.BaseFragment
import org.koin.androidx.viewmodel.ext.android.getViewModel

class LoginFragment : BaseFragment() {
    override fun getLayout() = R.layout.fragment_login

    /**
     * Resolved on first use, which here is inside initialView or initialSubscribe, after the view
     * exists.
     */
    private val model by lazy {
        getViewModel<LoginViewModel>()
    }

    override fun initialView() {
        // Both fields are read at click time; empty input is sent as empty strings, with no check
        // here.
        requireView().findViewById<Button>(R.id.signUpButton).setOnClickListener {
            val phone = requireView().findViewById<TextInputEditText>(R.id.phoneEditText).text.toString()
            val psw = requireView().findViewById<TextInputEditText>(R.id.pswEditText).text.toString()
            model.login(phone, psw)
        }
        requireView().findViewById<TextView>(R.id.registerText).setOnClickListener {
            // A new navigate listener is built on every click and invoked at once with the clicked
            // view.
            Navigation.createNavigateOnClickListener(R.id.action_loginFragment_to_registerFragment).onClick(
                it
            )
        }
        requireView().findViewById<TextView>(R.id.forgetText).setOnClickListener {
            Navigation.createNavigateOnClickListener(R.id.action_loginFragment_to_forgetFragment).onClick(
                it
            )
        }
        requireView().findViewById<TextView>(R.id.protocolText).setOnClickListener {
            Navigation.createNavigateOnClickListener(R.id.action_loginFragment_to_protocolFragment).onClick(it)
        }
    }

    override fun initialSubscribe() {
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed. The
        // view model outlives the view on the back stack, so each value is cleared once handled;
        // a new view would otherwise replay it (navigate to user info again, old toast).
        model.loginLiveData.observe(viewLifecycleOwner){
            if (it == null) return@observe
            model.loginLiveData.value = null
            findNavController().navigate(R.id.action_loginFragment_to_userInfoFragment)
        }
        model.messageLiveData.observe(viewLifecycleOwner){
            if (it == null) return@observe
            model.messageLiveData.value = null
            Toast.makeText(context,it,Toast.LENGTH_SHORT).show()
        }
    }


}
