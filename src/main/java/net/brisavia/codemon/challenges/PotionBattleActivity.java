/*
 * A potion screen used during battles, differing from PotionActivity only in playing the Codiseum
 * background music.
 */
package net.brisavia.codemon.challenges;

import net.brisavia.codemon.inventory.PotionActivity;
import net.brisavia.codemon.sound.SoundManager;

public class PotionBattleActivity extends PotionActivity {

	@Override
	protected SoundManager.BGMusic getBgMusic() {
		return SoundManager.BGMusic.Codiseum;
	}

}
