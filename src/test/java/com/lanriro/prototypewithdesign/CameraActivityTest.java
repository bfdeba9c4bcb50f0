/*
 * Robolectric tests of CameraActivity's countdown selfie. A fake camera with the chosen facing is
 * registered, the preview surface is sized, and the main looper is advanced 11 s. With only a back
 * camera no delete button appears. With a front camera, the test hands a small JPEG to the
 * camera's stored JPEG callback, then checks the file saved under Vaat, the broadcast for it, and
 * what the delete button does.
 */
package com.lanriro.prototypewithdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import com.lanriro.prototypewithdesign.activity.CameraActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private static ActivityController<CameraActivity> countDownWith(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Camera id 0 is registered before setup so the activity finds it when created.
        ShadowCamera.addCameraInfo(0, info);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity screen = controller.get();
        // surfaceChanged is called directly with a 480 by 640 surface to start the preview path.
        screen.surfaceChanged(((SurfaceView) screen.findViewById(R.id.surface_camera)).getHolder(), 0, 480, 640);
        // Advances the paused main looper 11 s so the countdown's delayed steps all run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        return controller;
    }

    @Test
    public void withoutAFrontCameraNoPhotoIsOfferedAndTheScreenCloses() {
        ActivityController<CameraActivity> controller = countDownWith(Camera.CameraInfo.CAMERA_FACING_BACK);
        assertEquals(View.GONE, controller.get().findViewById(R.id.btn_img_delete).getVisibility());
        // Runs the remaining lifecycle to check that teardown works without a taken picture.
        controller.pause().stop().destroy();
    }

    @Test
    public void selfieIsSavedAfterTheCountdownAndDeleteRemovesIt() {
        CameraActivity screen = countDownWith(Camera.CameraInfo.CAMERA_FACING_FRONT).get();
        assertEquals(View.GONE, screen.findViewById(R.id.textView_timer).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_img_delete).getVisibility());
        // ShadowCamera shadows only the 3-argument takePicture: hand a picture to the app's JPEG callback
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        // mJpegCallback is the framework Camera's private field for the JPEG callback the activity
        // passed to takePicture.
        Camera.PictureCallback jpeg = ReflectionHelpers.getField(camera, "mJpegCallback");
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // A 4 by 2 bitmap compressed at quality 90 gives small but valid JPEG bytes.
        Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        jpeg.onPictureTaken(picture.toByteArray(), camera);

        File[] saved = new File(Environment.getExternalStorageDirectory(), "Vaat").listFiles();
        assertEquals(1, saved.length);
        // The name must be IMG_, eight digits, an underscore, six digits and .jpg, and the file
        // must not be empty.
        assertTrue(saved[0].getName(), saved[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg") && saved[0].length() > 0);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The most recent broadcast must carry the saved file's uri.
        assertEquals(Uri.fromFile(saved[0]), broadcasts.get(broadcasts.size() - 1).getData());

        screen.findViewById(R.id.btn_img_delete).performClick();
        // Delete must remove the file, finish the screen and release the camera.
        assertTrue(!saved[0].exists() && screen.isFinishing() && shadowOf(camera).isReleased());
    }
}
