/*
 * Dialog click handler that stores false under START_FLAG whichever button was pressed, since
 * which is ignored.
 */
package com.telsatro.record

import android.content.DialogInterface
import com.telsatro.record.constant.START_FLAG
import io.paperdb.Paper

object StartFlagResetListener: DialogInterface.OnClickListener{

    override fun onClick(dialog: DialogInterface?, which: Int) {
        Paper.book().write(START_FLAG, false)
    }

}
