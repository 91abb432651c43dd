package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' GoogleApiClient: the connection a GameHelper holds.
 */
public abstract class GoogleApiClient {
	public abstract boolean isConnected();
}
