/*
 * Wraps the activity's accelerometer field, and every get and set passes straight through without
 * storing a copy.
 */
package com.obvaza.android.app.voice_call

import android.hardware.Sensor

internal class AccelerometerProperty(private val activity: GroupAudioCallActivity) {

    var accelerometer: Sensor?
        get() = this.activity.accelerometer
        set(sensor) {
            this.activity.accelerometer = sensor
        }
}
