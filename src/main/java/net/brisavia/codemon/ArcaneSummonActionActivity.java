/*
 * Runs the animated ritual that merges two stored codemons into one arcane codemon and shows the
 * outcome. onResume reads both codemon ids and the summon type from the launching intent, starts
 * the summon-circle animations and sends the remote summonArcane request. The server reply
 * (onOperationCompleted or onError) and the end of the circle's working animation can arrive in
 * either order, and maybeStartResultAnimation plays the success or failure ending only once both
 * have happened. mStatus survives saved instance state so that a resumed screen does not send a
 * second request, and with no codemon extras an animation-only run plays with race images.
 */
package net.brisavia.codemon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.text.NumberFormat;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.CodeMonRemoteApi;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.api.remote.items.ArcaneSummonResult;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.SummonType;
import net.brisavia.codemon.game.achievements.AchievementsManager;
import net.brisavia.codemon.help.HelpTopic;
import net.brisavia.codemon.shops.CodebucksShopActivity;
import net.brisavia.codemon.shops.CreditsShopActivity;
import net.brisavia.codemon.shops.dialogs.BuyCodebucksDialog;
import net.brisavia.codemon.shops.dialogs.BuyCreditsDialog;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.HideWhenFinishedAnimationListener;
import net.brisavia.codemon.ui.dialogs.TextWithOkCancelDialog;
import net.brisavia.codemon.ui.dialogs.TextWithOkCancelDialog.OnOkClickListener;
import net.brisavia.codemon.util.CodemonUtils;

/**
 * The activity is its own listener for the summon reply, the network-error dialog buttons and the
 * end of the circle's working animation; clicks reach onClick through the listeners set in
 * onCreate and onResume.
 */
