/*
 * Builds navigation directions for the home screen. It has four local actions, to the record,
 * edit, tape and video screens, and it passes the pay and login global actions on to
 * MobileNavigationDirections.
 */
package com.telsatro.record.ui.home;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.telsatro.record.MobileNavigationDirections;
import com.telsatro.record.R;

public class HomeFragmentDirections {
  private HomeFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionHomeFragmentToRecordFragment() {
    // Each local method returns a new ActionOnlyNavDirections that holds only its action id, so
    // the target screen receives an empty argument bundle.
    return new ActionOnlyNavDirections(R.id.action_homeFragment_to_recordFragment);
  }

  @NonNull
  public static NavDirections actionHomeFragmentToEditFragment() {
    // This uses the home screen's own action id for the edit screen, which is separate from any
    // action defined for that screen elsewhere.
    return new ActionOnlyNavDirections(R.id.action_homeFragment_to_editFragment);
  }

  @NonNull
  public static NavDirections actionHomeFragmentToTapeFragment() {
    return new ActionOnlyNavDirections(R.id.action_homeFragment_to_tapeFragment);
  }

  @NonNull
  public static NavDirections actionHomeFragmentToVideoFragment() {
    return new ActionOnlyNavDirections(R.id.action_homeFragment_to_videoFragment);
  }

  /**
   * The global actions are not built here, so a change made in MobileNavigationDirections also
   * reaches the home screen.
   */
  @NonNull
  public static NavDirections actionGlobalPayFragment() {
    return MobileNavigationDirections.actionGlobalPayFragment();
  }

  @NonNull
  public static NavDirections actionGlobalLoginFragment() {
    return MobileNavigationDirections.actionGlobalLoginFragment();
  }
}
