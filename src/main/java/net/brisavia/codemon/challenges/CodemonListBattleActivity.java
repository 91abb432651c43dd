/*
 * Lists codemons like its parent activity but plays the Codiseum background music.
 */
package net.brisavia.codemon.challenges;

import net.brisavia.codemon.CodemonListActivity;
import net.brisavia.codemon.sound.SoundManager;

public class CodemonListBattleActivity extends CodemonListActivity {
    
	@Override
	protected SoundManager.BGMusic getBgMusic() {
		return SoundManager.BGMusic.Codiseum;
	}

}
