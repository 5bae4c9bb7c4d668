package com.facebook;

/* Stand-in for the Facebook SDK 3.x Response: the outcome of a Request stand-in. */
public class Response {

	private final FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
