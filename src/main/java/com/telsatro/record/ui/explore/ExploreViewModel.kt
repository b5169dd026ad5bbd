/*
 * Declares a view model with no state or behaviour.
 */
package com.telsatro.record.ui.explore

import androidx.lifecycle.ViewModel

class ExploreViewModel : ViewModel() {

}
