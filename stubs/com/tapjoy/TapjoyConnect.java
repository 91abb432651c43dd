package com.tapjoy;

import android.content.Context;

/**
 * Stand-in for Tapjoy's TapjoyConnect, the ad and offer-wall service. It does nothing: no offer
 * wall opens and no full-screen ad is served. As with Tapjoy, the instance exists only once
 * requestTapjoyConnect has been called.
 */
public class TapjoyConnect {
	private static TapjoyConnect sInstance;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		if (sInstance == null) {
			sInstance = new TapjoyConnect();
		}
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return sInstance;
	}

	public void setUserID(String userId) {
	}

	public void showOffersWithCurrencyID(String currencyId, boolean enableCurrencySelector) {
	}

	public void getFullScreenAdWithCurrencyID(String currencyId, TapjoyFullScreenAdNotifier notifier) {
		notifier.getFullScreenAdResponseFailed(0);
	}

	public void showFullScreenAd() {
	}

	public void actionComplete(String actionId) {
	}
}
