/*
 * Reads identifiers for the device: a device id that prefers ANDROID_ID, and the Google Play
 * advertising id.
 */
package com.raldeno.android.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class PhoneUtil {

	
	
	public static String getDeviceId(Context context){
		
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// The telephony id is read first but kept only when ANDROID_ID is null; otherwise
		// ANDROID_ID is returned.
		String uuid = tManager.getDeviceId();
		
		String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID); 
		
		if(android_id != null){
			uuid = android_id;
		}
		
		return uuid;
	    
	}
	
	public static String getAdvertisingId(Context context) {
        AdvertisingIdClient.Info adInfo = null;
        // The library call blocks and throws on failure; any exception is printed and makes the
        // method return null.
        try {

            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

        } catch (Exception e) {
             e.printStackTrace();
        }
        return adInfo == null ? null : adInfo.getId();
    }
	
}
