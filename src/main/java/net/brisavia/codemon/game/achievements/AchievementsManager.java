/*
 * Builds the fixed catalogue of achievements, keeps it split into locked and completed lists, and
 * reports the completed list to the server through ApiFactory, acting as the listener for those
 * requests itself. The constructor reads each achievement's persisted locked flag and sends the
 * completed set right away. checkAchievements and checkBattleAchievements move achievements that
 * now validate from locked to completed, push completed ones to Google Play Games, and resend the
 * list only when something changed. markCompleted and setAchieved unlock a single achievement by
 * id from outside, and resetAll relocks everything. The shared instance exists only after
 * initialize has been called.
 */
package net.brisavia.codemon.game.achievements;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.BaseListener;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.dao.AurasDao;
import net.brisavia.codemon.dao.BarcodesDao;
import net.brisavia.codemon.dao.BattlesDao;
import net.brisavia.codemon.dao.CodemonDao;
import net.brisavia.codemon.dao.SpellsDao;
import net.brisavia.codemon.game.info.BattleInfo;

public class AchievementsManager implements BaseListener{
	
	/**
	 * Every achievement in catalogue order; getAchievements and getDefaultList expose this order.
	 */
	private List<LocalAchievement> mAll;
	/**
	 * Achievements still to earn; the methods here move entries so that each entry of mAll sits in
	 * exactly one of mLocked and mCompleted.
	 */
	private List<LocalAchievement> mLocked;
	private List<LocalAchievement> mCompleted;
	
	/**
	 * Null until initialize runs; calling initialize again replaces it with a fresh instance built
	 * from the current preferences.
	 */
	private static AchievementsManager sInstance; 
	
	public AchievementsManager(Context c) {
		mAll = new ArrayList<LocalAchievement>();
		// Must come before the split below, which reads the locked flags that each achievement
		// loads from preferences on construction.
		populateAchievements(c);
		
		mLocked = new ArrayList<LocalAchievement>();
		mCompleted = new ArrayList<LocalAchievement>();
		
		// Partition by persisted state: if only scan_bronze was earned earlier, it lands in
		// mCompleted and every other entry in mLocked.
		for (int i = 0; i < mAll.size(); i++){
			if (mAll.get(i).isLocked()){
				mLocked.add(mAll.get(i));
			}
			else{
				mCompleted.add(mAll.get(i));
			}
		}
		// Reports already-completed achievements to the server at once, with this manager as
		// listener.
		ApiFactory.getInstance().completeAchievement(mCompleted, this);
	}
	
