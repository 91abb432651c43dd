/*
 * The same friend selection screen as its parent, playing the Codiseum background music instead.
 */
package net.brisavia.codemon.players.friends;

import net.brisavia.codemon.sound.SoundManager;

public class FriendSelectionBattleActivity extends
		FriendSelectionActivity {

	@Override
	protected SoundManager.BGMusic getBgMusic() {
		return SoundManager.BGMusic.Codiseum;
	}
}
