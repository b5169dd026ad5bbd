/*
 * Defines integer recording-state constants and the callbacks a recorder reports through: state
 * changes, text messages, elapsed-time text and amplitude values.
 */
package com.telsatro.record.ui.record

interface RecordCallback {

    //录制状态
    companion object {
        const val STATE_STOP = 1
        const val STATE_VIDEO_RECORDING = 2
        const val STATE_AUDIO_RECORDING = 3
        const val STATE_ERROR = 4
    }

    //状态改变
    fun onStatusChange(state: Int)

    //消息回调
    fun onMessage(msg: String)

    //计时回调
    fun onTimingChange(time: String)

    //振幅回调
    fun onAmplitudeChange(amplitude: Int)
}
