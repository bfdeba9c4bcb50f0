/*
 * Opens the front-facing camera, shows its preview on a SurfaceView and starts a ten-second
 * countdown that takes one photo when it ends. The JPEG arrives in onPictureTaken, which rotates
 * it, saves it under a "Vaat" folder on external storage and asks the media scanner to index it.
 * The delete button removes that saved file, releases the camera and closes the screen. The camera
 * field is shared by the capture, preview and release paths; it stays null when no front camera
 * opens, and each of those paths checks for that or catches the error.
 */
package com.lanriro.prototypewithdesign.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanriro.prototypewithdesign.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraActivity extends Activity implements Camera.PictureCallback, Camera.ShutterCallback, SurfaceHolder.Callback {

    private Camera camera = null;
    private SurfaceView surfaceView = null;
    private String logTag = "CameraActivity";
    private TextView timerText = null;
    private ImageView imageView = null;
    private Button deleteButton = null;
    /**
     * Set only after a picture has been saved; the delete button uses it to remove that file.
     */
    private File imageFile = null;

    /**
     * Method to capture photo
     */
    private void capturePhoto() {
        // The shutter and JPEG callbacks both point to this activity, so onShutter and
        // onPictureTaken run; raw and postview data are not requested.
        camera.takePicture(this, null, null, this);
    }

    /**
     * Method used for setup camera
     */
    public void setupCamera() {
        surfaceView.getHolder().addCallback(this);
        surfaceView.setFocusableInTouchMode(true);
        surfaceView.setClickable(true);
        surfaceView.setFocusable(true);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Tries each device camera and opens any that faces front; if none does, camera stays
        // null.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    camera = Camera.open(i);
                } catch (RuntimeException e) {
                    Log.e(logTag, "Camera failed to open: " + e.getLocalizedMessage());
                }
            }
        }


        // Counts down 10 s in 1 s ticks. onTick shows whole seconds left, for example 7400 ms
        // shows 7, and onFinish takes the photo.
        new CountDownTimer(10 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                timerText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            public void onFinish() {
                timerText.setText("Completed !!");
                // When takePicture fails (no camera, or it was released) the delete button stays
                // hidden.
                try {
                    capturePhoto();
                } catch (RuntimeException exception) {
                    return;
                }
                timerText.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // Frees the camera before leaving, and hides the preview surface.
        if (camera != null)
            camera.release();
        if (surfaceView != null)
            surfaceView.setVisibility(View.GONE);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        surfaceView = findViewById(R.id.surface_camera);
        timerText = findViewById(R.id.textView_timer);
        deleteButton = findViewById(R.id.btn_img_delete);
        imageView = findViewById(R.id.image_view);

        setupCamera();

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Deletes the photo saved by onPictureTaken, if any, then frees the camera and
                    // closes the screen.
                    if (imageFile != null && imageFile.exists()) {
                        imageFile.delete();
                    }
                    if (camera != null)
                        camera.release();
                    surfaceView.setVisibility(View.GONE);
                    finish();
                } catch (Exception exception) {

                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the camera again when the activity is destroyed.
        if (camera != null)
            camera.release();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Decodes the JPEG bytes; the matrix turns the image by 270 degrees when createBitmap
        // copies it below.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        Matrix matrix = new Matrix();
        matrix.postRotate(270);

        // Photos go to a "Vaat" folder at the root of external storage, which is created when
        // missing.
        File imagePathFile = new File(Environment.getExternalStorageDirectory(), "Vaat");

        if (!imagePathFile.exists())
            imagePathFile.mkdirs();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Names the file from the current time, as IMG_ plus yyyyMMdd_HHmmss plus .jpg.
        imageFile = new File(imagePathFile.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

        if (imageFile == null) {
            Log.d("TEST", "Error creating media file, check storage permissions");
            return;
        } else {

            try {
                FileOutputStream fos = new FileOutputStream(imageFile);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // Writes the rotated bitmap as JPEG at quality 100.
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                if (fos != null)
                    fos.close();
                // Tells the media scanner about the new file, so it appears in MediaStore queries
                // such as the ones ImagesActivity runs.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
            } catch (FileNotFoundException e) {
                Log.d("TEST", "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d("TEST", "Error accessing file: " + e.getMessage());
            }
        }
    }

    @Override
    public void onShutter() {

    }

    @Override
    public void surfaceChanged(SurfaceHolder SurfaceHolder, int format, int width, int height) {
        Camera.Parameters parameters;
        if (camera == null)
            return;
        parameters = camera.getParameters();
        parameters.setPreviewSize(parameters.getSupportedPreviewSizes().get(0).width, parameters.getSupportedPreviewSizes().get(0).height);
        camera.setParameters(parameters);
        camera.setDisplayOrientation(90);
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder SurfaceHolder) {
        try {
            // Attaches the preview to this surface; a null camera throws here, and the catch
            // prints the trace.
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder SurfaceHolder) {
        // Only logs; the camera is released on back, on delete and in onDestroy.
        Log.i("PREVIEW", "surfaceDestroyed");
    }
}
