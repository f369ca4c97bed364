/*
 * Shows a live camera preview, takes one JPEG on request, writes it to the file Uri the caller
 * passed as MediaStore.EXTRA_OUTPUT and shows a rotated copy so the user can accept or retake it.
 * onResume builds a CameraPreview inside the layout. A capture tap records the screen rotation in
 * rotate and calls takePicture. jpegCallback then stops the preview, swaps the buttons and starts
 * SaveImageTask, whose onPostExecute clears the layout and loads the saved file into the
 * ImageView. The preview, rotate and mIsTakingPicture fields are shared by these steps. Accept
 * returns RESULT_OK with the rotation, and cancel rebuilds the preview for another shot.
 */
package com.welrevex.iforms.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welrevex.iforms.BaseRotateActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.fragment.RelevarFragment;
import com.welrevex.iforms.util.DialogManager;
import com.welrevex.iforms.views.CameraPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraActivity extends BaseRotateActivity implements View.OnClickListener {
    final private static String TAG = "CamTestActivity";
    private CameraPreview preview;
    private RelativeLayout layout;
    private ImageView btnCapture;
    private byte[] imageData;
    /**
     * Clockwise degrees used to rotate the displayed copy and returned to the caller. The default
     * of 90 matches a portrait screen.
     */
    private float rotate = 90;
    /**
     * Set at a capture tap and cleared only after the save finishes or takePicture throws, so taps
     * made while a picture is in progress are ignored.
     */
    private AtomicBoolean mIsTakingPicture = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void injectViews(Bundle savedInstanceState) {

        setContentView(R.layout.activity_camera);

        // Full width but only as tall as the content, so the activity sizes like a popup window.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Created on every resume because onPause stops and drops the preview. Camera id 0 is
        // requested and fitted to the parent.
        this.preview = new CameraPreview(this, 0, CameraPreview.LayoutMode.FitToParent);
        layout = findViewById(R.id.layout);
        layout.addView(preview);

        preview.setKeepScreenOn(true);
        preview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.btnCapture).setOnClickListener(this);
        findViewById(R.id.camera_btn_aceptar).setOnClickListener(this);
        findViewById(R.id.camera_btn_cancelar).setOnClickListener(this);
        // Accept and cancel stay hidden until a picture has been taken; only the capture button
        // shows.
        findViewById(R.id.camera_layout_botones).setVisibility(View.GONE);
        btnCapture = findViewById(R.id.btnCapture);
        btnCapture.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onPause() {
        // The preview is null after a save has completed, since onPostExecute clears it; pausing
        // then skips the stop and removal.
        if (preview != null) {
            preview.stop();
            layout.removeView(preview);
            preview = null;
        }
        super.onPause();
    }

    /**
     * Let the OS know about our file so the media scanner picks it up.
     */
    private void refreshGallery(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnCapture) {

            // getAndSet returns the old value, so only a tap that finds the flag false goes on,
            // and it sets the flag in the same atomic step.
            if (!mIsTakingPicture.getAndSet(true)) {
                // getScreenOrientation only returns these four constants, so rotate is always
                // reassigned here. For example, a phone held upside down in portrait gives 270.
                switch (getScreenOrientation()) {
                    case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                        rotate = 0;
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                        rotate = 90;
                        break;

                    case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                        rotate = 180;
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                        rotate = 270;
                        break;
                }


                try {

                    // The three callbacks are fields of this activity; only jpegCallback does any
                    // work.
                    preview.getmCamera().takePicture(shutterCallback, rawCallback, jpegCallback);

                } catch (Exception e) {
                    // When starting the capture throws, the user sees an error and the flag is
                    // cleared so the button works again.
                    DialogManager.showDialog(this, null, "", getString(R.string.foto_error_camara), getString(R.string.aceptar));
                    FirebaseCrashlytics.getInstance().recordException(e);
                    mIsTakingPicture.set(false);
                }

            }

        } else if (v.getId() == R.id.camera_btn_aceptar) {
            resetCam();
            Log.d(TAG, "onPictureTaken - jpeg");
            // The launch intent is reused, so the caller gets back its own extras, including the
            // output Uri, plus the orientation.
            Intent intent = getIntent();
            // The file holds the camera bytes exactly as delivered; this float tells the caller
            // how far to rotate them.
            intent.putExtra(RelevarFragment.PARAM_FOTO_ORIENTATION, rotate);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (v.getId() == R.id.camera_btn_cancelar) {
            // Cancel returns the screen to its capture state. The layout is emptied first because
            // onPostExecute already removed the old preview and left the field null.
            findViewById(R.id.camera_image_captured).setVisibility(View.INVISIBLE);
            findViewById(R.id.btnCapture).setVisibility(View.VISIBLE);
            findViewById(R.id.camera_layout_botones).setVisibility(View.GONE);
            this.preview = new CameraPreview(this, 0, CameraPreview.LayoutMode.FitToParent);
            layout.removeAllViews();
            layout.addView(preview);
            preview.setKeepScreenOn(true);
            preview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        }

    }

    /**
     * Maps the display rotation to an ActivityInfo orientation constant. Width and height are used
     * to tell whether the device is naturally portrait or landscape.
     */
    private int getScreenOrientation() {

        int orientation;
        // Query what the orientation currently really is.
        final int rotation = getWindowManager().getDefaultDisplay().getRotation();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Device whose natural orientation is portrait
        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width
                || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    Log.e(TAG, "Unknown screen orientation. Defaulting to portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            // Device whose natural orientation is landscape
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    Log.e(TAG, "Unknown screen orientation. Defaulting to landscape.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }
        return orientation;
    }

    private void resetCam() {
    }

    /**
     * Writes the JPEG bytes off the main thread, then shows a rotated copy in the given ImageView.
     * Returns null when the write fails, and then only a retake is offered.
     */
    private class SaveImageTask extends AsyncTask<byte[], Void, File> {
        /**
         * The view the rotated copy is shown in, passed in from jpegCallback.
         */
        private final ImageView imageCaptured;

        public SaveImageTask(ImageView imageCaptured) {
            this.imageCaptured = imageCaptured;
        }


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected File doInBackground(byte[]... data) {
            // The target path comes from the caller's EXTRA_OUTPUT Uri. If that extra is absent,
            // getPath throws, the catch records it and the task returns null.
            Uri photo = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try {
                File outFile = new File(photo.getPath());
                FileOutputStream outStream = new FileOutputStream(outFile);
                outStream.write(data[0]);
                outStream.flush();
                outStream.close();

                Log.d(TAG, "onPictureTaken - wrote bytes: " + data[0].length + " to "
                        + outFile.getAbsolutePath());

                return outFile;

            } catch (Exception e) {

                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("CameraActivity", e.toString());

            }

            return null;
        }

        @Override
        protected void onPostExecute(File file) {

            // Removes the stopped preview surface so the captured-image view is what remains
            // visible.
            layout.removeAllViews();
            imageCaptured.setImageBitmap(null);
            imageCaptured.setVisibility(View.VISIBLE);
            if (file != null) {

                // The file is read back from disk instead of decoding the byte array again. The
                // options below decide how it is sampled.
                ImageLoader.getInstance().loadImage("file:///" + file.getAbsolutePath(), mDisplayImageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Rotates the decoded bitmap by rotate with filtering. A 4000x3000 image
                        // rotated by 90 becomes 3000x4000.
                        if (loadedImage != null) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(rotate);
                            Bitmap rotatedBMP = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(), matrix, true);
                            imageCaptured.setImageBitmap(rotatedBMP);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });

            } else {
                // Nothing was saved, so there is nothing to accept: the user can only retake.
                findViewById(R.id.camera_btn_aceptar).setVisibility(View.GONE);
                DialogManager.showDialog(CameraActivity.this, null, "", getString(R.string.foto_error_camara), getString(R.string.aceptar));
            }


            // Clearing the preview makes a later onPause skip stop(). Resetting the flag lets the
            // next capture run after a cancel.
            preview = null;
            mIsTakingPicture.set(false);
        }
    }


    /**
     * No memory or disk cache is used, so a retake written to the same path is decoded again. EXIF
     * is ignored, so only rotate decides how the image turns. IN_SAMPLE_INT downsamples by
     * whole-number factors.
     */
    public DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ic_icono_close)
            .showImageOnFail(R.drawable.ic_icono_close)
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .considerExifParams(false)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .resetViewBeforeLoading(true)
            .build();

    private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {

        }
    };
    private final Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {

        }
    };

    /**
     * Handles data for jpeg picture
     */
    private final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {

            // The preview is stopped before the save starts, so the live image freezes while the
            // file is written.
            preview.stop();
            findViewById(R.id.btnCapture).setVisibility(View.GONE);
            findViewById(R.id.camera_layout_botones).setVisibility(View.VISIBLE);
            findViewById(R.id.camera_btn_aceptar).setVisibility(View.VISIBLE);

            // The byte array goes to a background task; the ImageView it will fill is passed in.
            new SaveImageTask(findViewById(R.id.camera_image_captured)).execute(data);

        }
    };
}
