package net.brisavia.codemon;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.brisavia.codemon.api.remote.PlattySoftComposedApi;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
	 * Launches the game as its launcher does and runs it until its sync and its splash are over.
	 */
	public static ActivityController<CodeMonActivity> startGame() throws Exception {
		final ActivityController<CodeMonActivity> game = Robolectric.buildActivity(CodeMonActivity.class).setup();
		waitUntil("the start ends", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return game.get().findViewById(R.id.progress_text) == null
						&& game.get().findViewById(R.id.splashscreen).getVisibility() == View.GONE;
			}
		});
		return game;
	}

	/**
	 * Creates the screen the activity started last, as Android does.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/**
	 * Plays another device or player of the game's server: posts the form, returns the answer, or the
	 * reason phrase of a refusal.
	 */
	public static String post(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(PlattySoftComposedApi.sServerBaseUri + path).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		if (c.getResponseCode() != 200) {
			return c.getResponseMessage();
		}
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/**
	 * The attribute of the answer's first element with that name.
	 */
	public static String attr(String answer, String element, String name) {
		Matcher m = Pattern.compile("<" + element + " [^>]*\\b" + name + "=\"([^\"]*)\"").matcher(answer);
		assertTrue(answer, m.find());
		return m.group(1);
	}

	/**
	 * The same, with the form given as keys and values.
	 */
	public static String post(String path, String... keysAndValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		return post(path, form.toString());
	}
}
