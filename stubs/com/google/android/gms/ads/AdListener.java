/* Stand-in for the Mobile Ads listener, which no registry serves: the stand-in AdView never calls it. */
package com.google.android.gms.ads;

public class AdListener {

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLoaded() {
	}
}
