/*
 * Loads the map rows for Utils.TabSelected from the Parse server on a background thread and
 * rebuilds two shared lists. ParseObjectList holds the raw rows, and MyParseObjectList holds one
 * MyParseObject for each row read without error. A positive tab selects that Type, newest first,
 * up to 1000 rows; tab 0 gives the 30 most downloaded; tab -1 gives the 30 newest. Rows with
 * Review equal to -1 are left out in every case. The callback then learns on the UI thread whether
 * the query succeeded.
 */
package com.elvitor.minemapcollection;

import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;

/**
 * Rebuilds Utils.ParseObjectList and MyParseObjectList for the selected tab. Other classes find
 * an object's ParseObject at its Index.
 */
class LoadDataAsync extends AsyncTask<Void, Void, Boolean> {
	AsyncCallBack Callback;

	public LoadDataAsync(AsyncCallBack Callback) {
		this.Callback = Callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// A new list is assigned before the query runs, so a failed query leaves MyParseObjectList
		// empty.
		Utils.MyParseObjectList = new ArrayList<MyParseObject>();
		try {
			if (Utils.ParseObjectList != null)
				Utils.ParseObjectList.clear();
			Utils.ParseObjectList = new ArrayList<ParseObject>();
			ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(Utils.CLASS_NAME_2);
			// Any other negative tab gets no limit or ordering, only the Review filter below.
			if (Utils.TabSelected > 0) {
				query.setLimit(1000);
				query.whereEqualTo("Type", Utils.TabSelected);
				query.orderByDescending("createdAt");
			} else if (Utils.TabSelected == 0) {
				query.addDescendingOrder("Download");
				query.setLimit(30);
			} else if (Utils.TabSelected == -1) {
				query.orderByDescending("createdAt");
				query.setLimit(30);
			}

			query.whereNotEqualTo("Review", -1);
			// find blocks until the server answers, which is why it runs here; a ParseException
			// from it makes the task report failure.
			Utils.ParseObjectList = query.find();
			for (ParseObject parseObject : Utils.ParseObjectList) {
				try {
					ParseFile Icon = (ParseFile) parseObject.get("Icon");
					ParseFile Zip = (ParseFile) parseObject.get("Zip");
					ParseFile Html = (ParseFile) parseObject.get("Html");
					int VoteUp = parseObject.getInt("Vote");
					int Download = parseObject.getInt("Download");
					int Type = parseObject.getInt("Type");
					int Ads = parseObject.getInt("Ads");
					int AdsClick = parseObject.getInt("AdsClick");
					Date Date = parseObject.getCreatedAt();
					String Name = parseObject.getString("Name");
					String User = parseObject.getString("User");
					String AdsPackage = parseObject.getString("AdsPackage");
					String Id = parseObject.getObjectId();

					MyParseObject object = new MyParseObject();
					// Index is the position in ParseObjectList, which a skipped earlier row does
					// not shift.
					object.Index = Utils.ParseObjectList.indexOf(parseObject);
					object.Id = Id;
					object.Icon = Icon;
					object.Zip = Zip;
					object.Vote = VoteUp;
					object.Download = Download;
					object.Date = DateFormat.format("yyyy-MM-dd", Date).toString();
					object.Type = Type;
					// A row is an ad only when Ads is exactly 1.
					object.IsAds = Ads == 1;
					object.AdsClick = AdsClick;
					object.AdsPackage = AdsPackage;
					object.Title = Name;
					// A row without a User is shown as Admin.
					if (User == null)
						User = "Admin";
					object.User = User;
					object.HtmlFile = Html;
					Utils.MyParseObjectList.add(object);
				} catch (Exception e) {
					Log.e("#Error ParseObjectList", "Exception " + e.getMessage());
				}
			}
			return true;
		} catch (ParseException e) {
			Log.e("#Error", e.getMessage());
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (Callback != null) {
			if (result) {
				Callback.OnSuccess();
			} else {
				Callback.OnError();
			}
		}
	}

}
