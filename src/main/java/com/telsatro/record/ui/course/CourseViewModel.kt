/*
 * A ViewModel subclass that holds no state and defines no methods.
 */
package com.telsatro.record.ui.course

import androidx.lifecycle.ViewModel

class CourseViewModel: ViewModel() {

}
