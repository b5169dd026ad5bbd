/*
 * Gives the edit screen its navigation directions by passing both global actions, pay and login,
 * on to MobileNavigationDirections.
 */
package com.telsatro.record.ui.edit;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.telsatro.record.MobileNavigationDirections;

public class EditFragmentDirections {
  /**
   * Private and empty, so the class is used only through its static methods.
   */
  private EditFragmentDirections() {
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
