package net.brisavia.codemon;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.game.achievements.AchievementsManager;
import net.brisavia.codemon.sound.SoundManager;

/**
 * Holds the process-wide context, the custom font and the kid-safe flag, and starts the API, the
 * sounds, the achievements and the healing of codemons.
 */
public class Application extends android.app.Application {

	private static final long HEAL_PERIOD = 60000L;

	public static int sNumScansCancelled = 0;

	private static Context sContext;
	private static Typeface sTypeface;
	private static Boolean sKidSafe;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
		ApiFactory.getInstance().initialize(this);
		SoundManager.initialize(this);
		// The manager asks the API for the achievements, so it starts after it.
		AchievementsManager.initialize(this);
		new Timer(true).schedule(new HealCodemonsTask(getContentResolver()), 0, HEAL_PERIOD);
	}

	public static Context getContext() {
		return sContext;
	}

	public static Typeface getTypeface() {
		if (sTypeface == null) {
			sTypeface = Typeface.createFromAsset(sContext.getAssets(), "fonts/codemon.ttf");
		}
		return sTypeface;
	}

	public static void setTypefaceToAllTextViews(View view) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(getTypeface());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setTypefaceToAllTextViews(group.getChildAt(i));
			}
		}
	}

	/**
	 * Drops the bitmap images of every ImageView below the view, so they can be reclaimed. Other
	 * drawables stay: a loading animation may still be started by a task posted before.
	 */
	public static void recycleAllBitmaps(View view) {
		if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
			((ImageView) view).setImageDrawable(null);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				recycleAllBitmaps(group.getChildAt(i));
			}
		}
	}

	public static boolean getKidSafe() {
		if (sKidSafe == null) {
			sKidSafe = PreferenceManager.getDefaultSharedPreferences(sContext).getBoolean("disable_interaction", false);
		}
		return sKidSafe;
	}

	/**
	 * Called before the preference is stored, so the new value is kept here.
	 */
	public static void updateKidSafeStatus(boolean kidSafe) {
		sKidSafe = kidSafe;
	}

	public static void checkAchievements(CodemonBaseBaseActivity activity) {
		AchievementsManager.getInstance().checkAchievements(activity);
	}

	public static int getCurrentAppVersion() {
		try {
			return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
