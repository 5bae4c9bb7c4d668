package com.lorvodex.islamicbook.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class JSONParser {

	public JSONParser() {
	}

	// Never returns null: on any failure the result is an empty JSONObject, so the
	// callers' JSONException handling keeps the list as it is.
	public JSONObject getJSONFromUrl(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Util.CopyStream(is, os);
			is.close();
			connection.disconnect();
			return new JSONObject(os.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("JSON Parser", "Error fetching " + url + ": " + e);
			return new JSONObject();
		}
	}
}
