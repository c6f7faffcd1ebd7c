/*
 * Tracks screen orientation from accelerometer events by mapping the x and y values to 0, 90, 180
 * or 270 degrees in orientation, which callers can read but not set.
 */
package com.bytedance.bdtracker

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import kotlin.math.abs

public class OrientationSensorListener : SensorEventListener {
    /**
     * 当前屏幕实际方向
     */
     var orientation: Int = 0
        private set

    override fun onSensorChanged(event: SensorEvent?) {
        if (event != null && event.sensor != null && event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            orientation = computeOrientation(event.values[0], event.values[1])
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    /**
     * Example: x=5, y=2 gives absX>absY and x>4, so 270; x=2, y=3 uses the y branch but stays
     * within ±7, so 0 is returned, and any weak tilt likewise resets to 0 rather than keeping the
     * previous value.
     */
    private fun computeOrientation(value1: Float, value2: Float): Int {
        val absX = abs(value1)
        val absY = abs(value2)
        var degree = 0
        if (absX > absY) {
            if (value1 > 4)
                degree = 270
            else if (value1 < -4) degree = 90
        } else {
            if (value2 > 7)
                degree = 0
            else if (value2 < -7) degree = 180
        }
        return degree
    }

}
