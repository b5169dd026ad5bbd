/*
 * Holds one recording's display name, file path and duration text.
 */
package com.telsatro.record.ui.tape

data class Tape(val name:String,val path:String,val duration:String)
