/*
 * A TimerTask that heals codemons not in a challenge through the content provider, adding one life
 * point per HEAL_GAP elapsed since each one's last heal. run() issues two queries, one for the
 * normal life cap of base_thg times level and one for the higher cap of THG-blessed codemons. It
 * repeats both until neither matches a row, and run() is synchronized so overlapping timer runs do
 * not interleave.
 */
package net.brisavia.codemon;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.TimerTask;

import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.provider.CodeMons;

public class HealCodemonsTask extends TimerTask {

	private ContentResolver mResolver;

	public HealCodemonsTask(ContentResolver resolver) {
		mResolver = resolver;
	}

	@Override
	public synchronized void run() {
		int affectedEntries = 0;
		// Each pass heals at most one point per matching row, so the loop continues until every
		// codemon has reached its cap or was healed within the last gap.
		do {
			// One life point is regained every five minutes
			long healStep = System.currentTimeMillis() - Codemon.HEAL_GAP;

			// Launch query...
			Cursor cursor = mResolver
					.query(CodeMons.CONTENT_URI,
							null,
							"current_life < base_thg*current_level"
									+ " AND challenge_id IS NULL AND last_heal_timestamp < "
									+ healStep, null, null);
			affectedEntries = cursor.getCount();
			healAllCodemons(cursor);

			// Blessed codemons get a cap raised by bless_value per level, so they keep healing
			// past the base cap that ends the first query.
			cursor = mResolver
					.query(CodeMons.CONTENT_URI,
							null,
							"current_life < (base_thg+bless_value)*current_level"
									+ " AND challenge_id IS NULL AND last_heal_timestamp < "
									+ healStep
									+ " AND bless_type = \""
									+ ModifierType.THG
									+ "\"",
							null, null);
			affectedEntries += cursor.getCount();
			healAllCodemons(cursor);
		} while (affectedEntries > 0);
	}

	/**
	 * Closes the cursor when done, so callers must not reuse it after this call.
	 */
	private void healAllCodemons(Cursor cursor) {
		int lastHealTimestampColumn = cursor
				.getColumnIndex("last_heal_timestamp");
		int currentLifeColumn = cursor
				.getColumnIndex("current_life");
		int idColumn = cursor.getColumnIndex(BaseColumns._ID);

		while (cursor.moveToNext()) {
			ContentValues values = new ContentValues();

			long lastHealTimestamp = cursor.getLong(lastHealTimestampColumn);
			int currentLife = cursor.getInt(currentLifeColumn);
			long id = cursor.getLong(idColumn);

			// The timestamp moves forward by exactly one HEAL_GAP instead of to now. A codemon
			// idle for three gaps therefore gains three points over three passes of run()'s loop
			// rather than one.
			values.put("last_heal_timestamp",
					lastHealTimestamp + Codemon.HEAL_GAP);
			values.put("current_life", currentLife + 1);

			mResolver.update(CodeMons.CONTENT_URI, values, BaseColumns._ID
					+ " = ?", new String[] { String.valueOf(id) });
		}
		cursor.close();
	}

}
