/*
 * Models one creature with its elements, base stats, level and XP, life, blessing and scroll
 * modifiers, and challenge and sale state, stored as one row in the CodeMons content provider.
 * Static loaders query the provider and build instances through loadFromCurrentCursor. Mutators
 * such as setBlessing, applyScroll, setChallengeDetails and heal write back through saveToDb.
 * Effective stats add bless and scroll bonuses to the base values, and max life, damage and attack
 * counts scale those by level. The instance is its own listener for challenge and shop API
 * callbacks, which update state and save it using a static Context shared by all instances.
 */
package net.brisavia.codemon.game;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Serializable;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.BattlesApi;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.api.ShopApi;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.dao.CodemonDao;
import net.brisavia.codemon.game.info.BattleInfo;
import net.brisavia.codemon.game.shop.SellableGameItem;
import net.brisavia.codemon.provider.CodeMons;
import net.brisavia.codemon.util.CodemonUtils;
import net.brisavia.codemon.util.ElementUtils;

/**
 * Implements the challenge and shop listener interfaces itself, so API calls can report straight
 * back to the creature they concern.
 */
public class Codemon implements BattlesApi.ChallengeListener, CodemonDisplayMethods, Serializable, ShopApi.ItemListingListener , GameItem, GameItemInfo, SellableGameItem{

	/**
	 * Side markers passed as the owner argument of applyBatlleResult, where they select this
	 * side's damage and are compared with BattleInfo.getWinner.
	 */
	public static final int CHALLENGER = 0;
	public static final int CHALLENGEE = 1;
	
	/**
	 * Starts at 1; addXP raises it one step per threshold crossed and stops at 100.
	 */
	protected int mLevel; 
	
	/** five minutes, in milliseconds */
	public static final long HEAL_GAP = 1000*60*5;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Bound selection used by both the lookup and the update on saveToDb's first-save path.
	 */
	private static final String SELECT_BY_GLOBALID = "globalId = ?";
	
	/**
	 * Shared by every instance. The constructor sets it only while it is null, but the loaders and
	 * putOnSale overwrite it. Methods that take no context use it, including getName(), heal,
	 * getImageBitmap's race check, the challenge callbacks and validateEpic.
	 */
	protected static Context mContext;
	
	private String mTargetPlayer;
	/**
	 * Null, empty or "0" all mean no active challenge, as isOnChallenge tests.
	 */
	private String mChallengeId=null;
	
	protected String mGlobalId;
	
	private long mTargetPlayerId;
	protected boolean mIsEpic;
	
	protected String mOwner;
	protected long mOwnerId;
	protected int mXP;
	/**
	 * Zero means unblessed. isBlessed tests this value, not mBlessType, and the loader reads bless
	 * type and rarity only when it is positive.
	 */
	protected int mBlessValue=0;
	/**
	 * Null when there is no scroll. hasScroll tests mScrollRarity, and cleanScroll clears both
	 * fields together.
	 */
	protected ModifierType mScrollType;
	protected Rarity mScrollRarity;
	
	
	protected ModifierType mBlessType;
	protected Rarity mBlessRarity;
	private boolean mIsMystery;
	/**
	 * Local provider row id as a string. It stays null until saveToDb inserts or matches a row,
	 * and whether it is null decides if saveToDb updates or creates the row.
	 */
	protected String mId;
	/**
	 * 1 after setChallengeCompleted; reset to 0 when a challenge starts or a battle result is
	 * applied.
	 */
	protected int mChallengeCompleted;

	/**
	 * Derived on load from listing_id being greater than zero; nothing here sets it otherwise.
	 */
	private boolean mIsListed;
	
	/**
	 * Held only from putOnSale until onItemPosted, which clears it; onError forwards to it but
	 * leaves it set.
	 */
	private GenericListener<String> mSaleManagerListener;


	private int mDefenseRatio;



