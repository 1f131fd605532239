// Stand-in for AdMob's interstitial (an ad service is not rebuilt): every load ends, on the main thread,
// as a failed load with no fill; nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onAdFailedToLoad(3); // no fill
			}
		});
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
