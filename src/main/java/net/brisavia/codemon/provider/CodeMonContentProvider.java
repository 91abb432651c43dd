/*
 * Exposes the app's SQLite tables through a content provider under the net.brisavia.codemon
 * authority. A static UriMatcher turns each path into an int code, and sTableNames maps most codes
 * straight to a table. query, insert, update and delete all resolve the table through that map,
 * while query also serves the grouped views for scrolls, blessings, races, levels and potions
 * through a switch. The database comes from the CodeMonDatabaseHelper built in onCreate. Writes
 * send change notifications to the content resolver, and query registers each cursor to receive
 * them.
 */
package net.brisavia.codemon.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.SparseArray;

import net.brisavia.codemon.provider.inventory.InventoryTable;

public class CodeMonContentProvider extends ContentProvider {
	public static final String AUTHORITY = "net.brisavia.codemon";

	/**
	 * The codes only need to be distinct, since they key both sUriMatcher and sTableNames. The
	 * codes missing from sTableNames (3, 4, 5, 9, 10) are answered only by query, and the write
	 * methods reject them.
	 */
	private static final int BARCODES     = 1;
	private static final int CODEMONS     = 2;
	private static final int BLESSINGS    = 3;
	private static final int SCROLLS      = 4;
	private static final int POTIONS      = 5;
	private static final int CHALLENGES   = 6;
	private static final int FRIENDS      = 7;
	private static final int LEVELS       = 9;
	private static final int RACES        = 10;
	private static final int CREDIT_PACKS = 11;
	private static final int AURA_SHOP    = 12;
	private static final int SPELL_SHOP   = 13;
	private static final int CODEMON_SHOP = 17;
	private static final int AURAS_RACK   = 15;
	private static final int SPELLS_RACK  = 14;
	private static final int POTIONS_RACK = 16;

	private CodeMonDatabaseHelper mHelper;
	private static UriMatcher     sUriMatcher;
	
	/**
	 * A null lookup here means the code is not a plain table, which sends query to its switch and
	 * makes the write methods throw.
	 */
	private static final SparseArray<String> sTableNames = new SparseArray<String>();
	static {
		sTableNames.append(BARCODES,     Barcodes.TABLE_NAME);
		sTableNames.append(CODEMONS,     CodeMons.TABLE_NAME);
		sTableNames.append(CHALLENGES,   StoredChallenges.TABLE_NAME);
		sTableNames.append(FRIENDS,      Friends.TABLE_NAME);
		sTableNames.append(CREDIT_PACKS, "iabProducts");
		sTableNames.append(AURA_SHOP,    "auraShop");
		sTableNames.append(SPELL_SHOP,   "spellShop");
		sTableNames.append(CODEMON_SHOP, "codemonShop");
		sTableNames.append(AURAS_RACK,   "auras");
		sTableNames.append(SPELLS_RACK,  "spells");
		sTableNames.append(POTIONS_RACK, "potionsRack");
	}
	