	private int mPow;
	
	
	/**
	 * Percent share of the primary element. A value of 50 makes the creature arcane, and on load
	 * the secondary factor is 100 minus this.
	 */
	protected int mPrimaryElementFactor;


	/**
	 * Percent; on load the defense ratio is 100 minus this.
	 */
	protected int mAttackRatio;


	private int mThg;
	/**
	 * Stored life without the THG scroll bonus, which getCurrentLife adds only when the value is
	 * read.
	 */
	protected int mCurrentLife;



	private int mDex;
	
	
	/** timestamp of last time life points were calculated */
	private long mLastTimestamp;


	private int mPrimaryElement;
	private String mName;
	private int mSecondaryElement;
	
	/**
	 * Flags read from the provider, where value 1 (the low bit) marks epic on load. getSpecial
	 * recomputes the flags from state, but saveToDb writes this field as loaded.
	 */
	protected int mSpecial;



	private int mSecondaryElementFactor;
	

	
	/**
	 * Fetches only the matching row's id in saveToDb.
	 */
	private static final String[] PROJECTION_ID = new String[] {"_id"};
	
		
	/**
	 * Starts a fresh creature at level 1 with no XP and the heal clock set to now; stats stay zero
	 * until set.
	 */
	public Codemon (Context context, boolean isEpic) {
		if (mContext==null) {
			mContext = context;
		}
		mXP = 0;
		mLevel = 1;
		mLastTimestamp = System.currentTimeMillis();
		mIsEpic = isEpic;
	}
	
	/**
	 * Each loader runs one query and returns null unless exactly one row matches; see
	 * loadFromCursorAndCloseIt.
	 */
	public static Codemon loadByListingId (Context context, String listingId) {
		mContext = context;
		ContentResolver contentResolver = context.getContentResolver();
		String loadByListingIdStatement = "listing_id = ?";
		
		Cursor cursor = contentResolver.query(CodeMons.CONTENT_URI, null, loadByListingIdStatement, new String[]{listingId}, null);
		
		return loadFromCursorAndCloseIt(cursor, context);
	}
	
	public static Codemon loadFromProvider (Context context, long codemonId) {
		return loadFromProvider(context, String.valueOf(codemonId));
	}
	/**
	 * Looks up by the local _id column.
	 */
	public static Codemon loadFromProvider (Context context, String codemonId) {
		mContext = context;
		ContentResolver contentResolver = context.getContentResolver();
		String selectSingleStatement = "_id = ?";
		
		Cursor cursor = contentResolver.query(CodeMons.CONTENT_URI, null, selectSingleStatement, new String[]{codemonId}, null);
		
		return loadFromCursorAndCloseIt(cursor, context);
	}
	
	
	/**
	 * Matches the globalId column against codemonId.
	 */
	public static Codemon loadFromProviderWithGlobalId (Context context, long codemonId) {
		mContext = context;
		ContentResolver contentResolver = context.getContentResolver();
		String selectSingleStatement = "globalId = "+codemonId;
		
		Cursor cursor = contentResolver.query(CodeMons.CONTENT_URI, null, selectSingleStatement, null, null);
		return loadFromCursorAndCloseIt(cursor, context);
	}
	
	/**
	 * Does not assign the shared context, unless the new instance is the first to set it.
	 */
	public static Codemon getByChallengeId (Context context, String challengeId) {
		ContentResolver contentResolver = context.getContentResolver();
		String loadByChallengeIdStatement = "challenge_id = ?";
		
		Cursor cursor = contentResolver.query(CodeMons.CONTENT_URI, null, loadByChallengeIdStatement, new String[]{challengeId}, null);
		
		return loadFromCursorAndCloseIt(cursor, context);
		
	}
	/**
	 * Zero or several matching rows both give null, and the cursor is closed in either case.
	 */
	private static Codemon loadFromCursorAndCloseIt(Cursor cursor, Context context)
	{
		Codemon ret = null;
		int cnt = cursor.getCount();
		if (cnt == 1)
		{
			cursor.moveToFirst(); 
			ret = loadFromCurrentCursor(cursor, context); 
		}
		cursor.close(); 
		return ret;
	}
	
