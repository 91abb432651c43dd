/*
 * Keeps the signed-in player's profile and counters in memory and mirrors them into the default
 * SharedPreferences. These cover credits, codebucks, challenge stats, shop slots, codeboxes,
 * summon items, scans, the Facebook link and the beginner offer. One shared instance is created on
 * the first getInstance call, which loads stored values and fills defaults for missing keys.
 * Remote requests through ApiFactory pass this object as their callback, so onUserUpdated and
 * onError merge the server reply and then hand it once to any pending listener. Server values for
 * currency, slots and Facebook data are applied only when ApiFactory reports the last synced
 * version in sync. Most setters finish by calling saveUserData, which rewrites every key in one
 * commit.
 */
package net.brisavia.codemon.api.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.facebook.Session;
import com.tapjoy.TapjoyConnect;

import java.util.List;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.api.RemoteLoggedInUserInfo;
import net.brisavia.codemon.api.UserApi;
import net.brisavia.codemon.api.remote.items.PotionRackInfo;
import net.brisavia.codemon.dao.AurasDao;
import net.brisavia.codemon.dao.CodemonDao;
import net.brisavia.codemon.dao.PotionsDao;
import net.brisavia.codemon.dao.SpellsDao;
import net.brisavia.codemon.game.RackInfo;
import net.brisavia.codemon.game.SlotType;
import net.brisavia.codemon.game.info.BattleInfo;
import net.brisavia.codemon.shops.billing.InAppBIllingHelper;

/**
 * This class represent the local view of the logged in user.<br/>
 * It can be used to retrieve basic information about the logged in user and to
 * perform common actions.
 * 
 */
