package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the in-app billing v3 service (the Play Store's IInAppBillingService AIDL).
 * The Play Store is another program, so asInterface answers with an in-process store when the
 * binder brings no service of its own. The store takes no payment: it lists prices, can't sell
 * (getBuyIntent answers 3, billing unavailable) and owns only what a test's addPurchaseForTest
 * put there.
 */
public interface IInAppBillingService extends IInterface {

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	public static abstract class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		// owned purchases by token: {productId, purchase data, signature}
		private static final Map<String, String[]> sOwned = new LinkedHashMap<String, String[]>();
		private static IInAppBillingService sStore;
		private static int sTokens;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		public static IInAppBillingService asInterface(IBinder obj) {
			IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IInAppBillingService) {
				return (IInAppBillingService) local;
			}
			if (sStore == null) {
				sStore = new Stub() {
					@Override
					public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
						ArrayList<String> details = new ArrayList<String>();
						try {
							for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
								details.add(new JSONObject().put("productId", sku).put("price", "$0.99")
										.put("title", sku).put("description", sku).toString());
							}
						} catch (JSONException e) {
							throw new RuntimeException(e);
						}
						Bundle b = answer(0);
						b.putStringArrayList("DETAILS_LIST", details);
						return b;
					}

					@Override
					public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
						ArrayList<String> skus = new ArrayList<String>();
						ArrayList<String> datas = new ArrayList<String>();
						ArrayList<String> signatures = new ArrayList<String>();
						for (String[] p : sOwned.values()) {
							skus.add(p[0]);
							datas.add(p[1]);
							signatures.add(p[2]);
						}
						Bundle b = answer(0);
						b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
						b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", datas);
						b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
						return b;
					}

					@Override
					public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
							String developerPayload) {
						return answer(3);
					}

					@Override
					public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
						sOwned.remove(purchaseToken);
						return 0;
					}

					private Bundle answer(int code) {
						Bundle b = new Bundle();
						b.putInt("RESPONSE_CODE", code);
						return b;
					}
				};
			}
			return sStore;
		}

		/**
		 * Test hook: the player owns sku, bought with the given payload. Returns the purchase
		 * data; its signature is "signature." + its purchaseToken.
		 */
		public static String addPurchaseForTest(String sku, String developerPayload) {
			String token = "token." + (++sTokens) + "." + sku;
			String data;
			try {
				data = new JSONObject().put("productId", sku).put("purchaseState", 0)
						.put("developerPayload", developerPayload).put("purchaseToken", token).toString();
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			sOwned.put(token, new String[] { sku, data, "signature." + token });
			return data;
		}

		/**
		 * Test hook: the player owns nothing.
		 */
		public static void resetForTest() {
			sOwned.clear();
		}
	}
}