	/**
	 * Takes the owner name and id from the currently logged-in user.
	 */
	public static Codemon loadFromCurrentCursor(Cursor cursor, Context context) {
		LoggedInUser loggedInUser = ApiFactory.getInstance().getLoggedInUser();
		return loadFromCurrentCursor(cursor, context, loggedInUser.getUsername(), loggedInUser.getUserId(), true);
	}
	/**
	 * Reads the cursor's current row without moving it, so a caller iterating a multi-row cursor
	 * can call this once per row. Secondary factor and defense ratio are complements, e.g.
	 * base_percent_primary 70 gives 30. Enum columns are parsed by name, so bless columns are read
	 * only when bless_value is positive and scroll rarity only when scroll_type is non-null.
	 */
	public static Codemon loadFromCurrentCursor(Cursor cursor, Context context, String username, long userId, boolean isIncludeBlessingsAndScrolls) {
		Codemon ret = new Codemon(context, false);
		ret.setPrimaryElement(cursor.getInt(CodeMons.getIndex(cursor,"element_primary")));
		ret.setSecondaryElement(cursor.getInt(CodeMons.getIndex(cursor,"element_secondary")));
		ret.mName = cursor.getString(CodeMons.getIndex(cursor,"name"));
		ret.setPrimaryElementFactor(cursor.getInt(CodeMons.getIndex(cursor,"base_percent_primary")));
		ret.setSecondaryElementFactor(100-ret.mPrimaryElementFactor);
		ret.setAttackRatio(cursor.getInt(CodeMons.getIndex(cursor,"base_percent_attack")));
		ret.setDefenseRatio(100-ret.mAttackRatio);
		ret.setDex(cursor.getInt(CodeMons.getIndex(cursor,"base_dex")));
		ret.setPow(cursor.getInt(CodeMons.getIndex(cursor,"base_pow")));
		ret.setThg(cursor.getInt(CodeMons.getIndex(cursor,"base_thg")));
		ret.mLevel = cursor.getInt(CodeMons.getIndex(cursor,"current_level"));
		ret.mXP = cursor.getInt(CodeMons.getIndex(cursor,"experience"));
		ret.mBlessValue= cursor.getInt(CodeMons.getIndex(cursor,"bless_value"));
		ret.mGlobalId = cursor.getString(CodeMons.getIndex(cursor,"globalId"));
		if (ret.mBlessValue>0) {
			ret.mBlessType = ModifierType.valueOf(cursor.getString(CodeMons.getIndex(cursor,"bless_type")));
			ret.mBlessRarity = Rarity.valueOf(cursor.getString(CodeMons.getIndex(cursor,"bless_rarity")));
		}
		String spellType = cursor.getString(CodeMons.getIndex(cursor,"scroll_type"));
		if (spellType != null) {
			ret.mScrollType = ModifierType.valueOf(spellType);
			ret.mScrollRarity = Rarity.valueOf(cursor.getString(CodeMons.getIndex(cursor,"scroll_rarity")));
		} 
		
		ret.mChallengeId = cursor.getString(CodeMons.getIndex(cursor,"challenge_id"));
		// Only a stored 1 means true.
		ret.mIsMystery = cursor.getInt(CodeMons.getIndex(cursor,"isMystery")) ==1;
		ret.mLastTimestamp = cursor.getLong(CodeMons.getIndex(cursor, "last_heal_timestamp"));
		ret.mCurrentLife = cursor.getInt(CodeMons.getIndex(cursor, "current_life"));
		ret.mId = cursor.getString(CodeMons.getIndex(cursor, "_id"));
		ret.mChallengeCompleted = cursor.getInt(CodeMons.getIndex(cursor, "challenge_completed"));
		
		ret.mOwner = username;
		ret.mOwnerId = userId;

		ret.mTargetPlayer  = cursor.getString(CodeMons.getIndex(cursor, "target_username"));
		ret.mTargetPlayerId  = cursor.getLong(CodeMons.getIndex(cursor, "target_userId"));
		
		ret.mSpecial  = cursor.getInt(CodeMons.getIndex(cursor, "special"));
		// Epic is the low bit: special 1 or 3 gives epic, while 0 or 2 does not.
		ret.mIsEpic = ret.mSpecial %2 == 1;
		
		// Any positive listing id marks the creature as listed.
		ret.mIsListed  = cursor.getInt(CodeMons.getIndex(cursor, "listing_id")) > 0;
		
		return ret;
	}

	
	public void setPrimaryElementFactor(int primaryElementFactor) {
		mPrimaryElementFactor = primaryElementFactor;
	}
	
