package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x FacebookException: what a Facebook call fails with.
 */
public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
