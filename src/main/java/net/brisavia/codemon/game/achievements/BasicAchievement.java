/*
 * Detached copy of a LocalAchievement's id, title, description and image ids that starts
 * unachieved whatever the source's state; setAchieved only flips the in-memory flag and persists
 * nothing.
 */
package net.brisavia.codemon.game.achievements;

public class BasicAchievement implements Achievement {
	
	private String mId;
	private int mTitle;
	private int mDescription;
	private int mAchievedImage;
	private boolean mIsAchieved;
	
	public BasicAchievement(LocalAchievement localAchievement){
		mId = localAchievement.getId();
		mTitle = localAchievement.getTitle();
		mDescription = localAchievement.getDescription();
		mAchievedImage = localAchievement.getAchievedImage();
		mIsAchieved = false;
	}

	@Override
	public int getCodebucks() {
		// Carries no reward; the source's codebucks are not copied.
		return 0;
	}
	

	@Override
	public boolean isAchieved() {
		return mIsAchieved;
	}

	@Override
	public int getAchievedImage() {
		return mAchievedImage;
	}

	@Override
	public int getTitle() {
		return mTitle;
	}

	@Override
	public int getDescription() {
		return mDescription;
	}

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public void setAchieved() {
		mIsAchieved = true;
	}

}