public final class LocalLoggedInUser implements LoggedInUser,
		UserApi.UserUpdateListener {

	/**
	 * Filled from the server reply in onUserUpdated and compared in setPushToken to decide whether
	 * a new registration is needed.
	 */
	private String mPushToken;
	private String mUserName;
	private int mChallengesTotal;
	private int mChallengesWon;
	private int mCredits;
	private int mCodebucks;
	/**
	 * One-shot listener stored by setDisplayName; onError and onUserUpdated clear it after the
	 * first reply, whichever request that reply belongs to.
	 */
	private UserApi.UserUpdateListener mChangeListener;
	private Context mContext;
	private int mReleaseCounter;
	private int mMaxLevelReleased;
	private int mNumCodeboxes;
	private int mNumMisteryCodeboxes;
	private int mNumCodemonSaleSlots;
	private int mNumAuraSaleSlots;
	private int mNumSpellSaleSlots;
	/**
	 * Gates the currency and slot updates in onUserUpdated, setCredits and setCodebucks through
	 * ApiFactory.isVersionInSync.
	 */
	private int mLastSyncedVersion;
	private long mUserId;
	/**
	 * "0" marks no linked Facebook account: it is the load default, logout sets it, and
	 * updateFacebookIfNeeded skips it.
	 */
	private String mFacebookId;
	private String mFacebookAcessToken;
	/**
	 * With no stored value, loads as true when the stored username starts with "player_".
	 */
	private boolean mShouldAskForProfileUpdate;
	private int mPotionsRackVersion;
	private int mNumSummonItems;
	private int mNumSummonSpecialItems;
	private int mNumScans;
	private int mNumBarcodes;
	private boolean mIsBeginner;
	private boolean mDoubleCredits;
	/**
	 * Absolute end time in epoch milliseconds, derived from the remaining time passed to
	 * setNumBarcodesAndScans.
	 */
	private long mBeginnersOfferEndsTimestamp;

	/**
	 * Each key pairs with one field, written in saveUserData and read in loadLocalInfo; changing a
	 * key string makes the stored value load as its default.
	 */
	private static final String LOCAL_CREDITS = "pref.current.user.credits.int";
	private static final String LOCAL_CODEBUCKS = "pref.current.user.codebucks.int";
	private static final String C2DM_TOKEN = "pref.current.c2dm.token.string";
	private static final String CHALLENGES_WON = "pref.current.user.challenges.won.int";
	private static final String CHALLENGES_TOTAL = "pref.current.user.challenges.total.int";
	private static final String USERNAME = "pref.current.user.username.string";
	private static final String RELEASE_COUNTER = "pref.current.user.release.counter.int";
	private static final String MAX_LEVEL_RELEASED = "pref.current.user.max.level.release.int";
	private static final String NUM_CODEBOXES = "pref.current.user.battle.slots.int";
	private static final String NUM_MISTERY_CODEBOXES = "pref.current.user.battle.mistery.slots.int";
	private static final String NUM_CODEMON_SALE_SLOTS = "pref.current.user.shop.slots.codemon.int";
	private static final String NUM_AURA_SALE_SLOTS = "pref.current.user.shop.slots.aura.int";
	private static final String NUM_SPELLS_SALE_SLOTS = "pref.current.user.shop.slots.spells.int";
	private static final String LAST_SYNCHED_VERSION = "pref.current.user.lastversion.int";
	private static final String USER_ID = "pref.current.user.id.long";
	private static final String USER_FACEBOOK_ID = "pref.current.user.facebook.id.string";
	private static final String FACEBOOK_TOKEN = "pref.current.user.facebook.token.string";
	private static final String SHOULD_ASK_PROFILE_UPDATE = "pref.current.user.personalized.boolean";
	private static final String POTIONSRACK_VERSION = "pref.current.user.potionsrack.version.int";
	private static final String NUM_SUMMON_ITEMS = "pref.current.user.summon.items.count.int";
	private static final String NUM_SUMMON_SPECIAL_ITEMS = "pref.current.user.summon.special.count.int";
	private static final String NUM_BARCODES = "pref.current.user.barcodes.count.int";
	private static final String NUM_SCANS = "pref.current.user.totalscans.count.int";
	private static final String OFFER_BEGINNER_PACKAGE = "pref.current.user.isBeginner.boolean";
	private static final String OFFER_BEGINNER_PACKAGE_TIMESTAMP = "pref.current.user.beginner.remainingmilis.long";
	private static final String DOUBLE_CREDITS = "pref.current.user.doubleCredits.boolean";

	/**
	 * Holds the Context from the first getInstance call for the life of the process.
	 */
	private static LocalLoggedInUser sInstance;

	/**
	 * Retrieves the instance of {@link LoggedInUser} to operate with.
	 * 
	 * @param context
	 *            the {@link Context}, used to access shared preferences and
	 *            other components.
	 * @return the instance of the logged in user.
	 */
	public static LocalLoggedInUser getInstance(Context context) {
		// Not synchronized, and any later context argument is ignored once the instance exists.
		if (sInstance == null) {
			sInstance = new LocalLoggedInUser(context);
		}
		return sInstance;
	}

	private LocalLoggedInUser(Context context) {
		mContext = context;
		// State is read from preferences before the instance is returned, so getters are usable at
		// once.
		loadLocalInfo();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPushToken() {
		return mPushToken;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getChallengesWon() {
		return mChallengesWon;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getChallengesTotal() {
		return mChallengesTotal;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getUsername() {
		return mUserName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addChallenge(int challengeType, BattleInfo battleInfo) {
		// The total always grows by one. For an accepted challenge won by side 1, or a retrieved
		// challenge won by side 0, the win count grows as well. For example, an accepted challenge
		// with winner 0 raises only the total.
		mChallengesTotal++;
		// count a win when the winner matches the challenge type
		if (challengeType == ACCEPTED_CHALLENGE && battleInfo.getWinner() == 1) {
			mChallengesWon++;
		}

		if (challengeType == RETRIEVED_CHALLENGE && battleInfo.getWinner() == 0) {
			mChallengesWon++;
		}

		saveUserData();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addCredits(int creditsMade) {
		// No bounds check: a negative amount lowers the balance, and the new value is persisted at
		// once.
		mCredits += creditsMade;
		saveUserData();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCredits() {
		return mCredits;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setProfilePic(Bitmap bitmap) {
		// The cleared flag is not saved here; it reaches preferences on the next saveUserData, for
		// example when the upload reply arrives in onUserUpdated.
		mShouldAskForProfileUpdate = false;
		ApiFactory.getInstance().setProfilePic(bitmap, this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onError(String errorMessage) {
		// Forwards the error only to a listener left by setDisplayName, then drops it so later
		// replies do not reach it.
		if (mChangeListener != null) {
			mChangeListener.onError(errorMessage);
			mChangeListener = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onUserUpdated(RemoteLoggedInUserInfo updatedUserInfo) {
		// A changed username also means the player personalized the profile, so the prompt flag is
		// cleared.
		if (!mUserName.equals(updatedUserInfo.getUsername())) {
			mShouldAskForProfileUpdate = false;
			mUserName = updatedUserInfo.getUsername();
		}
		mPushToken = updatedUserInfo.getPushToken();
		mChallengesTotal = updatedUserInfo.getChallengesTotal();
		mChallengesWon = updatedUserInfo.getChallengesWon();
		mLastSyncedVersion = updatedUserInfo.getLastSynchedVersion();
		// Tapjoy receives the id only when it changed and is positive; a zero id leaves Tapjoy
		// untouched.
		if (updatedUserInfo.getUserId() != mUserId) {
			mUserId = updatedUserInfo.getUserId();
			if (mUserId > 0) {
				// set the user id in Tapjoy.
				TapjoyConnect tjci = TapjoyConnect.getTapjoyConnectInstance();
				if (tjci != null) {
					tjci.setUserID(String.valueOf(mUserId));
				}
			}
		}
		// The listener is called before the version-gated fields below are applied and saved, so
		// getters read during the callback still show the old credits and slots.
		if (mChangeListener != null) {
			mChangeListener.onUserUpdated(updatedUserInfo);
			mChangeListener = null;
		}

		if (ApiFactory.getInstance().isVersionInSync(mLastSyncedVersion)) {
			mNumCodeboxes = updatedUserInfo.getTotalCodeboxes();
			mNumCodemonSaleSlots = updatedUserInfo.getNumCodemonSlots();
			mNumSpellSaleSlots = updatedUserInfo.getNumSpellSlots();
			mNumAuraSaleSlots = updatedUserInfo.getNumAuraSlots();
			mCredits = updatedUserInfo.getCredits();
			mCodebucks = updatedUserInfo.getCodebucks();
			mNumMisteryCodeboxes = updatedUserInfo.getNumMysteryCodeboxes();
			String fbId = updatedUserInfo.getFacebookId();
			// A server Facebook id of "0" never overwrites an id already linked on this device.
			if (!fbId.equals("0")) {
				mFacebookId = fbId;
			}
			mFacebookAcessToken = updatedUserInfo.getFacebookToken();
			mNumBarcodes = updatedUserInfo.getNumBarcodes();
			mNumScans = updatedUserInfo.getTotalScans();
		} else {
			// Out of sync: the server values above are discarded and a sync validation is
			// requested without a listener.
			ApiFactory.getInstance().validateUserSyncCall(null);
		}

		// Runs in both branches, persisting the fields that are always taken from the reply.
		saveUserData();
	}

	/**
	 * Writes every field, so any in-memory change that was not saved yet, such as the profile
	 * flag, is stored too; commit writes synchronously.
	 */
	private void saveUserData() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor e = settings.edit();
		e.putInt(CHALLENGES_WON, mChallengesWon);
		e.putInt(CHALLENGES_TOTAL, mChallengesTotal);
		e.putInt(LOCAL_CREDITS, mCredits);
		e.putInt(LOCAL_CODEBUCKS, mCodebucks);
		e.putString(C2DM_TOKEN, mPushToken);
		e.putString(USERNAME, mUserName);
		e.putInt(RELEASE_COUNTER, mReleaseCounter);
		e.putInt(MAX_LEVEL_RELEASED, mMaxLevelReleased);
		e.putInt(NUM_CODEMON_SALE_SLOTS, mNumCodemonSaleSlots);
		e.putInt(NUM_SPELLS_SALE_SLOTS, mNumSpellSaleSlots);
		e.putInt(NUM_AURA_SALE_SLOTS, mNumAuraSaleSlots);
		e.putInt(NUM_CODEBOXES, mNumCodeboxes);
		e.putInt(NUM_MISTERY_CODEBOXES, mNumMisteryCodeboxes);
		e.putInt(LAST_SYNCHED_VERSION, mLastSyncedVersion);
		e.putLong(USER_ID, mUserId);
		e.putString(USER_FACEBOOK_ID, mFacebookId);
		e.putString(FACEBOOK_TOKEN, mFacebookAcessToken);
		e.putBoolean(SHOULD_ASK_PROFILE_UPDATE, mShouldAskForProfileUpdate);
		e.putInt(POTIONSRACK_VERSION, mPotionsRackVersion);
		e.putInt(NUM_SUMMON_ITEMS, mNumSummonItems);
		e.putInt(NUM_SUMMON_SPECIAL_ITEMS, mNumSummonSpecialItems);
		e.putInt(NUM_BARCODES, mNumBarcodes);
		e.putInt(NUM_SCANS, mNumScans);
		e.putBoolean(OFFER_BEGINNER_PACKAGE, mIsBeginner);
		e.putLong(OFFER_BEGINNER_PACKAGE_TIMESTAMP,
				mBeginnersOfferEndsTimestamp);
		e.putBoolean(DOUBLE_CREDITS, mDoubleCredits);
		e.commit();
	}

	/**
	 * Defaults for a fresh install: 200 credits, 3 codemon sale slots, 5 spell and 5 aura sale
	 * slots, 5 codeboxes, Facebook id "0".
	 */
	private void loadLocalInfo() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		mChallengesWon = settings.getInt(CHALLENGES_WON, 0);
		mChallengesTotal = settings.getInt(CHALLENGES_TOTAL, 0);
		mCredits = settings.getInt(LOCAL_CREDITS, 200);
		mCodebucks = settings.getInt(LOCAL_CODEBUCKS, 0);
		mUserName = settings.getString(USERNAME, "");
		mPushToken = settings.getString(C2DM_TOKEN, "");
		mReleaseCounter = settings.getInt(RELEASE_COUNTER, 0);
		mMaxLevelReleased = settings.getInt(MAX_LEVEL_RELEASED, 0);
		mNumCodemonSaleSlots = settings.getInt(NUM_CODEMON_SALE_SLOTS, 3);
		mNumSpellSaleSlots = settings.getInt(NUM_SPELLS_SALE_SLOTS, 5);
		mNumAuraSaleSlots = settings.getInt(NUM_AURA_SALE_SLOTS, 5);
		mNumCodeboxes = settings.getInt(NUM_CODEBOXES, 5);
		mNumMisteryCodeboxes = settings.getInt(NUM_MISTERY_CODEBOXES, 0);
		mLastSyncedVersion = settings.getInt(LAST_SYNCHED_VERSION, 0);
		mUserId = settings.getLong(USER_ID, 0);
		mFacebookId = settings.getString(USER_FACEBOOK_ID, "0");
		mFacebookAcessToken = settings.getString(FACEBOOK_TOKEN, null);
		// Must follow the username read above, because the default depends on it.
		mShouldAskForProfileUpdate = settings.getBoolean(
				SHOULD_ASK_PROFILE_UPDATE, mUserName.startsWith("player_"));
		mPotionsRackVersion = settings.getInt(POTIONSRACK_VERSION, 0);
		mNumSummonItems = settings.getInt(NUM_SUMMON_ITEMS, 0);
		mNumSummonSpecialItems = settings.getInt(NUM_SUMMON_SPECIAL_ITEMS, 0);
		mNumScans = settings.getInt(NUM_SCANS, 0);
		mNumBarcodes = settings.getInt(NUM_BARCODES, 0);
		mIsBeginner = settings.getBoolean(OFFER_BEGINNER_PACKAGE, false);
		mBeginnersOfferEndsTimestamp = settings.getLong(
				OFFER_BEGINNER_PACKAGE_TIMESTAMP, 0);
		mDoubleCredits = settings.getBoolean(DOUBLE_CREDITS, false);

		// Restores the Tapjoy user id at startup for a user already known from an earlier session.
		if (mUserId > 0) {
			// set the user id in Tapjoy.
			TapjoyConnect tjci = TapjoyConnect.getTapjoyConnectInstance();
			if (tjci != null) {
				tjci.setUserID(String.valueOf(mUserId));
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setPushToken(String pushToken) {
		// Does not store the token itself; mPushToken changes only when the server reply reaches
		// onUserUpdated.
		if (mPushToken == null || !mPushToken.equals(pushToken)) {
			ApiFactory.getInstance().registerForPush(pushToken, this);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDisplayName(String displayName, UserApi.UserUpdateListener listener) {
		// Unchanged name: the listener is called synchronously with this object and no request is
		// sent. Otherwise the listener waits for the server reply.
		if (!mUserName.equals(displayName)) {
			mChangeListener = listener;
			ApiFactory.getInstance().setUserName(displayName, this);
		} else {
			listener.onUserUpdated(this);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getReleaseCounter() {
		return mReleaseCounter;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getMaxLevelReleased() {
		return mMaxLevelReleased;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateReleaseCounter(int levelReleased) {
		// The counter counts every release, while the maximum only rises. With a maximum of 10,
		// releasing level 7 keeps 10 and releasing level 12 sets 12.
		mReleaseCounter++;
		if (levelReleased > mMaxLevelReleased) {
			mMaxLevelReleased = levelReleased;
		}
		saveUserData();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean buySlot(SlotType slotType, final UserApi.UserUpdateListener listener) {
		// The price is checked against local codebucks but not deducted here; the balance changes
		// only through the server reply. With price 50 and 40 codebucks it returns false and sends
		// nothing. A true result means the request was sent, not that the purchase succeeded.
		boolean ret = false;
		int price = slotType.getPrice();
		if (price <= mCodebucks) {
			ApiFactory.getInstance().purchaseSlot(slotType.toString(),
					new UserApi.UserUpdateListener() {

						@Override
						public void onError(String error) {
							listener.onError(error);
						}

						@Override
						public void onUserUpdated(
								RemoteLoggedInUserInfo updatedUserInfo) {
							// The reply is merged into local state before the caller hears of it,
							// so the caller's listener sees the new slot counts.
							LocalLoggedInUser.this
									.onUserUpdated(updatedUserInfo);
							listener.onUserUpdated(updatedUserInfo);
						}
					});
			ret = true;
		}
		return ret;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getTotalCodeboxes() {
		return mNumCodeboxes;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getNumNormalCodeboxes() {
		// Total minus mystery codeboxes; for example 5 in total with 2 mystery gives 3 normal
		// ones.
		return (mNumCodeboxes - mNumMisteryCodeboxes);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getNumCodemonSlots() {
		return mNumCodemonSaleSlots;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getNumSpellSlots() {
		return mNumSpellSaleSlots;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getNumAuraSlots() {
		return mNumAuraSaleSlots;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setCredits(int remoteCredits) {
		// If remote credits are not as the local credits update them
		if (remoteCredits != mCredits) {
			// don't update credits if version is not synched.
			if (ApiFactory.getInstance().isVersionInSync(mLastSyncedVersion)) {
				mCredits = remoteCredits;
				saveUserData();
			}
		}
	}

	@Override
	public void setCodebucks(int remoteCodebucks) {
		// An equal value skips both the sync check and the preferences write.
		if (remoteCodebucks != mCodebucks) {
			// don't update codebucks if version is not synched.
			if (ApiFactory.getInstance().isVersionInSync(mLastSyncedVersion)) {
				mCodebucks = remoteCodebucks;
				saveUserData();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getLastSynchedVersion() {
		return mLastSyncedVersion;
	}

	/**
	 * Not part of the interface; it moves the sync version and so changes how later server values
	 * are gated.
	 */
	public void updateLastSynchedVersion(int lastSynchedVersion) {
		mLastSyncedVersion = lastSynchedVersion;
		saveUserData();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getNumCodemons() {
		// Counted from the DAO on every call rather than cached in preferences.
		return CodemonDao.getNumNormalCodemons(mContext);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getNumRaces() {
		return CodemonDao.getNumRacesOwned(mContext);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getTotalScans() {
		return mNumScans;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getNumBarcodes() {
		return mNumBarcodes;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getUserId() {
		return mUserId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getRelation() {
		// Fixed value naming the logged-in user's relation to their own profile.
		return "self";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFacebookId() {
		return mFacebookId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setFacebookUserId(String facebookId) {
		// Saved locally only; the server is told of the id in updateFacebookIfNeeded.
		mFacebookId = facebookId;
		saveUserData();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateFacebookIfNeeded() {
		// Acts only with an open session and a linked id, and sends the id only when the session
		// token differs from the stored one; the stored token changes when the reply reaches
		// onUserUpdated.
		Session s = Session.getActiveSession();
		if ((s != null) && s.isOpened() && !mFacebookId.equals("0")) {
			String fbToken = Session.getActiveSession().getAccessToken();
			if (!fbToken.equals(mFacebookAcessToken)) {
				ApiFactory.getInstance().setFacebookId(mFacebookId, fbToken,
						this);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFacebookToken() {
		return mFacebookAcessToken;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean shouldAskForProfileUpdate() {
		return mShouldAskForProfileUpdate;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPersonalizationProcessed() {
		// Not saved here; the cleared flag is persisted on the next saveUserData.
		mShouldAskForProfileUpdate = false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onUerLogOutOfFacebook() {
		// Clears the link locally before the server call, so the reply cannot restore it:
		// onUserUpdated ignores a Facebook id of "0". The prompt flag is set again.
		mFacebookAcessToken = null;
		mFacebookId = "0";
		ApiFactory.getInstance().setFacebookId("0", null, this);
		mShouldAskForProfileUpdate = true;
	}

	@Override
	public int getNumMysteryCodeboxes() {
		return mNumMisteryCodeboxes;
	}

	@Override
	public void updateSpellRack(List<RackInfo> spellRackList) {
		SpellsDao.updateSpellRack(mContext, spellRackList);
	}

	@Override
	public void updateAuraRack(List<RackInfo> auraRackList) {
		AurasDao.updateAuraRack(mContext, auraRackList);
	}

	@Override
	public void updatePotionRack(int version,
			List<PotionRackInfo> potionRackList) {
		// Only the potion rack carries a version; it is stored after the DAO update so a failed
		// update leaves the old version.
		PotionsDao.updatePotionRack(mContext, potionRackList);
		mPotionsRackVersion = version;
		saveUserData();
	}

	@Override
	public int getPotionsRackVersion() {
		return mPotionsRackVersion;
	}

	@Override
	public boolean hasSummonItem() {
		return mNumSummonItems > 0;
	}

	@Override
	public boolean hasSummonSpecialItem() {
		return mNumSummonSpecialItems > 0;
	}

	@Override
	public void setSummonItems(int numBasic, int numSpecial) {
		// Writes only when either count differs, avoiding a full preferences rewrite on repeated
		// identical values.
		if ((numBasic != mNumSummonItems)
				|| (numSpecial != mNumSummonSpecialItems)) {
			mNumSummonItems = numBasic;
			mNumSummonSpecialItems = numSpecial;
			saveUserData();
		}
	}

	@Override
	public int getNumBasicSummon() {
		return mNumSummonItems;
	}

	@Override
	public int getNumSpecialSummon() {
		return mNumSummonSpecialItems;
	}

	@Override
	public void setNumBarcodesAndScans(int numBarcodes, int numScans,
			boolean isBeginner, long remainingMilis, boolean doubleCredits) {
		// The end time is recomputed only when one of these four values changes. A new remaining
		// time alone is ignored. With 3600000 ms remaining at time T the end becomes T + 3600000.
		if ((numBarcodes != mNumBarcodes) || (numScans != mNumScans)
				|| (mIsBeginner != isBeginner)
				|| (mDoubleCredits != doubleCredits)) {
			mNumBarcodes = numBarcodes;
			mNumScans = numScans;
			mIsBeginner = isBeginner;
			mBeginnersOfferEndsTimestamp = remainingMilis
					+ System.currentTimeMillis();
			mDoubleCredits = doubleCredits;
			saveUserData();
		}
	}

	@Override
	public int getNumArcaneCodemons() {
		return CodemonDao.getNumArcaneCodemons(mContext);
	}

	@Override
	public int getNumArcaneRaces() {
		return CodemonDao.getNumArcaneRacesOwned(mContext);
	}

	@Override
	public int getCodebucks() {
		return mCodebucks;
	}

	@Override
	public boolean offerBeginnersPackage() {
		// Offered while the end time lies ahead and the billing helper has not validated a
		// beginner package; the stored beginner flag is not consulted.
		return mBeginnersOfferEndsTimestamp > System.currentTimeMillis()
				&& !InAppBIllingHelper.isBeginnerPackageValidated(mContext);
	}

	@Override
	public long getOfferEndingTimestamp() {
		return mBeginnersOfferEndsTimestamp;
	}

	@Override
	public boolean hasDoubleCredits() {
		return mDoubleCredits;
	}

}