	/**
	 * The second argument of each entry is its id, which must match the R.string fields <id>_title
	 * and <id>_description that MyAchievement looks up by reflection; the third is the Google Play
	 * achievement id.
	 */
	private void populateAchievements(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        
        // Reward counter reused across entries; the element entries do not take it, since
        // ElementMasterAchievement fixes its reward at 2.
        int codebucks = 2;
		
        // Elements 0 to 7 each get one master achievement.
        mAll.add(new ElementMasterAchievement(pref, "element_1_complete", context.getString(R.string.achievement_heaven_master),
        		0));
        mAll.add(new ElementMasterAchievement(pref, "element_2_complete", context.getString(R.string.achievement_earth_master),
        		1));
        mAll.add(new ElementMasterAchievement(pref, "element_3_complete", context.getString(R.string.achievement_water_master),
        		2));
        mAll.add(new ElementMasterAchievement(pref, "element_4_complete", context.getString(R.string.achievement_fire_master),
        		3));
        mAll.add(new ElementMasterAchievement(pref, "element_5_complete", context.getString(R.string.achievement_thunder_master),
        		4));
        mAll.add(new ElementMasterAchievement(pref, "element_6_complete", context.getString(R.string.achievement_mountain_master),
        		5));
        mAll.add(new ElementMasterAchievement(pref, "element_7_complete", context.getString(R.string.achievement_wind_master),
        		6));
        mAll.add(new ElementMasterAchievement(pref, "element_8_complete", context.getString(R.string.achievement_swamp_master),
        		7));
        codebucks = 2;
        // Arcane tiers need 1, 5 and 28 arcane codemons and pay 2, 4 and 6 codebucks as the
        // counter steps by 2.
        mAll.add(new ArcaneAchievement(pref, "get_1_arcane", context.getString(R.string.achievement_arcane_apprentice),
        		1, codebucks));
        codebucks += 2;
        mAll.add(new ArcaneAchievement(pref, "get_5_arcane", context.getString(R.string.achievement_arcane_initiate),
        		5, codebucks));
        codebucks += 2;
        mAll.add(new ArcaneAchievement(pref, "get_all_arcane", context.getString(R.string.achievement_arcane_master),
        		28, codebucks));
        codebucks = 4;
        // From here on the entries are inline MyAchievement subclasses; each overrides
        // validate(Context), and counting ones also override getProgress and getCompletedCount so
        // MyAchievement can report partial steps to Google Play.
        mAll.add(new MyAchievement(pref, "scroll_complete", context.getString(R.string.achievement_spell_master),
        		codebucks){
        	@Override
        	protected boolean validate(Context c) {
        		return SpellsDao.checkForFullRack(c);
        	}
        });
        codebucks = 6;
        mAll.add(new MyAchievement(pref, "bless_complete", context.getString(R.string.achievement_aura_master),
        		codebucks){
        	@Override
        	protected boolean validate(Context c) {
        		return AurasDao.checkForFullRack(c);
        	}
        });
        codebucks = 2;
        mAll.add(new MyAchievement(pref, "scan_5_minute", context.getString(R.string.achievement_scanning_spree),
        		codebucks){
        	@Override
        	protected boolean validate(Context c) {
        		return BarcodesDao.validateScanningSpree(c);
        	}
        });
        codebucks = 4;
        mAll.add(new MyAchievement(pref, "scan_5_times", context.getString(R.string.achievement_persistent_scanner),
        		codebucks){
        	@Override
        	protected boolean validate(Context c) {
        		return BarcodesDao.validatePersistentScan(c);
        	}
        });
        // Scan tiers at 100, 1000 and 10000 total scans of the logged-in user; bronze and silver
        // swap in their own achieved image, gold keeps the default.
        mAll.add(new MyAchievement(pref, "scan_bronze", context.getString(R.string.achievement_bronze_scanner),
        		2){
        	@Override
        	public int getProgress(Context c) {
        		return ApiFactory.getInstance().getLoggedInUser().getTotalScans();
        	}
        	@Override
        	public int getCompletedCount() {
        		return 100;
        	}
        	@Override
        	protected boolean validate(Context c) {
        		// Unlocks once the count reaches the target: 100 scans passes, 99 does not.
        		return getProgress(c) >= getCompletedCount();
        	}
        	@Override
        	public int getAchievedImage() {
        		return R.drawable.achievement_achieved_bronze;
        	}
        });
        mAll.add(new MyAchievement(pref, "scan_silver", context.getString(R.string.achievement_silver_scanner),
        		4){
        	@Override
        	public int getProgress(Context c) {
        		return ApiFactory.getInstance().getLoggedInUser().getTotalScans();
        	}
        	@Override
        	public int getCompletedCount() {
        		return 1000;
        	}
        	@Override
        	protected boolean validate(Context c) {
        		return getProgress(c) >= getCompletedCount();
        	}
        	@Override
        	public int getAchievedImage() {
        		return R.drawable.achievement_achieved_silver;
        	}
        });
        mAll.add(new MyAchievement(pref, "scan_gold", context.getString(R.string.achievement_golden_scanner),
        		6){
        	@Override
        	public int getProgress(Context c) {
        		return ApiFactory.getInstance().getLoggedInUser().getTotalScans();
        	}
        	@Override
        	public int getCompletedCount() {
        		return 10000;
        	}
        	@Override
        	protected boolean validate(Context c) {
        		return getProgress(c) >= getCompletedCount();
        	}
        });
        // Same tier pattern as the scan tiers, counting total challenges rather than wins.
        mAll.add(new MyAchievement(pref, "battle_bronze", context.getString(R.string.achievement_bronze_battler),
        		2){
        	@Override
        	public int getProgress(Context c) {
        		return ApiFactory.getInstance().getLoggedInUser().getChallengesTotal();
        	}
        	@Override
        	public int getCompletedCount() {
        		return 100;
        	}
        	@Override
        	protected boolean validate(Context c) {
        		return getProgress(c) >= getCompletedCount();
        	}
        	@Override
        	public int getAchievedImage() {
        		return R.drawable.achievement_achieved_bronze;
        	}
        });
        mAll.add(new MyAchievement(pref, "battle_silver", context.getString(R.string.achievement_silver_battler),
        		4){
        	@Override
        	public int getProgress(Context c) {
        		return ApiFactory.getInstance().getLoggedInUser().getChallengesTotal();
        	}
        	@Override
        	public int getCompletedCount() {
        		return 1000;
        	}
        	@Override
        	protected boolean validate(Context c) {
        		return getProgress(c) >= getCompletedCount();
        	}
        	@Override
        	public int getAchievedImage() {
        		return R.drawable.achievement_achieved_silver;
        	}
        });
        mAll.add(new MyAchievement(pref, "battle_gold", context.getString(R.string.achievement_golden_battler),
        		6){
        	@Override
        	public int getProgress(Context c) {
        		return ApiFactory.getInstance().getLoggedInUser().getChallengesTotal();
        	}
        	@Override
        	public int getCompletedCount() {
        		return 10000;
        	}
        	@Override
        	protected boolean validate(Context c) {
        		return getProgress(c) >= getCompletedCount();
        	}
        });
        mAll.add(new MyAchievement(pref, "all_pures_50", context.getString(R.string.achievement_real_royalty),
        		8){
        	@Override
        	protected boolean validate(Context c) {
        		// Needs a level-50 codemon of each pure pairing (i, i) for i from 0 to 7; the loop
        		// stops at the first missing one.
        		boolean ret = true;
        		for (int i = 0; i < 8; i++){
        			if (!CodemonDao.checkForCodemonByElementsAndLevel(c, i, i, 50)){
        				ret = false;
        				break;
        			}
        		}
        		return ret;
        	}
        });
        // Only this entry overrides validate(BattleInfo), so it is the only one
        // checkBattleAchievements can unlock.
        mAll.add(new MyAchievement(pref, "win_2_below", context.getString(R.string.achievement_who_are_you_calling_small),
        		4){
        	@Override
        	protected boolean validate(Context c) {
        		return BattlesDao.validateWinFromBelow(c);
        	}
        	@Override
        	protected boolean validate(BattleInfo battle) {
        		// Passes when this user was the challengee, won, and the challenger was at least
        		// two levels higher: challengee 10 against challenger 12 gives 12 <= 12, true;
        		// against 11 it fails.
        		return (battle.didIwin() && battle.getChallengeeInfo().getOwner().equals(ApiFactory.getInstance().getLoggedInUsername())
        				&& battle.getChallengeeInfo().getLevel()+2 <= battle.getChallengerInfo().getLevel());
        	}
        });
        mAll.add(new MyAchievement(pref, "release_5", context.getString(R.string.achievement_good_hearted),
        		2){
        	@Override
        	public int getProgress(Context c) {
        		// Release count kept on the logged-in user; reaching 5 unlocks.
        		return ApiFactory.getInstance().getLoggedInUser().getReleaseCounter();
        	}
        	@Override
        	public int getCompletedCount() {
        		return 5;
        	}
        	@Override
        	protected boolean validate(Context c) {
        		return getProgress(c) >= getCompletedCount();
        	}
        });
        mAll.add(new MyAchievement(pref, "release_level_5", context.getString(R.string.achievement_grown_and_free),
        		4){
        	@Override
        	protected boolean validate(Context c) {
        		// Passes once the highest level among released codemons recorded on the user is 5
        		// or more.
        		return ApiFactory.getInstance().getLoggedInUser().getMaxLevelReleased() >= 5;
        	}
        });
        mAll.add(new MyAchievement(pref, "quests_25", context.getString(R.string.achievement_quest_master),
        		4){
        	@Override
        	public int getProgress(Context c) {
        		// The quest count is read from default preferences under this key and counts as 0
        		// when absent.
        		return PreferenceManager.getDefaultSharedPreferences(c).getInt("pref.int.num.challenges.completed", 0);
        	}
        	@Override
        	public int getCompletedCount() {
        		return 25;
        	}
        	@Override
        	protected boolean validate(Context c) {
        		return getProgress(c) >= getCompletedCount();
        	}
        });
        mAll.add(new MyAchievement(pref, "mejindor_100", context.getString(R.string.achievement_the_mejindor),
        		8){
        	@Override
        	protected boolean validate(Context c) {
        		// Needs a level-100 codemon with the element pairing 1 and 2.
        		return CodemonDao.checkForCodemonByElementsAndLevel(c, 1, 2, 100);
        	}
        });
	}
	
