/*
 * One-method contract that returns an opened android.hardware.Camera.
 */
package com.gartetro.battery.star.barcodescaner;

import android.hardware.Camera;

public interface OpenCameraInterface {

  Camera open();

}
