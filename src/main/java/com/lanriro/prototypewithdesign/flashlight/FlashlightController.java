/*
 * Switches the torch through camera2's CameraManager. Each call picks the first camera id whose
 * characteristics report a flash, so on and off reach the same camera while the id list order
 * holds.
 */
package com.lanriro.prototypewithdesign.flashlight;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;

/**
 * Turns the torch of the first camera that has a flash on or off.
 */
public class FlashlightController {

    private CameraManager cameraManager;

    public FlashlightController(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public void turnOn() {
        setTorchMode(true);
    }

    public void turnOff() {
        setTorchMode(false);
    }

    private void setTorchMode(boolean enabled) {
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                // Boolean.TRUE.equals treats a missing FLASH_INFO_AVAILABLE value as no flash
                // instead of unboxing null.
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraManager.setTorchMode(cameraId, enabled);
                    // The loop stops at the first camera with a flash. With none, the call does
                    // nothing, and access errors are only logged.
                    return;
                }
            }
        } catch (CameraAccessException e) {
            Log.d("FlashlightController", e.toString());
        }
    }
}
