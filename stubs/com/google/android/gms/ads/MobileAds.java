/*
 * Stand-in for the ad SDK, which is not served here: it shows no ad and makes no network call.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	public static void initialize(Context context) {
	}
}
