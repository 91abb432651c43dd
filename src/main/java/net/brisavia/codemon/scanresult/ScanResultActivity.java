/*
 * Sends a scanned barcode to the API and replaces the loading screen with the matching result
 * screen. The activity is its own scan listener. onError shows the network error screen.
 * onOperationCompleted records valid scans, advances the scan tutorial quest, picks a Codemon,
 * aura, spell or invalid-scan screen in that order of priority, and finally checks achievements.
 * The Codemon is saved locally before its fragment is created because that fragment reloads it
 * from the provider by id.
 */
package net.brisavia.codemon.scanresult;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.base.CodemonBaseActivity;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.dao.BarcodesDao;
import net.brisavia.codemon.game.Aura;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.ScanResponse;
import net.brisavia.codemon.game.Spell;
import net.brisavia.codemon.quest.TutorialQuest;

public class ScanResultActivity extends CodemonBaseActivity implements GenericListener<ScanResponse> {

	/**
	 * Intent extras: the barcode text sent to the API and an optional bitmap previewed on the
	 * loading screen.
	 */
	public static final String EXTRA_BARCODE = "extra.barcode.string";
	public static final String EXTRA_BARCODE_IMAGE = "extra.barcode.bitmap";
	
	@Override
	protected CodemonBaseFragment createMainFragment() {
		// The loading screen stays until a callback swaps in a result or error fragment.
		return LoadingFragment.newInstance();
	}
	
	@Override
	public void onCreate(Bundle savedInstance) {		
		super.onCreate(savedInstance);
		final String barcode = getIntent().getStringExtra(EXTRA_BARCODE);
		// Only a fresh start sends the scan; a recreated activity keeps the restored screen.
		if (savedInstance == null) {
			ApiFactory.getInstance().scan(barcode, this);
		}
	}

	@Override
	public void onError(String message) {
		Fragment fragment = NetworkErrorFragment.newInstance(message);
		loadOnMainContainer(fragment);
	}
	
	@Override
	public void onOperationCompleted(ScanResponse result) {
		// Only valid responses update the last-scan record; the tutorial quest below is resolved
		// for every response.
		if (result.isValid()) {
			BarcodesDao.updateLastScan(this, result);
		}
		new TutorialQuest(TutorialQuest.TutorialQuestAction.Scan_Something, getContext()).resolve();
		
		// A response with several parts shows only the first one present, in the order Codemon,
		// aura, spell.
		if (result.getCodemon() != null) {
			GoogleAnalyticsTracker.getInstance().trackEvent("scan", "codemon", result.getCodemon().isEpic() ? "Epic" : "Normal", 1);
			final Codemon codemon = result.getCodemon();
			// Must come before the fragment, because CodemonScanResultFragment loads the Codemon
			// back from the provider by this id.
			codemon.saveToDb(getContext());
			Fragment fragment = CodemonScanResultFragment.newInstance(codemon.getId(), result.getNumScans());
			loadOnMainContainer(fragment);
		} else if (result.getAura() != null) {
			Aura aura = result.getAura();
			GoogleAnalyticsTracker.getInstance().trackEvent("scan", "bless", aura.getRarity().toString(), 1);
			Fragment fragment = ItemDetailFragment.newInstance(aura, result.getNumScans());
			loadOnMainContainer(fragment);
		} else if (result.getSpell() != null) {
			Spell spell = result.getSpell();
			GoogleAnalyticsTracker.getInstance().trackEvent("scan", "scroll", spell.getRarity().toString(), 1);
			Fragment fragment = ItemDetailFragment.newInstance(spell, result.getNumScans());
			loadOnMainContainer(fragment);
		} else {
			// A response with no Codemon, aura or spell counts as invalid, and its remaining wait
			// time goes to the invalid screen.
			GoogleAnalyticsTracker.getInstance().trackEvent("scan", "invalid", "", 1);
			Fragment fragment = InvalidScanResultFragment.newInstance(result.getRemainingTimeUntilScan());
			loadOnMainContainer(fragment);
		}
		// Runs for every completed scan, after the result screen has been queued.
		Application.checkAchievements(this);
	}

	public static class LoadingFragment extends CodemonBaseFragment {

		public static LoadingFragment newInstance() {
			return new LoadingFragment();
		}
		
		@Override
		protected int getLayoutResId() {
			return R.layout.loading_items;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// The barcode preview is set only when the progress view exists.
			final ImageView iv = (ImageView) view.findViewById(R.id.progress);
			final Bitmap bm = getActivity().getIntent().getParcelableExtra(EXTRA_BARCODE_IMAGE);
			if (iv != null) {
				if (bm != null) {
					ImageView barcode = (ImageView) view.findViewById(R.id.barcode);
					barcode.setImageBitmap(bm);
				}
				// start the loading animation shortly after the view is set up
				iv.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The progress image's drawable must be an AnimationDrawable, or this cast
						// fails.
						AnimationDrawable ad = (AnimationDrawable) iv.getDrawable();
						ad.start();
					}
				}, 100);
			}
		}
		
	}
	
	
	
}
