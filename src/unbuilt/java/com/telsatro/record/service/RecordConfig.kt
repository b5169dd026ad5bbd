package com.telsatro.record.service

/**
 * 描述：录制参数
 *
 */
data class RecordConfig(val sharpness: Sharpness, var direction: Orientation, val micMode: Int)
