/*
 * Holds the record of one battle between a challenger and a challengee: both sides' details, the
 * winner, the winner's and loser's rewards and the list of turns. It is built either in code,
 * through the detail setters, setWinnerAndXp and addEvent, or from XML handed to BattleInfoParser.
 * toXml writes the same elements back, and save stores that XML with summary columns in the
 * StoredChallenges provider. fromCursor rebuilds an entry from such a row, and delete removes the
 * row again by id.
 */
package net.brisavia.codemon.game.info;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.parser.BattleInfoParser;
import net.brisavia.codemon.provider.StoredChallenges;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

public class BattleInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private CodemonInfo mChallengerInfo;
	private CodemonInfo mChallengeeInfo;
	/**
	 * Compared against Codemon.CHALLENGER; any other value is treated as the challengee having
	 * won.
	 */
	private int mWinner;
	private List<TurnInfo> mTurns = new ArrayList<TurnInfo>();
	private int mXpPoints;
	private int mCredits;
	private boolean mLevelUp;
	/**
	 * Stored only in the my_codemon_id column and never written to the XML, so entries rebuilt
	 * with fromXml or fromCursor do not have it set.
	 */
	private String mMyCodemonId;
	/**
	 * Set by the constructor and replaced by the provider row id once save succeeds; delete uses
	 * it as the row key.
	 */
	private String mId;
	private String mString = "";
	private int mLoserXpPoints;
	private int mLoserCredits;
	private boolean mLoserLevelUp;
	
	
	/**
	 * @param id Fight id
	 */
	public BattleInfo(String id) {
		mId = id;
	}
	
	/**
	 * If parsing throws, the exception is only printed and whatever getBattleInfo() holds at that
	 * point is still returned, so callers should check isValid.
	 */
	public static BattleInfo fromXml(String id, String xml) {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		BattleInfoParser cip = new BattleInfoParser(id);
		
		try {
			SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(xml)), cip);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return cip.getBattleInfo();
	}
	
	/**
	 * Same as the String variant, but reads the XML from a stream.
	 */
	public static BattleInfo fromXml(String id, InputStream inputStream) {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		BattleInfoParser cip = new BattleInfoParser(id);
		
		try {
			SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(inputStream), cip);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return cip.getBattleInfo();
	}

	/**
	 * The stored value is unchanged, and toXml still writes the raw mXpPoints.
	 */
	public int getXP() {
		// no xp once the winner is level 100 or above
		if (getCodemonWinner().getLevel() >= 100)
			return 0;
		return mXpPoints;
	}
	
	public String getString() {
		return mString;
	}
	
	/**
	 * Needs both sides set, since it calls toXml on each. The element order is challenger,
	 * challengee, result, loser and then turns.
	 */
	public String toXml() {
		String data = "";
		
		data += mChallengerInfo.toXml("challenger");
		data += mChallengeeInfo.toXml("challengee");
		data += exportResult();
		data += exportTurns();
		return "<battleInfo>" + data + "</battleInfo>";
	}
	
	private String exportTurns() {
		String res = "<turns>";
		for (int i=0; i<mTurns.size(); i++) {
			res += mTurns.get(i).toXml();
		}
		return res + "</turns>";
	}

	/**
	 * Writes two empty elements: result, with the winner and its rewards, and loser, with the
	 * loser's rewards.
	 */
	private String exportResult() {
		return "<result winner=\"" + mWinner + "\" xp=\"" + mXpPoints + "\" credits=\"" + mCredits + "\" levelUp=\"" + mLevelUp + "\" />"
			 + "<loser xp=\"" + mLoserXpPoints + "\" credits=\"" + mLoserCredits + "\" levelUp=\"" + mLoserLevelUp + "\" />";
	}


	/**
	 * @param challenger challenger codemon details
	 * @param absortionFactor absortion factor stored with the challenger
	 */
	public void setChallengerDetails(Codemon challenger, int absortionFactor) {
		mChallengerInfo = new CodemonInfo(challenger, absortionFactor);		
	}

	/**
	 * @param challengerInfo challenger codemon details
	 */
	public void setChallengerDetails(CodemonInfo challengerInfo) {
		mChallengerInfo = challengerInfo;
	}

	/**
	 * @param challengee challengee codemon details
	 */
	public void setChallengeeDetails(Codemon challengee, int absortionFactor) {
		mChallengeeInfo = new CodemonInfo(challengee, absortionFactor);		
	}
	
	/**
	 * @param challengeeInfo challengee codemon details
	 */
	public void setChallengeeDetails(CodemonInfo challengeeInfo) {
		mChallengeeInfo = challengeeInfo;
	}
	
		
	/**
	 * Reads the data and _id columns written by getContentValues and by the provider insert.
	 */
	public static BattleInfo fromCursor(Cursor c) {
		String xml = c.getString(c.getColumnIndex("data"));
		String id = c.getString(c.getColumnIndex("_id"));
		BattleInfo result = fromXml(id, xml);
		
		// A row whose XML gave no challengee is removed from the provider, but the invalid object
		// is still returned, so the caller has to check isValid as well.
		if (!result.isValid()) {
			// invalid result, delete it
			Application.getContext().getContentResolver().delete(
					StoredChallenges.CONTENT_URI, "_id = ?", 
					new String[] { id });
			return result;
		}
		
		// The owner columns overwrite any owner names parsed from the XML.
		String challengeeOwner = c.getString(c.getColumnIndex(
								"challengee_owner"));
		String challengerOwner = c.getString(c.getColumnIndex(
				"challenger_owner"));
		result.updateOwnerNames(challengerOwner, challengeeOwner);
		return result;
	}
	
	/**
	 * Only the challengee side is checked. The challenger and the turns are not looked at.
	 */
	public boolean isValid() {
		return mChallengeeInfo != null;
	}

	public CodemonInfo getChallengeeInfo() {
		return mChallengeeInfo;
	}

	public CodemonInfo getChallengerInfo() {
		return mChallengerInfo;
	}

	public int getWinner() {
		return mWinner;
	}

	public int getTurnCount() {
		return mTurns.size();
	}

	public TurnInfo getTurnInfo(int i) {
		return mTurns.get(i);
	}

	/**
	 * Column names here must match those read in fromCursor. Both sides must be set before this is
	 * called.
	 */
	private ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("challenger_element_primary", mChallengerInfo.getPrimary());
		cv.put("challenger_element_secondary", mChallengerInfo.getSecondary());
		cv.put("challenger_owner", mChallengerInfo.getOwner());
		cv.put("challenger_level", mChallengerInfo.getLevel());
		cv.put("challenger_epic", mChallengerInfo.getSpecial());
		
		cv.put("challengee_element_primary", mChallengeeInfo.getPrimary());
		cv.put("challengee_element_secondary", mChallengeeInfo.getSecondary());
		cv.put("challengee_owner", mChallengeeInfo.getOwner());
		cv.put("challengee_level", mChallengeeInfo.getLevel());
		cv.put("challengee_epic", mChallengeeInfo.getSpecial());
		
		cv.put("winner", mWinner);			
		
		// The time is taken when the row is built, not when the battle happened.
		cv.put("time", System.currentTimeMillis());			
		cv.put("data", toXml());
		cv.put("my_codemon_id", mMyCodemonId);
		return cv;
	}
	
	
	/**
	 * winner and xp are required, because Integer.parseInt throws on a missing attribute.
	 */
	public void setWinnerAndXp(Attributes attributes) {
		mWinner = Integer.parseInt(attributes.getValue("winner"));
		mXpPoints = Integer.parseInt(attributes.getValue("xp"));
		// When credits is absent it is derived from xp by integer division; for example, xp 450
		// gives 450 / 20 = 22.
		if (attributes.getValue("credits") != null)
			mCredits = Integer.parseInt(attributes.getValue("credits"));
		else
			mCredits = mXpPoints / 20;
		
		// A missing levelUp parses as false.
		String value = attributes.getValue("levelUp");
		mLevelUp = Boolean.parseBoolean(value);
	}
	
	/**
	 * Unlike setWinnerAndXp, credits has no fallback here, so a missing xp or credits attribute
	 * throws.
	 */
	public void setLoserXpAndCredits(Attributes attributes) {
		mLoserXpPoints = Integer.parseInt(attributes.getValue("xp"));
		mLoserCredits = Integer.parseInt(attributes.getValue("credits"));		
		String value = attributes.getValue("levelUp");
		mLoserLevelUp = Boolean.parseBoolean(value);
	}

	public String getId() {
		return mId;
	}

	public void addEvent(int whoAttacks, int damage, TurnInfo.Action action, int originalDamage) {
		mTurns.add(new TurnInfo(whoAttacks, damage, action, originalDamage));
	}

	public void addEvent(Attributes attributes) {
		mTurns.add(new TurnInfo(attributes));
	}

	/**
	 * Sums the damage taken by the side at position, because TurnInfo.getDamage(position) skips
	 * turns where that side attacks and turns with damage of zero or less. Example: turns
	 * challenger 5, challengee 3 and challenger -1 give 5 for the challengee.
	 */
	public int getDamage(int position) {
		int total = 0;
		for (int i=0; i<mTurns.size(); i++) {
			total += mTurns.get(i).getDamage(position);
		}
		return total;
	}

	public CodemonInfo getCodemonWinner() {
		return mWinner == Codemon.CHALLENGER ? mChallengerInfo : mChallengeeInfo;
	}

	public int getCredits() {
		return mCredits;
	}

	public boolean didLevelUp() {		
		return mLevelUp;
	}

	/**
	 * Compares the winner's owner with the logged-in username from ApiFactory.
	 */
	public boolean didIwin() {
		return getCodemonWinner().getOwner().equals(ApiFactory.getInstance().getLoggedInUsername());
	}

	/**
	 * If the challengee is not the logged-in user, the challengee's owner is returned, even when
	 * the challenger is not that user either.
	 */
	public String getOtherPlayerUsername() {
		String myUsername = ApiFactory.getInstance().getLoggedInUsername();
		return mChallengeeInfo.getOwner().equals(myUsername) ? mChallengerInfo.getOwner() :  mChallengeeInfo.getOwner();
	}

	/**
	 * Uses the same mapping as getCodemonWinner: any attacker value other than Codemon.CHALLENGER
	 * means the challengee.
	 */
	public CodemonInfo getTurnAttacker(int position) {
		int attacker = mTurns.get(position).getWhoAttacks();
		return attacker == Codemon.CHALLENGER ? mChallengerInfo : mChallengeeInfo;
	}

	public CodemonInfo getTurnDefender(int position) {
		int attacker = mTurns.get(position).getWhoAttacks();
		return attacker == Codemon.CHALLENGER ? mChallengeeInfo : mChallengerInfo;
	}

	public void updateOwnerNames(String challengerOwner, String challengeeOwner) {
		mChallengerInfo.setOwner(challengerOwner);
		mChallengeeInfo.setOwner(challengeeOwner);
	}

	public void save(Context context) {
		ContentValues cv = getContentValues();
		Uri result = 
				context.getContentResolver().insert(StoredChallenges.CONTENT_URI, cv);
		// The last path segment of the inserted URI becomes the id, so a later delete targets this
		// row.
		mId = result.getLastPathSegment();
	}

	/**
	 * When total life is not stored, derive it for both sides
	 * from the damage recorded in the turns.
	 */
	public void completeTotalLifesIfMissing() {
		// Relies on the turns and the winner already being set, since each side sums the damage it
		// took and checks whether it won.
		mChallengerInfo.completeTotalLifeIfMissing(Codemon.CHALLENGER, this);
		mChallengeeInfo.completeTotalLifeIfMissing(Codemon.CHALLENGEE, this);
	}

	public void completeTotalLifeIfMissing(Codemon codemon, int position) {
		// Any position other than Codemon.CHALLENGER fills the challengee side.
		if (position == Codemon.CHALLENGER)
			mChallengerInfo.completeTotalLifeIfMissing(codemon);
		else
			mChallengeeInfo.completeTotalLifeIfMissing(codemon);		
	}

	public void delete(Context context) {
		// delete based on id
		context.getContentResolver().delete(
				StoredChallenges.CONTENT_URI, "_id = ?", 
				new String[] { getId() });
	}

	public void setMyCodemonId(String id) {
		mMyCodemonId  = id;
	}

	public int getLoserCredits() {
		return mLoserCredits;
	}

	public int getLoserXP() {
		return mLoserXpPoints;
	}

	public boolean didLoserLevelUp() {
		return mLoserLevelUp;
	}



}
