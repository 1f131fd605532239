/*
 * Fetches a URL with an HTTP GET on a background thread and passes the response body to an
 * optional IDataProcess. It then reports the outcome to an optional IHttpCallback on the UI
 * thread. Only status 200 can succeed; the result is then Process's return value, or true when no
 * processor was given.
 */
package com.elvitor.minemapcollection;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequest extends AsyncTask<Void, Void, Boolean> {
	String Url;
	IHttpCallback Callback;
	IDataProcess ProcessInterface;
	public HttpRequest(String Url, IHttpCallback Callback, IDataProcess ProcessInterface) {
		this.Url = Url;
		this.Callback = Callback;
		this.ProcessInterface = ProcessInterface;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		String data = "";
		try {
			// Getting Data
			HttpGet httpget = new HttpGet(Url);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpget);
			// Any other status, such as 404, skips processing and falls through to false, so
			// OnError is called.
			if (response.getStatusLine().getStatusCode() == 200) {
				final HttpEntity entity = response.getEntity();
				data = EntityUtils.toString(entity);
				if (ProcessInterface != null)
					return ProcessInterface.Process(data);
				else
					return true;
			}
		} catch (final IOException e) {
			e.printStackTrace();
			Utils.Log("IOException Data " + data);
		}
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// With no callback the result is simply dropped.
		if (Callback != null) {
			if (result) {
				Callback.OnSuccess();
			} else {
				Callback.OnError();
			}
		}
	}
	
}
