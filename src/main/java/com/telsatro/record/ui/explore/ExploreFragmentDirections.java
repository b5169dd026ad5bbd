/*
 * Gives the explore screen its navigation directions by passing both global actions, pay and
 * login, on to MobileNavigationDirections.
 */
package com.telsatro.record.ui.explore;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.telsatro.record.MobileNavigationDirections;

public class ExploreFragmentDirections {
  /**
   * Private and empty, so the class is used only through its static methods.
   */
  private ExploreFragmentDirections() {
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
