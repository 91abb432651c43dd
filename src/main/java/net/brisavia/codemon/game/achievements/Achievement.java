/*
 * Common view of an achievement: completion state, image and text resource ids, id and codebucks
 * reward.
 */
package net.brisavia.codemon.game.achievements;

public interface Achievement {
	public boolean isAchieved();
	public int getAchievedImage();
	public int getTitle();
	public int getDescription();
	public String getId();
	public void setAchieved();
	public int getCodebucks();
}
