/*
 * Same scroll screen, but with the Codiseum background music.
 */
package net.brisavia.codemon.inventory;

import net.brisavia.codemon.sound.SoundManager;

public class ScrollBattleActivity extends ScrollActivity {
	@Override
	protected SoundManager.BGMusic getBgMusic() {
		return SoundManager.BGMusic.Codiseum;
	}
}
