package com.tapjoy;

import android.view.View;

/**
 * Stand-in for Tapjoy's TapjoyDisplayAdNotifier: told of a banner ad view or its failure.
 */
public interface TapjoyDisplayAdNotifier {
	void getDisplayAdResponse(View adView);

	void getDisplayAdResponseFailed(String error);
}
