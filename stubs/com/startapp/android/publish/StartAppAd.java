// Stand-in for StartApp's interstitial (an ad service is not rebuilt): every load ends, on the main thread,
// as a failed load; nothing is ever shown.
package com.startapp.android.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class StartAppAd extends Ad {

	public StartAppAd(Context context) {
	}

	public void loadAd(final AdEventListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onFailedToReceiveAd(StartAppAd.this);
			}
		});
	}

	public boolean showAd() {
		return false;
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
