/*
 * Decides whether a tutorial still has to be shown and shows it as a TutorialDialog. The
 * shown-or-not flag lives in the default SharedPreferences under each TutorialInfo key. It
 * defaults to true, so a tutorial that was never marked completed is shown, and resetAll sets
 * every key back to true. The show overloads all end in the five-argument form, and when no
 * listener is given the activity itself acts as the dismiss listener.
 */
package net.brisavia.codemon.tutorial;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.ui.MyOverlayDismissListener;
import net.brisavia.codemon.ui.dialogs.TutorialDialog;

public final class Tutorial {

	private Tutorial() {

	}

	/**
	 * A missing key reads as true, so on a fresh install every tutorial qualifies until its
	 * markAsCompleted writes false.
	 */
	public static boolean shouldDisplay(Context appContext, TutorialInfo tutorial) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		return prefs.getBoolean(tutorial.getKey(), true);
	}

	public static void show(int titleResId, int explanationResId, int iconResId, CodemonBaseBaseActivity activity) {
		// The activity is passed twice because CodemonBaseBaseActivity also serves as the
		// MyOverlayDismissListener here.
		show(titleResId, explanationResId, iconResId, activity, activity);
	}

	public static void show(int titleResId, int explanationResId, int iconResId, CodemonBaseBaseActivity activity, MyOverlayDismissListener dismissListener) {
		TutorialDialog dialog = new TutorialDialog(titleResId, explanationResId, iconResId, activity);
		dialog.showDelayed(dismissListener);
	}

	public static void show(final TutorialInfo tutorial, CodemonBaseBaseActivity activity) {
		show(tutorial.getTitleResId(), tutorial.getDescriptionResId(), tutorial.getIconResId(), activity);
	}

	public static void show(final TutorialInfo tutorial, CodemonBaseBaseActivity activity,
			MyOverlayDismissListener dismissListener) {
		show(tutorial.getTitleResId(), tutorial.getDescriptionResId(), tutorial.getIconResId(), activity, dismissListener);
	}

	/**
	 * Walks every TutorialInfo constant and writes true for each, so all tutorials are shown
	 * again.
	 */
	public static void resetAll(Context appContext) {
		TutorialInfo[] tuts = TutorialInfo.values();
		for (int i = 0; i < tuts.length; i++) {
			TutorialInfo tut = tuts[i];
			tut.reset(appContext);
		}
	}
}