	public void setSecondaryElementFactor(int secondaryElementFactor) {
		mSecondaryElementFactor = secondaryElementFactor;
	}

	public void setThg(int thg) {
		mThg = thg;
	}

	public void setPow(int pow) {
		mPow = pow;
	}
	public void setDex(int dex) {
		mDex = dex;
	}

	public void setAttackRatio(int attackRatio) {
		mAttackRatio = attackRatio;
	}
	
	public void setDefenseRatio(int defenseRatio) {
		mDefenseRatio = defenseRatio;
	}


	public void setPrimaryElement(int element) {
		mPrimaryElement = element;
		
	}
	public void setSecondaryElement (int element) {
		mSecondaryElement = element;
		
	}

	public int getElementPrimary () {
		return mPrimaryElement;
	}
	public String getElementPrimaryDesc () {
		return ElementUtils.getElementById(mPrimaryElement) + ": " + mPrimaryElementFactor + "%";
	}

	public int getElementSecondary () {
		return mSecondaryElement;
	}
	public int getElementPrimaryFactor () {
		return mPrimaryElementFactor;
	}
	public int getElementSecondaryFactor () {
		return mSecondaryElementFactor;
	}
	public String getElementSecondaryDesc () {
		return ElementUtils.getElementById(mSecondaryElement) + ": " + mSecondaryElementFactor + "%";
	}

	public int getAttackRatio () {
		return mAttackRatio;
	}
	public int getDefenseRatio () {
		return mDefenseRatio;
	}


