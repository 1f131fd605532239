// Stand-in for StartApp's load listener (an ad service is not rebuilt).
package com.startapp.android.publish;

public interface AdEventListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad);
}
