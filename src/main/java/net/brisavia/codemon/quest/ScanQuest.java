/*
 * Models one timed scanning quest whose kind comes from ScanQuestType and whose details live in
 * the default shared preferences under keys ending in the type name. getCurrentQuest rebuilds the
 * quest named by ScanQuestType.CURRENT_ONGOING_QUEST from its stored start time, expiry and
 * elements. getNewQuest picks a random available type, builds a fresh quest and stores it through
 * markOngoing. Progress is never stored here: getProgress asks the type to count scans made since
 * mStartingTime, and isResolved compares that count with the type's total. Resolving pulls the
 * expiry to at most one hour ahead, and isFinished waits for that expiry before reporting the
 * quest as finished.
 */
package net.brisavia.codemon.quest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import java.util.List;
import java.util.Random;

import net.brisavia.codemon.R;
import net.brisavia.codemon.game.Aura;
import net.brisavia.codemon.game.InventoryItem;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Potion;
import net.brisavia.codemon.game.PotionType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.game.Spell;
import net.brisavia.codemon.util.CodemonUtils;
import net.brisavia.codemon.util.ElementUtils;
import net.brisavia.codemon.util.RewardUtils;

public class ScanQuest extends Quest {
	
	/**
	 * Per-type unlock state that ScanQuestType writes under "quest.scan." keys. Locked is the
	 * default when nothing is stored, and only Available types, plus Any10 while Locked, are
	 * offered for a new quest.
	 */
	public enum NewQuestStatus {
		Locked, Available, AlreadyPresented, CompletedAndForgotten,Ongoing
	}

	/**
	 * A new quest expires one day after it starts; onQuestResolved can bring this forward but
	 * never pushes it later.
	 */
	private static final long QUEST_EXPIRATION_TIME = DateUtils.DAY_IN_MILLIS;
	/**
	 * Cap applied by onQuestResolved: a quest resolved at time T with expiry T+20h gets expiry
	 * T+1h, while one with expiry T+10min keeps it.
	 */
	private static final long BETWEEN_QUESTS_TIMEOUT = DateUtils.HOUR_IN_MILLIS; // valid between quests for 1 hour(s)

	private long mExpirationTimestamp;
	private long mStartingTime;
	private ScanQuestType mType;
	/**
	 * Both elements are random values in 0..7 from the constructor; for an ongoing quest,
	 * loadDetails replaces them with the stored values, so the target element stays the same
	 * across reloads.
	 */
	private int mElement;
	private int mElement2;

	/**
	 * With no stored ongoing type this falls back to Any10, and loadDetails then falls back to a
	 * start time of now and an expiry of now plus a day.
	 */
	public static ScanQuest getCurrentQuest(Context c){
		ScanQuestType ongoing = ScanQuestType.findOngoingQuest(c);
		
		ScanQuest ret = loadOngoing(c, ongoing);
		// Called only after loadDetails, so any expiry or cool-down check it makes uses the stored
		// timestamps rather than the constructor's fresh ones.
		ret.processStateChange(false);
		return ret;
	}

	@Override
	public boolean isFinished() {
		// Because hasExpired excludes resolved quests, a resolved quest can only finish through
		// the second branch, once its shortened expiry has passed.
		return hasExpired() || (super.isResolved() && hasCooledDown());
	}

	/**
	 * Synchronized on the class, so concurrent callers pick and store new quests one after
	 * another. The previous quest is reloaded first so that one which ran out unresolved is marked
	 * AlreadyPresented, which lets the fallback in getAvailableQuestTypes offer it again later.
	 */
	synchronized public static ScanQuest getNewQuest(Context c) {		
		
		ScanQuest sq = getCurrentQuest(c);
		
		if (sq.hasExpired() && !sq.isResolved()) {
			sq.mType.markExpired(c);
		}
		
		
		// get available quest types
		List<ScanQuestType> availableTypes = ScanQuestType.getAvailableQuestTypes(c);
		// get a random element
		Random r = new Random(System.currentTimeMillis());
		// getAvailableQuestTypes ends with a reset step that guarantees at least Any10, so nextInt
		// always receives a positive bound.
		int position = r.nextInt(availableTypes.size());
		ScanQuestType type = availableTypes.get(position);

		// The constructor seeds its element choice from the current time, so the new quest gets
		// fresh elements and a full day before it expires.
		ScanQuest ret = new ScanQuest(c, type);
		ret.markOngoing();
		return ret;
	}
	
	
	/**
	 * Saves the Active status through the base class and flags the type as Ongoing. It then
	 * commits the start time, expiry, elements and current type name together; getCurrentQuest
	 * relies on these keys belonging to the same type. onQuestActivated also reaches this method.
	 */
	private void markOngoing() {
		mStatus = QuestStatus.Active;
		save();
		
		// mark this type as ongoing
		mType.markOngoing(mContext);
		
		// save details
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		e.putLong(getQuestStartTimeKey(), mStartingTime);
		e.putLong(getQuestExpirationTimeKey(), mExpirationTimestamp);
		e.putInt(getElementKey(), mElement);
		e.putInt(getElement2Key(), mElement2);
		e.putString(ScanQuestType.CURRENT_ONGOING_QUEST, mType.toString());
		e.commit();
	}

