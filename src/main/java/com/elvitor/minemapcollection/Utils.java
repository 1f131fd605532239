package com.elvitor.minemapcollection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the screens, the Parse settings, the ad settings that LoadAds fills, and small helpers.
 */
public class Utils {

	public static String APP_ID = "minemapcollection";
	public static String CLIENT_KEY = "minemapcollection-client";
	/** Parse class of the tabs (Type, Name). */
	public static String CLASS_NAME_1 = "Tab";
	/** Parse class of the maps. */
	public static String CLASS_NAME_2 = "Map";

	public static ArrayList<TabItem> TabList;
	/** Rows of the last LoadDataAsync; a MyParseObject's Index points into it. */
	public static List<ParseObject> ParseObjectList;
	public static ArrayList<MyParseObject> MyParseObjectList;
	/** A tab's Type, 0 for Top Download or -1 for Latest. */
	public static int TabSelected;
	public static String TabName;

	public static boolean HideAd = false;
	public static boolean HideImage = false;

	/** Ad ids stay empty, and a network unused, until the ad config names them. */
	public static String ADMOB_FULL = "";
	public static int ADMOB_FULL_ACTIVE = -1;
	public static String STARTAPP_APP = "";
	public static int STARTAPP_FULL_ACTIVE = -1;
	public static String APPNEXT_APP = "";
	public static int APPNEXT_FULL_ACTIVE = -1;
	/** Back-stack changes between two interstitials. */
	public static int MAX_COUNT_EVENT = 5;
	public static int CountEvent = 0;

	public static void Log(String message) {
		android.util.Log.d("MineMapCollection", message);
	}

	public static void ShowToast(Context context, String message, boolean isLong) {
		Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void ShowOkDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
	}

	/** Opens the app's own page in the store. */
	public static void Rate(Activity activity) {
		OpenStoreLink(activity, activity.getPackageName());
	}

	public static void OpenStoreLink(Context context, String packageName) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}
}
