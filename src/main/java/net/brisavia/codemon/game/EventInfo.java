/*
 * Holds one timed event tied to an element or element pair and stores it as a single record in the
 * app's default SharedPreferences. save writes every field under fixed keys and load rebuilds an
 * instance from the same keys, so each save replaces the previous event. The display helpers read
 * the stored elements and type and resolve strings and images through the application Context.
 * hasExpired compares the finish time against the device clock in milliseconds.
 */
package net.brisavia.codemon.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;
import net.brisavia.codemon.util.CodemonUtils;
import net.brisavia.codemon.util.ElementUtils;

public class EventInfo {

    /**
     * Saved by name through toString and read back with valueOf, so renaming a constant makes load
     * fail for events already saved under the old name.
     */
    public enum EventType {
        BattleBoost,
        EpicBoost,
    }

    /**
     * Preference keys; changing any of these strings leaves values saved under the old key unread.
     */
    private static final String EVENT_NAME = "com.plattysoft.codemon.event.name.string";
    private static final String EVENT_TYPE = "com.plattysoft.codemon.event.type.EventType.string";
    private static final String EVENT_PRIMARY = "com.plattysoft.codemon.event.element.primary.int";
    private static final String EVENT_SECONDARY = "com.plattysoft.codemon.event.element.secondary.int";
    private static final String EVENT_FINISH_TIMESTAMP = "com.plattysoft.codemon.event.finish.timestamp.long";

    private String mName;
    private EventType mType;
    private int mPrimaryElement;
    private int mSecondaryElement;
    private long mFinishTimestamp;

    /**
     * type must be the exact name of an EventType constant, since EventType.valueOf throws
     * IllegalArgumentException for any other string and NullPointerException for null.
     */
    public EventInfo(String name, String type, int primary, int secondary, long timestamp) {
        mName = name;
        mType = EventType.valueOf(type);
        mPrimaryElement = primary;
        mSecondaryElement = secondary;
        mFinishTimestamp = timestamp;
    }

    /**
     * With the finish time 0 that load uses when nothing is saved, this is true for any real
     * clock, so an empty store reads as an expired event.
     */
    public boolean hasExpired() {
        return mFinishTimestamp < System.currentTimeMillis();
    }

    public void save(Context context) {
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(EVENT_NAME, mName)
            .putString(EVENT_TYPE, mType.toString())
            .putInt(EVENT_PRIMARY, mPrimaryElement)
            .putInt(EVENT_SECONDARY, mSecondaryElement)
            .putLong(EVENT_FINISH_TIMESTAMP, mFinishTimestamp)
            .commit();
    }

    /**
     * Each missing key falls back to a default (empty name, BattleBoost, no elements, finish time
     * 0), so this always returns an instance, and an unsaved one counts as expired.
     */
    public static EventInfo load(Context context) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        return new EventInfo(
                sp.getString(EVENT_NAME, ""),
                sp.getString(EVENT_TYPE, EventType.BattleBoost.toString()),
                sp.getInt(EVENT_PRIMARY, ElementUtils.NO_ELEMENT),
                sp.getInt(EVENT_SECONDARY, ElementUtils.NO_ELEMENT),
                sp.getLong(EVENT_FINISH_TIMESTAMP, 0));
    }



    public CharSequence getName() {
        return mName;
    }

    public CharSequence getDesctiption() {

        Context context = Application.getContext();

        String desc = "";

        String elements;
        // A single element is named by its element name plus " Codemons"; a pair is named by the
        // race name built from both elements.
        if (mSecondaryElement == ElementUtils.NO_ELEMENT) {
            elements = ElementUtils.getElementById(mPrimaryElement) + " Codemons";
        } else {
            elements = CodemonUtils.getRaceName(context, mPrimaryElement, mSecondaryElement);
        }
        // Both enum values have a case, so desc is always replaced here; the empty initial value
        // would only show for a type added without a case.
        switch (mType) {
            case BattleBoost:
                desc = elements + " " + context.getString(R.string.event_description_battle_boost);
                break;
            case EpicBoost:
                desc = elements + " " + context.getString(R.string.event_description_epic_boost);
        }
        return desc;
    }

    /**
     * Returns null when the element drawable is not a BitmapDrawable, so callers must handle a
     * null bitmap.
     */
    public Bitmap getElementBitmap() {
        if (mSecondaryElement != ElementUtils.NO_ELEMENT) {
            return CodemonUtils.getRaceImage(mPrimaryElement, mSecondaryElement, false);
        } else {
            int drawableRes = ElementUtils.getElementDrawable(mPrimaryElement);
            Drawable d = Application.getContext().getResources().getDrawable(drawableRes);
            Bitmap bitmap = null;
            if (d instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable)d).getBitmap();
            }
            return bitmap;
        }
    }

    public int getEventTypeImageResId() {
        switch (mType) {
            case BattleBoost:
                return R.drawable.codiseum_000;
            case EpicBoost:
                return R.drawable.epic_icon;
        }

        // Fallback for a type with no case; not reached with the two current values.
        return R.drawable.unknown;
    }

    public long getFinishTimestamp() {
        return mFinishTimestamp;
    }
}
