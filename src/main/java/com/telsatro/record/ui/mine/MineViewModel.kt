/*
 * An empty ViewModel subclass with no state or methods.
 */
package com.telsatro.record.ui.mine

import androidx.lifecycle.ViewModel

class MineViewModel : ViewModel() {
}
