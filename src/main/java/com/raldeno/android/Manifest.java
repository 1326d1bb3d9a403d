/*
 * Declares the app's own permission names as string constants in a nested permission class.
 */
package com.raldeno.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.raldeno.android.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.raldeno.android.permission.MAPS_RECEIVE";
    }
}
