/*
 * Gives argument-free navigation directions for the graph's login and pay actions; each call
 * returns a new ActionOnlyNavDirections for a NavController to follow.
 */
package com.telsatro.record;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

/**
 * The graph's two global actions, shared by every screen's Directions class.
 */
public class MobileNavigationDirections {
  /**
   * Private, so the class only serves its static factories.
   */
  private MobileNavigationDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalPayFragment() {
    return new ActionOnlyNavDirections(R.id.action_global_payFragment);
  }

  @NonNull
  public static NavDirections actionGlobalLoginFragment() {
    return new ActionOnlyNavDirections(R.id.action_global_loginFragment);
  }
}
