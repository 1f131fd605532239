// Stand-in for AppNext's loaded callback (an ad service is not rebuilt).
package com.appnext.core.callbacks;

public interface OnAdLoaded {
	void adLoaded();
}
