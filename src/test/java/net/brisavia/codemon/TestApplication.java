package net.brisavia.codemon;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.Request;
import com.facebook.Session;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

import gameserver.GameServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Properties;

import net.brisavia.codemon.ui.RemoteImageView;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The game's Application, with Robolectric's media player told that every sound is an hour long
 * (the device's part: shorter looping clips flood its looper with events) before the game opens
 * its music, and a fresh stand-in game server at the serverUrl of game.properties for each test.
 * Each test is a new start of the game's process: Robolectric keeps loaded classes from test to
 * test, so the state the game and the stand-ins keep in statics (singletons, caches, counters,
 * sign-ins, purchases) is set back first.
 */
public class TestApplication extends Application {

	public static GameServer sServer;

	private static final String[][] PROCESS_STATE = { { "api.ApiFactory", "sInstance" },
			{ "api.local.LocalLoggedInUser", "sInstance" }, { "sound.SoundManager", "sInstance" },
			{ "dao.BarcodesDao", "sTotalScans", "sNumBarcodes" }, { "dao.EventsDao", "sLastEventInfo" },
			{ "util.RewardUtils", "sReward", "sLastRewardDate" }, { "Application", "sKidSafe", "sNumScansCancelled" } };

	@Override
	public void onCreate() {
		try {
			for (String[] state : PROCESS_STATE) {
				for (int i = 1; i < state.length; i++) {
					Field f = Class.forName("net.brisavia.codemon." + state[0]).getDeclaredField(state[i]);
					f.setAccessible(true);
					f.set(null, f.getType() == int.class ? (Object) 0 : null);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		RemoteImageView.clearCache();
		Session.resetForTest();
		GameHelper.setSignInAllowedForTest(false);
		Games.unlockedForTest.clear();
		Games.stepsForTest.clear();
		Request.executedForTest.clear();
		IInAppBillingService.Stub.resetForTest();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(3600000, 0);
			}
		});
		if (sServer != null) {
			sServer.stop();
		}
		try {
			Properties properties = new Properties();
			properties.load(getAssets().open("game.properties"));
			sServer = GameServer.start(new URL(properties.getProperty("serverUrl")).getPort());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
