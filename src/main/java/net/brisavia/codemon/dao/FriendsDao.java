package net.brisavia.codemon.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.game.BasicUserInfo;
import net.brisavia.codemon.provider.Friends;

/**
 * DAO that interacts with friends table
 */
public final class FriendsDao {

    private FriendsDao() {
    }

    /**
     * Used to check if a user with the given name is a friend.
     * 
     * @return true if a friend with the given user name is stored
     */
    public static boolean isFriend(final Context c, final String owner) {
        // Matching is by exact user name. Only whether at least one row matches matters, so
        // duplicate rows still count as one friend.
        Cursor friend = c.getContentResolver().query(Friends.CONTENT_URI, null,
                "username = ?", new String[] { owner }, null);
        boolean result = (friend.getCount() > 0);
        friend.close();
        return result;
    }

    /**
     * Adds a friend that is retreieved from the server to the friends table.
     * Will get called when friends are added, or updated to the local db.
     * 
     * @return true if a friend was added or updated, false if it was
     *         unchanged.
     */
    public static boolean addFriendIfNotPresent(final Context c,
            BasicUserInfo friend) {
        // Starts true so that both the insert path and the update path report a change. Only the
        // unchanged case sets it to false.
        boolean ret = true;
        Cursor cursor = c.getContentResolver().query(Friends.CONTENT_URI, null,
                "id = ?",
                new String[] { String.valueOf(friend.getId()) }, null);
        // A null name after the lookup is what marks the friend as absent. The "0" default is
        // overwritten whenever a row is found, and it is only compared in that case.
        String oldName = null;
        String oldFacebookId = "0";
        if (cursor.moveToNext()) {
            oldName = cursor.getString(cursor
                    .getColumnIndex("username"));
            oldFacebookId = cursor.getString(cursor
                    .getColumnIndex("facebook_userid"));
        }
        cursor.close();
        if (oldName == null) {
            // The friend isn't present, add it
            ContentValues values = new ContentValues();
            values.put("username", friend.getUsername());
            values.put("id", friend.getId());
            values.put("facebook_userid", friend.getFacebookId());
            c.getContentResolver().insert(Friends.CONTENT_URI, values);
        } else {
            // Both the name and the Facebook id must match for the row to count as unchanged. Any
            // difference in either rewrites both columns, keyed by the server id, which is never
            // changed here.
            if (oldName.equals(friend.getUsername())
                    && oldFacebookId.equals(friend.getFacebookId())) {
                // The friend is the same, it's not updated
                ret = false;
            } else {
                // Update the user info
                ContentValues values = new ContentValues();
                values.put("username", friend.getUsername());
                values.put("facebook_userid", friend.getFacebookId());
                c.getContentResolver().update(Friends.CONTENT_URI, values,
                        "id = ?",
                        new String[] { String.valueOf(friend.getId()) });
            }
        }
        return ret;
    }

    /**
     * Removes friend from the local db
     */
    public static void deleteFriend(Context c, String friendUserName) {
        // Deletes every row with this exact user name, so removal is by name rather than by server
        // id.
        c.getContentResolver().delete(Friends.CONTENT_URI,
                "username = ?", new String[] { friendUserName });
    }

    /**
     * Get a list of all of the players current friends from the friends table
     * 
     * @param filterUsername
     *            only names containing this string are returned.
     * @return A list of the users friends from the friends table
     */
    public static List<BasicUserInfo> getMyFriends(final Context context,
            String filterUsername) {
        // The filter is wrapped in % wildcards, so an empty string returns every friend, and % or
        // _ inside the filter also act as LIKE wildcards. Rows come back sorted by user name.
        Cursor allFriends = context.getContentResolver().query(
                Friends.CONTENT_URI,
                new String[] { "username", "id" },
                "username LIKE ?",
                new String[] { "%" + filterUsername + "%" },
                "username ASC");
        List<BasicUserInfo> list = new ArrayList<BasicUserInfo>();
        BasicUserInfo info = null;
        while (allFriends.moveToNext()) {
            info = new BasicUserInfo(allFriends.getString(0),
                    allFriends.getLong(1));
            list.add(info);
        }
        allFriends.close();
        return list;
    }

    /**
     * Updates the friends list locally with a list retrieved from the server
     * 
     * @return true if any friend was added or updated
     */
    public static synchronized boolean updateFriendsList(Context c,
            List<BasicUserInfo> friendList) {

        // The method is synchronized so two calls cannot interleave their lookups and inserts.
        // Rows stored with id '0' are removed before the merge. Friends missing from the server
        // list are otherwise left in place.
        c.getContentResolver().delete(Friends.CONTENT_URI,
                "id = '0'", null);

        boolean ret = false;
        for (BasicUserInfo friend : friendList) {
            // A failure on one friend is logged and skipped so the rest of the list is still
            // merged. That friend does not count toward the result.
            try {
                boolean newFriend = addFriendIfNotPresent(c, friend);
                if ((ret) || (newFriend)) {
                    ret = true;
                }
            } catch (Exception e) {
                // Not a problem
                e.printStackTrace();
            }
        }
        return ret;
    }
}
