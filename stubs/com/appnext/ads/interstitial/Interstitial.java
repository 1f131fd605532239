// Stand-in for AppNext's interstitial (an ad service is not rebuilt): every load ends, on the main thread,
// as a failed load with no ads; nothing is ever shown.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

public class Interstitial {

	private OnAdError onAdError;

	public Interstitial(Context context, String placementId) {
	}

	public void setOnAdLoadedCallback(OnAdLoaded onAdLoaded) {
	}

	public void setOnAdErrorCallback(OnAdError onAdError) {
		this.onAdError = onAdError;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (onAdError != null)
					onAdError.adError("No Ads");
			}
		});
	}

	public void showAd() {
	}
}
