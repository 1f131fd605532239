/*
 * Hosts the menu and list fragments in R.id.fragment and shows interstitial ads between screen
 * changes. Unless Utils.HideAd is set, onCreate loads a banner, builds the ad objects in AdInit
 * and sets Utils.CountEvent two below the threshold. Every back-stack change increments that
 * counter. When it reaches Utils.MAX_COUNT_EVENT, the counter is reset and ShowAd(0) loads each
 * network whose ACTIVE value equals the requested index. A failed load can ask for the other
 * index, limited by IsFallback. Back on the menu opens an exit-and-rate dialog, and onDestroy
 * empties the static lists in Utils.
 */
package com.elvitor.minemapcollection;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import org.holoeverywhere.app.Activity;

public class SecondActivity extends Activity {

	AdView mAdView;
	MenuFragment menuFragment;
	/**
	 * The preferences are static, so other classes reach them through this class; each onCreate
	 * assigns them again.
	 */
	public static SharedPreferences sharedPreferences;
	FragmentManager fm;
	ProgressDialog mProgressDialog;
	InterstitialAd Admob;
	StartAppAd Startapp;
	Interstitial AppNextAd;
	/**
	 * Holds the index last requested by ShowAd, 0 or 1, after the API-level redirect; the failure
	 * callbacks read it later to pick the other index.
	 */
	int ActiveIndex;
	/**
	 * True on Honeycomb or later; the Appnext interstitial is only created and loaded when it is
	 * true.
	 */
	boolean IsNewAPI;
	// Set once a failed load has asked the other index, so that one's failure asks nothing more.
	boolean IsFallback;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {

		// The SDK is initialised before super.onCreate, and not at all when ads are hidden or the
		// StartApp active value is -1.
		if(!Utils.HideAd && Utils.STARTAPP_FULL_ACTIVE != -1)
			StartAppSDK.init(this, Utils.STARTAPP_APP, false);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this.getBaseContext());

		IsNewAPI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		System.out.println("############ IsNewAPI " + IsNewAPI);

