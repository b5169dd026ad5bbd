/*
 * Builds navigation directions for the register screen. It has four actions without arguments, to
 * the forget, login, protocol and user-info screens, and each wraps one action id from R. The pay
 * and login global actions are passed on to MobileNavigationDirections.
 */
package com.telsatro.record.sub.ui.register;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.telsatro.record.MobileNavigationDirections;
import com.telsatro.record.R;

public class RegisterFragmentDirections {
  private RegisterFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionRegisterFragmentToForgetFragment() {
    // Each local method returns a new ActionOnlyNavDirections that holds only its action id, so
    // the target screen receives no arguments.
    return new ActionOnlyNavDirections(R.id.action_registerFragment_to_forgetFragment);
  }

  @NonNull
  public static NavDirections actionRegisterFragmentToLoginFragment() {
    // This is separate from actionGlobalLoginFragment below: it uses the register screen's own
    // action id, while the global one comes from MobileNavigationDirections.
    return new ActionOnlyNavDirections(R.id.action_registerFragment_to_loginFragment);
  }

  @NonNull
  public static NavDirections actionRegisterFragmentToProtocolFragment() {
    return new ActionOnlyNavDirections(R.id.action_registerFragment_to_protocolFragment);
  }

  @NonNull
  public static NavDirections actionRegisterFragmentToUserInfoFragment() {
    return new ActionOnlyNavDirections(R.id.action_registerFragment_to_userInfoFragment);
  }

  @NonNull
  public static NavDirections actionGlobalPayFragment() {
    return MobileNavigationDirections.actionGlobalPayFragment();
  }

  @NonNull
  public static NavDirections actionGlobalLoginFragment() {
    return MobileNavigationDirections.actionGlobalLoginFragment();
  }
}
