/*
 * Splash screen that sets up Parse and then runs two loads in parallel. LoadTabListAsync is one.
 * LoadAds is the other: it fetches a JSON ad config from AdsUrl into the static ad fields in
 * Utils. Each success increments Count and calls OpenActivity, which starts SecondActivity and
 * finishes the splash once both have succeeded. An error only shows a toast and leaves the splash
 * in place.
 */
package com.elvitor.minemapcollection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	int Count = 0;
	/** The ad config's address, the setting R.string.ads_url. */
	String AdsUrl;
	/**
	 * Shared by both error handlers, so at most one toast appears across the two loads.
	 */
	boolean IsShowError;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		Count = 0;
		AdsUrl = getString(R.string.ads_url);
	
		Parse.initialize(this, Utils.APP_ID,
				Utils.CLIENT_KEY);
		ParseUser.enableAutomaticUser();

		ParseACL defaultACL = new ParseACL();

		defaultACL.setPublicReadAccess(true);

		// Objects saved without their own ACL get public read access; the true argument also gives
		// the current user access to them.
		ParseACL.setDefaultACL(defaultACL, true);
		
		new LoadTabListAsync(new AsyncCallBack() {

			@Override
			public void OnSuccess() {
				Count++;
				OpenActivity();
			}

			@Override
			public void OnError() {
				if(!IsShowError){
					IsShowError = true;
				Utils.ShowToast(getApplicationContext(), "Can not load database! Please check your network!", true);
				}
			}
		}).execute();
		
		Utils.Log("Load Ads");
		new LoadAds(AdsUrl, new IHttpCallback() {

			@Override
			public void OnSuccess() {
				Count++;
				OpenActivity();
			}

			@Override
			public void OnError() {
				if(!IsShowError){
					IsShowError = true;
				Utils.ShowToast(getApplicationContext(), "Can not load database! Please check your network!", true);
				}
			}
		}).execute();

	}
	
	private void OpenActivity(){
		// Count reaches 2 only after both loads succeed. For example, tabs finishing first gives 1
		// and nothing happens; ads finishing next gives 2 and opens SecondActivity.
		if (Count >= 2) {
			System.out.println("#Xong");
			Count = 0;
			Intent i = new Intent(SplashActivity.this, SecondActivity.class);
			startActivity(i);
			finish();
		}
	}

	class LoadAds extends HttpRequest {

		public LoadAds(String Url, IHttpCallback Callback) {
			super(Url, Callback, new IDataProcess() {

				@Override
				public boolean Process(String Data) {
					try {

						// Expects an object with an interstitial array whose entries each hold
						// type, active and app_id. A missing key throws and fails the whole parse,
						// but fields already assigned stay set.
						JSONArray jsonArrayInterstitial = new JSONObject(Data)
						.getJSONArray("interstitial");

						for (int i = 0; i < jsonArrayInterstitial.length(); i++) {

							JSONObject jsonObject = jsonArrayInterstitial
									.getJSONObject(i);

							int Type = jsonObject.getInt("type");
							
							int Active = jsonObject.getInt("active");
							String AppId = jsonObject.getString("app_id");
							
							if(!jsonObject.isNull("app_id_extend")){
								jsonObject.getString("app_id_extend");
							}

							// The type decides which Utils fields change: 0, 1 and 2 each set one
							// network's id and active index, 3 sets nothing, and -1 sets
							// MAX_COUNT_EVENT from active. Any other type is only logged.
							if (Type == 0) {
								Utils.ADMOB_FULL = AppId;
								Utils.ADMOB_FULL_ACTIVE = Active;
							} else if (Type == 1) {
								Utils.STARTAPP_APP = AppId;
								Utils.STARTAPP_FULL_ACTIVE = Active;
							} else if (Type == 2) {
								Utils.APPNEXT_FULL_ACTIVE = Active;
								Utils.APPNEXT_APP = AppId;
							} else if (Type == 3) {
								
							} else if (Type == -1)
								Utils.MAX_COUNT_EVENT = Active;

							Utils.Log("#Full Type " + Type + " AppId " + AppId
									+ " Active " + Active);
						}

						return true;
					} catch (JSONException e) {
						e.printStackTrace();
						// Malformed JSON, or a missing key, makes Process report failure.
						return false;
					}
				}
			});
		}

	}
}
