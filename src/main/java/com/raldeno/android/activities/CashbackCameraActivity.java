/*
 * Captures one photo with the camera and uploads it as cashback proof for the win id passed in the
 * intent. The first tap on the camera button takes the picture, and onPictureTaken hands the JPEG
 * bytes to CameraImgWorkerThread, which writes, rotates and recompresses the file off the UI
 * thread. A second tap uploads it, at once if the file is ready or later from onPostExecute.
 * Shared boolean flags, set by the click handlers, the worker and the Retrofit callbacks, decide
 * whether a tap captures or uploads and whether back returns to capture mode or closes. The camera
 * is released in onPause and reopened with a new preview in onResume.
 */
package com.raldeno.android.activities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.WinsService;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.util.BitmapUtil;
import com.raldeno.android.views.CameraPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Take picture screen for cashback
 */
public class CashbackCameraActivity extends BaseActivity implements Camera.PictureCallback {
    ImageView backIcon;
    TextView cameraText;
    ImageView cameraIcon;
    RelativeLayout cameraBtnHolder;
    RelativeLayout holder, dottedLineHolder;
    TextView title;
    ImageView closeIcon;
    FrameLayout cameraSurface;
    /**
     * When true, onBackPressed opens a new camera and preview before restarting the preview, and
     * clears the flag.
     */
    private boolean resetCameraNeeded;
    ProgressDialog progressDialog;
    /* Public key to set extra parameter in intent for win id */
    public static final String KEY_WIN_ID = "cashback_win_id";
    /**
     * Stays 0 when the intent has no KEY_WIN_ID extra; it is sent with the upload.
     */
    private long winId;
    /* Request code to send when finish from activity */
    public static final Integer CASHBACK_REQUEST_CODE = 391;
    private Camera mCamera;
    private CameraPreview mPreview;
    /**
     * True from the shutter tap until the upload tap or back; with uploadFailed it decides what
     * the camera button and back do.
     */
    private boolean pictureTaken;
    /**
     * Set when upload is tapped before the worker has written the file, so that onPostExecute
     * starts the upload itself.
     */
    private boolean requestUpload;
    /**
     * Set only after the worker has written the file, so that an upload never reads a half-written
     * picture.
     */
    private boolean uploadReady;
    /**
     * Set by a failed upload; a later tap retries with the same file, and back returns to capture
     * mode.
     */
    private boolean uploadFailed;
    // Name of folder for pictures taken for cashback upload
    @SuppressWarnings("SpellCheckingInspection")
	private static final String TMP_PICTURE_FOLDER_NAME = "raldenoCashbackPicture";
    // location for image to upload
    private String pathToImg;
    // Compress quality of image
    private static final int IMAGE_QUALITY = 80;
    /**
     * Kept so that it can be attached again to each new preview created in onResume.
     */
    private CameraPreview.SurfaceInitializeListener previewInitializeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashback_camera);
        // Keeps the display on while this window is visible, so that it does not dim during
        // framing or upload.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(KEY_WIN_ID)) {
                winId = extras.getLong(KEY_WIN_ID);
            }
        }
        // init must run first, because loadFonts styles the views that init looks up.
        init();
        loadFonts();
    }

    private void loadFonts() {
        TypefaceHelper typefaceHelper = new TypefaceHelper(this);
        typefaceHelper.setHNRegular(title);
        typefaceHelper.setHNBold(cameraText);
        typefaceHelper.close();
    }

    private void init() {
        holder = (RelativeLayout) findViewById(R.id.activityCashback_rl_holder);
        title = (TextView) findViewById(R.id.activityCashback_tw_title);
        cameraText = (TextView) findViewById(R.id.activityCashback_tw_bottomText);
        closeIcon = (ImageView) findViewById(R.id.activityCashback_iw_close);
        backIcon = (ImageView) findViewById(R.id.activityCashBack_iw_backIcon);
        cameraBtnHolder = (RelativeLayout) findViewById(R.id.activityCashback_rl_cameraBackground);
        cameraSurface = (FrameLayout) findViewById(R.id.camera_preview);
        dottedLineHolder = (RelativeLayout) findViewById(R.id.activityCashBack_rl_dottedLineHolder);
        cameraIcon = (ImageView) findViewById(R.id.activityCashback_iw_cameraIcon);
        //the holder is shown only once the camera preview reports it is initialized
        previewInitializeListener = new CameraPreview.SurfaceInitializeListener() {
            @Override
            public void cameraPreviewInitialized() {
                holder.setVisibility(View.VISIBLE);
            }
        };
        //get's us instance of camera
        mCamera = getCameraInstance();
        //creates surface to hold camera
        mPreview = new CameraPreview(this, mCamera);
        //set's initialisation complete listener
        mPreview.setSurfaceInitializeListener(previewInitializeListener);
        cameraSurface.addView(mPreview);
        //click listeners for close and cameraBtnHolder
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With pictureTaken cleared, onBackPressed releases the camera and closes, unless
                // a failed upload is pending, in which case it returns to capture mode.
                pictureTaken = false;
                uploadReady = false;
                onBackPressed();
            }
        });
        cameraBtnHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap after capture, or after a failed upload, means upload; otherwise it means
                // capture. The dialog is dismissed by the upload callbacks or by a failed worker.
                if (pictureTaken || uploadFailed) {
                    pictureTaken = false;
                    initProgressDialog();
                    if (uploadReady) {
                        uploadPicture();
                    } else {
                        // The worker is still writing the file, so onPostExecute will call
                        // uploadPicture once it finishes.
                        requestUpload = true;
                    }
                } else {
                    // The review layout is shown before takePicture, so the user sees the change
                    // even though the JPEG arrives later in onPictureTaken.
                    pictureTaken = true;
                    setPictureTakenLayoutMode();
                    mCamera.takePicture(null, null, CashbackCameraActivity.this);
                }

            }
        });
    }


    /**
     * Create a File for saving an image
     */
    private static File getOutputMediaFile() {
        File mediaFile;
        // The folder sits under the shared public Pictures directory on external storage.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                TMP_PICTURE_FOLDER_NAME);
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                // A null result tells onPictureTaken that the picture cannot be saved.
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The file name is IMG_ followed by the capture time down to the second, so two shots
        // within one second map to the same file.
        mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");
        return mediaFile;
    }

    /**
     * Safe method for getting a camera instance.
     */
    public Camera getCameraInstance() {
        Camera c = null;
        try {
            //get's us instance of camera
            c = Camera.open();
            //sets listener for error returned from camera, especially interesting is server died if camera as stopped responding
            c.setErrorCallback(new Camera.ErrorCallback() {
                @Override
                public void onError(int error, Camera camera) {
                    // Only a died camera service is handled; any other error code is ignored.
                    if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
                        LogHelper.printInfoMsg("Cashback camera, error, server died - " + Camera.CAMERA_ERROR_SERVER_DIED);
                        //when camera server died release camera and reset it plus reset the surface
                        onCameraErrorServerDied();
                    }
                }
            });
        } catch (Exception e) {
            // Any failure to open the camera is swallowed and the method returns null, which
            // releaseCamera and resetCameraAndStartPreview both check for.
            e.fillInStackTrace();
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * This method is called when error from camera server died is returned from camera, reset it and surface
     */
    private void onCameraErrorServerDied() {
        // The old camera must be released before getCameraInstance can open it again in
        // resetCameraAndSurface.
        releaseCamera();
        resetCameraAndSurface();
        resetCameraAndStartPreview();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The holder stays hidden until the preview reports that it is initialized again.
        holder.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released whenever the screen leaves the foreground; onResume sees mCamera
        // as null and reopens it.
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mCamera is null after onPause, or when opening failed in init.
        if (mCamera == null) {
            // The camera was released in onPause; recreate it and go back to the take-picture layout
            resetCameraAndSurface();
            resetCameraAndStartPreview();
            mPreview.setSurfaceInitializeListener(previewInitializeListener);
            pictureTaken = false;
            // With pictureTaken false, this restores the capture layout, so a picture under review
            // is not kept across a pause.
            setPictureTakenLayoutMode();
        }
    }

    /**
     * In the review layout the back icon is visible and deletes the picture; in the capture layout
     * it is hidden and its listener is removed.
     */
    private void setPictureTakenLayoutMode() {
        if (pictureTaken) {
            title.setText(getString(R.string.cashbackCameraPictureTakenTitle));
            cameraText.setText(getString(R.string.cashbackCameraPictureTakenBottomText));
            cameraIcon.setImageResource(R.drawable.icon_cashback_picture_upload);
            dottedLineHolder.setVisibility(View.INVISIBLE);
            backIcon.setVisibility(View.VISIBLE);
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back then takes the reset branch, because pictureTaken is still true, and
                    // returns to capture mode.
                    deleteTakenPicture();
                    onBackPressed();
                }
            });
        } else {
            title.setText(getString(R.string.cashbackCameraTitleText));
            cameraText.setText(getString(R.string.cashbackCameraBottomText));
            cameraIcon.setImageResource(R.drawable.icon_camera);
            dottedLineHolder.setVisibility(View.VISIBLE);
            backIcon.setVisibility(View.INVISIBLE);
            backIcon.setOnClickListener(null);
        }
    }

    /**
     * Delete taken picture in last time
     */
    private void deleteTakenPicture() {
        try {
            // If no picture was saved yet, pathToImg is null and the File constructor throws,
            // which the catch absorbs.
            File tmpFile = new File(pathToImg);
            tmpFile.delete();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Dismiss progress dialog
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes a repeated dismiss a no-op.
            progressDialog = null;
        }
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.uploading));
        progressDialog.show();
    }
    
    private void uploadPicture() {
        // The saved file is sent as a multipart body together with the user's token and winId.
        TypedFile typedFile = new TypedFile("image/*", new File(pathToImg));
        WinsService winsService = ServiceBuilder.getWinsServiceWithoutLog(raldenoApplication.getMetaDataRaldeno());
        winsService.cashbackUpload(
                raldenoApplication.getUserProfile().getToken(),
                winId,
                typedFile, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                // Success finishes the screen with a result, so the flags need no further reset.
                uploadFailed = false;
                dismissProgressDialog();
                finishActivityForResult();
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                // The flag lets the next camera-button tap retry, because uploadReady is still
                // true.
                uploadFailed = true;
                if (error != null && error.getResponse() != null) {

                    showApiError(error.getResponse().getStatus());

                }
                else{
                    // No HTTP response is available, for example after a network failure, so 0 is
                    // passed as the status.
                    showApiError(0);
                }
            }
        });
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The preview is stopped before release and the field is cleared, so a second call
            // does nothing.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void resetCameraAndStartPreview() {
        if (mCamera != null) {
            // Stopping before starting restarts the preview after a capture, which stopped it in
            // onPictureTaken; the layout is refreshed from pictureTaken.
            mCamera.stopPreview();
            mCamera.startPreview();
            setPictureTakenLayoutMode();
        }
    }

    private void resetCameraAndSurface() {
        // A new camera needs a new CameraPreview, so the old view is removed and a fresh one is
        // added; the initialize listener is not attached here.
        mCamera = getCameraInstance();
        cameraSurface.removeView(mPreview);
        mPreview = new CameraPreview(this, mCamera);
        cameraSurface.addView(mPreview);
    }

    private void finishActivityForResult() {
        // CASHBACK_REQUEST_CODE is passed as the result code to the calling activity.
        setResult(CASHBACK_REQUEST_CODE);
        closeActivitySlideOutRight();
    }

    @Override
    public void onBackPressed() {
        // Back from the review or from a failed upload returns to capture mode instead of closing.
        if (pictureTaken || uploadFailed) {
            uploadReady = false;
            pictureTaken = false;
            uploadFailed = false;
            if (resetCameraNeeded) {
                resetCameraNeeded = false;
                resetCameraAndSurface();
            }
            resetCameraAndStartPreview();
        } else {
            releaseCamera();
            // In capture mode back releases the camera and leaves the screen.
            closeActivitySlideOutRight();
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The preview is stopped so the captured frame stays on screen while the file is written.
        mCamera.stopPreview();
        // File in external storage for the picture
        File pictureFile = getOutputMediaFile();
        // Without a folder for the picture, back returns to capture mode.
        if (pictureFile == null) {
            // pictureTaken is already true here, so back resets to capture mode.
            onBackPressed();
            return;
        }
        // The path is stored before the worker writes the file, so both the upload and the back
        // icon use it.
        pathToImg = pictureFile.getAbsolutePath();
        if (pictureFile.exists()) {
            // A file left from an earlier shot in the same second is removed first.
            pictureFile.delete();
        }
        // Without a preview, no compression is used.
        boolean shouldCompressImage = false;
        if(mPreview != null){
            shouldCompressImage = mPreview.isShouldCompressImage();
        }
        new CameraImgWorkerThread(data, pictureFile).execute(shouldCompressImage);
    }

    /**
     * Rotates the camera image and saves it to the picture file
     */
    private class CameraImgWorkerThread extends AsyncTask<Boolean, Void, Boolean> {

        private byte[] data;
        private File pictureFile;
        private boolean shouldCompressImg;

        public CameraImgWorkerThread(byte[] data, File pictureFile) {
            this.data = data;
            this.pictureFile = pictureFile;
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // The flag arrives as the single execute argument.
            shouldCompressImg = params[0];
            try {
                //Save the pictureFile
                FileOutputStream fos = new FileOutputStream(pictureFile);
                // The captured JPEG is written first, so that its EXIF orientation can be read below.
                fos.write(data);
                fos.close();
                // The bitmap is decoded from the bytes in memory; the file is only needed to read
                // the EXIF tag.
                Bitmap realImage = BitmapFactory.decodeByteArray(data, 0, data.length);
                ExifInterface exif = new ExifInterface(pictureFile.toString());
                Log.d("EXIF value", exif.getAttribute(ExifInterface.TAG_ORIENTATION));

                // The tag value sets the rotation: 6 gives 90 degrees, 8 gives 270, 3 gives 180
                // and 0 gives 90; any other value leaves the image as decoded.
                if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("6")) {
                    realImage = BitmapUtil.rotate(realImage, 90);
                } else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("8")) {
                    realImage = BitmapUtil.rotate(realImage, 270);
                } else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("3")) {
                    realImage = BitmapUtil.rotate(realImage, 180);
                } else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("0")) {
                    realImage = BitmapUtil.rotate(realImage, 90);
                }
                // A new stream truncates the file, so the rotated bitmap replaces the raw JPEG.
                fos = new FileOutputStream(pictureFile);
                if (shouldCompressImg) {
                    LogHelper.printInfoMsg("INFO image compress needed");
                    // JPEG quality 80 is used only when the preview asks for compression.
                    realImage.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, fos);
                } else {
                    //compress at 100% just to save the image file if there is no compression needed
                    //then rotation is done above
                    realImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
                fos.close();
                return true;
            } catch (IOException e) {
                // Only IOException leads to a false result; other exceptions are not caught here.
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean bitmapProcessOK) {
            // A picture that could not be saved is dropped, and back returns to capture mode.
            // Otherwise an upload requested while the file was being written starts now.
            if (!bitmapProcessOK) {
                // The upload dialog may already be showing from an early upload tap, so it is
                // closed here.
                dismissProgressDialog();
                requestUpload = false;
                pictureTaken = true;
                onBackPressed();
                return;
            }
            uploadReady = true;
            if (requestUpload) {
                requestUpload = false;
                uploadPicture();
            }
        }

    }
}
