/*
 * Wraps runtime-permission checks and requests through the support library. checkRuntimePermission
 * reduces a permission's state to one of the three int codes declared here. requestPermission asks
 * the system for one or several permissions, and the user's answer arrives in the activity's
 * onRequestPermissionsResult with the same request code.
 */
package com.raldeno.android.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

    public static final int PERMISSION_GRANTED = 0;
    public static final int PERMISSION_DENIED = -1;
    public static final int PERMISSION_REQUEST_RATIONALE = 1;

    public final static String RUNTIME_LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    public final static String RUNTIME_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String RUNTIME_CAMERA_PERMISSION = Manifest.permission.CAMERA;
    public static final String RUNTIME_TELEPHONE_PERMISSION = Manifest.permission.READ_PHONE_STATE;

    /**
     * A null activity counts as not granted.
     */
    public static boolean ifUserGrantedLocationPermission(Activity activity) {
        if (activity == null) {
            return false;
        }

        if (ContextCompat.checkSelfPermission(activity,
                PermissionHelper.RUNTIME_LOCATION_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Check permission, how the permission was previously denied.
     */
    public static int checkRuntimePermission(Activity activity, String permission) {
        // If the permission is not granted and a rationale should be shown, this returns
        // PERMISSION_REQUEST_RATIONALE. Any other not-granted state returns PERMISSION_DENIED.
        // That covers both a permission never asked for and one denied with "don't ask again",
        // since shouldShowRequestPermissionRationale is false in both cases.
        if (ContextCompat.checkSelfPermission(activity,
                permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return PERMISSION_REQUEST_RATIONALE;
            } else {
                return PERMISSION_DENIED;
            }
        } else {
            return PERMISSION_GRANTED;
        }
    }

    public static void requestPermission(int permissionRequestCode, String permission, Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{permission},
                permissionRequestCode);
    }

    /**
     * Requests every listed permission in a single system request under one request code.
     */
    public static void requestPermission(int permissionReqCode, String[] permissions, Activity activity) {
        ActivityCompat.requestPermissions(activity,
                permissions,
                permissionReqCode);
    }
}
