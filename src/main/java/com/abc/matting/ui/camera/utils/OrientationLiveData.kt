package com.abc.matting.ui.camera.utils

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.view.OrientationEventListener
import android.view.Surface
import androidx.lifecycle.LiveData

/**
 * Calculates closest 90-degree orientation to compensate for the device
 * rotation relative to sensor orientation, i.e., allows user to see camera
 * frames with the expected orientation.
 */
class OrientationLiveData(
    context: Context,
    characteristics: CameraCharacteristics
) : LiveData<Int>() {

    companion object {
        /**
         * Computes rotation required to transform from the camera sensor orientation to the
         * device's current orientation in degrees.
         *
         * @param characteristics the [CameraCharacteristics] to query for the sensor orientation
         * @param surfaceRotation the current device orientation as a [Surface] constant
         *
         * @return the relative rotation from the camera sensor to the current device orientation
         * in degrees (one of 0, 90, 180 or 270)
         */
        private fun computeRotation(characteristics: CameraCharacteristics, surfaceRotation: Int) : Int {
            // Throws NullPointerException if the characteristics lack SENSOR_ORIENTATION. Adding
            // 360 before % keeps the result non-negative, because Kotlin's % keeps the dividend's
            // sign. Example: sensor 0, front camera, rotation 270 gives 0-270+360 = 90.
            val sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!

            // Convert the surface rotation constant into degrees
            val deviceRotationDegrees = when (surfaceRotation) {
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> 0
            }

            // Reverse device orientation for back-facing cameras
            val sign = if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) 1 else -1

            // Calculate desired orientation relative to camera orientation in degrees
            val deviceOrientation = (sensorOrientation - sign * deviceRotationDegrees) + 360

            // Calculate desired orientation relative to camera orientation in degrees modulo 360
            // The final rotation fits in [0, 360) range.
            return (deviceOrientation) % 360
        }
    }

    /** Listens to changes in device orientation and caches the value */
    private val listener = object : OrientationEventListener(context.applicationContext){
        // The listener is built on applicationContext, so it holds no Activity reference.
        override fun onOrientationChanged(orientation: Int) {
            
            // Buckets raw degrees into quarter turns. 316..359, 0..45 and ORIENTATION_UNKNOWN (-1,
            // device lying flat) all map to 0.
            val rotation: Int = when (orientation) {
                in 46..135 -> Surface.ROTATION_90
                in 136..225 -> Surface.ROTATION_180
                in 226..315 -> Surface.ROTATION_270
                else -> Surface.ROTATION_0
            }
            // Example: sensor 90, back camera, device at 100 degrees. That is rotation 1, and
            // 90+90+360 = 540, so 540 % 360 = 180.
            val newRotation = computeRotation(characteristics,rotation)
            // Only notify observers if the value actually changes
            if (newRotation != value) postValue(newRotation)
        }


    }

    override fun onActive() {
        super.onActive()
        // Orientation events are delivered only while at least one observer is active. onInactive
        // disables the listener again.
        listener.enable()
    }

    override fun onInactive() {
        super.onInactive()
        listener.disable()
    }
}
