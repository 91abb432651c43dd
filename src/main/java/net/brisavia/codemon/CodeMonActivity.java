/*
 * Main screen that shows a splash over the dashboard fragment while the session, counts and
 * codemon sync start, then fades the splash out. Dismissing the splash takes two triggers, and the
 * second one also opens a redirect activity named in the intent or, if there is none, sets up
 * dashboard listeners and shows today's reward. Once the session opens, it deletes a Facebook app
 * request passed in the launch link. It routes barcode scan results to ScanResultActivity and
 * sends the sync-completed broadcast whether the sync succeeds or fails.
 */
package net.brisavia.codemon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.crashlytics.android.Crashlytics;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.internal.Utility;
import com.tapjoy.TapjoyConnect;

import java.util.Timer;
import java.util.TimerTask;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.dao.BarcodesDao;
import net.brisavia.codemon.scanresult.ScanResultActivity;
import net.brisavia.codemon.shops.billing.InAppBIllingHelper;
import net.brisavia.codemon.ui.dialogs.TextWithOkCancelDialog;
import net.brisavia.codemon.util.BarcodeUtil;
import net.brisavia.codemon.util.Constants;
import net.brisavia.codemon.util.RewardUtils;

public class CodeMonActivity extends CodemonBaseBaseActivity implements TextWithOkCancelDialog.OnOkClickListener, Animation.AnimationListener,
		GenericListener<Boolean> {

	/**
	 * Delay in milliseconds before the onResume timer triggers the splash dismissal.
	 */
	private static final int MIN_SPASH_TIME = 2000;
	private RewardDialog mRewardDialog = null;

	/**
	 * Intent extra holding a fully qualified activity class name to open after the splash.
	 */
	public static final String REDIRECT_ACTIVITY = "extra.redirect.activity.class.name";

	/**
	 * False until the first dismissal trigger; from then on every trigger does the dismissal work.
	 */
	private boolean mShouldDismiss;
	
	/**
	 * Shared by all dismissal triggers, and it swallows any exception thrown during dismissal.
	 */
	private Runnable mDismissSplashRunnable = new Runnable() {
        @Override
        public void run() {
			try {
				dismissSplashScreen();
			} catch (Exception e) {
				// nothing to do
			}
        }};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
		
		Crashlytics.start(this);
		
		setContentView(R.layout.main_activity);
		
	    // Opens a Facebook session only when a token is already cached, without asking the user to
	    // log in.
	    initializeActiveSessionWithCachedToken(this);
		
		// No listener is passed, so nothing here waits on these results.
		ApiFactory.getInstance().getUnreadMessagesCount(null);
		ApiFactory.getInstance().getOpenToMeChallenges(null);
		loadOnMainContainer(new DashboardFragment());

		// The splash takes clicks so the dashboard underneath can't be used while loading.
		findViewById(R.id.splashscreen).setOnClickListener(new IgnoreClickListener());
		
		// This is the first dismissal trigger, about 200 ms after creation. It normally only sets
		// the flag, so the onResume timer at 2000 ms does the fade, which keeps the splash up for
		// about two seconds.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				CodeMonActivity.this.runOnUiThread(mDismissSplashRunnable);
			}});

		// This activity is the sync listener; see onError and onOperationCompleted.
		ApiFactory.getInstance().syncCodemons(this);
		showSyncDialog();
	}

	@Override
	protected void onBillingServiceConnected() {
		InAppBIllingHelper.getPurchasedItems(getBaseContext(), getBillingService());
	}

	/**
	 * Re-runs the dashboard's onResume to refresh it after sync, ignoring failures such as no
	 * fragment being attached.
	 */
	@Override
	protected void onSyncFinished() {
		try {
			getMainFragment().onResume();
		} catch (Exception e) {}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaces the stored intent so the redirect extra and link data are read from the new
		// one; the posted runnable is another dismissal trigger.
		setIntent(intent);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				CodeMonActivity.this.runOnUiThread(mDismissSplashRunnable);
			}});
	}
	
	private void initializeActiveSessionWithCachedToken(Context context) {
        Session session = Session.getActiveSession();
        if (session == null) {
            String applicationId = Utility.getMetadataApplicationId(context);
            if (applicationId != null) {
                Session newSession = new Session(context);
                if (newSession.getState() == SessionState.CREATED_TOKEN_LOADED) {
                    Session.setActiveSession(newSession);
                    newSession.open();
                }
            }
        }
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// No menu items are handled here.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		processFacebookDeepLinkingRequest();
		ApiFactory.getInstance().getMyOpenChallenges(null);

		// The timer runs on a background thread, so dismissal is moved to the UI thread, and the
		// timer cancels itself after its single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				CodeMonActivity.this.runOnUiThread(mDismissSplashRunnable);
				timer.cancel();
			}
		}, MIN_SPASH_TIME);
		
		// If sync finished while the activity was paused, the dialog that is still showing is
		// closed and the finish work runs now.
		if (mSyncingDialog != null && mSyncingDialog.isShowing() && !ApiFactory.getInstance().isSyncing()) {
			mSyncingDialog.dismiss();
			onSyncFinished();
		}
	}
	
	private String requestId;
	
	/**
	 * Keeps only the first of the comma-separated request_ids, so 111,222 stores 111, to be
	 * deleted once the session opens.
	 */
	private void processFacebookDeepLinkingRequest() {
		Uri intentUri = getIntent().getData();

		if (intentUri != null) {
			String requestIdParam = intentUri.getQueryParameter("request_ids");
			if (requestIdParam != null) {
				String array[] = requestIdParam.split(",");
				requestId = array[0];
			}
		}
	}
	
	@Override
	protected void onSessionStateChange(SessionState state, Exception exception) {
	    	// Delete App Request after processing it
	    	if (state.isOpened() && requestId != null) {
	    		deleteRequest(requestId);
	    		requestId = null;
	    	}
	}
	
	private void deleteRequest(final String requestId) {
	    Request request = new Request(Session.getActiveSession(), requestId, null, HttpMethod.DELETE, null);
	    Request.executeBatchAsync(request);
	}
	
	/**
	 * Posts on the main fragment view with a fixed 200 ms delay, so it runs on the UI thread.
	 */
	private void postDelayed(Runnable runnable) {
		findViewById(R.id.mainFragment).postDelayed(runnable, 200);
	}

	/**
	 * Returns true only when the redirect activity is started; an unknown class name falls back to
	 * the normal listeners-and-rewards path.
	 */
	protected boolean openSubActivityOrProcessRewards(Intent intent) {
		String className = intent.getStringExtra(REDIRECT_ACTIVITY);
		if (className != null) {
			try {
				Intent i = new Intent(this, Class.forName(className));
				startActivityForResult(i, Constants.ACTIVITY_NOTIFICATION);
				return true;
			} catch (ClassNotFoundException e) {
				// then just ignore the redirection and process normally
				getMainFragment().setClickListeners();
				processRewards();
			}
		} else {
			getMainFragment().setClickListeners();
			processRewards();
		}

		return false;
	}

	private void processRewards() {
		RewardUtils.Reward reward = RewardUtils.getTodaysReward(getContext());

		// Skips the reward while a reward dialog is already showing, so repeated dismissal
		// triggers don't stack dialogs.
		if (reward != null && (mRewardDialog == null || !mRewardDialog.isShowing())) {
			mRewardDialog = new RewardDialog(this, reward);
			mRewardDialog.show(getMainFragment());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// clean the intent, so later on activity gets recreated, the redirection is not launched again.
		getIntent().removeExtra(REDIRECT_ACTIVITY);

		// After the result screen returns OK, scanning starts again.
		if ((requestCode == Constants.SCAN_RESULT_ACTIVITY) && (resultCode == RESULT_OK)) {
			// relaunch scan activity
			BarcodeUtil.launchScanActivity(this);
		}

		if (requestCode == Constants.SCAN_ACTIVITY) { // direct scan request
			if (resultCode == RESULT_OK) {
				// Handle successful scan
				String contents = intent.getStringExtra("SCAN_RESULT");

				Intent i = new Intent(this, ScanResultActivity.class);
				i.putExtra("extra.barcode.string", contents);
				startActivityForResult(i, Constants.SCAN_RESULT_ACTIVITY);
			} else { // add 1 to counter when scan has been cancelled
				// The cancel count is a static counter on Application, so it is shared across
				// activities.
				Application.sNumScansCancelled++;

				// Prompts only if no barcode was ever scanned, on every second cancel (2nd, 4th,
				// and so on), and while the built-in scanner preference is on, which defaults to
				// true.
				if (BarcodesDao.getNumBarcodesScanned(getContext()) == 0
						&& Application.sNumScansCancelled % 2 == 0
						&& PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_builtin_scanner", true)) {
					// only if has never scanned, asks the user on every second cancel
					TextWithOkCancelDialog dialog = new TextWithOkCancelDialog(this, R.string.problems_scanning_title, R.string.problems_scanning,
							R.string.try_external_program, R.string.cancel, this);
					dialog.show(this);
				}
			}
		}
	}

	@Override
	public void onOkClick() {
		// Turning the preference off also stops this prompt, since its condition requires true.
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
		e.putBoolean("use_builtin_scanner", false);
		e.commit();
	}

	@Override
	public void onCancelClick() {
		// user doesn't want to disable builtin scanner, nothing to do here
	}

	/**
	 * commitAllowingStateLoss lets the replace happen even after state was saved, and any
	 * exception is ignored.
	 */
	protected void loadOnMainContainer(DashboardFragment main) {
		try {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.mainFragment, main);
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			// ignore in case application is going to background or something similar is happening.
		}
	}
	
	private DashboardFragment getMainFragment() {
		return (DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.mainFragment);
	}

	/**
	 * The first call only sets the flag. Each later call, including those from later resumes, runs
	 * the redirect or reward step again and fades the splash only while it is still visible.
	 */
	private synchronized void dismissSplashScreen() {
		// prevent popping up immediately
		if (!mShouldDismiss) {
			mShouldDismiss = true;
		} else {
			openSubActivityOrProcessRewards(getIntent());

			View splash = findViewById(R.id.splashscreen);
			if (splash.getVisibility() == View.VISIBLE) {
				Animation fadeOut = AnimationUtils.loadAnimation(CodeMonActivity.this, R.animator.fade_out);
				fadeOut.setAnimationListener(CodeMonActivity.this);
				splash.startAnimation(fadeOut);
			}
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		/* nothing to do */
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		/* nothing to do */
	}
	
	/**
	 * Hides the splash for good once the fade ends, ignoring errors.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		try {
			findViewById(R.id.splashscreen).setVisibility(View.GONE);
		} catch (Exception e) {}
	}

	protected Context getContext() {
		return getBaseContext();
	}

	public class IgnoreClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// nothing to do, just to not let user to interact with application before it is loaded
		}
	}
	
    /**
     * A failure is logged and then reported with the same local sync-completed broadcast as a
     * success.
     */
    @Override
    public void onError(String error) {
    	Log.e("Error:", error);
		Intent intent = new Intent("com.codemonthegame.message.sync.completed");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onOperationCompleted(Boolean object) {
		Intent intent = new Intent("com.codemonthegame.message.sync.completed");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    
    @Override
    protected boolean checkAchievementsInThisActivity() {
    	return true;
    }
}
