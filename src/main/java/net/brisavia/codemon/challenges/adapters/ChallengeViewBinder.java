/*
 * Binds a challenge-list row from cursor columns. Name and image views show each side's race,
 * built from its element pair and a flag column; win markers show only for the side stored as
 * winner; level-up markers are hidden; and owner names may be blanked in kid-safe mode. Returning
 * true for every view tells SimpleCursorAdapter to skip its default binding.
 */
package net.brisavia.codemon.challenges.adapters;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.util.CodemonUtils;

public class ChallengeViewBinder implements SimpleCursorAdapter.ViewBinder {

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

        switch (view.getId()) {
            case R.id.challengerName:
                // The name and image cases read each side's columns by name and ignore
                // columnIndex, so they work whatever column the view was mapped to.
                int primary = cursor.getInt(cursor.getColumnIndex("challenger_element_primary"));
                int secondary = cursor.getInt(cursor.getColumnIndex("challenger_element_secondary"));
                int level = cursor.getInt(cursor.getColumnIndex("challenger_level"));
                int s = cursor.getInt(cursor.getColumnIndex("challenger_epic"));
                // The epic column packs two flags: an odd value means epic and a value above 1
                // means arcane. So 3 is both, 2 is arcane only and 1 is epic only. Epic names are
                // drawn in gold, others in black.
                boolean epic = ((s % 2) == 1);
                boolean arcane = s > 1;
                String name;
                if (arcane)
                    name = CodemonUtils.getArcaneRaceName(view.getContext(), primary, secondary);
                else
                    name = CodemonUtils.getRaceName(view.getContext(), primary, secondary);
                ((TextView) view).setText(name + " (lvl " + level + ")");

                ((TextView) view).setTextColor((epic) ? view.getContext().getResources().getColor(R.color.gold)
                        : view.getContext().getResources().getColor(R.color.black));
                break;
            case R.id.challengerImage:
                // Variables declared in the first case are reused here because all switch cases
                // share one scope.
                primary = cursor.getInt(cursor.getColumnIndex("challenger_element_primary"));
                secondary = cursor.getInt(cursor.getColumnIndex("challenger_element_secondary"));
                s = cursor.getInt(cursor.getColumnIndex("challenger_epic"));
                epic = ((s % 2) == 1);
                arcane = s > 1;
                Bitmap b;
                if (arcane)
                    b = CodemonUtils.getArcaneRaceImage(primary, secondary, epic);
                else
                    b = CodemonUtils.getRaceImage(primary, secondary, epic);
                ((ImageView) view).setImageBitmap(b);
                break;
            case R.id.challengeeName:
                primary = cursor.getInt(cursor.getColumnIndex("challengee_element_primary"));
                secondary = cursor.getInt(cursor.getColumnIndex("challengee_element_secondary"));
                level = cursor.getInt(cursor.getColumnIndex("challengee_level"));
                s = cursor.getInt(cursor.getColumnIndex("challengee_epic"));
                epic = ((s % 2) == 1);
                arcane = s > 1;
                if (arcane)
                    name = CodemonUtils.getArcaneRaceName(view.getContext(), primary, secondary);
                else
                    name = CodemonUtils.getRaceName(view.getContext(), primary, secondary);
                ((TextView) view).setText(name + " (lvl " + level + ")");
                ((TextView) view).setTextColor((epic) ? view.getContext().getResources().getColor(R.color.gold)
                        : view.getContext().getResources().getColor(R.color.black));
                break;
            case R.id.challengeeImage:
                primary = cursor.getInt(cursor.getColumnIndex("challengee_element_primary"));
                secondary = cursor.getInt(cursor.getColumnIndex("challengee_element_secondary"));
                s = cursor.getInt(cursor.getColumnIndex("challengee_epic"));
                epic = ((s % 2) == 1);
                arcane = s > 1;
                if (arcane)
                    b = CodemonUtils.getArcaneRaceImage(primary, secondary, epic);
                else
                    b = CodemonUtils.getRaceImage(primary, secondary, epic);
                ((ImageView) view).setImageBitmap(b);
                break;
            case R.id.challengerWin:
                // The last argument is the side index compared with the winner value in the mapped
                // column: 0 for the challenger, 1 for the challengee.
                displayWinIfWon(view, cursor, columnIndex, 0);
                break;
            case R.id.challengeeWin:
                displayWinIfWon(view, cursor, columnIndex, 1);
                break;
            case R.id.challengerLevelUp:
                displayWinIfLevelUp(view, cursor, columnIndex, 0);
                break;
            case R.id.challengeeLevelUp:
                displayWinIfLevelUp(view, cursor, columnIndex, 0);
                break;
            case R.id.challengerOwner:
            case R.id.challengeeOwner:
                // In kid-safe mode, any owner other than the logged-in user is shown with an empty
                // name.
                String username = cursor.getString(columnIndex);
                if (Application.getKidSafe() && !username.equals(ApiFactory.getInstance().getLoggedInUsername()))
                    username = "";
                ((TextView) view).setText(username);
                break;
        }
        // True even for view ids not handled above, so those views are left untouched.
        return true;
    }

    private void displayWinIfLevelUp(View view, Cursor cursor, int columnIndex, int i) {
        // Ignores its arguments and always hides the level-up marker.
        view.setVisibility(View.INVISIBLE);
    }

    protected void displayWinIfWon(View view, Cursor cursor, int columnIndex, int side) {
        // The mapped column holds the winning side, so each marker is visible only on its own
        // side.
        int win = cursor.getInt(columnIndex);
        if (win == side)
            view.setVisibility(View.VISIBLE);
        else
            view.setVisibility(View.INVISIBLE);
    }
}