	/**
	 * Validates each locked achievement against the current game state; showUi decides both the
	 * toast and sound on unlock and whether completed achievements are pushed to Google Play
	 * afterwards.
	 */
	public void checkAchievements(CodemonBaseBaseActivity activity, boolean showUi){
		boolean someUpdated = false;
		for (int i = 0; i < mLocked.size(); i++){
			LocalAchievement a = mLocked.get(i);
			if (a.check(activity, showUi)){
				someUpdated = true;				
				// Removing at i shifts later entries left, so i-- makes the next pass look at the
				// entry that moved into slot i: with [A, B, C] and A unlocking, B is now at index
				// 0 and would be skipped without it.
				mLocked.remove(i);
				mCompleted.add(a);
				i--;
			}
		}
		if (showUi){
			// Tries Google Play for every completed achievement; sendToGooglePlayIfNotAlready
			// skips those already flagged as sent, so each goes out once a connected attempt
			// succeeds.
			for (int i = 0; i < mCompleted.size(); i++){
				LocalAchievement a = mCompleted.get(i);
				a.sendToGooglePlayIfNotAlready(activity.getGameHelper().getApiClient());
			}			
		}
		// The server hears about the completed list only when this call unlocked something.
		if (someUpdated){
			ApiFactory.getInstance().completeAchievement(mCompleted, this);
		}
	}
	
