/*
 * Builds the popup error text: the noServerTextPopup string followed by "(code+current epoch
 * milliseconds)", such as "(503+…)".
 */
package com.raldeno.android.helpers;

import android.content.res.Resources;

import com.raldeno.android.R;

public class ApiErrorHelper {

	public static String getErrorBodyText(int errorCode, Resources resources) {
		return resources.getString(R.string.noServerTextPopup) + "(" + errorCode + "+" + System.currentTimeMillis() + ")" ;
	}
}
