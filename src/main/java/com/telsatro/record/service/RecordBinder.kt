/*
 * Binder contract for a recording service: callers set or clear a callback, start audio-only or
 * MediaProjection-based capture, and stop it.
 */
package com.telsatro.record.service

import android.media.projection.MediaProjection
import android.os.Binder

import com.telsatro.record.ui.record.RecordCallback

abstract class RecordBinder : Binder(){
    abstract fun obtainAudioRecording()
    abstract fun stopRecord()
    abstract fun setCallback(callback: RecordCallback?)
    abstract fun obtainRecording(projection: MediaProjection)
}
