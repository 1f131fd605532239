/*
 * Tests the map lists that the menu buttons open. Before each test, maps() empties the server and
 * adds a Survival tab (Type 1) and five maps, in this order: Old Survival, Parkour, Hidden, New
 * Survival and Sponsor. Hidden has Review -1 and the highest download count; Sponsor is an ad row
 * with a store package. The tests check a tab's order and row fields, the orders of Top Download
 * and Latest, an ad row's tap, and a failed load with the server down, both on the menu and after
 * the menu is left. titles() reads the Title of each adapter item.
 */
package com.elvitor.minemapcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MenuTest extends Harness {
	String adId;

	@Before
	public void maps() throws Exception {
		clearServer();
		create(Utils.CLASS_NAME_1, new JSONObject().put("Type", 1).put("Name", "Survival"));
		JSONObject icon = file("icon.png", Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
		create(Utils.CLASS_NAME_2, new JSONObject().put("Name", "Old Survival").put("Type", 1).put("Download", 5)
				.put("Vote", 2).put("Icon", icon));
		create(Utils.CLASS_NAME_2, new JSONObject().put("Name", "Parkour").put("Type", 2).put("Download", 9));
		create(Utils.CLASS_NAME_2, new JSONObject().put("Name", "Hidden").put("Type", 1).put("Download", 99)
				.put("Review", -1));
		create(Utils.CLASS_NAME_2, new JSONObject().put("Name", "New Survival").put("Type", 1).put("Download", 1));
		adId = create(Utils.CLASS_NAME_2, new JSONObject().put("Name", "Sponsor").put("Type", 3).put("Download", 0)
				.put("Ads", 1).put("AdsClick", 7).put("AdsPackage", "com.example.sponsor"));
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((MyParseObject) list.getAdapter().getItem(i)).Title);
		return titles;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aTabListsItsMapsNewestFirstWithTitleCountsAndIcon() throws Exception {
		SecondActivity main = launch();
		ListView list = openList(main, "Survival Maps");
		assertEquals("Survival Maps", main.getTitle());
		// Hidden also has Type 1 but Review -1 leaves it out; the other two come newest first.
		assertEquals(Arrays.asList("New Survival", "Old Survival"), titles(list));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(Arrays.asList("Old Survival", "5", "2"),
				Arrays.asList(text(row, R.id.txtName), text(row, R.id.txtDownload), text(row, R.id.txtVote)));
		// The spinner is hidden once the icon has loaded.
		waitFor("the icon", () -> row.findViewById(R.id.progressBar1).getVisibility() == View.INVISIBLE);
		// Reuses the row that shows an icon for New Survival, which has none; the old image must
		// be gone and the spinner hidden.
		View recycled = list.getAdapter().getView(0, row, list);
		assertNull(((ImageView) recycled.findViewById(R.id.imgView1)).getDrawable());
		assertEquals(View.INVISIBLE, recycled.findViewById(R.id.progressBar1).getVisibility());
	}

	@Test
	public void topDownloadAndLatestOrderTheirMapsAndNeverListReviewMinusOne() throws Exception {
		SecondActivity main = launch();
		// Sorted by Download: 9, 5, 1, 0; Hidden, with 99, is left out.
		assertEquals(Arrays.asList("Parkour", "Old Survival", "New Survival", "Sponsor"),
				titles(openList(main, "Top Download Maps")));
		main.onBackPressed();
		waitFor("the menu", () -> main.findViewById(R.id.listView) == null);
		// The reverse of creation order, again without Hidden.
		assertEquals(Arrays.asList("Sponsor", "New Survival", "Parkour", "Old Survival"),
				titles(openList(main, "Latest Maps")));
	}

	@Test
	public void anAdRowShowsItsClicksAndATapOpensTheStoreAndCountsTheClick() throws Exception {
		SecondActivity main = launch();
		ListView list = openList(main, "Latest Maps");
		View row = list.getAdapter().getView(0, null, list);
		// Both count fields of an ad row show its AdsClick value.
		assertEquals(Arrays.asList("7", "7"), Arrays.asList(text(row, R.id.txtDownload), text(row, R.id.txtVote)));
		row.performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=com.example.sponsor", store.getDataString());
		// The row's AdsClick was 7, so the tap makes it 8.
		waitFor("the click on the server", () -> get(Utils.CLASS_NAME_2, adId).getInt("AdsClick") == 8);
	}

	@Test
	public void aFailedLoadShowsTheToastOnTheMenuAndNothingOnceTheMenuIsLeft() throws Exception {
		SecondActivity main = launch();
		resetApp();
		// Shuts down Parse, then starts it again on a port where nothing listens, so the next load
		// fails.
		serverDown();
		main.findViewById(R.id.btnNew).performClick();
		waitFor("the error toast", () -> ShadowToast.shownToastCount() > 0);
		assertEquals("Can not load database! Please check your network!", ShadowToast.getTextOfLatestToast());
		// The toast appears while the menu is still the active fragment.
		assertTrue(main.menuFragment.isFragmentUIActive());
		assertTrue(Utils.MyParseObjectList.isEmpty());

		main.findViewById(R.id.btnNew).performClick();
		ShadowDialog.getLatestDialog().cancel();
		// Starts a second load, cancels its dialog and destroys the activity; the wait then needs
		// two "Error" log lines, one from each failed load, with no crash.
		mainController.pause().stop().destroy();
		waitFor("the load to fail after the menu is left", () -> Collections.frequency(MainScreenTest.logs(), "Error") == 2);
	}
}
