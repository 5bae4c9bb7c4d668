package com.google.analytics.tracking.android;

/* Stand-in for Google Analytics v3's EasyTracker, an analytics service: it logs each hit it is given and sends nothing. */

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class EasyTracker {

	private static EasyTracker instance;

	public static EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		send(screenHit("activityStart", activity));
	}

	public void activityStop(Activity activity) {
		send(screenHit("activityStop", activity));
	}

	public void send(Map<String, String> hit) {
		Log.i("EasyTracker", "hit " + hit);
	}

	private static Map<String, String> screenHit(String type, Activity activity) {
		Map<String, String> hit = new TreeMap<String, String>();
		hit.put("&t", type);
		hit.put("&cd", activity.getClass().getSimpleName());
		return hit;
	}
}
