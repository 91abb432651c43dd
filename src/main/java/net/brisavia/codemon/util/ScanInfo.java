/*
 * Holds what the app knows about one scanned barcode: a numeric key, scan count, last-scan time
 * and a type code with two extra values. The constructor derives the key; populateWithCursor fills
 * the stored fields from a database row, and setScanResult encodes what the scan produced.
 * canScanAgain and isNew read the last-scan time.
 */
package net.brisavia.codemon.util;

import android.database.Cursor;

import net.brisavia.codemon.game.Aura;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.Spell;

public class ScanInfo{
	private int mType;
	private long mLastScan = 0;
	private int mNumScans = 0;
	private long mContent;
	private int mExtra1;
	private int mExtra2;
	
	public ScanInfo(String barcode, int numScans) {
		try{
			// If it's numeric
			mNumScans = numScans;
			// A barcode that fails to parse as a long, including all-digit strings too large for a
			// long, goes to the catch. The scan count is already set at that point.
			mContent = Long.parseLong(barcode);
		} catch (Exception e){
			// It's a string, sum all chars
			mContent = 0;
			// Adds the char codes, e.g. "AB" gives 65 + 66 = 131. Different strings can therefore
			// share one key.
			for(int i = 0; i < barcode.length(); i++){
				mContent += barcode.charAt(i);
			}
		}
	}
	
	/**
	 * The cursor must already be positioned on a row that has these five columns. This overwrites
	 * the scan count given to the constructor.
	 */
	public void populateWithCursor(Cursor barcode) {
		mLastScan = barcode.getLong(barcode.getColumnIndex("last_scan"));
		mNumScans = barcode.getInt(barcode.getColumnIndex("num_scans"));
		mType = barcode.getInt(barcode.getColumnIndex("resultType"));
		mExtra1 = barcode.getInt(barcode.getColumnIndex("extra1"));
		mExtra2 = barcode.getInt(barcode.getColumnIndex("extra2"));
	}
	
	/**
	 * 86400000 ms is 24 hours, measured from the stored last scan. Exactly 24 hours later is still
	 * too early because the test is strict.
	 */
	public boolean canScanAgain(){
		// One day must pass between scans
		return System.currentTimeMillis() > mLastScan + 86400000L;
	}

	public long getLastScan() {
		return mLastScan;
	}

	public boolean isNew() {
		// Zero is the field's initial value, so this holds until populateWithCursor loads a real
		// time.
		return mLastScan == 0;
	}

	public int getNumScans() {
		return mNumScans;
	}
	public long getContent(){
		return mContent;
	}

	public void addScan() {
		// Changes only the in-memory count.
		mNumScans++;
	}

	public int getType() {
		return mType;
	}

	public void setScanResult(Object scanResult) {
		if(scanResult instanceof Codemon){
			// Save data with code
			Codemon monster = (Codemon)scanResult;
			// Types are stored as char codes widened to int: 'C', 'A' or 'S'. Any other object
			// leaves all three fields unchanged.
			mType = 'C';
			// Each element is cast to char, keeping only its low 16 bits, and then stored as an
			// int.
			mExtra1 = (char)monster.getElementPrimary();
			mExtra2 = (char)monster.getElementSecondary();
		} else if(scanResult instanceof Aura){
			// Save data with code
			mType = 'A';
			Aura aura = (Aura)scanResult;
			mExtra1 = aura.getType().getRepresentingChar();
			// The second extra is the first character of the rarity's string form.
			mExtra2 = aura.getRarity().toString().charAt(0);
		} else if(scanResult instanceof Spell){
			mType = 'S';
			Spell spell = (Spell)scanResult;
			mExtra1 = spell.getType().getRepresentingChar();
			mExtra2 = spell.getRarity().toString().charAt(0);
		}
	}

	public int getExtra1() {
		return mExtra1;
	}

	public int getExtra2() {
		return mExtra2;
	}
}
