/*
 * Builds a snapshot of a user's account values from the attributes of one XML element, all read
 * once in the constructor. Fields are read in groups with different failure rules: the id and six
 * collection counts must parse, the two challenge counts fall back to zero together, and a final
 * block stops at its first bad value. After construction the only state that changes is the list
 * of codemon to sync, filled through addSyncCodemon and returned as that same list by
 * getCodemonsToSync.
 */
package net.brisavia.codemon.api.remote.items;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.api.RemoteLoggedInUserInfo;
import net.brisavia.codemon.game.Codemon;

import org.xml.sax.Attributes;

public class RemoteUser implements RemoteLoggedInUserInfo
{
	/**
	 * These are attribute keys, and their text, not the Java names, must match the element; for
	 * example, the push token is read from c2dmToken.
	 */
	private final static String LAST_SYNCHED_VERSION = "lastSynchedVersion";
	private final static String FACEBOOK_TOKEN = "facebookToken";
	private final static String FACEBOOK_USER_ID = "facebookId";
	private final static String CODEBUCKS = "codebucks";
	private static final String CREDITS = "credits";
	private static final String NUM_CODEMON_SLOTS = "numCodemonSlots";
	private static final String NUM_SPELL_SLOTS = "numSpellSlots";
	private static final String NUM_AURA_SLOTS = "numAuraSlots";
	private static final String NUM_CODEBOXES = "numCodeboxes";
	private static final String NUM_MYSTERY_CODEBOXES = "numMysteryCodeboxes";
	private static final String NUM_ARCANE_RACES = "numArcaneRaces";
	private static final String NUM_ARCANE_CODEMONS = "numArcaneCodemons";
	private static final String NUM_CODEMONS = "numCodemons";
	private static final String NUM_RACES = "numRaces";
	private static final String NUM_SCANS = "numScans";
	private static final String NUM_BARCODES = "numBarcodes";
	private static final String NUM_CHALLENGES_TOTAL = "numChallengesTotal";
	private static final String NUM_CHALLENGES_WON = "numChallengesWon";
	private static final String USERNAME = "username";
	private static final String USER_ID = "userId";
	private static final String RELATION = "relation";
	private static final String PUSH_TOKEN = "c2dmToken";

	private long mUserId;
	private String mUsername;
	private String mRelation;
	private String mPushToken;
	private int mNumChallengesWon;
	private int mNumChallengesTotal;
	private int mNumBarcodes;
	private int mNumScans;
	private int mNumCodemons;
	private int mNumRaces;
	private int mNumArcaneCodemons;
	private int mNumArcaneRaces;
	private int mNumMisteryCodeboxes;
	private int mNumCodeboxes;
	private int mNumAuraSlots;
	private int mNumSpellSlots;
	private int mNumCodemonSlots;
	private int mCredits;
	private int mCodebucks;
	private int mLastSyncedVersion;
	private String mFacebookId;
	private String mFacebookToken;
	/**
	 * Starts empty in the constructor and grows only through addSyncCodemon, so it holds
	 * SyncCodemon objects stored under their Codemon type.
	 */
	private ArrayList<Codemon> mSyncCodemon;

