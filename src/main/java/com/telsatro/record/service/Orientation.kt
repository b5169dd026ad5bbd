/*
 * Defines two screen orientations, each carrying a fixed integer.
 */
package com.telsatro.record.service

/**
 * 描述：屏幕方向
 *
 */
enum class Orientation(val orientation:Int) {
    /**
     * Callers read the integer through the orientation property.
     */
    PORTRAIT(0), LANDSCAPE(90)
}
