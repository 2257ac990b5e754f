/*
 * Turns the torch of camera id "0" on and off through CameraManager. The status field records the
 * last state set, so open and close skip redundant calls and converse flips between them.
 */
package com.brimemex.tzyxmznew;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

/**
 * Android 控制闪光灯工具
 */

public class FlashUtils {

    private Camera mCamera = null;
    /**
     * open sets this only after setTorchMode succeeds, while close clears it even when the call
     * throws. Torch changes made elsewhere are not seen.
     */
    private boolean status = false;
    private CameraManager manager;
    private Context context;

    FlashUtils(Context context){
        manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        this.context = context;
    }

    public void open() {
        if (status) return;

        try {
            manager.setTorchMode("0", true);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        status = true;
    }

    public void close() {
        if (!status) return;
        try {
            manager.setTorchMode("0", false);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        status = false;
    }

    public void converse() {
        if (status) {
            close();
        } else {
            open();
        }
    }

}
