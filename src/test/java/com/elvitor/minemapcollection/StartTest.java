/*
 * Tests startup. Before each test, tabs() empties the server and adds tabs with Type 2, 1 and 0.
 * With the server up, the splash leads to a menu with the Latest and Top Download buttons, then
 * one button per tab whose Type is above zero. With the server down, only one error toast appears,
 * the splash stays, and the tab list is empty.
 */
package com.elvitor.minemapcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class StartTest extends Harness {

	@Before
	public void tabs() throws Exception {
		clearServer();
		create(Utils.CLASS_NAME_1, new JSONObject().put("Type", 2).put("Name", "Parkour"));
		create(Utils.CLASS_NAME_1, new JSONObject().put("Type", 1).put("Name", "Survival"));
		create(Utils.CLASS_NAME_1, new JSONObject().put("Type", 0).put("Name", "Hidden"));
	}

	@Test
	public void splashOpensTheMenuWithATabButtonPerTabOfTypeAboveZero() throws Exception {
		SecondActivity main = launch();
		// Survival comes before Parkour although Parkour was created first; Hidden, of Type 0,
		// gets no button.
		assertEquals(Arrays.asList("Latest Maps", "Top Download Maps", "Survival Maps", "Parkour Maps"),
				buttons(main.findViewById(R.id.fragment)));
	}

	@Test
	public void aFailedLoadShowsOneToastAndTheSplashStays() throws Exception {
		serverDown();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor("the error toast", () -> ShadowToast.shownToastCount() > 0);
		// Gives a second toast time to appear, so the count below shows that none does.
		Thread.sleep(500);
		idle();
		assertEquals("Can not load database! Please check your network!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The failed load leaves an empty tab list, not null.
		assertTrue(Utils.TabList.isEmpty());
	}
}
