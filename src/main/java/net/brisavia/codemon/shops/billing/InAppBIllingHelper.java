package net.brisavia.codemon.shops.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.UUID;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.ShopApi;
import net.brisavia.codemon.api.remote.items.VerifiedItems;
import net.brisavia.codemon.provider.shops.IabListEntry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers over the in-app billing service (API version 3) for prices, owned purchases,
 * verification and consumption.
 */
public class InAppBIllingHelper {
	private static final String BEGINNERS_PACKAGE_VALIDATED = "net.brisavia.codemon.beginnerPackage.validated.boolean";

	private static final String INAPP = "inapp";
	public static final String BEGINNERS_PACKAGE = "beginner_package";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	/**
	 * Runs the price refresh off the main thread. Nothing is done with the result.
	 */
	public static void updatePrices(final Context context, final IInAppBillingService service) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return updatePricesSync(context, service);
			}

			@Override
			protected void onPostExecute(Void v) {
			}

		}.execute();
	}

	/**
	 * Synchronized so concurrent refreshes do not interleave. Every local product_id is sent in
	 * one query, and each returned detail rewrites that row's name, price and description. A
	 * non-zero response leaves the table unchanged.
	 */
	protected synchronized static Void updatePricesSync(Context context, IInAppBillingService inAppService) {
		// Get a list of all items
		ArrayList<String> skuList = new ArrayList<String>();

		// Read all local items from database
		Cursor items = context.getContentResolver().query(IabListEntry.CONTENT_URI, new String[] { "product_id" },
				null, null, null);
		// Add items to array
		while (items.moveToNext()) {
			skuList.add(items.getString(0));
		}
		items.close();

		// Create bundle to send to server
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		try {
			// Ask billing server for items
			Bundle skuDetails = inAppService.getSkuDetails(3, context.getPackageName(), "inapp", querySkus);
			// Check response code
			int response = skuDetails.getInt(RESPONSE_CODE);
			// 0 is the billing API's success code.
			if (response == 0) {
				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

				for (String thisResponse : responseList) {
					processEntry(thisResponse, context);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * A detail string that fails to parse is skipped without stopping the remaining rows.
	 */
	private static void processEntry(final String details, final Context context) {
		try {
			JSONObject finalResult = new JSONObject(details);

			String productId = finalResult.optString("productId");
			String price = finalResult.optString("price");
			String title = finalResult.optString("title");
			String description = finalResult.optString("description");

			// Update database
			ContentValues values = new ContentValues();
			values.put("name", title);
			values.put("price", price);
			values.put("description", description);
			context.getContentResolver().update(IabListEntry.CONTENT_URI, values, "product_id = ?", new String[] { productId });
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches all owned items from the billing service and validates each of
	 * them.
	 * 
	 * @param context
	 * @param service
	 */
	public static void getPurchasedItems(final Context context, final IInAppBillingService service) {
		try {
			Bundle ownedItems = service.getPurchases(3, context.getPackageName(), "inapp", null);

			int response = ownedItems.getInt(RESPONSE_CODE);
			if (response == 0) {
				ArrayList<String> datas = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> sigantures = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

				// The data and signature lists are parallel, so index i of one belongs to index i
				// of the other. No listener is passed, so these rows get no completion callback.
				for (int i = 0; i < datas.size(); i++) {
					String purchaseDataString = datas.get(i);
					String signatureString = sigantures.get(i);

					parsePurchaseData(context, service, signatureString, purchaseDataString, null);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Support method to check if the beginner package has been purchased.
	 * 
	 * @param context
	 * @param service
	 * @return True if purchased.
	 */
	public static boolean isBeginnerPackagePurchased(final Context context, final IInAppBillingService service) {
		try {
			Bundle ownedItems = service.getPurchases(3, context.getPackageName(), "inapp", null);

			int response = ownedItems.getInt(RESPONSE_CODE);
			if (response == 0) {
				ArrayList<String> datas = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

				// Returns on the first beginner package found. A remote or JSON error gives false,
				// the same as not owned.
				for (int i = 0; i < datas.size(); i++) {
					JSONObject d = new JSONObject(datas.get(i));
					String sku = d.getString("productId");
					if (sku.equals(BEGINNERS_PACKAGE)) {
						return true;
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	// IN APP BILLING DATA
	/**
	 * This method should be called when <code>onActivityResult</code> is called in
	 * the activity. This method will validate any purchased items.
	 * <ul>
	 * If the item can be consumed, i.e. is repeatable, it will be consumed on the
	 * google play servers.
	 * </ul>
	 * <ul>
	 * If not it will be marked as validated so it isn't purchased again.
	 * </ul>
	 * The validation is cached.
	 * 
	 * @param response
	 * @param resultCode
	 * @param context
	 * @param mInAppService
	 * @param completionListener
	 */
	public static void processIabResponse(Bundle response, int resultCode, Context context, IInAppBillingService mInAppService, ShopApi.CreditsPurchaseListener completionListener) {
		// Check if the result is ok or not
		if (resultCode == Activity.RESULT_OK) {
			// A missing RESPONSE_CODE defaults to 0 and is treated as success.
			int responseCode = response.getInt(RESPONSE_CODE, 0);

			if (responseCode == 0) {
				// Get important data
				String dataSignature = response.getString("INAPP_DATA_SIGNATURE");
				String inAppPurchaseData = response.getString("INAPP_PURCHASE_DATA");

				parsePurchaseData(context, mInAppService, dataSignature, inAppPurchaseData, completionListener);
			}
		}
	}

	/**
	 * Synchronized so results from the purchase flow and from getPurchasedItems are handled one at
	 * a time. The beginner package skips the payload and state checks and is verified only until
	 * its validated flag is set. Other items need the payload saved when their buy flow opened and
	 * purchaseState 0.
	 */
	private synchronized static void parsePurchaseData(final Context context, IInAppBillingService mInAppService, String dataSignature, String inAppPurchaseData, final ShopApi.CreditsPurchaseListener completionListener) {
		try {
			JSONObject d = new JSONObject(inAppPurchaseData);
			final String sku = d.getString("productId");
			int purchaseState = d.getInt("purchaseState");
			String payload = d.getString("developerPayload");
			String oldPayload = PreferenceManager.getDefaultSharedPreferences(context).getString("iab.payload." + sku, "");

			if (sku.equals(BEGINNERS_PACKAGE)) {
				if (!isBeginnerPackageValidated(context)) {
					validateAndConsumePurchase(context, mInAppService, dataSignature, inAppPurchaseData, sku, completionListener);
				}
			} else {
				// Make sure payload is the same
				if (payload.equals(oldPayload)) {
					// Only process if it was successful
					if (purchaseState == 0) {
						validateAndConsumePurchase(context, mInAppService, dataSignature, inAppPurchaseData, sku, completionListener);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Verification is asynchronous through the server. On success each token is consumed so the
	 * item can be bought again. The beginner package is flagged instead. Errors are ignored here,
	 * and the caller's listener is not told.
	 */
	private static void validateAndConsumePurchase(final Context context, final IInAppBillingService inAppBillingService, String dataSignature,
			String inAppPurchaseData, final String sku, final ShopApi.CreditsPurchaseListener completionListener) {
		// New purchase, verify!
		ShopApi.CreditsPurchaseListener creditsPurchaseListener = new ShopApi.CreditsPurchaseListener() {
			@Override
			public void onError(String errorMessage) {
			}

			@Override
			public void onPurchaseVerified(VerifiedItems verifiedItems) {
				GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
				tracker.trackEvent("purchase", sku, "completed", 1);
				// Consume the items
				for (String token : verifiedItems.getTokens()) {
					try {
						// The beginner package is never consumed, so it stays in getPurchases. The
						// flag is what stops it from being verified again.
						if (!sku.equals(BEGINNERS_PACKAGE)) {
							inAppBillingService.consumePurchase(3, context.getPackageName(), token);
						}
						// If beginners package, mark this preference as validated
						else {
							markBeginnerPackageValidated(context);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				// Null when called from getPurchasedItems.
				if (completionListener != null) {
					completionListener.onPurchaseVerified(verifiedItems);
				}
			}

		};

		// Send to server for verification, the listener handles the result
		ApiFactory.getInstance().verifyPurchase(inAppPurchaseData, dataSignature, creditsPurchaseListener);
	}

	protected static void markBeginnerPackageValidated(Context context) {
		PreferenceManager
				.getDefaultSharedPreferences(context)
				.edit()
				.putBoolean(BEGINNERS_PACKAGE_VALIDATED, true)
				.commit();
	}

	public static boolean isBeginnerPackageValidated(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(BEGINNERS_PACKAGE_VALIDATED, false);
	}

	/**
	 * Returns true only when the buy flow was launched and its payload stored. Each launch creates
	 * a new random payload for that sku, replacing any earlier one, and parsePurchaseData later
	 * requires it to match.
	 */
	public static boolean openInAppBillingForItem(String itemName, IInAppBillingService mInAppService, Activity activity) {
		try {
			String devPayload = generateRandomString();
			Bundle buyIntentBundle = mInAppService.getBuyIntent(3, activity.getPackageName(), itemName, INAPP, devPayload);

			if (buyIntentBundle == null) {
				return false;
			}

			PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
			if (pendingIntent == null) {
				return false;
			}

			// 12 is the request code the activity receives in onActivityResult for this flow.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 12, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));

			// Save the payload
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			editor.putString("iab.payload." + itemName, devPayload);
			editor.commit();

			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}
		return false;
	}

	private static String generateRandomString() {
		return UUID.randomUUID().toString();
	}
}
