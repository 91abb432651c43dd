package net.brisavia.codemon;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The game's Application, with Robolectric's media player told that every sound is a short clip
 * (the device's part) before the game opens its music.
 */
public class TestApplication extends Application {

	@Override
	public void onCreate() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(200, 0);
			}
		});
		super.onCreate();
	}
}