	@Override
	public boolean onCreate() {
		// Only the helper is built here; the database file is opened or created on the first
		// getReadableDatabase or getWritableDatabase call below.
		mHelper = new CodeMonDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    	Cursor c = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String groupBy = null;

		// An unregistered path gives NO_MATCH (-1). That returns null here and reaches the default
		// case, which throws IllegalArgumentException.
		int match = sUriMatcher.match(uri);
        String tableName = sTableNames.get(match);
        if (tableName != null) {
        	qb.setTables(tableName);
        } else {
            switch (match) {
				case SCROLLS:
	    			qb.setTables(Spells.TABLE_NAME);
	    			break;
				case BLESSINGS:
	    			qb.setTables(Auras.TABLE_NAME);
	    			break;
				// Grouping codemons on the element pair yields one row per distinct
				// primary/secondary combination.
				case RACES:
	    			qb.setTables(CodeMons.TABLE_NAME);
					groupBy = CodeMons.PRIMARY_ELEMENT + ", " + CodeMons.SECONDARY_ELEMENT;
	    			break;
				// Yields one row per distinct level present among the stored code monsters.
				case LEVELS:
	    			qb.setTables(CodeMons.TABLE_NAME);
					groupBy = CodeMons.CURRENT_LEVEL;
	    			break;
				case POTIONS:
					// The caller's projection is replaced, because count(*) only makes sense
					// alongside the group by. For example, three rows of type A and one of type B
					// give two rows, with counts 3 and 1.
					projection = new String[]{Potions._ID, Potions.TYPE, Potions.COUNT};
					qb.setTables(Potions.TABLE_NAME);
					groupBy = Potions.TYPE;
					break;
				default:
	                throw new IllegalArgumentException("Unknown URI " + uri);
			}
        } 

        // Any exception from opening the database or running the query is swallowed, and the
        // caller receives a null cursor instead.
        try {
			SQLiteDatabase db = mHelper.getReadableDatabase();
			c = qb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
	        // Registers the cursor so the notifyChange calls made by insert, update and delete on
	        // this URI reach its observers.
	        c.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
        	c = null;
        }
        
        return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        
		String tableName = sTableNames.get(sUriMatcher.match(uri));
        if (tableName == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        } 
        
        long rowId = db.insert(tableName, null, values);
        if (rowId > 0) {
            Uri newUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(newUri, null);
            return newUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
        int count;
		String tableName = sTableNames.get(sUriMatcher.match(uri));
        if (tableName == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        } 
        
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // A null where clause deletes every row of the table. Observers are notified only when at
        // least one row was removed.
        count = db.delete(tableName, where, whereArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count;
		String tableName = sTableNames.get(sUriMatcher.match(uri));
        if (tableName == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        } 

        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Notification again happens only when at least one row actually changed.
        count = db.update(tableName, values, where, whereArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
	}

	/**
	 * Supplies the blessings path, which query serves from the blessings table; the write methods
	 * reject that path.
	 */
	@Deprecated
	static public final class Auras implements InventoryTable {
		private Auras() {}

		public static final Uri CONTENT_URI = Uri.parse("content://net.brisavia.codemon/blessings");
		
		public static final String TABLE_NAME  = "blessings";
	}

	/**
	 * Supplies the scrolls path, which query serves from the scrolls table; the write methods
	 * reject that path.
	 */
	@Deprecated
	static public final class Spells implements InventoryTable {
		private Spells() {}

		public static final Uri CONTENT_URI = Uri.parse("content://net.brisavia.codemon/scrolls");
		
		public static final String TABLE_NAME  = "scrolls";
	}

	/**
	 * COUNT is an SQL expression rather than a stored column, so it only works in the grouped
	 * projection that query builds for this path.
	 */
	@Deprecated
	static public final class Potions implements BaseColumns {
		private Potions() {}

		public static final Uri CONTENT_URI = Uri.parse("content://net.brisavia.codemon/potions");
		
		public static final String TABLE_NAME  = "potions";
		public static final String TYPE        = "type";
		public static final String VALUE       = "aValue";
		public static final String RARITY      = "rarity";
		public static final String COUNT       = "count(*)";
	}
	
	static {
		// Static initializers run in textual order, so sTableNames is filled before this block.
		// Only bare paths are registered, so a URI with an appended row id, such as one returned
		// by insert, gives NO_MATCH.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, Barcodes.TABLE_NAME,       BARCODES);
    	sUriMatcher.addURI(AUTHORITY, CodeMons.TABLE_NAME,       CODEMONS);
    	sUriMatcher.addURI(AUTHORITY, Auras.TABLE_NAME,          BLESSINGS);
    	sUriMatcher.addURI(AUTHORITY, Spells.TABLE_NAME,         SCROLLS);
    	sUriMatcher.addURI(AUTHORITY, Potions.TABLE_NAME,        POTIONS);
    	sUriMatcher.addURI(AUTHORITY, StoredChallenges.TABLE_NAME, CHALLENGES);
    	sUriMatcher.addURI(AUTHORITY, Friends.TABLE_NAME,        FRIENDS);
    	// The levels and races paths name no table of their own; query answers both from the
    	// codemons table.
    	sUriMatcher.addURI(AUTHORITY, Levels.TABLE_NAME,         LEVELS);
    	sUriMatcher.addURI(AUTHORITY, CodeMonsGrouped.TABLE_NAME, RACES);
    	sUriMatcher.addURI(AUTHORITY, "iabProducts",             CREDIT_PACKS);
    	sUriMatcher.addURI(AUTHORITY, "auraShop",                AURA_SHOP);
    	sUriMatcher.addURI(AUTHORITY, "spellShop",               SPELL_SHOP);
    	sUriMatcher.addURI(AUTHORITY, "codemonShop",             CODEMON_SHOP);
    	sUriMatcher.addURI(AUTHORITY, "auras",                   AURAS_RACK);
    	sUriMatcher.addURI(AUTHORITY, "spells",                  SPELLS_RACK);
    	sUriMatcher.addURI(AUTHORITY, "potionsRack",             POTIONS_RACK);
	}
}
