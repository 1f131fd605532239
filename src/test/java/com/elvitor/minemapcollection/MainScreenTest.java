/*
 * Tests the main screen's ads and its back-button menu. Before each test, tab() empties the server
 * and adds one Survival tab. The ad tests follow the app through the debug messages that logs()
 * gathers under the MineMapCollection tag: the ad config that LoadAds reads into Utils, the
 * interstitial requests across config indexes and what HideAd stops. The last tests check the exit
 * dialog's three buttons, and that pause and resume reach both ad objects and destroy empties the
 * shared lists.
 */
package com.elvitor.minemapcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MainScreenTest extends Harness {

	@Before
	public void tab() throws Exception {
		clearServer();
		create(Utils.CLASS_NAME_1, new JSONObject().put("Type", 1).put("Name", "Survival"));
	}

	static List<String> logs() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MineMapCollection"))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void theServedAdConfigSetsEachNetworkAndTheCount() throws Exception {
		launch();
		assertEquals(Arrays.asList("ca-app-pub-0000000000000000/0000000000", "200000000",
				"00000000-0000-0000-0000-000000000000"), Arrays.asList(Utils.ADMOB_FULL, Utils.STARTAPP_APP, Utils.APPNEXT_APP));
		// Per network, the config index it uses; then the count of back-stack changes between two
		// interstitials.
		assertEquals(Arrays.asList(0, 1, 1, 5), Arrays.asList(Utils.ADMOB_FULL_ACTIVE, Utils.STARTAPP_FULL_ACTIVE,
				Utils.APPNEXT_FULL_ACTIVE, Utils.MAX_COUNT_EVENT));
	}

	@Test
	public void aMalformedAdConfigFailsTheLoad() throws Exception {
		// One config has an interstitial entry with only a type, the other has no interstitial
		// key; each must end in OnError.
		for (String config : new String[] { "{\"interstitial\":[{\"type\":0}]}", "{}" }) {
			String name = file("ads.txt", config.getBytes("UTF-8")).getString("name");
			SplashActivity splash = new SplashActivity();
			// A one-element array, so the anonymous callback can record the failure.
			final boolean[] failed = new boolean[1];
			// The uploaded config's URL under the files path for the app id.
			splash.new LoadAds(SERVER + "files/" + Utils.APP_ID + "/" + name, new IHttpCallback() {
				public void OnSuccess() {
				}

				public void OnError() {
					failed[0] = true;
				}
			}).execute();
			waitFor("the failed load of " + config, () -> failed[0]);
		}
	}

	@Test
	public void theBannerLoadsAndTheSecondBackStackChangeAsksForAnInterstitial() throws Exception {
		SecondActivity main = launch();
		assertNotNull(main.mAdView);
		// The menu is only shown, so no interstitial has been asked for yet.
		assertFalse(logs().contains("Show Admob"));
		openList(main, "Survival Maps");
		waitFor("AdMob's failed load", () -> logs().contains("Admob Error! 3"));
		// Asking for the interstitial sets the counter back to zero.
		assertEquals(0, Utils.CountEvent);
	}

	@Test
	public void aFailedLoadAsksTheOtherIndexWhoseFailedAdMobLoadEndsIt() throws Exception {
		SecondActivity main = launch();
		// Index 1 holds StartApp and Appnext; when they fail, the app asks for index 0, AdMob, and
		// AdMob's failure ends it.
		main.ShowAd(1);
		waitFor("AdMob's failed load", () -> logs().contains("Admob Error! 3"));
		assertTrue(logs().containsAll(Arrays.asList("Show StartApp", "Show Appnext", "Startapp Error!", "Show Admob")));
	}

	@Test
	public void whenTheNetworksOfBothIndexesFailTheRequestsStop() throws Exception {
		SecondActivity main = launch();
		// AdMob is turned off and the other two networks get one index each, so both indexes fail.
		Utils.ADMOB_FULL_ACTIVE = -1;
		Utils.STARTAPP_FULL_ACTIVE = 0;
		Utils.APPNEXT_FULL_ACTIVE = 1;
		main.ShowAd(0);
		// Runs a fixed number of tasks instead of waiting, so requests going back and forth
		// between indexes would show as counts above one.
		for (int i = 0; i < 20; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(Arrays.asList(1, 1), Arrays.asList(Collections.frequency(logs(), "Show StartApp"),
				Collections.frequency(logs(), "Show Appnext")));
	}

	@Test
	public void hiddenAdsStartNoAdObjectsAndAskForNoInterstitial() throws Exception {
		Utils.HideAd = true;
		// Utils keeps these values across tests, so both are set here, and HideAd is set back in
		// finally.
		Utils.CountEvent = 0;
		try {
			SecondActivity main = launch();
			assertNull(main.mAdView);
			assertNull(main.Startapp);
			// One change below the limit, so opening the list would ask for an interstitial if ads
			// were shown.
			Utils.CountEvent = Utils.MAX_COUNT_EVENT - 1;
			openList(main, "Survival Maps");
			assertFalse(logs().contains("Show Admob"));
		} finally {
			Utils.HideAd = false;
		}
	}

	@Test
	public void backReturnsToTheMenuWhereItOffersCancelRateAndExit() throws Exception {
		SecondActivity main = launch();
		openList(main, "Survival Maps");
		main.onBackPressed();
		waitFor("the menu", () -> main.findViewById(R.id.btnNew) != null);

		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit And Rate It!", shadowOf(dialog).getTitle().toString());
		// Neutral closes the dialog without finishing the activity or starting anything.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());

		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Negative opens the store page of the app's own package.
		assertEquals("market://details?id=com.elvitor.minemapcollection",
				shadowOf(main).getNextStartedActivity().getDataString());

		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void pauseAndResumeReachTheBannerAndStartAppAndDestroyEmptiesTheLists() throws Exception {
		SecondActivity activity = launch();
		openList(activity, "Survival Maps");
		final List<String> calls = new ArrayList<>();
		// Replaces both ad objects with versions that record each call, so the order of the
		// forwarded calls can be checked.
		activity.mAdView = new AdView(activity, null) {
			public void pause() {
				calls.add("banner pause");
			}

			public void resume() {
				calls.add("banner resume");
			}
		};
		activity.Startapp = new StartAppAd(activity) {
			public void onPause() {
				calls.add("StartApp pause");
			}

			public void onResume() {
				calls.add("StartApp resume");
			}
		};
		mainController.pause().resume();
		// Pause and resume reach the banner before StartApp.
		assertEquals(Arrays.asList("banner pause", "StartApp pause", "banner resume", "StartApp resume"), calls);
		mainController.pause().stop().destroy();
		// Destroy empties the map list and clears the row and tab lists.
		assertTrue(Utils.MyParseObjectList.isEmpty());
		assertNull(Utils.ParseObjectList);
		assertNull(Utils.TabList);
	}
}
