package com.tapjoy;

/**
 * Stand-in for Tapjoy's TapjoyFullScreenAdNotifier: told whether a full-screen ad is there.
 */
public interface TapjoyFullScreenAdNotifier {
	void getFullScreenAdResponse();

	void getFullScreenAdResponseFailed(int error);
}
