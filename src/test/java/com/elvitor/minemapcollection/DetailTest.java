/*
 * Tests the map page from end to end against the running server. Before each test, files() empties
 * the server, uploads an icon, an HTML description and a zip, and removes /sdcard/games. Each test
 * creates Map rows, launches the app and opens a map with openMap, which taps a row of the Latest
 * list. The tests check the page's texts, the download and unzip into the worlds folder, the
 * server's download count, the dialogs and toasts on failure, and the start of the game. The
 * Download button stays usable after a failed download.
 */
package com.elvitor.minemapcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DetailTest extends Harness {
	/**
	 * The folder that a downloaded map's zip is expected to unpack into.
	 */
	static final File WORLDS = new File("/sdcard/games/com.mojang/minecraftWorlds");
	/**
	 * Pointers to uploaded files, made again by files() before each test.
	 */
	JSONObject icon, html, zip;

	@Before
	public void files() throws Exception {
		clearServer();
		// Uses the app's own drawable so the icon is a real image that can be decoded.
		icon = file("icon.png", Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
		// The page is expected to show this as "Sky island", so the markup is rendered and not
		// shown as text.
		html = file("page.html", "<b>Sky</b> island".getBytes("UTF-8"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		// Holds a folder, a file, a file in a subfolder, and an entry whose "../" prefix points
		// outside the target folder.
		for (String name : new String[] { "SkyIsland/", "SkyIsland/level.dat", "SkyIsland/db/000003.log", "../escape.txt" }) {
			out.putNextEntry(new ZipEntry(name));
			// Each file's content is its own entry name, so the test can check level.dat's bytes
			// against "SkyIsland/level.dat".
			out.write(name.endsWith("/") ? new byte[0] : name.getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
		zip = file("sky.zip", bytes.toByteArray());
		// Removes the worlds left by an earlier test, so every existence check starts from an
		// empty folder.
		new ProcessBuilder("rm", "-rf", "/sdcard/games").start().waitFor();
	}

	/**
	 * Returns the objectId of the new row. putOpt leaves out the Zip column when zipFile is null,
	 * which is how "No Zip" gets a row without one.
	 */
	String map(String name, JSONObject zipFile) throws Exception {
		return create(Utils.CLASS_NAME_2, new JSONObject().put("Name", name).put("Type", 1).put("Vote", 3)
				.put("Download", 4).put("Icon", icon).put("Html", html).putOpt("Zip", zipFile));
	}

	/** Opens the map's page from the Latest list and waits until it is filled. */
	static DetailFragment openMap(SecondActivity main) throws Exception {
		ListView list = openList(main, "Latest Maps");
		// Latest lists the newest row first, so row 0 is the map created last.
		list.getAdapter().getView(0, null, list).performClick();
		// The page fills later than it appears, so the wait needs both the title view and a title
		// that isn't empty.
		waitFor("the map page", () -> main.findViewById(R.id.txtTitle) != null && !text(main, R.id.txtTitle).isEmpty());
		// Returns the fragment in the main container so a test can read the map object it shows.
		return (DetailFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment);
	}

	static String text(SecondActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void aMapPageShowsItsDescriptionAndCounts() throws Exception {
		map("Sky Island", zip);
		SecondActivity main = launch();
		openMap(main);
		// The row sets no uploader, and the page shows "Admin" for it.
		assertEquals(Arrays.asList("Sky Island", "Upload: Admin", "Vote: 3", "Download: 4", "Sky island"),
				Arrays.asList(text(main, R.id.txtTitle), text(main, R.id.txtUpload), text(main, R.id.txtVote),
						text(main, R.id.txtDownload), text(main, R.id.txtDetail)));

		Configuration turned = new Configuration(main.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The title is then read from mainController.get(), so the check applies to the activity
		// after the orientation change.
		mainController.configurationChange(turned);
		assertEquals("Sky Island", text(mainController.get(), R.id.txtTitle));
	}

	@Test
	public void aPageFillsWithoutItsIconAndDescriptionAndWhenTheyFailToLoad() throws Exception {
		// The one-byte files are deleted on the server below, so this row points to an icon and a
		// description that fail to load.
		JSONObject lostIcon = file("lost.png", new byte[] { 1 }), lostHtml = file("lost.html", new byte[] { 1 });
		create(Utils.CLASS_NAME_2, new JSONObject().put("Name", "Lost").put("Type", 1).put("Icon", lostIcon)
				.put("Html", lostHtml));
		// Created last, so "Bare" is row 0 and openMap opens it.
		create(Utils.CLASS_NAME_2, new JSONObject().put("Name", "Bare").put("Type", 1));
		request("DELETE", "files/" + lostIcon.getString("name"), null, null);
		request("DELETE", "files/" + lostHtml.getString("name"), null, null);
		SecondActivity main = launch();
		openMap(main);
		assertEquals(Arrays.asList("Bare", View.VISIBLE), Arrays.asList(text(main, R.id.txtTitle),
				main.findViewById(R.id.btnDownloadZip).getVisibility()));

		main.onBackPressed();
		ListView list = (ListView) main.findViewById(R.id.listView);
		list.getAdapter().getView(1, null, list).performClick();
		waitFor("the second map", () -> text(main, R.id.txtTitle).equals("Lost"));
		// The spinner must not stay on screen after both loads fail.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBarDetail).getVisibility());
	}

	@Test
	public void downloadUnzipsIntoTheWorldsFolderCountsAndShowsRunAlsoLater() throws Exception {
		String id = map("Sky Island", zip);
		SecondActivity main = launch();
		DetailFragment page = openMap(main);
		main.findViewById(R.id.btnDownloadZip).performClick();
		waitFor("the run button", () -> main.findViewById(R.id.btnRunGame).getVisibility() == View.VISIBLE);
		assertEquals("SkyIsland/level.dat", new String(Files.readAllBytes(new File(WORLDS, "SkyIsland/level.dat").toPath())));
		assertTrue(new File(WORLDS, "SkyIsland/db/000003.log").exists());
		// The "../escape.txt" entry must not land beside the worlds folder.
		assertFalse(new File(WORLDS.getParentFile(), "escape.txt").exists());
		// The downloaded zip must not be left in /sdcard under its server name.
		assertFalse(new File("/sdcard/" + page.object.Zip.getName()).exists());
		// The row was created with Download 4, so a counted download makes it 5.
		waitFor("the count on the server", () -> get(Utils.CLASS_NAME_2, id).getInt("Download") == 5);

		main.onBackPressed();
		waitFor("the list", () -> main.findViewById(R.id.listView) != null);
		main.onBackPressed();
		waitFor("the menu", () -> main.findViewById(R.id.btnNew) != null);
		// The page is opened again from the menu, so the Run state must come from stored data and
		// not from the earlier page.
		openMap(main);
		assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE), Arrays.asList(
				main.findViewById(R.id.btnRunGame).getVisibility(), main.findViewById(R.id.btnDownloadZip).getVisibility()));
	}

	@Test
	public void noZipShowsTheSorryDialogAndAFailedDownloadOrUnzipTheToast() throws Exception {
		// Rows are listed newest first: "No Zip" is row 0, "Gone" is row 1 and "Broken" is row 2.
		String broken = map("Broken", file("broken.zip", "not a zip".getBytes("UTF-8")));
		map("Gone", zip);
		map("No Zip", null);
		// Deletes the uploaded zip, so "Gone" points to a file that can't be downloaded.
		request("DELETE", "files/" + zip.getString("name"), null, null);
		SecondActivity main = launch();
		openMap(main);
		main.findViewById(R.id.btnDownloadZip).performClick();
		assertEquals("Sorry! Can not download this file at this time!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		main.onBackPressed();
		ListView list = (ListView) main.findViewById(R.id.listView);
		list.getAdapter().getView(1, null, list).performClick();
		waitFor("the second map", () -> text(main, R.id.txtTitle).equals("Gone"));
		View download = main.findViewById(R.id.btnDownloadZip);
		download.performClick();
		waitFor("the error toast", () -> "Have an error while download map!".equals(ShadowToast.getTextOfLatestToast()));
		// The button is enabled again after the failed download, so the user can retry.
		assertTrue(download.isEnabled());
		download.performClick();
		main.onBackPressed();
		// Leaves the page while the second download runs; the button must still be enabled again
		// when that download fails.
		waitFor("the download to fail after the page is left", download::isEnabled);

		list = (ListView) main.findViewById(R.id.listView);
		list.getAdapter().getView(2, null, list).performClick();
		waitFor("the third map", () -> text(main, R.id.txtTitle).equals("Broken"));
		View unzip = main.findViewById(R.id.btnDownloadZip);
		unzip.performClick();
		main.onBackPressed();
		waitFor("the unzip to fail", unzip::isEnabled);
		// The unzip failed, so no download_ flag may be stored for "Broken".
		assertFalse(SecondActivity.sharedPreferences.getBoolean("download_" + broken, false));
	}

	@Test
	public void runStartsTheGameWhenInstalledElseAsksToDownloadIt() throws Exception {
		String id = map("Sky Island", zip);
		// Sets the download flag beforehand, so the page opens with Run shown and no download is
		// needed.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("download_" + id, true).commit();
		SecondActivity main = launch();
		openMap(main);
		View run = main.findViewById(R.id.btnRunGame);
		// No game is registered yet, so Run must ask for the game to be downloaded.
		run.performClick();
		assertEquals("You must download Minecraft PE app before run!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ComponentName game = new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(game);
		// Registers a launcher activity for the game's package, so the next tap can resolve an
		// intent to start it.
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(game, launcher);
		run.performClick();
		assertEquals(game, shadowOf(main).getNextStartedActivity().getComponent());
	}
}
