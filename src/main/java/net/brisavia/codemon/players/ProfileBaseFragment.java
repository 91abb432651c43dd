/*
 * Static helpers that turn a User's counters into profile text, formatting each number with the
 * locale's grouping and inserting it into a string resource with String.format.
 */
package net.brisavia.codemon.players;

import android.content.Context;

import java.text.NumberFormat;

import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.game.User;

public abstract class ProfileBaseFragment extends CodemonBaseFragment {

	/**
	 * Codemons owned come first and races second; the arcane version below uses the same format
	 * resource with the arcane counts.
	 */
	protected static String getCodemonsString(User user, Context c) {
		NumberFormat nf = NumberFormat.getInstance();
		int numCodemons = user.getNumCodemons();
		int numRaces = user.getNumRaces();
		String formattedString = c.getString(R.string.profile_codemon_count_format);
		return String.format(formattedString, 
				nf.format(numCodemons),
				nf.format(numRaces));
	}
	
	protected static String getArcaneCodemonsString(User user, Context c) {
		NumberFormat nf = NumberFormat.getInstance();
		int numCodemons = user.getNumArcaneCodemons();
		int numRaces = user.getNumArcaneRaces();
		String formattedString = c.getString(R.string.profile_codemon_count_format);
		return String.format(formattedString, 
				nf.format(numCodemons),
				nf.format(numRaces));
	}

	/**
	 * Barcodes come before total scans in the format arguments, e.g. 1200 barcodes and 3400 scans
	 * pass "1,200" then "3,400" in an English locale.
	 */
	protected static String getScansString(User user, Context c) {
		NumberFormat nf = NumberFormat.getInstance();
		int numScans = user.getTotalScans();
		int numBarcodes = user.getNumBarcodes();
        String formattedString = c.getString(R.string.profile_scans_count_format);
        String barcodes = nf.format(numBarcodes);
        String total = nf.format(numScans);
		return String.format(formattedString, barcodes, total);
	}
	
	/**
	 * Passes challenges won first and the total second to the battle count format.
	 */
	protected static String getChallengesString(User user, Context c) {
    	String victoryFormat = c.getString(R.string.profile_battle_count_format);
    	NumberFormat nf = NumberFormat.getInstance();
    	return String.format(victoryFormat,
    			nf.format(user.getChallengesWon()),
    			nf.format(user.getChallengesTotal()));
	}
	
}