	public RemoteUser(Attributes attributes)
	{
		// Nothing catches this: a missing or non-numeric userId throws NumberFormatException out
		// of the constructor, so no object is built.
		mUserId = Long.parseLong(attributes.getValue(USER_ID));
		mUsername = attributes.getValue(USERNAME);
		mRelation = attributes.getValue(RELATION);
		mPushToken = attributes.getValue(PUSH_TOKEN);

		// The two challenge counts fall back to 0 together, so won=5 with total missing gives 0
		// won and 0 total.
		try
		{
			mNumChallengesWon = Integer.parseInt(attributes.getValue(NUM_CHALLENGES_WON));
			mNumChallengesTotal = Integer.parseInt(attributes.getValue(NUM_CHALLENGES_TOTAL));
		}
		catch (NumberFormatException exc)
		{
			mNumChallengesWon = 0;
			mNumChallengesTotal = 0;
		}

		// These six counts have no guard, and Integer.parseInt throws NumberFormatException on
		// null, so each attribute must be present and numeric.
		mNumBarcodes = Integer.parseInt(attributes.getValue(NUM_BARCODES));
		mNumScans = Integer.parseInt(attributes.getValue(NUM_SCANS));
		mNumCodemons = Integer.parseInt(attributes.getValue(NUM_CODEMONS));
		mNumRaces = Integer.parseInt(attributes.getValue(NUM_RACES));
		mNumArcaneCodemons = Integer.parseInt(attributes.getValue(NUM_ARCANE_CODEMONS));
		mNumArcaneRaces = Integer.parseInt(attributes.getValue(NUM_ARCANE_RACES));

		// Only a missing value defaults to 0; a present but non-numeric value still throws from
		// Integer.valueOf.
		if (attributes.getValue(NUM_MYSTERY_CODEBOXES) != null)
		{
			mNumMisteryCodeboxes = Integer.valueOf(attributes.getValue(NUM_MYSTERY_CODEBOXES));
		}
		else
		{
			mNumMisteryCodeboxes = 0;
		}

		// Fields are read in order, and the first failure ends the block, so later fields keep
		// their defaults; a missing credits value leaves codebucks and lastSyncedVersion at 0 and
		// both facebook strings null.
		try
		{
			mNumCodeboxes = Integer.parseInt(attributes.getValue(NUM_CODEBOXES));

			mNumAuraSlots = Integer.parseInt(attributes.getValue(NUM_AURA_SLOTS));
			mNumSpellSlots = Integer.parseInt(attributes.getValue(NUM_SPELL_SLOTS));
			mNumCodemonSlots = Integer.parseInt(attributes.getValue(NUM_CODEMON_SLOTS));
			mCredits = Integer.parseInt(attributes.getValue(CREDITS));
			mCodebucks = Integer.parseInt(attributes.getValue(CODEBUCKS));

			mLastSyncedVersion = Integer.parseInt(attributes.getValue(LAST_SYNCHED_VERSION));

			mFacebookId = attributes.getValue(FACEBOOK_USER_ID);
			mFacebookToken = attributes.getValue(FACEBOOK_TOKEN);
		}
		catch (Exception e)
		{
			// Missing or malformed fields keep what was read so far
		}

		mSyncCodemon = new ArrayList<Codemon>();
	}

	public String getUsername()
	{
		return mUsername;
	}

	public int getChallengesWon()
	{
		return mNumChallengesWon;
	}

	public int getChallengesTotal()
	{
		return mNumChallengesTotal;
	}

	public String getPushToken()
	{
		return mPushToken;
	}

	public int getTotalCodeboxes()
	{
		return mNumCodeboxes;
	}

	public int getNumCodemonSlots()
	{
		return mNumCodemonSlots;
	}

	public int getNumSpellSlots()
	{
		return mNumSpellSlots;
	}

	public int getNumAuraSlots()
	{
		return mNumAuraSlots;
	}

	public int getCredits()
	{
		return mCredits;
	}

	public int getLastSynchedVersion()
	{
		return mLastSyncedVersion;
	}

	public int getNumCodemons()
	{
		return mNumCodemons;
	}

	public int getNumRaces()
	{
		return mNumRaces;
	}

	public int getTotalScans()
	{
		return mNumScans;
	}

	public int getNumBarcodes()
	{
		return mNumBarcodes;
	}

	public long getUserId()
	{
		return mUserId;
	}

	public String getRelation()
	{
		return mRelation;
	}

	public String getFacebookId()
	{
		// A missing id, including one skipped when the block above stopped early, comes back as
		// the string "0" rather than null.
		return mFacebookId == null ? "0" : mFacebookId;
	}

	public String getFacebookToken()
	{
		return mFacebookToken;
	}

	public void addSyncCodemon(SyncCodemon syncCodemon)
	{
		mSyncCodemon.add(syncCodemon);
	}

	/**
	 * Returns the backing list itself, so callers see later additions, and their own changes reach
	 * this object.
	 */
	public List<Codemon> getCodemonsToSync()
	{
		return mSyncCodemon;
	}

	public int getNumMysteryCodeboxes()
	{
		return mNumMisteryCodeboxes;
	}

	/**
	 * Not read from the attributes; the result is always 0.
	 */
	public int getPotionsRackVersion()
	{
		return 0;
	}

	public int getNumArcaneCodemons()
	{
		return mNumArcaneCodemons;
	}

	public int getNumArcaneRaces()
	{
		return mNumArcaneRaces;
	}

	/**
	 * Total minus mystery, so 10 codeboxes with 3 mystery gives 7; if numCodeboxes failed to
	 * parse, it stays 0 and 3 mystery gives -3.
	 */
	public int getNumNormalCodeboxes()
	{
		return mNumCodeboxes - mNumMisteryCodeboxes;
	}

	public int getCodebucks()
	{
		return mCodebucks;
	}
}
