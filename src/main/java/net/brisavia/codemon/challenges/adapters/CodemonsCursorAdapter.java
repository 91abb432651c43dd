/*
 * Supplies one detail fragment per ViewPager page: either one per cursor row, keyed by that row's
 * _id, or a single page for a fixed codemon id. setCursor and setSingleCodemonMode switch between
 * the two modes. The last selected page is recorded so that getCodemon can load the codemon
 * currently on screen.
 */
package net.brisavia.codemon.challenges.adapters;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import net.brisavia.codemon.CodemonDetailFragment;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.game.Codemon;

public class CodemonsCursorAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    public enum Mode {
        Cursor,
        SingleCodemon
    }

    private Cursor mCursor;
    private int mIdPos;
    private Mode mMode = Mode.Cursor;
    private int mPosition;
    private CodemonBaseBaseActivity mParent;
    private String mCodemonId;

    public CodemonsCursorAdapter(FragmentManager fm, CodemonBaseBaseActivity parent) {
        super(fm);
        mParent = parent;
    }

    @Override
    public Fragment getItem(int position) {
        if (mMode == Mode.Cursor) {
            if (mCursor == null)
                return null;
            // Moves the shared cursor, so afterwards its position is that of the last page built,
            // not necessarily the selected one.
            mCursor.moveToPosition(position);
            String codemonId = mCursor.getString(mIdPos);
            return CodemonDetailFragment.newInstance(codemonId);
        } else
            return CodemonDetailFragment.newInstance(mCodemonId);
    }

    @Override
    public int getCount() {
        if ((mMode == Mode.Cursor) && (mCursor != null))
            return mCursor.getCount();
        return 1;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        // Clears the parent's back-press handler whenever the page changes.
        mParent.setOnBackPressHandler(null);
    }

    public int getCurrentPosition() {
        return mPosition;
    }

    public void setCursor(Cursor cursor) {
        mMode = Mode.Cursor;
        mCursor = cursor;
        // The cursor must be non-null. Its _id column index is cached for getItem and getCodemon.
        mIdPos = mCursor.getColumnIndex("_id");
    }

    public Codemon getCodemon() {
        if (mMode == Mode.SingleCodemon)
            return Codemon.loadFromProvider(mParent, mCodemonId);
        else {
            // Repositions the cursor to the selected page because getItem may have left it on
            // another row.
            mCursor.moveToPosition(getCurrentPosition());
            String codemonId = mCursor.getString(mIdPos);
            return Codemon.loadFromProvider(mParent, codemonId);
        }
    }

    public void setSingleCodemonMode(String codemonId) {
        mMode = Mode.SingleCodemon;
        mCodemonId = codemonId;
    }
}
