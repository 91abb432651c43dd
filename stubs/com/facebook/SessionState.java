package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x SessionState: the states a Session goes through.
 */
public enum SessionState {
	CREATED, CREATED_TOKEN_LOADED, OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
