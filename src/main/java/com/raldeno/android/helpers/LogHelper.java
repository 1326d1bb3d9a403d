/*
 * Prints TAG plus the message to standard output only while LOG_ENABLED is true, and it starts
 * false.
 */
package com.raldeno.android.helpers;

public class LogHelper {

    private static boolean LOG_ENABLED = false;
    private static String TAG = "raldeno_info ";

    public static void printInfoMsg(String msg) {

        if(LOG_ENABLED == true) {
            System.out.println(TAG + msg);
        }
    }
}
