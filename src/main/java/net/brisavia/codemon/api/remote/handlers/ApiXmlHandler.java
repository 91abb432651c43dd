/*
 * Base SAX handler whose startElement applies account data to ApiFactory's logged-in user before a
 * subclass sees the element. A userSync element updates currency, summon items, scan counts and
 * beginner status, and an event element goes to EventsDao. Any element whose name starts with
 * reward_ sets today's daily reward, and every other element takes the inventory-sync path. Spell,
 * aura and potion entries are gathered between the start and end tags of their list, and
 * endElement hands each finished list to the user. Subclasses call super.startElement first and
 * expose their own data through getResult.
 */
package net.brisavia.codemon.api.remote.handlers;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.remote.items.PotionRackInfo;
import net.brisavia.codemon.api.remote.items.SyncCodemon;
import net.brisavia.codemon.dao.EventsDao;
import net.brisavia.codemon.game.Aura;
import net.brisavia.codemon.game.CodebuckReward;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Potion;
import net.brisavia.codemon.game.PotionType;
import net.brisavia.codemon.game.RackInfo;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.game.Spell;
import net.brisavia.codemon.util.RewardUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class ApiXmlHandler<ReturnType> extends DefaultHandler {
	
	private static final String USERSYNCINFO_TAG = "userSync";
	private static final String CREDITS_ATTR = "credits";
	private static final String BEGINNER_ATT = "beginner";
	private static final String CODEBUCKS_ATTR = "codebucks";
	private static final String SPELLSYNC_TAG = "spellsynclist";
	private static final String AURASYNC_TAG = "aurasynclist";
	private static final String AURA_TAG = "aurasync";
	private static final String SPELL_TAG = "spellsync";
	private static final String NUM_BARCODES_ATTR = "numBarcodes";
	private static final String NUM_SUMMON_ITEMS_ATTR = "SummonBasicItem";
	private static final String NUM_SUMMON_SPECIAL_ITEMS_ATTR = "SummonSpecialItem";
	private static final String NUM_SCANS_ATTR = "numScans";
	private static final String BEGINNER_REMAINING_MILIS_ATT = "beginner_remaining_milis";
	private static final String DOUBLE_CREDITS_ATT = "doubleCredits";
	private static final String POTIONSSYNC_TAG = "potionsynclist";
	private static final String POTIONS_TAG = "potionsync";
	private static final String REWARD_AURA_TAG = "reward_aura";
	private static final String REWARD_SPELL_TAG = "reward_spell";
	private static final String REWARD_CODEMON_TAG = "reward_codemon";
	private static final String REWARD_POTION_TAG = "reward_potion";
	private static final String REWARD_CODEBUCKS_TAG = "reward_codebucks";
	private static final String REWARD_START_TAG = "reward_";
	private static final String REWARD_NUM_DAYS_ATT = "numDays";
	private static final String REWARD_DATE_ATT = "date";
	private static final String EVENT_TAG = "event";
	private static final String EVENT_NAME = "name";
	private static final String EVENT_TYPE = "type";
	private static final String EVENT_PRIMARY_ELEMENT = "primary_element";
	private static final String EVENT_SECONDARY_ELEMENT = "secondary_element";
	private static final String EVENT_REMAINING_TIME = "remaining_time";
	private static final String POTIONSRACK_VERSION_ATT = "version"; 


	/**
	 * Each flag is set while inside its sync list element, so entry elements count only between
	 * that list's start and end tags; endElement clears it.
	 */
	private boolean mSyncingSpells;
	private boolean mSyncingAuras;
	private boolean mSyncingPotions;
	/**
	 * The lists gain one entry per entry element and are not cleared when a list closes, so they
	 * hold every entry this handler instance has seen.
	 */
	private List<RackInfo> mAuraInfoList;
	private List<RackInfo> mSpellInfoList;
	private List<PotionRackInfo> mPotionInfoList;
	/**
	 * Read from the potionsynclist element and passed along with the potion list when that element
	 * closes.
	 */
	private int mPotionsVersion;

	public ApiXmlHandler() {
		super();
		mAuraInfoList = new ArrayList<RackInfo>();
		mSpellInfoList = new ArrayList<RackInfo>();
		mPotionInfoList = new ArrayList<PotionRackInfo>();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// The branches are exclusive and checked in this order. For example, reward_aura reaches
		// only processDailyReward and never the inventory path.
		if (localName.equals(USERSYNCINFO_TAG)) {
			processUserSyncInfo(attributes);
		} else if (localName.equals(EVENT_TAG)) {
			processEventTag(attributes);
		} else if (localName.startsWith(REWARD_START_TAG)) {
			processDailyReward(localName, attributes);
		} else {
			processInventorySync(localName, attributes);
		}
	}
	
	
	/**
	 * Each if is independent: a list tag sets its flag, and an entry tag is collected only while
	 * that flag is set, so a spellsync outside spellsynclist is ignored.
	 */
	private void processInventorySync(String localName, Attributes attributes) {
		if (localName.equals(SPELLSYNC_TAG)) {
			mSyncingSpells = true;
		}
		if (mSyncingSpells && localName.equals(SPELL_TAG)) {
			processCurrentSpell(attributes); //It is finished at endElement
		}
		
		if (localName.equals(AURASYNC_TAG)) {
			mSyncingAuras = true;
		}
		if (mSyncingAuras && localName.equals(AURA_TAG)) {
			processCurrentAura(attributes);
		}
		
		if (localName.equals(POTIONSSYNC_TAG)) {
			mSyncingPotions = true;
			// The version attribute is required: Integer.parseInt throws NumberFormatException
			// when it is missing or not a number, which aborts the parse.
			mPotionsVersion = Integer.parseInt(attributes.getValue(POTIONSRACK_VERSION_ATT));
		}
		if (mSyncingPotions && localName.equals(POTIONS_TAG)) {
			processCurrentPotions(attributes);
		}		
	}
	
	/**
	 * All five attributes must be present; the two element codes are parsed as int and the
	 * remaining time as long before the values go to EventsDao.
	 */
	private void processEventTag(Attributes attributes) {
		EventsDao.updateEventInfo(
				attributes.getValue(EVENT_NAME), 
				attributes.getValue(EVENT_TYPE), 
				Integer.parseInt(attributes.getValue(EVENT_PRIMARY_ELEMENT)), 
				Integer.parseInt(attributes.getValue(EVENT_SECONDARY_ELEMENT)), 
				Long.parseLong(attributes.getValue(EVENT_REMAINING_TIME)));
	}

	/**
	 * Process the userSync message.
	 */
	private void processUserSyncInfo(Attributes attributes) {
		processVirtualCurrency(attributes);
		processSummonItems(attributes);

		// Number of barcodes, number of scans.
		String numBarcodesString = attributes.getValue(NUM_BARCODES_ATTR);
		// Both counts default to 0 when the attribute is absent or empty; a non-numeric value
		// throws NumberFormatException.
		Integer numBarcodes = 0;
		if (numBarcodesString != null && numBarcodesString.length() > 0) {
			numBarcodes = Integer.valueOf(numBarcodesString);
		} 

		String numScansString = attributes.getValue(NUM_SCANS_ATTR);
		Integer numScans = 0;
		if (numScansString != null && numScansString.length() > 0) {
			numScans = Integer.valueOf(numScansString);
		} 
		
		// Unlike the counts, these three attributes have no default, and a missing one throws.
		// beginner is true only for the exact text true, and doubleCredits only for 1.
		boolean isBeginner = attributes.getValue(BEGINNER_ATT).equals("true");
		
		long remainingBeginnerMilis = Long.parseLong(attributes.getValue(BEGINNER_REMAINING_MILIS_ATT));

		boolean hasDoubleCredits = attributes.getValue(DOUBLE_CREDITS_ATT).equals("1");
		
		// Currency and summon items were already applied above, so a failure while parsing these
		// attributes leaves those set but these five values unchanged.
		ApiFactory.getInstance().getLoggedInUser().setNumBarcodesAndScans(numBarcodes, numScans, isBeginner, remainingBeginnerMilis, hasDoubleCredits);
	}

	
	private void processVirtualCurrency(Attributes attributes) {
		// Credit cash.
		String creditsString = attributes.getValue(CREDITS_ATTR);
        // Credits and codebucks are written only when present and non-empty; otherwise the user's
        // current value stays.
        if (creditsString != null && creditsString.length() > 0) {
        	int totalCredits = Integer.valueOf(creditsString);
        	ApiFactory.getInstance().getLoggedInUser().setCredits(totalCredits);
        } 
        
		// Codebucks cash.
		String codebucksString = attributes.getValue(CODEBUCKS_ATTR);
        if (codebucksString != null && codebucksString.length() > 0) {
        	int totalCodebucks = Integer.valueOf(codebucksString);
        	ApiFactory.getInstance().getLoggedInUser().setCodebucks(totalCodebucks);
        } 
	}


	private void processSummonItems(Attributes attributes) {
		// Summon items
		String numSummonItemsString = attributes.getValue(NUM_SUMMON_ITEMS_ATTR);
		Integer numSummonItems = 0;
		if (numSummonItemsString != null && numSummonItemsString.length() > 0) {
			numSummonItems = Integer.valueOf(numSummonItemsString);
		} 

		// Special Summon items
		String numSummonSpecialItemsString = attributes.getValue(NUM_SUMMON_SPECIAL_ITEMS_ATTR);
		Integer numSummonSpecialItems = 0;
		if (numSummonSpecialItemsString != null && numSummonSpecialItemsString.length() > 0) {
			numSummonSpecialItems = Integer.valueOf(numSummonSpecialItemsString);
		} 
		
		// Unlike currency, both summon counts are always written, as 0 when their attribute is
		// absent or empty.
		ApiFactory.getInstance().getLoggedInUser().setSummonItems(numSummonItems, numSummonSpecialItems);
	}


	private void processDailyReward(String localName, Attributes attributes) {
		RewardUtils.Reward reward = null;
		Context context = Application.getContext();
		// numDays is required for every reward kind, while date is passed on as a string without
		// parsing.
		int numDays = Integer.parseInt(attributes.getValue(REWARD_NUM_DAYS_ATT));
		String date = attributes.getValue(REWARD_DATE_ATT);

		// Rarity, ModifierType and PotionType use Enum.valueOf, so the attribute text must match a
		// constant name exactly or IllegalArgumentException is thrown.
		if (localName.equals(REWARD_AURA_TAG)) {
			Rarity rarity = Rarity.valueOf(attributes.getValue("rarity"));
			ModifierType type = ModifierType.valueOf(attributes.getValue("attribute"));
			Aura aura = new Aura(type, rarity);
			reward = new RewardUtils.Reward(numDays, aura, context);
		} else if (localName.equals(REWARD_SPELL_TAG)) {
			Rarity rarity = Rarity.valueOf(attributes.getValue("rarity"));
			ModifierType type = ModifierType.valueOf(attributes.getValue("attribute"));
			Spell spell = new Spell(type, rarity);
			reward = new RewardUtils.Reward(numDays, spell, context);
		} else if (localName.equals(REWARD_CODEMON_TAG)) {
			Codemon codemon = new SyncCodemon(context, attributes);
			reward = new RewardUtils.Reward(numDays, codemon, context);
		} else if (localName.equals(REWARD_POTION_TAG)) {
			Potion potion = new Potion(PotionType.valueOf(attributes.getValue("type")));
			reward = new RewardUtils.Reward(numDays, potion, context);
		} else if (localName.equals(REWARD_CODEBUCKS_TAG)) {
			reward = new RewardUtils.Reward(numDays, new CodebuckReward(Integer.parseInt(attributes.getValue("amount"))), context);
		}
		
		// A reward_ element matching none of the five tags, such as reward_item, leaves reward
		// null, and that null is still passed on with the date.
		RewardUtils.setTodaysReward(reward, date);
	}
	
	private void processCurrentPotions(Attributes attributes) {
		// The whole attribute set goes to PotionRackInfo, whereas spell and aura fields are parsed
		// here.
		mPotionInfoList.add(new PotionRackInfo(attributes));
	}



	

	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// On a list's end tag the flag is cleared first, so later entry tags are ignored, and then
		// the accumulated list is sent to the user's rack.
		super.endElement(uri, localName, qName);
		if (localName.equals(SPELLSYNC_TAG)) {
			mSyncingSpells = false;
			ApiFactory.getInstance().getLoggedInUser().updateSpellRack(mSpellInfoList);
		}
		
		if (localName.equals(AURASYNC_TAG)) {
			mSyncingAuras = false;
			ApiFactory.getInstance().getLoggedInUser().updateAuraRack(mAuraInfoList);
		}
		
		if (localName.equals(POTIONSSYNC_TAG)) {
			mSyncingPotions = false;
			ApiFactory.getInstance().getLoggedInUser().updatePotionRack(mPotionsVersion, mPotionInfoList);
		}		
	}

	
	private void processCurrentAura(Attributes attributes) {
		// Requires type, rarity, amount and sellingamount, and mirrors processCurrentSpell except
		// for the target list.
		ModifierType type = ModifierType.valueOf(attributes.getValue("type"));
		Rarity rarity = Rarity.valueOf(attributes.getValue("rarity"));
		int amount = Integer.parseInt(attributes.getValue("amount"));
		int sellingAmount = Integer.parseInt(attributes.getValue("sellingamount"));
		mAuraInfoList.add(new RackInfo(type, rarity, amount, sellingAmount));
	}


	private void processCurrentSpell(Attributes attributes) {
		ModifierType type = ModifierType.valueOf(attributes.getValue("type"));
		Rarity rarity = Rarity.valueOf(attributes.getValue("rarity"));
		int amount = Integer.parseInt(attributes.getValue("amount"));
		int sellingAmount = Integer.parseInt(attributes.getValue("sellingamount"));
		mSpellInfoList.add(new RackInfo(type, rarity, amount, sellingAmount));
	}

	/**
	 * Called after parsing to hand back what the subclass collected; it may be null, as in
	 * DefaultXmlHandler.
	 */
	public abstract ReturnType getResult();
}
