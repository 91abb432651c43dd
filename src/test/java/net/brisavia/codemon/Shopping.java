package net.brisavia.codemon;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.api.remote.PlattySoftComposedApi;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.game.ScanResponse;
import net.brisavia.codemon.game.shop.AuraShopItem;
import net.brisavia.codemon.game.shop.OtherShopInventoryListing;
import net.brisavia.codemon.game.shop.SellableGameItem;
import net.brisavia.codemon.game.shop.SpellShopItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The player's part in the shop tests: the game started as Android starts it, taps that open
 * screens, and the game's own calls for what happens off screen, other players included, who
 * play on other devices.
 */
public class Shopping {

	/**
	 * From here on the game runs on this device and logs in as its player at its next call.
	 */
	public static void onDevice(String device) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
		((PlattySoftComposedApi) ApiFactory.getInstance()).logoutSync();
	}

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

	/**
	 * The list inside a ServerListHandler.
	 */
	public static ListView list(Activity a, int id) {
		return (ListView) ((ViewGroup) a.findViewById(id)).getChildAt(0);
	}

	public static void tapTab(Activity a, int index) {
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(index);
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
			@SuppressWarnings({ "unchecked", "rawtypes" })
			void run(GenericListener listener) {
				ApiFactory.getInstance().scan(barcode, listener);
			}
		});
	}

	/**
	 * The player on this device scans the barcode and lists what it gives.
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

	public static void otherPlayerSells(String barcode, int price) throws Exception {
		onDevice("other");
		scanAndList(barcode, price);
		onDevice("player");
	}

	/**
	 * A buyer on a third device buys the first scroll or blessing listed of this kind.
	 */
	public static void otherPlayerBuys(final boolean blessing, final ModifierType type, final Rarity rarity) throws Exception {
		onDevice("buyer");
		final List<?> listings = (List<?>) answer(new Call() {
			@Override
			@SuppressWarnings("unchecked")
			void run(GenericListener listener) {
				ModifierType[] types = new ModifierType[] { type };
				Rarity[] rarities = new Rarity[] { rarity };
				if (blessing) {
					ApiFactory.getInstance().getBlessListing(types, rarities, listener);
				} else {
					ApiFactory.getInstance().getScrollListing(types, rarities, listener);
				}
			}
		});
		answer(new Call() {
			@Override
			@SuppressWarnings("unchecked")
			void run(GenericListener listener) {
				((OtherShopInventoryListing) listings.get(0)).purchase(listener);
			}
		});
		onDevice("player");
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
}
