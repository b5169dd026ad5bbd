/*
 * Builds navigation directions for the collect screen. It has one local action to the video
 * screen, and it passes the pay and login global actions on to MobileNavigationDirections.
 */
package com.telsatro.record.ui.collect;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.telsatro.record.MobileNavigationDirections;
import com.telsatro.record.R;

public class CollectFragmentDirections {
  private CollectFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionCollectFragmentToVideoFragment() {
    // Wraps only the action id in ActionOnlyNavDirections, so the video screen opened from here
    // receives no arguments.
    return new ActionOnlyNavDirections(R.id.action_collectFragment_to_videoFragment);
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
