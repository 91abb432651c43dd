/*
 * Keeps two parallel lists; addId appends to both together, so index i of the ids matches index i
 * of the tokens.
 */
package net.brisavia.codemon.api.remote.items;

import java.util.ArrayList;
import java.util.List;

public class VerifiedItems
{
	private List<String> mIds;
	private List<String> mTokens;

	public VerifiedItems()
	{
		mIds = new ArrayList<String>();
		mTokens = new ArrayList<String>();
	}

	public List<String> getIds()
	{
		return mIds;
	}

	public List<String> getTokens()
	{
		return mTokens;
	}

	public void addId(String id, String token)
	{
		mIds.add(id);
		mTokens.add(token);
	}
}