	/**
	 * Shorthand that always shows the unlock UI.
	 */
	public void checkAchievements(CodemonBaseBaseActivity a){
		checkAchievements(a, true);
	}
	
	/**
	 * Battle variant: uses validate(BattleInfo), which is false unless overridden; unlocks here
	 * always show the toast and sound, and completed achievements are always pushed to Google
	 * Play.
	 */
	public void checkBattleAchievements(BattleInfo battle, CodemonBaseBaseActivity activity){
		boolean someUpdated = false;
		GoogleApiClient apiClient = activity.getGameHelper().getApiClient();
		for (int i = 0; i < mLocked.size(); i++){
			LocalAchievement a = mLocked.get(i);
			if (a.check(battle, apiClient)){
				someUpdated = true;
				mLocked.remove(i);
				mCompleted.add(a);
				i--;
			}
		}
		for (int i = 0; i < mCompleted.size(); i++){
			LocalAchievement a = mCompleted.get(i);
			a.sendToGooglePlayIfNotAlready(activity.getGameHelper().getApiClient());
		}
		if (someUpdated){
			ApiFactory.getInstance().completeAchievement(mCompleted, this);
		}
	}
	
	/**
	 * Relocks every achievement and rewrites its persisted locked flag to true; the server is not
	 * told, and the sent-to-Google flags keep their values.
	 */
	public void resetAll(){
		mLocked.clear();
		mCompleted.clear();
		for (int i = 0; i < mAll.size(); i++){
			mAll.get(i).reset();
			mLocked.add(mAll.get(i));
		}
	}
	
	public static AchievementsManager getInstance(){
		return sInstance;
	}
	
	/**
	 * Construction reads the preferences and starts a completeAchievement request for the already
	 * completed set.
	 */
	public static void initialize(Context c){
		sInstance = new AchievementsManager(c);
	}

	/**
	 * Returns the live catalogue list itself, so changes made by callers change the manager's
	 * list.
	 */
	public List<LocalAchievement> getAchievements() {		
		return mAll;
	}

	/**
	 * Listener callback for the completeAchievement requests; the message is not acted on.
	 */
	@Override
	public void onError(String message) {
	}
	
	/**
	 * Quick method to make an easily transferable default list.
	 * The "isAchieved" boolean is default false in this list...
	 */
	public List<BasicAchievement> getDefaultList(){
		// One entry per catalogue achievement in the same order, carrying only its id and resource
		// ids.
		List<BasicAchievement> ret = new ArrayList<BasicAchievement>();
		for (int i = 0; i < mAll.size(); i++){
			ret.add(new BasicAchievement(mAll.get(i)));
		}
		return ret;
	}
	
	/**
	 * WILL MOVE PREF TO COMPLETED ON CLIENT SIDE!
	 * @param achievementCode
	 * @param activity
	 */
	public void markCompleted(String achievementCode, CodemonBaseBaseActivity activity){
		// Looks only in mLocked, so an unknown or already completed id does nothing; unlocks
		// without toast or sound but still tries Google Play, and does not resend the completed
		// list to the server.
		for (int i = 0; i < mLocked.size(); i++){
			LocalAchievement a = mLocked.get(i);
			if (a.getId().equals(achievementCode)){
				a.markAchieved(false, activity.getGameHelper().getApiClient());
				mLocked.remove(i);
				mCompleted.add(a);
				// Stops at the first matching id.
				break;
			}
		}
		
	}

	/**
	 * Like markCompleted but only persists the unlocked flag, with no Google Play call and no UI;
	 * the next checkAchievements with showUi, or any checkBattleAchievements, sends it to Google
	 * Play.
	 */
	public void setAchieved(String achievementCode) {
		for (int i = 0; i < mLocked.size(); i++){
			LocalAchievement a = mLocked.get(i);
			if (a.getId().equals(achievementCode)){
				a.setAchieved();
				mLocked.remove(i);
				mCompleted.add(a);
				break;
			}
		}
		
	}
}
