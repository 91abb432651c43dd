/*
 * Three rarity levels with localized labels and parsing from a one-letter code.
 */
package net.brisavia.codemon.game;

import android.content.Context;

import net.brisavia.codemon.R;

public enum Rarity {

    COMMON,
    UNCOMMON,
    RARE;

    /**
     * Every constant has a case, so the final null is not reached.
     */
    public String getString(Context context) {
        switch (this) {
            case COMMON:
                return context.getString(R.string.common);
            case UNCOMMON:
                return context.getString(R.string.uncommon);
            case RARE:
                return context.getString(R.string.rare);
        }
        return null;
    }

    /**
     * Accepts 'C', 'U' or 'R' passed as an int and returns null for anything else, lowercase
     * letters included.
     */
    public static Rarity fromRepresentingChar(int rarity) {
        switch (rarity) {
            case 'C':
                return Rarity.COMMON;
            case 'U':
                return Rarity.UNCOMMON;
            case 'R':
                return Rarity.RARE;
        }
        return null;
    }
}
