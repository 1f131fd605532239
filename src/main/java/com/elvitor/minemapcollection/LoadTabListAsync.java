/*
 * Loads the tab names from the Parse server on a background thread into the shared Utils.TabList,
 * ordered by ascending Type. It then tells the callback on the UI thread whether the query
 * succeeded.
 */
package com.elvitor.minemapcollection;

import android.os.AsyncTask;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class LoadTabListAsync extends AsyncTask<Void, Void, Boolean> {

	AsyncCallBack Callback;

	public LoadTabListAsync(AsyncCallBack Callback) {
		this.Callback = Callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			if (Utils.TabList != null)
				Utils.TabList.clear();

			// The list is replaced before the query runs, so a failed query leaves TabList empty.
			Utils.TabList = new ArrayList<TabItem>();
			ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(Utils.CLASS_NAME_1);
			query.orderByAscending("Type");
			List<ParseObject> TabParseList = query.find();
			for (ParseObject parseObject : TabParseList) {
				try {
					int Type = parseObject.getInt("Type");
					String Name = parseObject.getString("Name");
					Utils.TabList.add(new TabItem(Type, Name));
				} catch (Exception e) {
					Log.e("#Error TabList", "Exception " + e.getMessage());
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
