package net.brisavia.codemon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.brisavia.codemon.api.remote.PlattySoftComposedApi;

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

	/**
	 * Posts a form to the game's server as another client would, and returns the reply, or the
	 * reason phrase of a refusal.
	 */
	public static String post(String path, String... keysAndValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(PlattySoftComposedApi.sServerBaseUri + path).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		if (c.getResponseCode() != 200) {
			return c.getResponseMessage();
		}
		InputStream in = c.getInputStream();
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}
}