	public int getEffectiveDex() {
		return applyBlessAndScroll (mDex, ModifierType.DEX);
	}
	
	

	
	/**
	 * With mId set, writes the mutable state and challenge columns to that _id row, leaving base
	 * stats, elements and name untouched. With mId null, also writes the base columns, records the
	 * race as known, then updates a row with the same globalId and adopts its id, or inserts and
	 * takes the id from the returned URI's last segment. Bless columns are written only while
	 * blessed, so a zero bless value leaves stored bless columns as they were.
	 */
	public void saveToDb(Context context) {
		ContentValues values = new ContentValues();
		if (isBlessed()) {
			values.put("bless_type", mBlessType.toString());
			values.put("bless_value", mBlessValue);
			values.put("bless_rarity", mBlessRarity.toString());
		}
		if (hasScroll()) {
			values.put("scroll_type", mScrollType.toString());
			values.put("scroll_rarity", mScrollRarity.toString());
		} else {
			// Explicit nulls clear a removed scroll from the row instead of keeping the previous
			// save's values.
			values.put("scroll_type", (String)null);
			values.put("scroll_rarity", (String)null);
		}
		values.put("current_level", mLevel);
		values.put("experience", mXP);
		values.put("current_life", mCurrentLife);
		values.put("last_heal_timestamp", mLastTimestamp);
		values.put("globalId", mGlobalId);
		values.put("isMystery", mIsMystery ? 1 : 0);
		
		
		if (mId != null) {
			values.put("special", mSpecial);
			values.put("challenge_id", mChallengeId);
			values.put("challenge_completed", mChallengeCompleted);
			values.put("target_username", mTargetPlayer);
			values.put("target_userId", mTargetPlayerId);
			
			context.getContentResolver().update(CodeMons.CONTENT_URI, values, "_ID = ?", new String[]{mId});
		} else {
			values.put("element_primary", mPrimaryElement);		
			values.put("element_secondary", mSecondaryElement);
			values.put("name", getName());
			values.put("base_percent_primary", mPrimaryElementFactor);
			values.put("base_percent_attack", mAttackRatio);
			values.put("base_pow", mPow);
			values.put("base_dex", mDex);
			values.put("base_thg", mThg);
			
			
			values.put("special", mSpecial);
			
			
			
			// Records the element pair as a seen race, arcane or normal by isArcane, each time a
			// creature without a local id is saved.
			if (isArcane())
				CodemonUtils.setArcaneRaceKnown(context, mPrimaryElement, mSecondaryElement);
			else
				CodemonUtils.setRaceKnown(context, mPrimaryElement, mSecondaryElement);
	
			Cursor cursor = context.getContentResolver().query(CodeMons.CONTENT_URI, PROJECTION_ID, SELECT_BY_GLOBALID, new String[]{mGlobalId}, null);
			// A row with this global id already exists, so it is updated and its _id adopted
			// rather than inserting a second row.
			if (cursor.moveToFirst()) {
				context.getContentResolver().update(CodeMons.CONTENT_URI, values, SELECT_BY_GLOBALID, new String[]{mGlobalId});
				mId = cursor.getString(0);
			} else {
				Uri insertedCodemon = context.getContentResolver().insert(CodeMons.CONTENT_URI, values);
				mId = insertedCodemon.getLastPathSegment();
			}
		
			
			cursor.close();
		}
	}
	
	
	
	/**
	 * Resolves the name with the shared static context.
	 */
	public String getName() {
		return getName(mContext);
	}
	/**
	 * Presence is keyed on rarity; type and rarity are always set and cleared together here.
	 */
	public boolean hasScroll() {
		return mScrollRarity != null;
		
	}

	
	public void deleteFromDb(Context context) {
		CodemonDao.deleteByLocalId(context, mId);
	}

	public String getId() {
		return mId;
	}
	@Override
	public int getLevel() {
		return mLevel;
	}
	
	public int getXp() {
		return mXP;
	}

	@Override
	public Bitmap getImageBitmap(Context context) {
		Bitmap ret;
		// Known races get their own image, arcane or normal, in the epic or plain variant. Unknown
		// races get a placeholder. Race knowledge is checked with the shared context, while the
		// placeholder uses the passed one.
		if (CodemonUtils.isRaceKnown(mContext, this)) {
			if (isArcane())
				ret = CodemonUtils.getArcaneRaceImage(mPrimaryElement, mSecondaryElement, isEpic());
			else
				ret = CodemonUtils.getRaceImage(mPrimaryElement, mSecondaryElement, isEpic());
		} else {
			ret = CodemonUtils.getUnknownRaceImage(context);
		}
		return ret;
	}
	
	/**
	 * Exactly a 50/50 split; e.g. 60/40 is not arcane.
	 */
	public boolean isArcane () {
		return mPrimaryElementFactor==50;
	}
	
	
	@Override
	public int getNameResId() {
		return isArcane() ? CodemonUtils.getArcaneRaceNameResId(mPrimaryElement, mSecondaryElement)
	    : CodemonUtils.getRaceNameResId(mPrimaryElement, mSecondaryElement);
	}
	
	@Override
	public String getName(Context context) {
		if (mName==null || mName.length()==0) {
			mName = CodemonUtils.getRaceName(context, this);
		}
		
		return mName;
	}

	
	/**
	 * Replaces any earlier blessing and saves immediately.
	 */
	public void setBlessing (Context context, Aura newAura) {
		mBlessType = newAura.getType();
		mBlessValue = newAura.getValue();
		mBlessRarity = newAura.getRarity();
		saveToDb(context);
	}

