/*
 * Parses a scan reply with SAX, turning a codemon, aura, spell or invalid element into a
 * ScanResponseImpl, then adding the scan count from a scanInfo element. Each result element
 * replaces the single mResult, so getResult returns only the last one seen. A scanInfo element
 * writes into whatever mResult holds at that moment, so it has to come after the result element.
 * The Context given at construction is used only to build the codemon.
 */
package net.brisavia.codemon.api.remote.handlers;

import android.content.Context;

import net.brisavia.codemon.api.remote.items.BaseRemoteCodemon;
import net.brisavia.codemon.game.Aura;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.game.ScanResponse;
import net.brisavia.codemon.game.Spell;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ScanXmlHandler extends ApiXmlHandler<ScanResponse> {
	
	public static final String RARITY_ATT = "rarity";
	public static final String ATTRIBUTE_ATT = "attribute";
	private static final String CODEMON_TAG = "codemon";
	private static final String AURA_TAG = "aura";
	private static final String SPELL_TAG = "spell";
	/**
	 * Typed as Object but holding a String, so localName.equals still compares the text.
	 */
	private static final Object INVALID_SCAN_TAG = "invalid";
	private static final Object SCAN_INFO_TAG = "scanInfo";
	private static final String REMAINING_TIME_ATT = "remainingTime";
	private static final String NUM_SCANS_ATT = "numScans";
	
	private ScanResponseImpl mResult;
	private Context mContext;
	
	
	/**
	 * Holds at most one of a codemon, aura or spell. Each item constructor fills only its own
	 * field and leaves the other two null.
	 */
	public static class ScanResponseImpl implements ScanResponse {
		private Codemon mCodemon = null;
		private Aura mAura = null;
		private Spell mSpell = null;
		private long mRemainingMilisUntilScan;
		private int mNumScans;
		private String mBarcode;
		
		/**
		 * Used for the invalid element. No item is set, so isValid returns false and only the wait
		 * time taken from remainingTime means anything.
		 */
		public ScanResponseImpl(long milis) {
			super();
			mRemainingMilisUntilScan = milis;
		}

		public ScanResponseImpl(Aura aura) {
			super();
			mAura = aura;
		}

		public ScanResponseImpl(Codemon codemon) {
			super();
			mCodemon = codemon;
		}

		public ScanResponseImpl(Spell spell) {
			super();
			mSpell = spell;
		}

		@Override
		public int getNumScans() {
			return mNumScans;
		}

		@Override
		public long getRemainingTimeUntilScan() {
			return mRemainingMilisUntilScan;
		}

		@Override
		public Codemon getCodemon() {
			return mCodemon;
		}

		@Override
		public Aura getAura() {
			return mAura;
		}

		@Override
		public Spell getSpell() {
			return mSpell;
		}
		
		public void setScanInfo(int scans) {
			mNumScans = scans;
		}
		
		@Override
		public String getBarcode() {
			return mBarcode;
		}
		
		@Override
		public void setBarcode(String code) {
			mBarcode = code;
		}

		/**
		 * True when any of the three items was set. A response built from the wait time alone
		 * returns false.
		 */
		@Override
		public boolean isValid() {
			return mAura != null || mSpell != null || mCodemon != null;
		}
	}

	public ScanXmlHandler(Context c) {
		mContext = c;
	}
	
	public static class ScanInfoCodemon extends BaseRemoteCodemon {
		private static final long serialVersionUID = 1L;
		private static final String ATTR_GLOBAL_ID = "globalId";
		
		public ScanInfoCodemon(Context c, Attributes attr) {
			super(c, attr, ATTR_GLOBAL_ID);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(CODEMON_TAG)) {
			Codemon codemon = new ScanInfoCodemon(mContext, attributes);
			mResult = new ScanResponseImpl(codemon);
		} else if (localName.equals(AURA_TAG)) {
			// Rarity and ModifierType come from Enum.valueOf, so the attribute text must match a
			// constant name exactly, or an IllegalArgumentException ends the parse.
			Rarity r = Rarity.valueOf(attributes
					.getValue(RARITY_ATT));
			ModifierType t = ModifierType.valueOf(attributes
					.getValue(ATTRIBUTE_ATT));
			Aura aura = new Aura(t, r);
			mResult = new ScanResponseImpl(aura);
		} else if (localName.equals(SPELL_TAG)) {
			Rarity r = Rarity.valueOf(attributes
					.getValue(RARITY_ATT));
			ModifierType t = ModifierType.valueOf(attributes
					.getValue(ATTRIBUTE_ATT));
			Spell spell = new Spell(t, r);
			mResult = new ScanResponseImpl(spell);
		} else if (localName.equals(INVALID_SCAN_TAG)) {
			mResult = new ScanResponseImpl(Long.parseLong(attributes.getValue(REMAINING_TIME_ATT)));
		} else if (localName.equals(SCAN_INFO_TAG)) {
			mResult.setScanInfo(Integer.valueOf(attributes.getValue(NUM_SCANS_ATT)));
		}
	}
	
	@Override
	public ScanResponse getResult() {
		return mResult;
	}

}
