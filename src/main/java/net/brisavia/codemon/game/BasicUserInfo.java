/*
 * Holds a user's id, name and optional Facebook id, read from constructor arguments or from parsed
 * XML attributes.
 */
package net.brisavia.codemon.game;

import org.xml.sax.Attributes;

public class BasicUserInfo implements Comparable<BasicUserInfo> {

    private long mId;
    private String mUsername;
    private String mFacebookId;

    public BasicUserInfo(String userName, long userId) {
        mUsername = userName;
        mId = userId;
    }

    public BasicUserInfo(Attributes attributes) {
        // A missing or non-numeric id attribute makes parseLong throw NumberFormatException.
        mId = Long.parseLong(attributes.getValue("id"));
        mUsername = attributes.getValue("username");
        mFacebookId = attributes.getValue("facebook_userid");
    }

    public String getUsername() {
        return mUsername;
    }

    public long getId() {
        return mId;
    }

    /**
     * Reports "0" when no Facebook id was given, which the name-and-id constructor never sets.
     */
    public String getFacebookId() {
        return mFacebookId == null ? "0" : mFacebookId;
    }

    @Override
    public int compareTo(BasicUserInfo another) {
        // Sorting follows case-sensitive username order.
        return mUsername.compareTo(another.mUsername);
    }

}
