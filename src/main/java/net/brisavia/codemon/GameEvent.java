/*
 * Names the game moments passed to SoundManager.playSound, such as Select and QuestCompleted here.
 */
package net.brisavia.codemon;

public enum GameEvent {
	OpeningBattle, BeginBattle, UseSpell, VeryEffective, Effective, Ineffective, VeryIneffective, Attack_Hit, Attack_Critical, Attack_Block, Attack_Miss, Victory, Defeat, LevelUp, Buy, Sell, Drink, Select, SetAura, ReleaseCodemon, QuestCompleted, AchievementUnlocked, ScanNewItem, ArcaneSummon, ArcaneSummonSuccess, ArcaneSummonFailure
}