	private static ScanQuest loadOngoing(Context c, ScanQuestType ongoing) {
		ScanQuest sq = new ScanQuest(c, ongoing);
		sq.loadDetails(c);
		return sq;			
	}
	
	@Override
	public long getExpirationTime() {
		return mExpirationTimestamp;
	}

	/**
	 * Defaults apply only when nothing is stored for this type; both elements then default to 0,
	 * which replaces the random constructor values.
	 */
	private void loadDetails(Context c) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		mStartingTime = prefs.getLong(getQuestStartTimeKey(), System.currentTimeMillis());
		mElement = prefs.getInt(getElementKey(), 0);
		mElement2 = prefs.getInt(getElement2Key(), 0);
		mExpirationTimestamp = prefs.getLong(getQuestExpirationTimeKey(), System.currentTimeMillis()
				+ QUEST_EXPIRATION_TIME);
	}

	/**
	 * mType is assigned before load() is called, because every key method here dereferences mType.
	 */
	public ScanQuest(Context c, ScanQuestType type) {
		super(c);

		// init properties
		mType = type;
		
		mStartingTime = System.currentTimeMillis();
		mExpirationTimestamp = mStartingTime + QUEST_EXPIRATION_TIME;

		// get a random element
		Random r = new Random(mStartingTime);
		// Both elements come from one generator seeded with the start time, and each falls in
		// 0..7.
		mElement = r.nextInt(8);
		mElement2 = r.nextInt(8);
		load();
	}

	@Override
	public String getQuestCode() {
		return mType.toString();
	}

	@Override
	protected String getQuestKey() {
		return getKey(mType);
	}

	/**
	 * Static form of getQuestKey that needs no instance. It differs from the "quest.scan."+type
	 * key that ScanQuestType uses for unlock state, so the two states never overwrite each other.
	 */
	public static String getKey(ScanQuestType type) {
		return "quest.scan.current.status" + type.toString();
	}

	protected String getQuestStartTimeKey() {
		return "quest.scan.start.time." + mType.toString();
	}

	private String getQuestExpirationTimeKey() {
		return "quest.scan.expiry.time." + mType.toString();
	}
	
	private String getElement2Key() {		
		return "quest.scan.element.2." + mType.toString();
	}

	private String getElementKey() {
		return "quest.scan.element.1." + mType.toString();
	}

	@Override
	protected boolean hasExpired() {
		// Only unresolved quests expire; isResolved may query scan counts through getProgress on
		// every call.
		return mExpirationTimestamp < System.currentTimeMillis() && !isResolved();
	}

	@Override
	protected boolean hasCooledDown() {
		// Unlike hasExpired, this ignores resolution. After resolving, onQuestResolved has already
		// moved the expiry to at most an hour ahead, so this turns true within that hour.
		return mExpirationTimestamp < System.currentTimeMillis();
	}
	
	@Override
	protected void onQuestActivated() {
		markOngoing();		
	}	

	@Override
	protected void onQuestCooledDown() {
	}

	@Override
	protected void onQuestExpired() {	
	}
	
	@Override
	protected void onQuestResolved() {
		// Updates the type's unlock state and opens the types it unlocks before the expiry is
		// shortened.
		mType.markResolved(mContext);
		
		// expires fairly soon
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		// min keeps an earlier expiry: a quest resolved 23.5 hours into its day still ends at its
		// original time, half an hour later.
		mExpirationTimestamp = Math.min(mExpirationTimestamp,System.currentTimeMillis()+BETWEEN_QUESTS_TIMEOUT);
		e.putLong(getQuestExpirationTimeKey(), mExpirationTimestamp);
		e.commit();
	}
	
	@Override
	public RewardUtils.Reward getReward() {
		RewardUtils.Reward reward;
		// Levels 1 and 2 give the smallest healing potion and levels 3 and 4 give stronger ones; 5
		// to 7 give the three DrinkMe potions. Level 0 and any value outside 1..7 produce a reward
		// with a null item.
		switch(mType.getDificultyLevel()){
		case 0: { // invalid level
			reward = new RewardUtils.Reward(mContext,null);
			break;
		}
		case 1: { // easy quest. Reward a small healing potion
			reward = new RewardUtils.Reward(mContext, new Potion(PotionType.Healing1));
			break;
		}
		case 2: { // easy quest. Reward a small healing potion
			reward = new RewardUtils.Reward(mContext, new Potion(PotionType.Healing1));
			break;
		}
		case 3: { // medium quest. Reward a medium healing potion
			reward = new RewardUtils.Reward(mContext, new Potion(PotionType.Healing2));
			break;
		}
		case 4: { // hard quest. Reward a greater healing potion
			reward = new RewardUtils.Reward(mContext, new Potion(PotionType.Healing3));
			break;
		}
		case 5: { // greater quest. Reward a drinkme potion
			reward = new RewardUtils.Reward(mContext, new Potion(PotionType.DrinkMe0));
			break;
		}
		case 6: { // greater quest. Reward a drinkme potion
			reward = new RewardUtils.Reward(mContext, new Potion(PotionType.DrinkMe1));
			break;
		}
		case 7: { // greater quest. Reward a drinkme potion
			reward = new RewardUtils.Reward(mContext, new Potion(PotionType.DrinkMe2));
			break;
		}
		default: {
			reward = new RewardUtils.Reward(mContext,null);
			break;
		}
		}
		return reward;
	}

	/**
	 * Falls back to the enum name when no string resource named description_quest_<type> exists.
	 * Only formatted types insert the element name, looked up from mElement, into the text. The
	 * resource lookup uses mContext, not the passed context.
	 */
	public String getDescription(Context context) {
		String title;
		int resId = mType.getDescriptionResId();
		if (resId == 0) {
			title = mType.toString();
		} else {
			title = mContext.getString(resId);
			if (mType.descriptionIsFormatted()) {
				title = String.format(title,ElementUtils.getElementById(mElement));
			}
		}
		return title;
	}

	/**
	 * The result type varies by case: most branches return boxed drawable resource ids, while
	 * CodemonExactly and Codemon1Spell1Aura1SameElement return whatever the helper calls produce,
	 * hence Object.
	 */
	public Object getRefImage() {
		Object raceImage;
		switch (mType) {
		case CodemonExactly: {
			raceImage = CodemonUtils.getRaceImage(mElement, mElement2, false);
			break;
		}
		case Codemon1Spell1Aura1SameElement: {
			raceImage = ElementUtils.getElementDrawable(mElement);
			break;
		}
		case Codemon10:
		case Codemon20: {
			raceImage = R.drawable.codemon_critter;
			break;
		}
		case Spell10:
		case Spell20: {
			raceImage = R.drawable.dashboard_scrolls;
			break;
		}
		case Aura2:
		case Aura5: {
			raceImage = R.drawable.dashboard_blessings;
			break;
		}
		default: {
			raceImage = R.drawable.dashboard_scan;
			break;
		}
		}
		return raceImage;
	}

	/**
	 * Recomputed on every call from scans recorded since mStartingTime; this class caches nothing.
	 */
	public int getProgress() {
		return mType.getProgress(mContext, mStartingTime, mElement, mElement2);
	}

	public int getTotal() {
		return mType.getTotal();
	}

	@Override
	public boolean isResolved() {
		// A quest counts as resolved once progress reaches the total, even if its stored status
		// was never set to Resolved. For example, Any10 with 10 scans since its start is resolved
		// by count alone.
		return getProgress() >= getTotal() || mStatus == QuestStatus.Resolved;
	}

	@Override
	public void resolve() {
		// not required.
	}

	/**
	 * Only the six spell and aura Exactly types name a target item, built from mElement and the
	 * matching rarity. Every other type, CodemonExactly included, returns null.
	 */
	public InventoryItem getItem() {
		InventoryItem item;
		switch (mType) {
		case CommonSpellExactly: {
			item = new Spell(ModifierType.fromRepresentingChar(mElement), Rarity.COMMON);
			break;
		}
		case UncommonSpellExactly: {
			item = new Spell(ModifierType.fromRepresentingChar(mElement), Rarity.UNCOMMON);
			break;
		}
		case RareSpellExactly: {
			item = new Spell(ModifierType.fromRepresentingChar(mElement), Rarity.RARE);
			break;
		}
		case CommonAuraExactly: {
			item = new Aura(ModifierType.fromRepresentingChar(mElement), Rarity.COMMON);
			break;
		}
		case UncommonAuraExactly: {
			item = new Aura(ModifierType.fromRepresentingChar(mElement), Rarity.UNCOMMON);
			break;
		}
		case RareAuraExactly: {
			item = new Aura(ModifierType.fromRepresentingChar(mElement), Rarity.RARE);
			break;
		}
		default: {
			item = null;
			break;
		}
		}
		return item;
	}

}
