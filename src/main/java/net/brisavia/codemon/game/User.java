/*
 * Describes a player's profile: name and id, collection and scan counts, challenge record, and a
 * relation string whose possible values the NONE, FRIEND, FOE and SELF constants name.
 */
package net.brisavia.codemon.game;

public interface User {
	
	public static final String NONE = "none";
	public static final String FRIEND = "friend";
	public static final String FOE = "foe";
	public static final String SELF = "self";
	
	public String getUsername();
	public long getUserId();
	public int getNumBarcodes();
	public int getNumCodemons();
	public int getNumRaces();
	public int getNumArcaneCodemons();
	public int getNumArcaneRaces();
	public int getTotalScans();
	public int getChallengesWon();
	public int getChallengesTotal();
	public String getRelation();
	
	
}
