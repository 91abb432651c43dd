package net.brisavia.codemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CodeMonActivityTest {

	@Test
	public void startShowsTheDashboard() throws Exception {
		CodeMonActivity activity = Robolectric.buildActivity(CodeMonActivity.class).setup().get();
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		assertEquals(View.GONE, activity.findViewById(R.id.splashscreen).getVisibility());
		assertTrue(activity.findViewById(R.id.scanButton).isShown());
	}
}
