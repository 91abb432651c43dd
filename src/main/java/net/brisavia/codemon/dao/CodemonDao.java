/*
 * Queries and edits the player's codemons through the content provider, for achievement checks,
 * challenge picking, filtered list screens and server syncing. EXLCUDE_CHALLENGE_QUERY is the
 * shared clause that keeps only codemons that are alive, not in a challenge and not listed in the
 * shop. It is combined with arena level bands in getAcceptableChallengeLevels and with level
 * ranges in getCursorByFilter and hasCodemonsOfLevelRange. Most of the has/check methods run one
 * query and treat any returned row as a yes. The XML builders serialise codemon rows for server
 * import and id mapping.
 */
package net.brisavia.codemon.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.HashSet;

import net.brisavia.codemon.SearchMode;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.provider.CodeMons;
import net.brisavia.codemon.provider.CodeMonsGrouped;
import net.brisavia.codemon.provider.Levels;
import net.brisavia.codemon.ui.SortTypesAdapter;

public final class CodemonDao {

	private CodemonDao() {

	}

	/**
	 * Each free codemon of level L within the arena band makes L, L+1 and L+2 acceptable. For
	 * example, free codemons at levels 3 and 4 give {3, 4, 5, 6}. The set removes duplicates, and
	 * with no free codemons it is empty.
	 */
	public static HashSet<Integer> getAcceptableChallengeLevels(Context c,
			int arenaPos) {
		HashSet<Integer> ret = new HashSet<Integer>();
		String levelsWhere = getLevelsWhere(arenaPos);
		String query = null;
		// An arena position with no band yields an empty clause, so only the exclusion clause is
		// applied.
		if (levelsWhere.length() > 0) {
			query = EXLCUDE_CHALLENGE_QUERY + " AND " + levelsWhere;
		} else {
			query = EXLCUDE_CHALLENGE_QUERY;
		}
		Cursor levels = c.getContentResolver().query(Levels.CONTENT_URI,
				new String[] { "current_level" }, query, null,
				null);
		while (levels.moveToNext()) {
			int availableLevel = levels.getInt(0);
			ret.add(availableLevel);
			ret.add(availableLevel + 1);
			ret.add((availableLevel + 2));
		}
		levels.close();

		return ret;
	}

	/**
	 * Used as a prefix in getCursorByFilter and hasCodemonsOfLevelRange. A codemon passes only
	 * while alive, with no challenge_id and no listing_id.
	 */
	static final String EXLCUDE_CHALLENGE_QUERY = "challenge_id IS NULL AND current_life > 0 AND listing_id IS NULL";

	/**
	 * Positions 0 to 3 map to levels 1–5, 6–25, 26–50 and above 50. Any other position returns an
	 * empty string.
	 */
	private static String getLevelsWhere(int arenaPos) {
		String where = "";
		switch (arenaPos) {
		case 0:
			where = "current_level >= '1' AND current_level <= '5'";
			break;
		case 1:
			where = "current_level > '5' AND current_level <= '25'";
			break;
		case 2:
			where = "current_level > '25' AND current_level <= '50'";
			break;
		case 3:
			where = "current_level > '50'";
			break;
		default:
			break;
		}
		return where;
	}

	public static boolean haveCodemons(Context c) {
		boolean haveAny = false;
		Cursor cursor = c.getContentResolver().query(CodeMons.CONTENT_URI,
				null, null, null, null);
		haveAny = cursor.getCount() > 0;
		cursor.close();
		return haveAny;
	}

	public static boolean hasArcaneCodemons(Context c) {
		Cursor cursor = c.getContentResolver().query(CodeMons.CONTENT_URI,
				null, "special > 1", null, null);
		boolean haveAny = cursor.getCount() > 0;
		cursor.close();
		return haveAny;
	}

	/**
	 * Delegates to the race check, so only codemons whose primary element share is above 50 count.
	 */
	public static boolean checkForCodemon(Context context, Codemon result) {
		return hasCodemonsOfRaceByElements(context,
				result.getElementPrimary(), result.getElementSecondary());
	}

