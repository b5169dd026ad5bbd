/*
 * Builds navigation directions for the pay screen. It has one local action to the notice screen,
 * and it passes the pay and login global actions on to MobileNavigationDirections.
 */
package com.telsatro.record.sub.ui.pay;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.telsatro.record.MobileNavigationDirections;
import com.telsatro.record.R;

public class PayFragmentDirections {
  private PayFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionPayFragmentToNoticeFragment() {
    // ActionOnlyNavDirections carries only the action id with no arguments, so the notice screen
    // gets an empty argument bundle.
    return new ActionOnlyNavDirections(R.id.action_payFragment_to_noticeFragment);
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
