// Stand-in for StartApp's ad (an ad service is not rebuilt).
package com.startapp.android.publish;

public class Ad {
}
