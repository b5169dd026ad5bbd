package com.telsatro.record

import android.content.DialogInterface
import io.paperdb.Paper

object StartFlagResetListener: DialogInterface.OnClickListener{

    /**
     * Any dialog button stores false, so later launches read start_flag as false.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        Paper.book().write("start_flag", false)
    }

}