	public boolean isBlessed() {
		return mBlessValue>0;
	}
	
	public ModifierType getBlessType() {
		return mBlessType;
	}
	public int getBlessValue() {
		return mBlessValue;
	}
	public Rarity getBlessRarity() {
		return mBlessRarity;
	}
	

	public boolean isOnChallenge() {
		return mChallengeId!=null && mChallengeId.length() > 0 && !mChallengeId.equals("0");
	}

	/**
	 * Starts a challenge: resets the completion flag and saves.
	 */
	public void setChallengeDetails (Context context, String challengeId, String targetPlayerUsername, long targetPlayer, boolean isMystery) {
		mChallengeId = challengeId;
		mChallengeCompleted = 0;
		mTargetPlayer = targetPlayerUsername;
		mTargetPlayerId = targetPlayer;
		mIsMystery = isMystery;
		saveToDb(context);
	}
	
	
	/**
	 * Entry point that also saves. The protected overload leaves saving to its caller, and
	 * applyBatlleResult saves on its own.
	 */
	public void addXP (CodemonBaseBaseActivity activity, int xpToAdd) {
		addXP(xpToAdd, activity);
		saveToDb(activity);
	}
	
	
	/**
	 * One award can cross several thresholds, and the loop levels up once per threshold. Each
	 * level-up heals fully at the new level's max life and, given an activity, checks achievements.
	 * At level 100, XP is pinned and any excess is dropped.
	 */
	protected void addXP (int xpToAdd, CodemonBaseBaseActivity activity) {
		if (mLevel<100) {
			mXP += xpToAdd;
			// XP is a running total that is never reduced on level-up, so each pass compares it
			// with the next level's threshold.
			while (mXP >= CodemonUtils.getXpForLevelUp(mLevel)) {
				mLevel++;
				
				
				// getMaxLife already sees the incremented level here.
				healFully();
				// A battle retrieved after its screen is gone has no activity to check them on.
				if (activity != null) {
					Application.checkAchievements(activity);
				}
				// level 100 is the cap: xp is pinned just above the last threshold
				if (mLevel == 100) {
					mXP = CodemonUtils.getXpForLevelUp(99)+1;
					return;
				}
			}
		} else {
			mXP = CodemonUtils.getXpForLevelUp(99)+1;
		}
	}

	public void healFully () {
		mCurrentLife = getMaxLife(); 
	}

	/**
	 * E.g. level 5 with effective THG 12 gives 60.
	 */
	public int getMaxLife() {
		return mLevel*getEffectiveThg();
	}
	
	public int getEffectivePow() {
		return applyBlessAndScroll (mPow, ModifierType.POW);
	}
	
	/**
	 * Clamps at zero and restamps the heal timestamp.
	 */
	public void loseLifePoints (int points) {
		mCurrentLife -= points;
		if (mCurrentLife<0) {
			mCurrentLife = 0;
		}
		mLastTimestamp = System.currentTimeMillis();
	}
	
	public int getCurrentLife () {
		// A THG scroll adds its value times level on top of stored life, e.g. value 2 at level 10
		// adds 20. This can exceed getMaxLife, while isAlive and isHealed use stored life only.
		return hasScroll() && mScrollType==ModifierType.THG ? mCurrentLife+(Spell.getValue (mScrollType, mScrollRarity)*getLevel()) : mCurrentLife ;
	}

	public boolean isAlive() {
		return mCurrentLife>0;
	}