	fm = getSupportFragmentManager();
		fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			
			@Override
			public void onBackStackChanged() {			
				// The counter starts two below the threshold. For example, with MAX_COUNT_EVENT 5
				// it starts at 3, and an ad is requested when a change brings it to 5. It then
				// restarts at 0 and needs five more changes.
				Utils.CountEvent ++;
				if(Utils.CountEvent >= Utils.MAX_COUNT_EVENT){
					Utils.CountEvent = 0;
					// Cleared so that each new ad round may fall back once.
					IsFallback = false;
					// No ad objects exist while ads are hidden.
					if (!Utils.HideAd)
						ShowAd(0);
				}
				
				System.out.println("#Event count "+Utils.CountEvent);
			}
		});
		menuFragment = new MenuFragment();
		FragmentTransaction transaction = fm.beginTransaction();

		transaction.replace(R.id.fragment, menuFragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();

		if(!Utils.HideAd){
		BannerInit();

		AdInit();
		
		Utils.CountEvent = Utils.MAX_COUNT_EVENT-2;
		}
		
		
	}

	public void AdInit(){


		// runOnUiThread runs the body at once when the caller is already on the UI thread, as it
		// is from onCreate.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
		// An empty id leaves Admob null; ShowAd checks the same id before using it.
		if(!Utils.ADMOB_FULL.equalsIgnoreCase("")){
			Admob = new InterstitialAd(getApplicationContext());
			Admob.setAdUnitId(Utils.ADMOB_FULL);

			Admob.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// The ad is shown as soon as it loads, so a load request from ShowAd is also a
					// show request.
					if (Admob.isLoaded()) {
						Admob.show();
					}
				}

				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					Utils.Log("Admob Error! "+errorCode);

					if(ActiveIndex != Utils.ADMOB_FULL_ACTIVE)
					ShowAd(Utils.ADMOB_FULL_ACTIVE == 0 ? 1 : 0);
				}

			});
		}

		if(!Utils.STARTAPP_APP.equalsIgnoreCase("")){			
				Startapp = new StartAppAd(SecondActivity.this);
		}

		if(!Utils.APPNEXT_APP.equalsIgnoreCase("") && IsNewAPI){
			AppNextAd = new Interstitial(SecondActivity.this ,Utils.APPNEXT_APP);
			AppNextAd.setOnAdLoadedCallback(new OnAdLoaded() {
				
				@Override
				public void adLoaded() {
					System.out.println("#Loaded");
					AppNextAd.showAd();
				}
			});
			AppNextAd.setOnAdErrorCallback(new OnAdError() {
				
				@Override
				public void adError(String error) {
					System.out.println("#Error Load");
					
					if (!IsFallback) {
						IsFallback = true;
						ShowAd(Utils.APPNEXT_FULL_ACTIVE == 0 ? 1 : 0);
					}
					
				}
			});
		}
			}
			});
	}

	public void ShowAd(int activeIndex){
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// Written on the UI thread and shared with the asynchronous ad callbacks.
				ActiveIndex = activeIndex;
				
				// Below Honeycomb no Appnext object exists, so a request for its index goes to the
				// other index. For example, with APPNEXT_FULL_ACTIVE 1, a request for 1 becomes 0
				// on an older device.
				if(Utils.APPNEXT_FULL_ACTIVE == ActiveIndex && !IsNewAPI )
					ActiveIndex = activeIndex == 0 ? 1 : 0;
				
				// The three checks are independent, so every network whose active value matches
				// the index loads, including more than one.
				if (Utils.ADMOB_FULL_ACTIVE == ActiveIndex && !Utils.ADMOB_FULL.equalsIgnoreCase("")) {
				Utils.Log("Show Admob");
				// Requests from the listed test devices are served as test ads.
				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice("1E8C60114241A7E38B6E25AFB8A10FDC")
						.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
						.addTestDevice("58310FCCB65910108477E69A216AD750")
						.build();
				Admob.loadAd(adRequest);
				} 
				
				if (Utils.STARTAPP_FULL_ACTIVE == ActiveIndex && !Utils.STARTAPP_APP.equalsIgnoreCase("")) {
					Utils.Log("Show StartApp");
					// Loading is asynchronous, and the ad is shown only from onReceiveAd.
					Startapp.loadAd(new AdEventListener() {

						@Override
						public void onReceiveAd(Ad ad) {
							Startapp.showAd();
						}

						@Override
						public void onFailedToReceiveAd(Ad ad) {
							Utils.Log("Startapp Error!");
							
							// On failure, the opposite index (0 or 1) is requested, once per request.
							if (!IsFallback) {
								IsFallback = true;
								ShowAd(ActiveIndex == 0 ? 1 : 0);
							}
						}
					});
				} 
				
				if (Utils.APPNEXT_FULL_ACTIVE == ActiveIndex && !Utils.APPNEXT_APP.equalsIgnoreCase("") && IsNewAPI) {
					Utils.Log("Show Appnext");
					AppNextAd.loadAd();
				} 
			}
		});
	}
	
	private void BannerInit() {
		// Needs an AdView with the id adView in R.layout.main; onCreate calls this only when ads
		// are not hidden.
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("1E8C60114241A7E38B6E25AFB8A10FDC")
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("58310FCCB65910108477E69A216AD750").build();
		mAdView.loadAd(adRequest);
	}


	public void onResume() {
		super.onResume();
		// Both ad objects stay null when ads are hidden or unconfigured, hence the null checks.
		if (mAdView != null) {
			mAdView.resume();
		}
		if (Startapp != null) {
			Startapp.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAdView != null) {
			mAdView.pause();
		}
		if (Startapp != null) {
			Startapp.onPause();
		}
	}

	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();

		}

		mAdView = null;
		super.onDestroy();

		// Clearing before nulling also empties a list for any code that still holds a reference to
		// it.
		if (Utils.ParseObjectList != null) {
			Utils.ParseObjectList.clear();
		}

		if (Utils.MyParseObjectList != null) {
			Utils.MyParseObjectList.clear();
		}

		if (Utils.TabList != null) {
			Utils.TabList.clear();
		}

		Utils.ParseObjectList = null;
		Utils.ParseObjectList = null;
		Utils.TabList = null;
	}

	@Override
	public void onBackPressed() {
		// While the menu is showing, Back offers exit or rating instead of popping the back stack;
		// on other screens it pops as usual.
		if (menuFragment.isFragmentUIActive()) {
			ShowPopupRate();
			return;
		}
		super.onBackPressed();
	}

	
	public void ShowPopupRate() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Exit And Rate It!");
		alert.setMessage("If you like it, Please rate 5* for us!");
		alert.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		alert.setNegativeButton("Rate It!",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Utils.Rate(SecondActivity.this);
			}

		});

		// Cancel has no listener, so it only closes the dialog.
		alert.setNeutralButton("Cancel",null);

		alert.show();
	}

}
