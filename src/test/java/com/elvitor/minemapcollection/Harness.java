package com.elvitor.minemapcollection;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.parse.Parse;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app from its launcher under Robolectric against the server that stubs/server/start.sh runs, and
 * reads and writes that server's rows through its REST API with the master key.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
	static final String SERVER = "http://127.0.0.1:1337/parse/";
	static final String MASTER_KEY = "minemapcollection-master";

	@Before
	public void resetApp() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
		// Parse and Picasso keep static state that would outlive this test's application.
		Method destroy = Parse.class.getDeclaredMethod("destroy");
		destroy.setAccessible(true);
		destroy.invoke(null);
		Field singleton = Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
	}

	/** Points Parse at a port where no server listens, before the app starts it; Parse then keeps that one. */
	static void serverDown() throws Exception {
		Class<?> request = Class.forName("com.parse.ParseRequest");
		Method retryDelay = request.getDeclaredMethod("setDefaultInitialRetryDelay", long.class);
		retryDelay.setAccessible(true);
		retryDelay.invoke(null, 1L);
		Parse.initialize(new Parse.Configuration.Builder(RuntimeEnvironment.getApplication())
				.applicationId(Utils.APP_ID).clientKey(Utils.CLIENT_KEY).server("http://127.0.0.1:9/parse/").build());
	}

	static ActivityController<SecondActivity> mainController;

	/** Launches SplashActivity and, once it starts SecondActivity, that one; returns it with the menu shown. */
	static SecondActivity launch() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor("the splash to open the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		mainController = Robolectric.buildActivity(SecondActivity.class, next).setup();
		idle();
		return mainController.get();
	}

	/** Taps the menu's button of that text and waits for the map list; returns the list. */
	static ListView openList(SecondActivity main, String button) throws Exception {
		ViewGroup menu = (ViewGroup) main.findViewById(R.id.layoutScrollviewMenu);
		menu.getChildAt(buttons(menu).indexOf(button)).performClick();
		waitFor("the map list", () -> main.findViewById(R.id.listView) != null);
		return (ListView) main.findViewById(R.id.listView);
	}

	static List<String> buttons(View root) {
		List<String> texts = new ArrayList<>();
		ViewGroup menu = (ViewGroup) root.findViewById(R.id.layoutScrollviewMenu);
		for (int i = 0; i < menu.getChildCount(); i++)
			texts.add(((Button) menu.getChildAt(i)).getText().toString());
		return texts;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds, for at most 30 seconds; the clock that delayed messages
	 * wait on moves with real time.
	 */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call())
				return;
		}
		fail("timed out waiting for " + what);
	}

	static JSONObject request(String method, String path, String contentType, byte[] body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("X-Parse-Application-Id", Utils.APP_ID);
		connection.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			connection.getOutputStream().write(body);
		}
		String answer = new String(read(connection.getInputStream()), "UTF-8");
		return new JSONObject(answer.isEmpty() ? "{}" : answer);
	}

	static byte[] read(InputStream input) throws Exception {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = input.read(buffer)) != -1;)
			output.write(buffer, 0, n);
		input.close();
		return output.toByteArray();
	}

	/** Adds a row; returns its objectId. */
	static String create(String className, JSONObject row) throws Exception {
		return request("POST", "classes/" + className, "application/json", row.toString().getBytes("UTF-8"))
				.getString("objectId");
	}

	static JSONObject get(String className, String objectId) throws Exception {
		return request("GET", "classes/" + className + "/" + objectId, null, null);
	}

	/** Uploads a file; returns the pointer that a row's File column takes. */
	static JSONObject file(String name, byte[] data) throws Exception {
		JSONObject saved = request("POST", "files/" + name, "application/octet-stream", data);
		return new JSONObject().put("__type", "File").put("name", saved.getString("name"));
	}

	/** Empties both of the app's classes. */
	static void clearServer() throws Exception {
		for (String className : new String[] { Utils.CLASS_NAME_1, Utils.CLASS_NAME_2 }) {
			JSONArray rows = request("GET", "classes/" + className + "?limit=1000", null, null).getJSONArray("results");
			for (int i = 0; i < rows.length(); i++)
				request("DELETE", "classes/" + className + "/" + rows.getJSONObject(i).getString("objectId"), null, null);
		}
	}
}