	/**
	 * Capped at max life and saved through the shared context.
	 */
	public void heal(int points) {
		mCurrentLife = Math.min(getMaxLife(), mCurrentLife+points);
		
		saveToDb(mContext);
	}
	public int getXpOfCurrentLevelInPercent() {
		return CodemonUtils.getXpOfLevelInPercent(mLevel, mXP);
	}

	
	public boolean isHealed() {
		return mCurrentLife == getMaxLife();
	}

	
	/**
	 * Bless and scroll bonuses add independently when each matches the type. E.g. base POW 10 with
	 * a POW bless of 3 and a POW scroll whose Spell.getValue is 2 gives 15.
	 */
	private int applyBlessAndScroll (int initialValue, ModifierType type)  {
		int ret = initialValue;
		if (isBlessed() && mBlessType.equals(type)) {
			ret+=mBlessValue;
		}
		if (hasScroll() && mScrollType.equals(type))
			ret+=Spell.getValue (mScrollType, mScrollRarity);
		return ret;
	}

	public int getEffectiveAttackRatio() {
		return applyBlessAndScroll (mAttackRatio, ModifierType.ATTACK);
	}

	public int getEffectiveDefenseRatio() {
		return applyBlessAndScroll (mDefenseRatio, ModifierType.DEFENSE);
	}

	public int getEffectiveThg() {
		return applyBlessAndScroll (mThg , ModifierType.THG);
	}
	

	
	
	/**
	 * Null removes the current scroll; either way the state is saved.
	 */
	public void applyScroll (Context context, Spell scroll) {
		
		if (scroll != null) {
			mScrollType = scroll.getType();
			mScrollRarity = scroll.getRarity();
		} else {
			cleanScroll();
		}
		
		saveToDb(context);
		
		
	}

	public void cleanScroll() {
		mScrollRarity = null;
		mScrollType = null;
	}
	
	public int getElementBless() {
		// NO_ELEMENT when there is no blessing; getElementScroll does the same for scrolls.
		return isBlessed() ? mBlessType.getElement() : ElementUtils.NO_ELEMENT;
	}
	
	public int getElementScroll() {
		return hasScroll() ? mScrollType.getElement() : ElementUtils.NO_ELEMENT;
	}
	
	public ModifierType getScrollType() {
		return mScrollType;
	}
	public int getBasePow() {
		return mPow;
	}
	public int getBaseDex() {
		return mDex;
	}
	
	public int getBaseThg() {
		return mThg;
	}
	/**
	 * Passes shop API errors to the sale listener, if a sale is pending.
	 */
	@Override
	public void onError(String errorMessage) {
		if (mSaleManagerListener!=null) {
			mSaleManagerListener.onError(errorMessage);
		}
	}
	/**
	 * Stores the id returned by the API and saves through the shared context.
	 */
	@Override
	public void onChallengeCreated(String challengeId) {
		mChallengeId = challengeId;
		saveToDb(mContext);
		
	}
	/**
	 * Clears the challenge, restamps the heal clock and drops any scroll, then saves.
	 */
	@Override
	public void onChallengeCanceled() {
		mChallengeId = null;
		
		mLastTimestamp = System.currentTimeMillis();
		
		if (hasScroll())
			cleanScroll();
		saveToDb(mContext);
	}
	@Override
	public void onChallengedCompleted(BattleInfo battleInfo) {
	}
	@Override
	public void onChallengeRetrievalCompleted(BattleInfo battleInfo) {
	}

	public String getChallengeId() {
		return mChallengeId;
	}

	/**
	 * Damage is applied before XP, so a level-up's full heal overrides this battle's damage. XP is
	 * added only on a win, the scroll is consumed either way, and the challenge is cleared before
	 * the battle is linked to this creature's local id.
	 */
	public void applyBatlleResult(CodemonBaseBaseActivity activity, BattleInfo battleInfo, int owner) {
		mLastTimestamp = System.currentTimeMillis();
		loseLifePoints(battleInfo.getDamage(owner));
		if (battleInfo.getWinner()==owner) {
			addXP(battleInfo.getXP(), activity);
		}
		cleanScroll();
		mChallengeId = null;
		mChallengeCompleted = 0;
		
		battleInfo.setMyCodemonId(getId());
		
		// The screen that retrieved the battle may be gone by now.
		saveToDb(Application.getContext());
	}

	public String getOwner() {
		return mOwner;
	}

