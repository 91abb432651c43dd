/*
 * Animates an XP bar from a codemon's current XP to that XP plus the gain, using the parent
 * progress task for stepping and supplying the per-step update. Each step raises the shown level
 * whenever the running value reaches the level-up threshold.
 */
package net.brisavia.codemon;

import android.widget.TextView;

import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.ui.CustomProgressBar;
import net.brisavia.codemon.util.CodemonUtils;

public class CodemonXpProgressTask extends CodemonUpdateProgressDisplayTask {
	private int mCurrentLevel;
	private TextView mLevelView;

	public CodemonXpProgressTask(Codemon codemon, int xpGained, int numSteps,
			CustomProgressBar progressBar, TextView level, MyAnimationListener listener) {
		super(codemon.getXp(), codemon.getXp() + xpGained, 0, numSteps,
				progressBar, listener);
		mCurrentLevel = codemon.getLevel();
		// This replaces the mMaxValue set by the parent constructor. From here on it is the XP
		// threshold for leaving the current level, which run() compares against.
		mMaxValue = CodemonUtils.getXpForLevelUp(mCurrentLevel);
		mLevelView = level;
	}

	@Override
	protected Runnable createRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				// Checked in a loop, so one step raises the level once for every threshold the
				// value passed.
				while (mCurrentValue >= mMaxValue) {
					// Uh oh...level up!
					mCurrentLevel++;
					mMaxValue = CodemonUtils.getXpForLevelUp(mCurrentLevel);
					// Update display...
					mLevelView.setText("Lvl: " + mCurrentLevel);
				}

				int percentage = CodemonUtils.getXpOfLevelInPercent(
						mCurrentLevel, mCurrentValue);

				// Update display...
				mBar.setText("Xp: " + mCurrentValue / 100 + "/"
						+ mMaxValue / 100);
				mBar.setProgress(percentage);

			}
		};
	}
}
