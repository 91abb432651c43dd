/*
 * Maps an absorption value, such as one from ElementUtils.getAbsortionFactor, to a drawable id and
 * a game event.
 */
package net.brisavia.codemon.util;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;

public final class ChallengeUtils {

	private ChallengeUtils() {
	}

	public static int getAbsortionResId(int absortion) {
		return absortion < -45 ? R.drawable.absortion_eee : absortion < -15 ? R.drawable.absortion_ee : absortion < 0 ? R.drawable.absortion_e : absortion == 0 ? R.drawable.absortion_c : absortion < 15 ? R.drawable.absortion_i : absortion < 45 ? R.drawable.absortion_ii : R.drawable.absortion_iii;
	}

	public static GameEvent getAbsortionEvent(int absortion) {
		// Only four events result. Zero and every value from -15 up to 44 count as Ineffective, so
		// -50 gives VeryEffective and 50 gives VeryIneffective.
		return absortion < -45 ? GameEvent.VeryEffective : absortion < -15 ? GameEvent.Effective : absortion < 45 ? GameEvent.Ineffective : GameEvent.VeryIneffective;
	}

}
