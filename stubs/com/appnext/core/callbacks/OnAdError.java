// Stand-in for AppNext's error callback (an ad service is not rebuilt).
package com.appnext.core.callbacks;

public interface OnAdError {
	void adError(String error);
}
