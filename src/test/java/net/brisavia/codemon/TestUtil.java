package net.brisavia.codemon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Lets the game's clock and its background requests run while a test waits.
 */
public class TestUtil {

	public static void runFor(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
	}
}
