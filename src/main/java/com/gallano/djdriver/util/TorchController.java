/*
 * Switches the camera flash on and off as a torch and can blink it on a repeating timer, all
 * through static state. setContext must be called first, since flash detection, toasts and the
 * camera service all use the stored Context. Below API 23 the legacy Camera is opened, kept while
 * lit and released on switch-off. From API 23 on, CameraManager sets torch mode on camera id "0".
 * torchOn holds the last state set, and blinking toggles against it.
 */
package com.gallano.djdriver.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.widget.Toast;

@RequiresApi(api = 21)
public class TorchController {

    private static boolean torchOn = false;
    private static Context context;
    private static CountDownTimer blinkTimer;
    private static int blinkCount = 0;
    private static Camera camera;
    private static CameraManager cameraManager;

    /**
     * Each tick toggles the torch for the first five counts, idles while the count is 5 or 6, then
     * resets; the trailing check forces the torch off once the idle phase has begun.
     */
    private static CountDownTimer createBlinkTimer(int interval) {
        return new CountDownTimer(Long.MAX_VALUE, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Starting from 0, the ticks give on, off, on, off, on. At count 5 it moves to 6
                // and the check below turns the torch off. At 6 it moves to 7, and at 7 it resets,
                // so one cycle lasts eight ticks.
                if (blinkCount > 6) {
                    blinkCount = 0;
                } else if (blinkCount > 4) {
                    blinkCount++;
                } else {
                    if (torchOn) {
                        switchOff(true);
                    } else {
                        switchOn(true);
                    }
                    blinkCount++;
                }
                if (torchOn && blinkCount > 5) {
                    switchOff(true);
                }
            }

            @Override
            public void onFinish() {
                start();
            }
        };
    }

    public static Boolean hasFlash() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static void setContext(Context context) {
        TorchController.context = context;
    }

    @SuppressWarnings("deprecation")
    private static void switchOff(boolean onBlink) {
        // The blink timer passes true so that a blink step doesn't cancel its own timer. Public
        // callers pass false, which stops any blinking.
        if (!onBlink && blinkTimer != null) {
            blinkTimer.cancel();
        }
        // Without a flash, torchOn stays unchanged and only a short toast is shown.
        if (hasFlash()) {
            torchOn = false;
            if (Build.VERSION.SDK_INT < 23) {
                setFlashOffLegacy();
            } else {
                setTorchOffModern();
            }
        } else {
            Toast.makeText(context, "\u8be5\u8bbe\u5907\u6ca1\u6709\u95ea\u5149\u706f", Toast.LENGTH_SHORT).show();
        }
    }


    private static void setFlashOffLegacy() {
        // Any exception is ignored, so a failed switch-off does nothing visible even though
        // torchOn is already false.
        try {
            if (camera == null) {
                camera = Camera.open();
            }
            camera.lock();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.unlock();
            // Releasing the camera and clearing the field means the next switch-on opens a new
            // Camera.
            camera.release();
            camera = null;
        } catch (Exception e) {
            ;
        }
    }

    @RequiresApi(api = 23)
    private static void setTorchOffModern() {
        try {
            if (cameraManager == null) {
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            }
            String cameraId = "0";
            cameraManager.setTorchMode(cameraId, false);
        } catch (Exception e) {
            ;
        }
    }


    @SuppressWarnings("deprecation")
    private static void switchOn(boolean onBlink) {
        if (!onBlink && blinkTimer != null) {
            blinkTimer.cancel();
        }
        if (hasFlash()) {
            torchOn = true;
            if (Build.VERSION.SDK_INT < 23) {
                setFlashOnLegacy();
            } else {
                setTorchOnModern();
            }
        } else {
            Toast.makeText(context, "\u8be5\u8bbe\u5907\u6ca1\u6709\u95ea\u5149\u706f", Toast.LENGTH_SHORT).show();
        }
    }

    private static void setFlashOnLegacy() {
        try {
            // The opened Camera stays in the static field so setFlashOffLegacy can reuse it and
            // release it.
            if (camera == null) {
                camera = Camera.open();
            }
            camera.lock();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            camera.unlock();
        } catch (Exception e) {
            ;
        }
    }

    private static void setTorchOnModern() {
        try {
            if (cameraManager == null && Build.VERSION.SDK_INT >= 21) {
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            }
            if (Build.VERSION.SDK_INT >= 23) {
                cameraManager.setTorchMode("0", true);
            }
        } catch (Exception e) {
            ;
        }
    }

    public static void turnOff() {
        switchOff(false);
    }


    /**
     * delay is the tick interval in milliseconds. The count is reset, the torch is turned off and
     * any old timer is cancelled, so only one timer blinks at a time.
     */
    public static void startBlink(int delay) {
        blinkCount = 0;
        switchOff(false);
        if (blinkTimer != null) {
            blinkTimer.cancel();
        }
        blinkTimer = createBlinkTimer(delay);
        blinkTimer.start();
    }
}
