package net.brisavia.codemon;

import gameserver.GameServer;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The game's Application, with Robolectric's media player told that every sound lasts an hour
 * (the device's part) before the game opens its music, so no looping track wraps within a test
 * (the shadow schedules each wrap twice), and a fresh stand-in game server at the serverUrl of
 * game.properties for each test.
 */
public class TestApplication extends Application {

	public static GameServer sServer;

	@Override
	public void onCreate() {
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