public class ArcaneSummonActionActivity extends SummonBaseActivity implements GenericListener<ArcaneSummonResult>,
			OnOkClickListener, AnimationListener {
	/**
	 * Intent extra keys read in onResume; the type value must be a SummonType constant name
	 * because it is passed to SummonType.valueOf.
	 */
	public static final String CODEMON_ID_1 = "codemon1.id.string";
	public static final String CODEMON_ID_2 = "codemon2.id.string";
	public static final String SUMMON_TYPE = "summon.type.string";

	/**
	 * Bundle key under which mStatus is saved by its enum name.
	 */
	private static final String STATUS = "com.barcodemonsters.summon.status.string";

	/**
	 * New means this instance has started no summon, InProgress is set as soon as the animations
	 * start, and Done is set once the result ending begins.
	 */
	public enum SummonStatus {
		New,
		Done,
		InProgress,
	}

	private SummonType mSummonType;
	/**
	 * Null until the server reply arrives, and reset to null each time a retry starts.
	 */
	private ArcaneSummonResult mResult = null;
	/**
	 * Set only when the working-circle animation ends; together with mResult it gates the result
	 * animation.
	 */
	private boolean mAnimationHasFinished = false;
	private TextWithOkCancelDialog mDialog;
	private SummonStatus mStatus = SummonStatus.New;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_arcane_summon_action);
		// The currency counters also act as shop shortcuts, handled in onClick.
		findViewById(R.id.credits).setOnClickListener(this);
		findViewById(R.id.codebucks).setOnClickListener(this);
	}

	@Override
	public HelpTopic getHelpTopic() {
		return HelpTopic.ArcaneCodemon;
	}

	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs before onResume, so the restored status decides there whether a new summon
        // starts; a missing or empty value keeps New, while a name matching no constant makes
        // valueOf throw.
        String statusString = savedInstanceState.getString(STATUS);
        if (statusString != null && statusString.length() > 0) {
        	mStatus = SummonStatus.valueOf(statusString);
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved by name so that onRestoreInstanceState can rebuild it with valueOf.
		outState.putString(STATUS, mStatus.toString());
	}

	@Override
	public void onResume() {
		super.onResume();
		findViewById(R.id.summonWithBasicSummon).setOnClickListener(this);
		findViewById(R.id.summonWithSpecialSummon).setOnClickListener(this);

		// Extras are read on every resume, so both codemons are reloaded from the provider each
		// time the screen returns.
		if (getArguments() != null) {
			String codemonId1 = getArguments().getString(CODEMON_ID_1);
			String codemonId2 = getArguments().getString(CODEMON_ID_2);
			String typeString = getArguments().getString(SUMMON_TYPE);

			mCodemon1 = Codemon.loadFromProvider(getContext(), codemonId1);
			mCodemon2 = Codemon.loadFromProvider(getContext(), codemonId2);
			// If extras exist but lack the type, valueOf receives null and throws
			// NullPointerException.
			mSummonType = SummonType.valueOf(typeString);
		}

		setupCodemonImages();

		// Only a fresh screen starts the ritual; after a restore, or on coming back from a shop
		// (status InProgress or Done), the retry buttons appear instead and no request is sent
		// again.
		if (mStatus == SummonStatus.New) {
			startAnimations();
	
			// Without a first codemon no request goes out, and onAnimationEnd picks the outcome
			// from the summon type.
			if (mCodemon1 != null) {
				ApiFactory.getInstance().summonArcane(mCodemon1, mCodemon2, mSummonType, this);
			}
		} else {
			findViewById(R.id.arcane_unknown_codemon).setVisibility(View.INVISIBLE);
			findViewById(R.id.arcane_result_codemon).setVisibility(View.INVISIBLE);
			findViewById(R.id.arcane_retry_buttons).setVisibility(View.VISIBLE);
			findViewById(R.id.summonWithBasicSummon).setVisibility(View.VISIBLE);
			findViewById(R.id.summonWithSpecialSummon).setVisibility(View.VISIBLE);
		}
		updateSummonButtonsText();
		updateMainViews();
	}

	private void updateMainViews() {
		CodeMonRemoteApi api = ApiFactory.getInstance();
		LoggedInUser user = api.getLoggedInUser();
		((TextView) findViewById(R.id.username)).setText(user.getUsername());
		
		// Uses default-locale grouping, so 12345 credits show as "12,345" in an English locale.
		NumberFormat nf = NumberFormat.getInstance();
		((TextView) findViewById(R.id.credits)).setText(nf.format(user.getCredits()));
		((TextView) findViewById(R.id.codebucks)).setText(nf.format(user.getCodebucks()));
	}

	/**
	 * Extras of the launching intent, or null when it carried none.
	 */
	private Bundle getArguments() {
		return getIntent().getExtras();
	}

	private void setupCodemonImages() {
		ImageView codemonImage1 = (ImageView) findViewById(R.id.arcane_initial_codemon_1);
		ImageView codemonImage2 = (ImageView) findViewById(R.id.arcane_initial_codemon_2);

		// With no codemon loaded, race images built from fixed indexes fill both source slots and
		// the result slot.
		if (mCodemon1 == null) {
			codemonImage1.setImageBitmap(CodemonUtils.getRaceImage(0, 0, false));
			codemonImage2.setImageBitmap(CodemonUtils.getRaceImage(1, 1, false));
			
			ImageView resultCodemon = (ImageView) findViewById(R.id.arcane_result_codemon);
			resultCodemon.setImageBitmap(CodemonUtils.getArcaneRaceImage(0, 1, false));
		} else {
			// Assumes mCodemon2 is loaded whenever mCodemon1 is.
			codemonImage1.setImageBitmap(mCodemon1.getImageBitmap());
			codemonImage2.setImageBitmap(mCodemon2.getImageBitmap());
		}
	}

	public void startAnimations() {
		// Set first, so that a resume or a saved state during the ritual is not treated as New.
		mStatus = SummonStatus.InProgress;
		SoundManager.playSound(GameEvent.ArcaneSummon);

		// Hides the retry buttons left over from an earlier failed attempt.
		findViewById(R.id.arcane_retry_buttons).setVisibility(View.GONE);
		startAnimationAndMakeVisible(R.id.arcane_initial_codemon_1, R.animator.summon_start_1, true);
		startAnimationAndMakeVisible(R.id.arcane_initial_codemon_2, R.animator.summon_start_2, true);
		// Candles appear only for a Special summon and stay until
		// startGenericSummonCompleteAnimation hides them.
		if (mSummonType == SummonType.Special) {
			startAnimationAndMakeVisible(R.id.arcane_candle_left, R.animator.summon_candle, false);
			startAnimationAndMakeVisible(R.id.arcane_candle_right, R.animator.summon_candle, false);
		}
		startAnimationAndMakeVisible(R.id.arcane_unknown_codemon, R.animator.summon_start_unknown, false);

		findViewById(R.id.summon_initial_codemons_layout).setVisibility(View.VISIBLE);
		ImageView summonCircle = (ImageView) findViewById(R.id.arcane_summon_circle);
		// The circle first plays its appear animation, and that animation's end listener starts
		// the working phase.
		Animation appearAnimation = AnimationUtils.loadAnimation(getContext(), R.animator.summon_circle_appear);
		appearAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// One glow Animation instance is shared by the background and foreground layers,
				// while the laser gets its own.
				Animation glowAnimation = AnimationUtils.loadAnimation(getContext(), R.animator.summon_circle_glow);
				Animation circleAnimation = AnimationUtils.loadAnimation(getContext(), R.animator.summon_circle_working);
				Animation laserAnimation = AnimationUtils.loadAnimation(getContext(), R.animator.summon_circle_laser);
				// Only this working-phase animation reports to the activity, so the activity's
				// onAnimationEnd marks the end of the ritual; every other animation here uses its
				// own listener.
				circleAnimation.setAnimationListener(ArcaneSummonActionActivity.this);

				View summonCircle = findViewById(R.id.arcane_summon_circle);
				View summonCircleBg = findViewById(R.id.arcane_summon_circle_bg);
				View summonCircleFg = findViewById(R.id.arcane_summon_circle_fg);
				View summonLaser = findViewById(R.id.arcane_summon_circle_laser);
				summonCircleBg.startAnimation(glowAnimation);
				summonCircleFg.startAnimation(glowAnimation);
				summonLaser.startAnimation(laserAnimation);
				summonCircle.startAnimation(circleAnimation);
			}
		});
		summonCircle.startAnimation(appearAnimation);
	}

	private void startResultAnimation() {
		// Reached only after both the reply and the animation end have arrived; achievements are
		// checked only after a successful summon.
		if (mResult.isSuccess()) {
			AchievementsManager.getInstance().checkAchievements(this);
			startSuccessAnimation();
		} else {
			startFailureAnimation();
		}
		// Set after the ending starts, so a later resume shows the retry buttons instead of
		// summoning again.
		mStatus = SummonStatus.Done;
	}

	/**
	 * Shared ending for both outcomes: it stops the glow and laser animations and hides their
	 * views, hides the candles, and fades out the circle and the unknown-codemon image.
	 */
	private void startGenericSummonCompleteAnimation() {
		findViewById(R.id.arcane_candle_left).setVisibility(View.INVISIBLE);
		findViewById(R.id.arcane_candle_right).setVisibility(View.INVISIBLE);
		View summonCircleBg = findViewById(R.id.arcane_summon_circle_bg);
		View summonCircleFg = findViewById(R.id.arcane_summon_circle_fg);
		View summonLaser = findViewById(R.id.arcane_summon_circle_laser);
		summonCircleBg.clearAnimation();
		summonCircleFg.clearAnimation();
		summonLaser.clearAnimation();
		summonCircleBg.setVisibility(View.INVISIBLE);
		summonCircleFg.setVisibility(View.INVISIBLE);
		summonLaser.setVisibility(View.INVISIBLE);
		startAnimationAndMakeVisible(R.id.arcane_summon_circle, R.animator.summon_circle_disappear, true);
		startAnimationAndMakeVisible(R.id.arcane_unknown_codemon, R.animator.summon_unknown_fade_out, true);
	}

	/**
	 * Plays after a failed reply, after a network error, and for a non-Special run without
	 * codemons.
	 */
	private void startFailureAnimation() {
		SoundManager.playSound(GameEvent.ArcaneSummonFailure);
		startGenericSummonCompleteAnimation();

		// The source codemons stay visible after these animations because hideWhenFinished is
		// false.
		startAnimationAndMakeVisible(R.id.arcane_initial_codemon_1, R.animator.summon_failure_1, false);
		startAnimationAndMakeVisible(R.id.arcane_initial_codemon_2, R.animator.summon_failure_2, false);

		Animation buttonAppearAnimation = AnimationUtils.loadAnimation(getContext(), R.animator.fade_in);
		// The 1200 ms start offset leaves time for the failure animations before the retry buttons
		// fade in.
		buttonAppearAnimation.setStartOffset(1200);
		findViewById(R.id.arcane_retry_buttons).startAnimation(buttonAppearAnimation);
		findViewById(R.id.arcane_retry_buttons).setVisibility(View.VISIBLE);
	}

	/**
	 * With hideWhenFinished, the view's visibility is left untouched and a
	 * HideWhenFinishedAnimationListener is attached; otherwise the view is made visible first and
	 * stays visible afterwards.
	 */
	private void startAnimationAndMakeVisible(int viewId, int animationId, boolean hideWhenFinished) {
		View view = findViewById(viewId);
		Animation animation = AnimationUtils.loadAnimation(getContext(), animationId);
		if (hideWhenFinished) {
			animation.setAnimationListener(new HideWhenFinishedAnimationListener(view));
		} else {
			view.setVisibility(View.VISIBLE);
		}
		view.startAnimation(animation);
	}

	private void startSuccessAnimation() {
		SoundManager.playSound(GameEvent.ArcaneSummonSuccess);
		startGenericSummonCompleteAnimation();
		
		ImageView resultCodemon = (ImageView) findViewById(R.id.arcane_result_codemon);
		// In a run without codemons mResult is null, so the result view keeps the race image from
		// setupCodemonImages.
		if (mResult != null) {
			resultCodemon.setImageBitmap(mResult.getCodemon().getImageBitmap());
		}

		// When this fade-in ends, the new codemon's detail screen opens and this screen closes.
		Animation resultAnimation = AnimationUtils.loadAnimation(getContext(), R.animator.summon_result_fade_in);
		resultAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// If this throws, for example when mResult is null, the activity stays open and
				// shows the retry buttons.
				try {
					Intent i = new Intent(getContext(), CodemonDetailActivity.class);
					i.putExtra("extras.codemon.id.string", mResult.getCodemon().getId());
					startActivity(i);
					finish();
				} catch (Exception e) {
					findViewById(R.id.arcane_retry_buttons).setVisibility(View.VISIBLE);
				}
			}
		});
		resultCodemon.setVisibility(View.VISIBLE);
		resultCodemon.startAnimation(resultAnimation);
	}

