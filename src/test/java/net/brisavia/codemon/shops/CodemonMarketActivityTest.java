/*
 * Checks buying a codemon that another player sells, and the level filter of the codemon market
 * search. The market is built through an ActivityController. This lets the buy test pause and stop
 * the market while the detail screen is in front, then hand back the detail's result and bring the
 * market back.
 */
package net.brisavia.codemon.shops;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.concurrent.Callable;

import net.brisavia.codemon.R;
import net.brisavia.codemon.Shopping;
import net.brisavia.codemon.ShoppingCenterActivity;
import net.brisavia.codemon.TestUtil;
import net.brisavia.codemon.dao.CodemonDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CodemonMarketActivityTest {

	/**
	 * The seller's listing is set up before the game starts. The market is then built from the
	 * intent that the shopping center started.
	 */
	private static ActivityController<CodemonMarketActivity> openMarketWithACodemonForSale() throws Exception {
		// a codemon of level 1 to 5
		new Shopping.OtherPlayer("seller").sells("000000000000", 120);
		ShoppingCenterActivity center = Shopping.open(Shopping.startGame(), R.id.openMarketButton);
		center.findViewById(R.id.codemonShop).performClick();
		Intent intent = shadowOf(center).getNextStartedActivity();
		return Robolectric.buildActivity(CodemonMarketActivity.class, intent).setup();
	}

	/**
	 * Polls until the adapter holds exactly count rows.
	 */
	private static void waitForResults(final ListView found, final int count) throws Exception {
		TestUtil.waitUntil(count + " codemons", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return found.getAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void buyingACodemonAddsItToTheCollection() throws Exception {
		ActivityController<CodemonMarketActivity> controller = openMarketWithACodemonForSale();
		CodemonMarketActivity market = controller.get();
		// Counted before buying, so the test can check that the purchase adds exactly one.
		int collection = CodemonDao.getNumNormalCodemons(market);
		market.findViewById(R.id.filter_button).performClick();
		ListView found = Shopping.list(market, R.id.list);
		waitForResults(found, 1);

		found.performItemClick(null, 0, 0);
		final CodemonMarketDetailActivity detail = Shopping.follow(market);
		// Pauses and stops the market, as it would be while sitting behind the detail screen.
		controller.pause().stop();
		assertEquals("Buy for 120", Shopping.text(detail, R.id.codemonBuy));
		detail.findViewById(R.id.codemonBuy).performClick();
		detail.findViewById(R.id.dialog_ok).performClick();
		TestUtil.waitUntil("the purchase", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals(collection + 1, CodemonDao.getNumNormalCodemons(detail));

		Shopping.returnResult(market, detail);
		controller.restart().start().resume();
		// After returning, the search is expected to show no results, since its only listing was
		// bought.
		waitForResults(found, 0);
		// 80 is what remains of 200 credits after paying the price of 120.
		assertEquals("80", Shopping.text(market, R.id.credits));
	}

	@Test
	public void searchKeepsLevelsInRange() throws Exception {
		CodemonMarketActivity market = openMarketWithACodemonForSale().get();
		EditText min = (EditText) market.findViewById(R.id.filter_min_level);
		EditText max = (EditText) market.findViewById(R.id.filter_max_level);
		min.setText("150");
		max.setText("20");
		market.findViewById(R.id.filter_button).performClick();

		// With 150 as minimum and 20 as maximum, the bounds are expected back as 20 and 100: the
		// smaller value becomes the minimum, and the maximum is capped at 100.
		assertEquals("20", min.getText().toString());
		assertEquals("100", max.getText().toString());
		// Child 2 of the list's view group is expected to become visible once the search finds
		// nothing.
		final View noResults = ((ViewGroup) market.findViewById(R.id.list)).getChildAt(2);
		TestUtil.waitUntil("no results", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return noResults.getVisibility() == View.VISIBLE;
			}
		});
	}
}
