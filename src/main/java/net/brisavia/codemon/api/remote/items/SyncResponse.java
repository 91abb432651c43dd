/*
 * Holds a user record, a friend list and a list of quest names. Both lists start empty and grow
 * through add and addResolvedQuest, while setUserInfo replaces the user.
 */
package net.brisavia.codemon.api.remote.items;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.api.RemoteLoggedInUserInfo;
import net.brisavia.codemon.game.BasicUserInfo;

public class SyncResponse
{
	/**
	 * Stays null until setUserInfo is called, so getUser can return null.
	 */
	private RemoteLoggedInUserInfo mUserInfo;
	private List<BasicUserInfo> mFriends;
	private List<String> mResolvedQuests;

	public SyncResponse()
	{
		mFriends = new ArrayList<BasicUserInfo>();
		mResolvedQuests = new ArrayList<String>();
	}

	public void setUserInfo(RemoteLoggedInUserInfo userInfo)
	{
		mUserInfo = userInfo;
	}

	public RemoteLoggedInUserInfo getUser()
	{
		return mUserInfo;
	}

	public void add(BasicUserInfo friend)
	{
		mFriends.add(friend);
	}

	/**
	 * Both list getters return the live lists, not copies.
	 */
	public List<BasicUserInfo> getFriends()
	{
		return mFriends;
	}

	public void addResolvedQuest(String questName)
	{
		mResolvedQuests.add(questName);
	}

	public List<String> getResolvedQuests()
	{
		return mResolvedQuests;
	}
}
