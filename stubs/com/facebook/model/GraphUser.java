package com.facebook.model;

/**
 * Stand-in for the Facebook SDK 3.x GraphUser: the Facebook user a login reports.
 */
public interface GraphUser {
	String getId();

	String getUsername();
}
