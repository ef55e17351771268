/*
 * Opens the camera through Camera.open(), which picks the first back-facing camera.
 */
package com.gartetro.battery.star.barcodescaner;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  public Camera open() {
    return Camera.open();
  }

}
