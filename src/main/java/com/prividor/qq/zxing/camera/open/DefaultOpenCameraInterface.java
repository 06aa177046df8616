/*
 * Opens the device camera by delegating directly to Camera.open.
 */
package com.prividor.qq.zxing.camera.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  public Camera open() {
    return Camera.open();
  }

}