	public long getOwnerId() {
		return mOwnerId;
	}

	public int getXpForLevelUp() {
		return CodemonUtils.getXpForLevelUp(mLevel);
	}

	/**
	 * Checks only the current level's threshold, not how many levels would be gained.
	 */
	public boolean willLevelUp (int xpEarned) {
		return mXP+xpEarned >= CodemonUtils.getXpForLevelUp(mLevel);
	}

	public Rarity getScrollRarity() {
		return mScrollRarity;
	}

	
	
	/**
	 * Marks the challenge completed and saves.
	 */
	public void setChallengeCompleted(Context context) {
		mChallengeCompleted = 1;
		saveToDb(context);
	}

	/**
	 * E.g. effective POW 8 at level 5 gives min 10 here, max 30 and range 40. Integer arithmetic
	 * drops fractions, and min and max are at least 1.
	 */
	public int getMinDamage() {
		return Math.max(1, getEffectivePow() * mLevel / 4);
	}

	public int getMaxDamage() {
		return Math.max(1, (int)((getEffectivePow() * mLevel) * .75 )) ;
	}

	/**
	 * E.g. effective DEX 6 at level 5 gives 3 attacks, and never fewer than 1.
	 */
	public int getNumAttacks() {
		return Math.max(1, getEffectiveDex() * mLevel / 10);
	}

	public int getDamageRange() {
		return getEffectivePow() * mLevel;
	}

	public String getChallengeTarget() {
		return mTargetPlayer;
	}
	
	public long getChallengeTargetId() {
		return mTargetPlayerId;
	}

	/**
	 * Builds a new Aura from type and rarity only, without the bless value; both are null for a
	 * creature that was never blessed.
	 */
	public Aura getBless () {
		return new Aura (mBlessType, mBlessRarity);
	}
	
	/**
	 * Registers this object as the API listener, so the outcome comes back through onItemPosted or
	 * onError. Also replaces the shared context.
	 */
	@Override
	public void putOnSale(Context context, int price, GenericListener<String> listener) {
		mContext = context;
		mSaleManagerListener = listener;
		
		ApiFactory.getInstance().putOnSale(this, price, this);
	}


	
	
	/**
	 * Notifies the sale listener at most once, then drops it.
	 */
	@Override
	public void onItemPosted() {
		
		if(mSaleManagerListener!=null)
			mSaleManagerListener.onOperationCompleted(null);
		
		mSaleManagerListener = null;
	}

	/**
	 * Sellable only when neither listed nor on a challenge.
	 */
	public boolean canBeSold() {
		return !isBeingSold() && !isOnChallenge();
	}

	public boolean isBeingSold() {
		return mIsListed;
	}

	@Override
	public boolean isEpic() {
		return mIsEpic;
	}

	/**
	 * Drops the epic flag if the race isn't known or CodemonDao.checkForCodemon fails; this method
	 * never sets it back to true.
	 */
	public void validateEpic() {
		
		if (mIsEpic) {
			if (!CodemonUtils.isRaceKnown(mContext, this) || !CodemonDao.checkForCodemon(mContext,  this)) {
				mIsEpic=false;
			}
		}
	}

	public String getGlobalId() {
		return mGlobalId;
	}
	
	
	/**
	 * Arcane adds 2 and epic adds 1, e.g. arcane and epic gives 3; the loader reads epic back from
	 * the low bit.
	 */
	public int getSpecial() {
		int ret = 0;
		
		if (isArcane())
			ret+=2;
		if (isEpic())
			ret+=1;
		
		return ret;
	}
	

	/**
	 * Uses the shared static context.
	 */
	@Override
	public Bitmap getImageBitmap() {
		return getImageBitmap(mContext);
	}


	@Override
	public GameItemType getGameItemType() {
		return GameItemType.Codemon;
	}

	public void setGlobalId(String globalId) {
		mGlobalId = globalId;
		
	}

	
	
}
