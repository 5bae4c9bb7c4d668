package com.facebook;

/* Stand-in for the Facebook SDK 3.x SessionState: the states the Session stand-in goes through. */
public enum SessionState {
	CREATED, OPENED
}
