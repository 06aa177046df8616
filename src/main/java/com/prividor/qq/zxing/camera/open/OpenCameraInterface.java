/*
 * Abstracts how a Camera instance is obtained, so implementations can vary.
 */
package com.prividor.qq.zxing.camera.open;

import android.hardware.Camera;

public interface OpenCameraInterface {

  Camera open();

}
