/*
 * Lets a profile screen pick or photograph a new profile picture, crop it square, correct its EXIF
 * rotation, upload it and then refresh the profile page, and also sends profile field updates.
 * Picking starts with a storage permission check, then a camera permission check (request codes
 * 103 then 101), then a chooser offering gallery and camera. onActivityResult runs in two stages:
 * the chooser result is sent to the crop screen, and the crop result is rotated if needed and
 * uploaded. After an upload or update, the updateUserProfile flag tells the next successful
 * profile-page fetch to call loadUserProfile once. Subclasses draw the page by overriding
 * showProfilePage.
 */
package com.raldeno.android.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.widget.RelativeLayout;

import com.raldeno.android.R;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.UserService;
import com.raldeno.android.enums.AnimatedPopupType;
import com.raldeno.android.enums.PopupType;
import com.raldeno.android.helpers.FileHelper;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.helpers.PermissionHelper;
import com.raldeno.android.helpers.UserHelper;
import com.raldeno.android.models.NutsAwarded;
import com.raldeno.android.models.UpdateProfileRequest;
import com.raldeno.android.models.UserProfilePage;
import com.raldeno.android.util.KeyboardUtil;
import com.raldeno.android.util.PopupDescriptionFactory;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class ProfileBaseActivity extends FacebookBaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Upload dialog, created by initProgressDialog and set back to null by dismissProgressDialog,
     * so a second dismissal does nothing.
     */
    ProgressDialog progressDialog;
    /**
     * Set to true after a successful image upload or profile update; the next successful
     * getProfilePage reads it and clears it before reloading the user.
     */
    private boolean updateUserProfile = false;
    /**
     * Request code for the gallery/camera chooser; the crop result is matched against
     * Crop.REQUEST_CROP instead.
     */
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_CROP = 2;
    /**
     * MediaStore entry that the camera writes into; onActivityResult uses it when the chooser
     * result is treated as a camera capture.
     */
    private Uri outputFileUri;

    /**
     * Storage permission is settled before the camera permission. A grant moves on to
     * checkCameraPermission, a rationale state shows an explanation popup, and otherwise the
     * permission is requested with code 103, whose grant continues in onRequestPermissionsResult.
     */
    protected void selectOrTakePhoto()
    {
        int runtimePermission = PermissionHelper.checkRuntimePermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if(runtimePermission == PermissionHelper.PERMISSION_GRANTED)
        {
            checkCameraPermission();
        }
        else if(runtimePermission == PermissionHelper.PERMISSION_REQUEST_RATIONALE)
        {
            // The popup names the permission by the text after its last dot, so
            // "android.permission.WRITE_EXTERNAL_STORAGE" becomes "WRITE_EXTERNAL_STORAGE".
            String runtimeP = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
                showRaldenoPermissionPopup(getResources().getString(R.string.permissionDetailsPopupTitle),
                        getResources().getString(R.string.runtimePermissionDialogText) + " " + runtimeP.substring(runtimeP.lastIndexOf(".")+1));
        }
        else
        {
            PermissionHelper.requestPermission(103, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
        }
    }

    /**
     * Same three-way check for the camera, using request code 101; a grant opens the chooser
     * directly.
     */
    private void checkCameraPermission() {
        int runtimePermission = PermissionHelper.checkRuntimePermission(this, android.Manifest.permission.CAMERA);
        if(runtimePermission == PermissionHelper.PERMISSION_GRANTED)
        {
            startChooserDialogForPhotoUpload();
        }
        else if(runtimePermission == PermissionHelper.PERMISSION_REQUEST_RATIONALE)
        {

            String runtimeP = android.Manifest.permission.CAMERA;
            showRaldenoPermissionPopup(getString(R.string.permissionDetailsPopupTitle), getString(R.string.runtimePermissionDialogText) + " " + runtimeP.substring(runtimeP.lastIndexOf(".") + 1));
        }
        else
        {
            PermissionHelper.requestPermission(101, android.Manifest.permission.CAMERA, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request asks for one permission, so only the first grant result is checked. Denying
        // the camera (101) shows the explanation popup, while denying storage (103) ends the flow
        // silently.
        switch(requestCode)
        {
            case 101:
                // If request is cancelled, the result arrays are empty.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    startChooserDialogForPhotoUpload();
                } else {

                    String runtimeP = android.Manifest.permission.CAMERA;
                    showRaldenoPermissionPopup(getString(R.string.permissionDetailsPopupTitle), getString(R.string.runtimePermissionDialogText) + " " + runtimeP.substring(runtimeP.lastIndexOf(".") + 1));
                }
                break;
            case 103:
                // If request is cancelled, the result arrays are empty.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    checkCameraPermission();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * A blank MediaStore row titled "profile_photo" is inserted first so the camera has a URI to
     * write into before the chooser opens.
     */
    private void startChooserDialogForPhotoUpload() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "profile_photo");
        outputFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        String outputFileUriString = outputFileUri.toString();
        // The URI string is handed to UserHelper so onActivityResult can read it back when neither
        // the result nor outputFileUri gives an image URI.
        UserHelper.saveUserProfilePictureUri(outputFileUriString, this);

        Intent pickImageIntent = new Intent();
        pickImageIntent.setType("image/*");
        pickImageIntent.setAction(Intent.ACTION_GET_CONTENT);

        Intent cameraIntent  = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        String chooserTitle = getStringById(R.string.changePictureDialogTitle);
        // The chooser is built around the gallery intent, and the camera intent is added as an
        // extra initial entry so both appear in one list.
        Intent chooserIntent = Intent.createChooser(pickImageIntent, chooserTitle);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ cameraIntent });

        startActivityForResult(chooserIntent, REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chooser result (REQUEST_PICK) leads to cropping, and the crop result
        // (Crop.REQUEST_CROP) leads to rotation and upload; any other result is left to the
        // superclass.
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == REQUEST_PICK) {
                final boolean isCamera;
                // A result with no Intent is treated as a camera capture, so the image is the one
                // written to outputFileUri.
                if(data == null) {
                    LogHelper.printInfoMsg("Data is null");
                    isCamera = true;
                } else {
                    final String action = data.getAction();
                    // A result Intent without an action counts as a gallery pick; only an action
                    // equal to ACTION_IMAGE_CAPTURE marks a camera result.
                    if(action == null) {
                        isCamera = false;
                    } else {
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }

                Uri selectedImageUri;

                if(isCamera) {
                    selectedImageUri = outputFileUri;
                } else {
                    selectedImageUri = data == null ? null : data.getData();
                }
                // Fallback when no URI was found, for example a camera result while outputFileUri
                // is null: the string saved before the chooser opened is parsed instead.
                if(selectedImageUri == null)
                {
                    String outputFileUriString = UserHelper.getUserProfilePictureUri(this);
                    selectedImageUri = Uri.parse(outputFileUriString);
                }

                LogHelper.printInfoMsg("selected Image Uri -> "+selectedImageUri);
                doCrop(selectedImageUri);
        } else if(requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            if(data != null) {

                Uri croppedUri =  Crop.getOutput(data);
                Uri returnedUri = croppedUri;
                try
                {
                    // EXIF data is read from the file path of the crop output so the upload can be
                    // turned upright.
                    ExifInterface ei = new ExifInterface(croppedUri.getPath());

                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    // Orientations other than the three rotations and normal, such as mirrored
                    // ones, match no case and leave returnedUri as the crop output.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            returnedUri = rotateImage(MediaStore.Images.Media.getBitmap(getContentResolver(), croppedUri), 90, this);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            returnedUri = rotateImage(MediaStore.Images.Media.getBitmap(getContentResolver(), croppedUri), 180, this);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            returnedUri = rotateImage(MediaStore.Images.Media.getBitmap(getContentResolver(), croppedUri), 270, this);
                            break;
                        case ExifInterface.ORIENTATION_NORMAL:
                            returnedUri = croppedUri;
                            break;
                    }
                }
                catch (Exception e)
                {
                    // Any failure while reading EXIF data or loading the bitmap falls back to
                    // uploading the unrotated crop output.
                    e.fillInStackTrace();
                    returnedUri =  Crop.getOutput(data);
                }

                LogHelper.printInfoMsg("Uri after crop intent -> " + returnedUri);
                // The dialog is shown before the asynchronous upload; both upload callbacks
                // dismiss it.
                initProgressDialog();
                uploadFile(FileHelper.getPathFromUri(returnedUri, this));
            }
        }
    }

    /**
     * Rotates the bitmap by the given angle around its origin, and createBitmap shifts the result
     * back into view, so a 300x200 image turned by 90 becomes 200x300. The rotated image is
     * inserted into MediaStore titled "Rotated", and that entry's URI is returned. The bitmap is
     * recycled once insertImage has stored it.
     */
    private static Uri rotateImage(Bitmap source, int angle, Context context) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap finalBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), finalBitmap, "Rotated", null);
        finalBitmap.recycle();
        return Uri.parse(path);
    }

    private void doCrop(Uri source) {
        // The crop output always goes to the same file named "cropped" in the cache directory, so
        // each crop replaces the previous one. asSquare forces a 1:1 crop, and the result comes
        // back to onActivityResult under Crop.REQUEST_CROP.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(this);
    }

    protected void goToOptionsScreen() {
        Intent optionsIntent = new Intent(this, Options.class);
        // The options screen and the profile update screen are both opened with request code 17.
        openActivityWithResultSlideInFromRight(optionsIntent, false, 17);
    }

    private void uploadFile(String selectedImg)
    {
        UserService userService = ServiceBuilder.getUserServiceWithoutLog(raldenoApplication.getMetaDataRaldeno());
        File fileTOUpload = new File(selectedImg);
        TypedFile typedImage = new TypedFile("image/*", fileTOUpload);

        // A successful upload raises the flag before fetching the profile page, so that fetch also
        // reloads the user; a failure only closes the dialog.
        userService.profileImageUpload(user.getUserId(), user.getToken(), typedImage, new retrofit.Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                updateUserProfile = true;
                getProfilePage(user.getUserId());
                dismissProgressDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
            }
        });
    }

    protected void goToProfileUpdateScreen()
    {
        Intent profileUpdateIntent = new Intent(this, ProfileUpdate.class);
        openActivityWithResultSlideInFromRight(profileUpdateIntent, false, 17);
    }

    /**
     * Sends the edited profile. When nuts are awarded, the reward popup is shown and the refresh
     * waits 1300 ms; otherwise the page refreshes at once. A 490 status shows the
     * Facebook-already-connected popup, any other status goes to showApiError, and a failure with
     * no response reports status 0.
     */
    protected void updateUserProfile(UpdateProfileRequest updateProfileRequest)
    {
        UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());
        userService.updateUserProfile(user.getUserId(), updateProfileRequest, new retrofit.Callback<NutsAwarded>() {
            @Override
            public void success(NutsAwarded nutsAwarded, Response response) {

                if(nutsAwarded != null && nutsAwarded.getNutsAwarded() != null && nutsAwarded.getNutsAwarded() > 0)
                {
                    showRewardPopup(AnimatedPopupType.PROFILE_UPDATE, nutsAwarded.getNutsAwarded());
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getProfilePageAfterUpdate();
                        }
                    }, 1300);
                }
                else
                {
                    getProfilePageAfterUpdate();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(error != null && error.getResponse() != null)
                {
                    int failureCode = error.getResponse().getStatus();
                    // 490: Facebook account already connected
                    if(failureCode == 490)
                    {
                        showFbAlreadyConnectedPopup();
                    }
                    else
                        showApiError(failureCode);
                }
                else
                {
                    showApiError(0);
                }
            }
        });
    }

    private void showFbAlreadyConnectedPopup() {
        showPopup(PopupDescriptionFactory.getDefaultPopupDescription(PopupType.FACEBOOK_ALREADY_CONNECTED));
    }

    /**
     * Raises the flag so the following successful profile-page fetch reloads the user.
     */
    private void getProfilePageAfterUpdate()
    {
        updateUserProfile = true;
        getProfilePage(user.getUserId());
    }

    /**
     * Requests the page for userId using the signed-in user's id and token, the screen height and
     * width, and tz. A failure that carries no HTTP response shows no error.
     */
    protected void getProfilePage(long userId)
    {
        UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());
        userService.getProfilePage(userId, user.getToken(), user.getUserId(), displaySize.getHeight(), displaySize.getWidth(), tz, new retrofit.Callback<UserProfilePage>() {
            @Override
            public void success(UserProfilePage userProfilePage, Response response) {
                //save in application to be able to use it in move screens
                raldenoApplication.setUserProfilePage(userProfilePage);
                showProfilePage(userProfilePage);

                //reload the user profile after an update
                if(updateUserProfile) {
                    // The flag is cleared before loadUserProfile, so later page fetches do not
                    // reload the user again.
                    updateUserProfile = false;
                    loadUserProfile();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(error != null && error.getResponse() != null)
                {
                    int failureCode = error.getResponse().getStatus();
                    showApiError(failureCode);
                }
            }
        });
    }

    @Override
    protected void onUserProfileUpdated() {
        closeActivitySlideOutRight();
    }

    /**
     * Default does nothing; subclasses override it to render the fetched page.
     */
    protected void showProfilePage(UserProfilePage userProfilePage)
    {
        //override in extended class
    }

    protected void hideKeyboard(RelativeLayout layout)
    {
        // The keyboard is hidden first, then focus moves to the layout so no text field keeps it.
        KeyboardUtil.hideKeyboard(layout, this);
        KeyboardUtil.requestFocus(layout);
    }

    private void initProgressDialog()
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.uploading));
        progressDialog.show();
    }

    private void dismissProgressDialog()
    {
        // The null check lets upload callbacks call this even when no dialog is showing.
        if(progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