//######### Event Handling START #########		
	@Override
	public void onClick(View v) {
		if (v != null) {
	    	LoggedInUser user = ApiFactory.getInstance().getLoggedInUser();
	    	if (v.getId() == R.id.credits) {
	    		GoogleAnalyticsTracker.getInstance().trackEvent("Buy Credits", "Summon", "", 1);
	    		startActivity(new Intent(getContext(), CreditsShopActivity.class));
	    	} else if (v.getId() == R.id.codebucks) {
	    		GoogleAnalyticsTracker.getInstance().trackEvent("Buy Codebucks", "Summon", "", 1);
	    		startActivity(new Intent(getContext(), CodebucksShopActivity.class));
	    	} else if (v.getId() == R.id.summonWithBasicSummon) {
	    		// A retry is allowed when the user holds a summon item or has at least the price
	    		// in credits; for example, with a price of 100, 80 credits and no item, the
	    		// buy-credits dialog opens instead.
	    		if (!user.hasSummonItem() && user.getCredits() < SummonType.Basic.getPrice()) {
	    	    	BuyCreditsDialog dialog = new BuyCreditsDialog(this, SummonType.Basic.getPrice());
	    	    	dialog.show(this);
	    		} else {
	    			mSummonType = SummonType.Basic;
					startAnimations();
	    		    // Clearing the old result and flag makes maybeStartResultAnimation wait for
	    		    // the new reply and the new animation end; both arrive later, so it does not
	    		    // matter that startAnimations runs first.
	    		    mResult = null;
	    		    mAnimationHasFinished = false;
	    			if (mCodemon1 != null) {
	    				ApiFactory.getInstance().summonArcane(mCodemon1, mCodemon2, mSummonType, this);
	    			}
	    		}
	    	} else if (v.getId() == R.id.summonWithSpecialSummon) {
	    		// Same rule as the basic summon, using the special item and codebucks.
	    		if (!user.hasSummonSpecialItem() && user.getCodebucks() < SummonType.Special.getPrice()) {
	    	    	BuyCodebucksDialog dialog = new BuyCodebucksDialog(this, SummonType.Special.getPrice());
	    	    	dialog.show(this);
	    		} else {
	    			mSummonType = SummonType.Special;
					startAnimations();
	    		    mResult = null;
	    		    mAnimationHasFinished = false;
	    			if (mCodemon1 != null) {
	    				ApiFactory.getInstance().summonArcane(mCodemon1, mCodemon2, mSummonType, this);
	    			}
	    		}
	    	}
		}
	}

	@Override
	public void onError(String message) {
		// The failure ending plays at once, whether or not the circle animation has finished, and
		// the dialog then offers retry and cancel.
		startFailureAnimation();
		mDialog = new TextWithOkCancelDialog(this, this);
		mDialog.setMessage(message);
		mDialog.setTitle(R.string.network_error);
		mDialog.setPossitiveButtonText(R.string.network_error_retry);
		mDialog.show(this);
	}

	/**
	 * OK leaves the screen as it is, and the retry buttons shown by startFailureAnimation let the
	 * user summon again.
	 */
	@Override
	public void onOkClick() {
	}

	@Override
	public void onCancelClick() {
		// Cancel closes the summon screen.
		finish();
	}

	@Override
	public void onOperationCompleted(ArcaneSummonResult result) {
		// On success, the two source codemons are deleted from the local store and the new codemon
		// is saved in their place.
		if (result.isSuccess()) {
			mCodemon1.deleteFromDb(getContext());
			mCodemon2.deleteFromDb(getContext());
			result.getCodemon().saveToDb(getContext());
		}
		mResult = result;
		updateSummonButtonsText();
		// If the working animation has already ended, the ending starts now; otherwise
		// onAnimationEnd starts it later. For example, with the reply at 1 s and the animation end
		// at 3 s, this call does nothing and the end at 3 s triggers the ending.
		maybeStartResultAnimation();
		updateMainViews();
	}

	private void maybeStartResultAnimation() {
		// Both must hold, so whichever of the reply and the animation end comes second starts the
		// ending.
		if (mResult != null && mAnimationHasFinished) {
			startResultAnimation();
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		mAnimationHasFinished = true;
		// With real codemons this waits for the reply; without them no reply comes, so Special
		// shows success and any other type, including null, shows failure.
		if (mCodemon1 != null) {
			maybeStartResultAnimation();
		} else if (mSummonType == SummonType.Special) {
			startSuccessAnimation();
		} else {
			startFailureAnimation();
		}
	}
	@Override
	public void onAnimationStart(Animation animation) {}
	@Override
	public void onAnimationRepeat(Animation animation) {}
//######### Event Handling END   #########		
}
