/*
 * Lists the modifiers an item can carry: eight elements and the ATTACK, DEFENSE, POW, THG and DEX
 * stats. Images, strings and colours are found by reflection on R fields named after the lowercase
 * constant, with a fallback when no such field exists. Each constant also maps to a one-char code
 * and back, and hasRarity limits which rarities a modifier may have.
 */
package net.brisavia.codemon.game;

import android.content.Context;

import java.lang.reflect.Field;

import net.brisavia.codemon.R;

public enum ModifierType{

    ELEMENT_1,
    ELEMENT_2,
    ELEMENT_3,
    ELEMENT_4,
    ELEMENT_5,
    ELEMENT_6,
    ELEMENT_7,
    ELEMENT_8,
    ATTACK,
    DEFENSE,
    POW,
    THG,
    DEX;

    /**
     * True only for ELEMENT_1 to ELEMENT_8, since every other constant returns false in the
     * switch.
     */
    public boolean isElement() {
        switch (this) {
            case ATTACK:
            case DEFENSE:
            case POW:
            case THG:
            case DEX:
                return false;
        }
        return true;
    }

    public boolean isAttribute() {
        switch (this) {
            case POW:
            case THG:
            case DEX:
                return true;
        }
        return false;
    }

    /**
     * Looks up R.drawable by lowercase name, e.g. ELEMENT_3 becomes element_3; any reflection
     * failure leaves the generic icon.
     */
    public int getImageResId() {
        int res = R.drawable.icon;
        try {
            Field drawableField = R.drawable.class.getField(toString().toLowerCase());
            res = drawableField.getInt(null);
        }
        catch (Exception e) {
        }
        return res;
    }

    /**
     * Only elements look for a separate thumbnail, named with a "_th" suffix such as element_3_th;
     * other modifiers reuse their full image.
     */
    public int getImageThumbnailResId() {
        if (!isElement()) {
            return getImageResId();
        } else {
            int res = R.drawable.icon;
            try {
                Field drawableField = R.drawable.class.getField(toString().toLowerCase() + "_th");
                res = drawableField.getInt(null);
            }
            catch (Exception e) {
            }
            return res;
        }
    }

    /**
     * Falls back to the raw constant name, e.g. "ATTACK", when no matching string resource exists
     * or lookup fails.
     */
    public String getStringDesc(Context context) {
        String res;
        try {
            Field idField = R.string.class.getField(toString().toLowerCase());
            int id = idField.getInt(null);
            res = context.getString(id);
        }
        catch (Exception e) {
            res = toString();
        }
        return res;
    }

    /**
     * Returns a colour resource id, not a colour value, defaulting to the platform's white.
     */
    public int getColor() {
        int color = android.R.color.white;
        try {
            Field colorField = R.color.class.getField(toString().toLowerCase());
            color = colorField.getInt(null);

        }
        catch(Exception e){
        }
        return color;
    }

    /**
     * Parses the last character of the name, so ELEMENT_3 gives 2 (zero-based); this depends on
     * the element numbers being single digits. Non-elements give -1.
     */
    public int getElement() {
        if (!isElement()) {
            return -1;
        } else {
            String str = toString();
            String number = str.substring(str.length() - 1);
            return Integer.parseInt(number) - 1;
        }
    }

    /**
     * Elements allow every rarity. Other modifiers never allow COMMON and always allow RARE;
     * UNCOMMON is refused for POW, THG and DEX but allowed for ATTACK and DEFENSE. Example: DEX
     * with UNCOMMON passes both rarity checks and is refused because it is an attribute.
     */
    public boolean hasRarity(Rarity rarity) {
        boolean res = true;
        if (!isElement()) {
            if(rarity == Rarity.COMMON){
                res = false;
            }
            else if(rarity != Rarity.RARE){
                if(isAttribute()){
                    res = false;
                }
            }
        }
        return res;
    }

    /**
     * Compares name with each localized description in declaration order and returns only the
     * first hit in a one-element array; with no match it returns every value. A null name throws
     * NullPointerException.
     */
    public static ModifierType[] getByString(Context context, String name) {
        ModifierType[] modifiers = ModifierType.values();
        for (int i = 0; i < modifiers.length; i++) {
            if (name.equals(modifiers[i].getStringDesc(context))) {
                return new ModifierType[] {modifiers[i]};
            }
        }
        return modifiers;
    }

    /**
     * Elements map to char codes 0 to 7, not the digit characters, and the other modifiers to
     * letters; every constant has a case, so the final '0' is not reached.
     */
    public char getRepresentingChar() {
        switch (this) {
            case ELEMENT_1:
                return 0;
            case ELEMENT_2:
                return 1;
            case ELEMENT_3:
                return 2;
            case ELEMENT_4:
                return 3;
            case ELEMENT_5:
                return 4;
            case ELEMENT_6:
                return 5;
            case ELEMENT_7:
                return 6;
            case ELEMENT_8:
                return 7;
            case ATTACK:
                return 'A';
            case DEFENSE:
                return 'B';
            case POW:
                return 'P';
            case THG:
                return 'T';
            case DEX:
                return 'D';
        }
        return '0';
    }

    /**
     * Linear search comparing each constant's code with element, e.g. 'P' gives POW and 3 gives
     * ELEMENT_4; an unmatched code gives null.
     */
    public static ModifierType fromRepresentingChar(int element) {
        for (ModifierType type : ModifierType.values()) {
            if (type.getRepresentingChar() == element) {
                return type;
            }
        }
        return null;
    }
}