	public static int getNumCodemonsOfRaceByMainElement(Context c, int gem) {
		int count = 0;
		Cursor cursor = c.getContentResolver().query(CodeMons.CONTENT_URI,
				new String[] { "count(*)" },
				"element_primary = ? ",
				new String[] { String.valueOf(gem) }, null);
		// count(*) always yields one row. The guard keeps 0 if the provider returns none.
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
	
	
	/**
	 * The element order matters here: primary and secondary are compared as given, not sorted.
	 */
	public static boolean hasCodemonsOfRaceByElements(Context c, int gemNum1,
			int gemNum2) {
		Cursor cursor = c.getContentResolver().query(
				CodeMons.CONTENT_URI,
				null,
				"element_primary = ? AND element_secondary = ?  AND base_percent_primary > 50",
				new String[] { String.valueOf(gemNum1),
						String.valueOf(gemNum2) }, null);
		boolean ret = cursor.moveToFirst();
		cursor.close();
		return ret;
	}

	public static boolean hasCodemonsOfArcaneRaceByElements(Context c,
			int gemNum1, int gemNum2) {
		String[] arguments;
		// have to sort elements to match DB
		if (gemNum1 < gemNum2) {
			arguments = new String[] { String.valueOf(gemNum1),
					String.valueOf(gemNum2) };
		} else {
			arguments = new String[] { String.valueOf(gemNum2),
					String.valueOf(gemNum1) };
		}
		Cursor cursor = c.getContentResolver().query(
				CodeMons.CONTENT_URI,
				null,
				"element_primary = ? AND element_secondary = ? AND base_percent_primary = 50",
				arguments, null);
		boolean ret = cursor.moveToFirst();
		cursor.close();
		return ret;
	}

	/**
	 * Unlike the arcane variants, the arguments are used in the given order.
	 */
	public static boolean hasEpicCodemonsOfRaceByElements(Context c,
			int gemNum1, int gemNum2) {
		Cursor cursor = c.getContentResolver().query(
				CodeMons.CONTENT_URI,
				null,
				"element_primary = ? AND element_secondary = ? AND special = '1'",
				new String[] { String.valueOf(gemNum1),
						String.valueOf(gemNum2) }, null);
		boolean ret = cursor.moveToFirst();
		cursor.close();
		return ret;
	}

	public static boolean hasEpicArcaneCodemonsOfRaceByElements(Context c,
			int gemNum1, int gemNum2) {
		String[] arguments;
		// Sorted the same way as in hasCodemonsOfArcaneRaceByElements.
		if (gemNum1 < gemNum2) {
			arguments = new String[] { String.valueOf(gemNum1),
					String.valueOf(gemNum2) };
		} else {
			arguments = new String[] { String.valueOf(gemNum2),
					String.valueOf(gemNum1) };
		}
		Cursor cursor = c.getContentResolver().query(
				CodeMons.CONTENT_URI,
				null,
				"element_primary = ? AND element_secondary = ? AND special = '3'",
				arguments, null);
		boolean ret = cursor.moveToFirst();
		cursor.close();
		return ret;
	}

	public static boolean checkForCodemonByElementsAndLevel(Context c, int gemNum1,
			int gemNum2, int lvl) {
		// Matches the given element pair at or above the level. Challenge, listing and life state
		// are not checked.
		Cursor cursor = c.getContentResolver().query(
				CodeMons.CONTENT_URI,
				null,
				"element_primary = ? AND element_secondary = ? AND current_level >= ?",
				new String[] { String.valueOf(gemNum1),
						String.valueOf(gemNum2), String.valueOf(lvl) }, null);
		boolean ret = cursor.moveToFirst();
		cursor.close();
		return ret;
	}

	/**
	 * Builds one selection whose placeholders are the level range and then the element filters.
	 * The special, challenge and arcane clauses are prefixed afterwards and contain no
	 * placeholders, so the argument order stays aligned. A gem value of 8 leaves that element
	 * unfiltered, and a null sort type falls through to the provider's default order.
	 */
	public static Cursor getCursorByFilter(Context c, int fromLvl, int toLvl,
			int gem1, int gem2, SortTypesAdapter.SortType sortingType,
			boolean excludeCodemonsInChallenges,
			boolean showOnlySpecialCodemons, String filter, boolean onlyPure,
			SearchMode searchMode, int excludePureElement) {
		String selection = "";
		int numParams = 2;
		selection = "current_level >= ? AND current_level <= ?";
		// With ArcaneOnly, a set first gem and gem2 of 8, the first gem may sit in either slot.
		// Two placeholders are added here and filled further down.
		if (searchMode == SearchMode.ArcaneOnly && gem1 != 8
				&& gem2 == 8) {
			// if searching arcane and looking for specific first element and any
			// second
			numParams += 2;
			selection += " AND (element_primary = ? OR element_secondary = ? )";
		} else	if (gem1 != 8) {
			// if not looking for any value for first element
			numParams++;
			selection += " AND element_primary = ? ";
		}

		if (onlyPure) {
			// a pure codemon is all primary element, so the second one is not
			// filtered
			selection += " AND base_percent_primary = 100 ";
			// excludePureElement of -1 means no exclusion. The value is an int, so concatenating
			// it adds no quoting risk.
			if (excludePureElement != -1) {
				selection += " AND element_primary != '" + excludePureElement + "'";
			}
		} else {
			if (gem2 != 8) {
				// something specific as second element
				numParams++;
				selection += " AND element_secondary = ? ";

			}
		}

		String[] projection = null;
		String sortby = null;
		int i = 0;
		String[] selectionArgs = new String[numParams];

		selectionArgs[i++] = String.valueOf(fromLvl);
		selectionArgs[i++] = String.valueOf(toLvl);
		// Trace for ArcaneOnly with gem1=3 and gem2=8: numParams is 4, the arguments so far are
		// from, to and 3, and the else-if below fills the fourth slot with 3 again, matching both
		// slots of the OR clause.
		if (gem1 != 8) {
			selectionArgs[i++] = String.valueOf(gem1);
		}
		if (!onlyPure && gem2 != 8) {
			selectionArgs[i++] = String.valueOf(gem2);
		} else if (selectionArgs.length > i) {
			selectionArgs[i++] = String.valueOf(gem1);
		}

		if ((filter != null) && (filter.length() > 0)) {
			// quotes are doubled so the filter stays inside the SQL literal
			String likeString = "AND name LIKE '%" + filter.replace("'", "''")
					+ "%' ";
			selection += likeString;
		}

		switch (sortingType) {
		case RaceAsc:
			sortby = "name ASC, experience DESC";
			break;
		case RaceDesc:
			sortby = "name DESC, experience DESC";
			break;
		case XpAsc:
			sortby = "experience ASC, name ASC";
			break;
		case XpDesc:
			sortby = "experience DESC, name ASC";
			break;

		default:
			break;
		}

		// Filtering conditions handling

		// 1. Challenge available
		if (excludeCodemonsInChallenges) {
			// Later prefixes wrap around earlier ones, but since every part is joined with AND,
			// the result does not depend on this order.
			selection = EXLCUDE_CHALLENGE_QUERY + " AND " + selection;
		}

		// 2. Only special type
		if (showOnlySpecialCodemons) {
			selection = "( special = 1 OR special = 3 ) AND "
					+ selection;
		}

		// 3. only arcane or only normal codemons
		if (searchMode == SearchMode.ArcaneOnly) {
			selection = "special > 1 AND " + selection;
		} else if (searchMode == SearchMode.NormalOnly) {
			selection = "special < 2 AND " + selection;
		}

		return c.getContentResolver().query(CodeMons.CONTENT_URI,
				projection, selection, selectionArgs, sortby);

	}

	/**
	 * Counts rows of the grouped view, so several codemons that fall in one group are counted
	 * once.
	 */
	public static int getNumRacesOwned(Context c) {
		Cursor query = c.getContentResolver().query(
				CodeMonsGrouped.CONTENT_URI,
				null, 
				"special < 2",
				null, null);
		int ret = query.getCount();
		query.close();
		return ret;
	}

	public static int getNumNormalCodemons(Context c) {
		Cursor cursor = c.getContentResolver()
				.query(CodeMons.CONTENT_URI,
						null,
						"special < 2",
						null, null);
		int numCodemons = cursor.getCount();
		cursor.close();
		return numCodemons;
	}

	public static int getNumArcaneCodemons(Context c) {
		Cursor cursor = c.getContentResolver()
				.query(CodeMons.CONTENT_URI,
						null,
						"special > 1",
						null, null);
		int numCodemons = cursor.getCount();
		cursor.close();
		return numCodemons;
	}

	public static int getNumArcaneRacesOwned(Context c) {
		Cursor query = c.getContentResolver().query(
				CodeMonsGrouped.CONTENT_URI,
				null, 
				"special > 1",
				null, null);
		int ret = query.getCount();
		query.close();
		return ret;
	}

	public static boolean hasCodemonsOfLevelRange(Context c, int from, int to) {
		ContentResolver cr = c.getContentResolver();
		// from and to are ints, so they are concatenated directly. Only free, living codemons
		// count.
		Cursor cursor = cr.query(CodeMons.CONTENT_URI, null,
				EXLCUDE_CHALLENGE_QUERY + " AND current_level >= " + from
						+ " AND current_level <= "
						+ to, null, null);
		boolean hasResults = cursor.moveToFirst();
		cursor.close();
		return hasResults;

	}

	public static int getNumArcaneCodemonsOfRaceByMainElement(Context c, int gem) {
		int ret = 0;
		// The element may be in either slot, so the same value is bound twice.
		Cursor cursor = c.getContentResolver().query(CodeMons.CONTENT_URI,
				null,
				"(element_primary = ? OR element_secondary = ?)  AND base_percent_primary = 50",
				new String[] { String.valueOf(gem), String.valueOf(gem)},
				null);
		ret = cursor.getCount();
		cursor.close();
		return ret;
	}

	public static boolean existsWithGlobalId(Context c, String globalId) {
		Cursor cursor = c.getContentResolver().query(CodeMons.CONTENT_URI,
				null, "globalId = ?",
				new String[] { globalId }, null);
		boolean exists;
		exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	/**
	 * The loop starts at index 1, so globalId is queried but never written. Null columns are left
	 * out of the tag. For example, a row produces something like <codemon _id='3' base_pow='7' ...
	 * />, all inside <codemonsImport>.
	 */
	public static String getXmlForMigration(Context c) {
		String[] projection = new String[] { "globalId",
				"_id", "base_pow",
				"base_dex", "base_thg",
				"base_percent_attack",
				"base_percent_primary",
				"element_primary",
				"element_secondary", "special",
				"experience", "current_level",
				"current_life", "bless_type",
				"bless_rarity" };
		Cursor cursor = c.getContentResolver().query(CodeMons.CONTENT_URI,
				projection, null, null, null);
		StringBuilder sb = new StringBuilder("<codemonsImport>");
		while (cursor.moveToNext()) {
			sb.append("<codemon ");
			for (int i = 1; i < projection.length; i++) {
				String value = cursor.getString(i);
				if (value != null) {
					sb.append(projection[i]).append("=").append("'")
							.append(value).append("' ");
				}
			}
			sb.append("/>");
		}
		sb.append("</codemonsImport>");
		cursor.close();
		return sb.toString();
	}

	/**
	 * Stores the server's globalId on the row with the given local _id.
	 */
	public static void linkCodemon(Context c, String id, String globalId) {
		ContentValues cv = new ContentValues();
		cv.put("globalId", globalId);
		c.getContentResolver().update(CodeMons.CONTENT_URI, cv,
				"_id = ?", new String[] { id });
	}

	/**
	 * Tries each unordered pair of the elements 0 to 7, which is 28 pairs and one query each. It
	 * stops as soon as arenaNum pairs have an arcane codemon. For example, an arenaNum of 3
	 * returns true on the third matching pair. If fewer pairs match, it returns false.
	 */
	public static boolean checkArcaneAchievement(Context context, int arenaNum) {
		int numArcaneElements = 0;
		for (int i = 0; i < 8; i++) {
			for (int j = i + 1; j < 8; j++) {
				if (hasCodemonsOfArcaneRaceByElements(context, i, j)) {
					numArcaneElements++;
					if (numArcaneElements >= arenaNum) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Writes each row's local _id and globalId as double-quoted attributes. A null globalId is
	 * appended by StringBuilder as the text null.
	 */
	public static String getMapping(Context c) {
		String[] projection = new String[] { "_id",
				"globalId" };
		Cursor cursor = c.getContentResolver().query(CodeMons.CONTENT_URI,
				projection, null, null, null);
		StringBuilder sb = new StringBuilder("<codemonsSync>");
		while (cursor.moveToNext()) {
			sb.append("<codemon ");
			sb.append(projection[0]).append("=\"").append(cursor.getString(0))
					.append("\" ");
			sb.append(projection[1]).append("=\"").append(cursor.getString(1))
					.append("\" ");
			sb.append("/>");
		}
		sb.append("</codemonsSync>");
		cursor.close();
		return sb.toString();
	}

	public static void deleteByLocalId(Context c, String id) {
		ContentResolver cr = c.getContentResolver();
		cr.delete(CodeMons.CONTENT_URI,
				"_id = ?",
				new String[] { id });
	}

	/**
	 * The long id is bound as its decimal string.
	 */
	public static void geleteByGlobalId(Context c, long globalId) {
		ContentResolver cr = c.getContentResolver();
		cr.delete(CodeMons.CONTENT_URI,
				"globalId = ?",
				new String[] { String.valueOf(globalId) });
	}


	
	/**
	 * True once any codemon has reached level 6, whether or not it is in a challenge or listed.
	 */
	public static boolean areDarkCodeboxesEnabled(Context c) {
		Cursor cursor = c.getContentResolver().query(CodeMons.CONTENT_URI,
				null,
				"current_level >= 6", null, null);
		boolean ret = cursor.moveToFirst();
		cursor.close();
		return ret;
	}	
}
