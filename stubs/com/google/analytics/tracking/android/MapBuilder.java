package com.google.analytics.tracking.android;

/* Stand-in for Google Analytics v3's MapBuilder: builds the fields of a hit for the EasyTracker stand-in. */

import java.util.Map;
import java.util.TreeMap;

public class MapBuilder {

	private final Map<String, String> fields = new TreeMap<String, String>();

	public static MapBuilder createEvent(String category, String action,
			String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.fields.put("&t", "event");
		builder.fields.put("&ec", category);
		builder.fields.put("&ea", action);
		builder.fields.put("&el", label);
		if (value != null) {
			builder.fields.put("&ev", value.toString());
		}
		return builder;
	}

	public Map<String, String> build() {
		return new TreeMap<String, String>(fields);
	}
}
