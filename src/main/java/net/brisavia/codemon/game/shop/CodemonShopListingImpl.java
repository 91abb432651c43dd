/*
 * The current user's own listing of a Codemon. It holds the elements, epic flag, level and global
 * id needed to show the Codemon without loading it. These values come either from a listing cursor
 * row or, through setCodemon, from a Codemon object; after a cursor load, getCodemon loads the
 * Codemon lazily on first use. Completing the sale credits the seller in the base class and then
 * deletes the local Codemon record by global id.
 */
package net.brisavia.codemon.game.shop;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.dao.CodemonDao;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.util.CodemonUtils;

public class CodemonShopListingImpl extends MyShopListingItemImpl implements CodemonShopListing {

    private static final long serialVersionUID = 1L;

    protected long mCodemonId;

    protected int mPrimary;

    protected int mSecondary;

    protected int mSpecial;

    protected boolean mEpic;

    protected int mLevel;

    private Codemon mCodemon;

    /**
     * All Codemon fields stay at their defaults until setCodemon fills them.
     */
    public CodemonShopListingImpl(Context context) {
        super();
    }

    public CodemonShopListingImpl(Cursor cursor, Context context) {
        super(cursor);

        mPrimary = cursor.getInt(cursor.getColumnIndex("element_primary"));
        mSecondary = cursor.getInt(cursor.getColumnIndex("element_secondary"));
        mSpecial = cursor.getInt(cursor.getColumnIndex("special"));
        // An odd special value marks the Codemon as epic: 3 gives true and 2 gives false.
        mEpic = mSpecial % 2 == 1;
        mLevel = cursor.getInt(cursor.getColumnIndex("current_level"));
        mCodemonId = cursor.getLong(cursor.getColumnIndex("codemonId"));
    }

    protected void setCodemon(Codemon codemon) {
        mCodemon = codemon;
        mPrimary = codemon.getElementPrimary();
        mSecondary = codemon.getElementSecondary();
        mEpic = codemon.isEpic();
        mLevel = codemon.getLevel();
        // The global id must be a numeric string, or parseLong throws NumberFormatException.
        mCodemonId = Long.parseLong(codemon.getGlobalId());
    }

    @Override
    public void onSaleCompleted(String listingId) {
        super.onSaleCompleted(listingId);
        // Runs after the base class has credited the price, then removes the sold Codemon from
        // local storage by its global id.
        CodemonDao.geleteByGlobalId(Application.getContext(), mCodemonId);
    }

    public Codemon getCodemon() {
        if ( mCodemon == null ) {
            mCodemon = Codemon.loadFromProviderWithGlobalId(Application.getContext(), mCodemonId);
        }
        return mCodemon;
    }

    public long getCodemonId() {
        return mCodemonId;
    }

    public int getElementPrimary() {
        return mPrimary;
    }

    public int getElementSecondary() {
        return mSecondary;
    }

    public int getSpecial() {
        return mSpecial;
    }

    @Override
    public int getLevel() {
        return mLevel;
    }

    public Bitmap getImageBitmap(Context c) {
        // Shows the race image only when the element pair is known, and otherwise a generic
        // unknown-race image.
        return CodemonUtils.isRaceKnown(c, mPrimary, mSecondary) ? CodemonUtils.getRaceImage(mPrimary, mSecondary, mEpic) : CodemonUtils.getUnknownRaceImage(c);
    }

    public String getName(Context c) {
        return CodemonUtils.getRaceName(c, mPrimary, mSecondary);
    }

    public boolean isEpic() {
        return mEpic;
    }
    
    public void onItemPurchased(SellableGameItem sellingItem) {
        // Do nothing.
    }

}
