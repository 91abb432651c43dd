package net.brisavia.codemon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;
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

	/**
	 * Runs the game until the condition holds, for 20 seconds at the most.
	 */
	public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (condition.call()) {
				return;
			}
			runFor(100);
		}
		fail("timed out waiting until " + what);
	}
}
