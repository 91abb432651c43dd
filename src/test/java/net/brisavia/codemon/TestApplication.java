package net.brisavia.codemon;

import gameserver.GameServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Properties;

import com.facebook.Session;

import net.brisavia.codemon.api.local.LocalLoggedInUser;
import net.brisavia.codemon.dao.BarcodesDao;
import net.brisavia.codemon.dao.EventsDao;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.util.RewardUtils;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The game's Application, with Robolectric's media player told that every music track lasts ten minutes
 * (the device's part) before the game opens its music, and a fresh stand-in game server at the
 * serverUrl of game.properties for each test. Each test is a new process on a device, but here the
 * game's classes stay loaded, so their process-wide caches are emptied first.
 */
public class TestApplication extends Application {

	public static GameServer sServer;

	@Override
	public void onCreate() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// ten minutes, more than a test plays: Robolectric's looping player doubles its pending
				// events on every loop
				return new ShadowMediaPlayer.MediaInfo(600000, 0);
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
		forget(Application.class, "sKidSafe", "sNumScansCancelled");
		forget(SoundManager.class, "sInstance");
		forget(LocalLoggedInUser.class, "sInstance");
		forget(RewardUtils.class, "sReward", "sLastRewardDate");
		forget(EventsDao.class, "sLastEventInfo");
		forget(BarcodesDao.class, "sTotalScans", "sNumBarcodes");
		forget(Codemon.class, "mContext");
		forget(Session.class, "sActive");
		super.onCreate();
	}

	private static void forget(Class<?> c, String... names) {
		try {
			for (String name : names) {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, f.getType() == int.class ? Integer.valueOf(0) : null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
