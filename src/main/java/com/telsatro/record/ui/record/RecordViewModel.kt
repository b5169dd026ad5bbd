package com.telsatro.record.ui.record

import androidx.lifecycle.ViewModel

/**
 * Declares a ViewModel subclass with no members, so it holds no state.
 */
class RecordViewModel: ViewModel() {
}
