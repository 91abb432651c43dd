package net.brisavia.codemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodeMonActivityTest {

	private static final int[] DASHBOARD_BUTTONS = { R.id.scanButton, R.id.codemonListButton, R.id.openMarketButton,
			R.id.showChallengesButton, R.id.viewProfileButton, R.id.questButton, R.id.showInventoryButton, R.id.summonButton };

	@Test
	public void startShowsTheDashboard() throws Exception {
		CodeMonActivity activity = Robolectric.buildActivity(CodeMonActivity.class).setup().get();
		TestUtil.runFor(3000);

		assertEquals(View.GONE, activity.findViewById(R.id.splashscreen).getVisibility());
		for (int id : DASHBOARD_BUTTONS) {
			assertTrue(activity.findViewById(id).isShown());
		}
	}
}
