package net.brisavia.codemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.api.remote.PlattySoftComposedApi;
import net.brisavia.codemon.game.ScanResponse;
import net.brisavia.codemon.game.shop.AuraShopItem;
import net.brisavia.codemon.game.shop.SellableGameItem;
import net.brisavia.codemon.game.shop.SpellShopItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The player's part in the shop tests: the game started as Android starts it, taps that open
 * screens, and the game's own calls for what the player did before. Other players play on other
 * devices, whose requests reach the stand-in server as the game sends them.
 */
public class Shopping {

	public static CodeMonActivity startGame() throws Exception {
		final CodeMonActivity game = Robolectric.buildActivity(CodeMonActivity.class).setup().get();
		TestUtil.waitUntil("the dashboard", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return game.findViewById(R.id.splashscreen).getVisibility() == View.GONE
						&& ApiFactory.getInstance().getLoggedInUser().getUserId() != 0;
			}
		});
		return game;
	}

	/**
	 * Taps the view and opens the screen it starts.
	 */
	public static <T extends Activity> T open(Activity from, int viewId) throws Exception {
		from.findViewById(viewId).performClick();
		return follow(from);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * Hands what the picker finished with back to the screen that started it.
	 */
	public static void returnResult(Activity asker, Activity picker) {
		shadowOf(asker).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	public static void tapTab(Activity a, int index) {
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(index);
	}

	/**
	 * The list inside a ServerListHandler.
	 */
	public static ListView list(Activity a, int id) {
		return (ListView) ((ViewGroup) a.findViewById(id)).getChildAt(0);
	}

	/**
	 * The list of the tab whose fragment is of this class.
	 */
	public static ListView list(FragmentActivity a, Class<?> tab) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				return (ListView) ((ViewGroup) f.getView().findViewById(R.id.list)).getChildAt(0);
			}
		}
		throw new AssertionError("no tab " + tab.getSimpleName());
	}

	/**
	 * Taps the common slot of the rack's row at this position.
	 */
	public static void tapCommon(ListView rack, int position) {
		rack.getAdapter().getView(position, null, rack).findViewById(R.id.commonSlotOverlay).performClick();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static ScanResponse scan(final String barcode) throws Exception {
		return (ScanResponse) answer(new Call() {
			@Override
			@SuppressWarnings("unchecked")
			void run(GenericListener listener) {
				ApiFactory.getInstance().scan(barcode, listener);
			}
		});
	}

	/**
	 * The player scans the barcode and lists what it gives.
	 */
	public static void scanAndList(String barcode, final int price) throws Exception {
		ScanResponse scan = scan(barcode);
		final SellableGameItem item = scan.getCodemon() != null ? scan.getCodemon()
				: scan.getSpell() != null ? new SpellShopItem(scan.getSpell().getRarity(), scan.getSpell().getType())
						: new AuraShopItem(scan.getAura().getRarity(), scan.getAura().getType());
		answer(new Call() {
			@Override
			@SuppressWarnings("unchecked")
			void run(GenericListener listener) {
				item.putOnSale(RuntimeEnvironment.getApplication(), price, listener);
			}
		});
	}

	@SuppressWarnings("rawtypes")
	public abstract static class Call {
		abstract void run(GenericListener listener);
	}

	/**
	 * Makes the call and runs the game until it answers; fails on an error.
	 */
	public static Object answer(Call call) throws Exception {
		final Object[] result = new Object[2];
		call.run(new GenericListener<Object>() {
			@Override
			public void onOperationCompleted(Object r) {
				result[0] = r == null ? "" : r;
			}

			@Override
			public void onError(String message) {
				result[1] = message;
			}
		});
		TestUtil.waitUntil("an answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return result[0] != null || result[1] != null;
			}
		});
		assertNull(result[1]);
		return result[0];
	}

	/**
	 * A player on another device: its requests are form posts to the game's server, as the game
	 * sends them, and its answers are read as XML.
	 */
	public static class OtherPlayer {
		private final String mToken;

		public OtherPlayer(String device) throws Exception {
			mToken = find(post("getKey.php", "deviceId", device), "<token value=\"([^\"]+)\"");
		}

		/**
		 * Scans the barcode and lists what it gives.
		 */
		public void sells(String barcode, int price) throws Exception {
			String scan = post("scan", "barcode", barcode);
			if (scan.contains("<codemon ")) {
				post("shopListCodemon.php", "codemonId", find(scan, "globalId=\"(\\d+)\""), "listingPrice", "" + price);
			} else {
				String kind = scan.contains("<spell ") ? "spell" : "aura";
				post("shopListItem.php", "itemType", kind, "attribute", find(scan, "attribute=\"(\\w+)\""), "rarity",
						find(scan, "rarity=\"(\\w+)\""), "listingPrice", "" + price);
			}
		}

		/**
		 * Buys the first scroll, blessing or codemon listed that another player sells.
		 */
		public void buys(String kind) throws Exception {
			String found = kind.equals("codemon")
					? post("shopCodemonQuery.php", "min_level", "1", "max_level", "100", "element_primary", "8", "element_secondary", "8")
					: post("shopQuery.php", "itemType", kind);
			post("shopPurchase.php", "itemType", kind, "listing_id", find(found, " id=\"(\\d+)\""));
		}

		private String post(String path, String... params) throws Exception {
			StringBuilder form = new StringBuilder("auth_token=" + mToken);
			for (int i = 0; i < params.length; i += 2) {
				form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(PlattySoftComposedApi.sServerBaseUri + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			assertEquals(path + ": " + c.getResponseMessage(), 200, c.getResponseCode());
			InputStream in = c.getInputStream();
			String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			return answer;
		}

		private static String find(String xml, String pattern) {
			Matcher m = Pattern.compile(pattern).matcher(xml);
			if (!m.find()) {
				throw new AssertionError(pattern + " not in " + xml);
			}
			return m.group(1);
		}
	}
}
