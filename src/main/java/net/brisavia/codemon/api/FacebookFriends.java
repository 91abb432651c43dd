/*
 * Collects Facebook friends parsed from SAX attributes into two lists: friends who already use the
 * app and friends who don't. Callers add entries while parsing, call sort to order both lists,
 * then read them through getters. The getters return the live lists themselves, so any change a
 * caller makes shows up here. Each entry keeps its own selection flag, which starts unselected.
 */
package net.brisavia.codemon.api;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.brisavia.codemon.game.BasicUserInfo;
import net.brisavia.codemon.util.UserUtils;

import org.xml.sax.Attributes;

public class FacebookFriends {
    
    private List<AppUser> mAppUsers = new ArrayList<AppUser>();
    private List<NonAppUser> mNonAppUsers = new ArrayList<NonAppUser>();

    public void addAppUser(Attributes attributes) {
        mAppUsers.add(new AppUser(attributes));
    }

    public void addNonAppUser(Attributes attributes) {
        mNonAppUsers.add(new NonAppUser(attributes));
    }
    
    
    
    /**
     * Sorting happens in place; entries added later stay unordered until sort runs again.
     */
    public void sort() {
        Collections.sort(mAppUsers);
        Collections.sort(mNonAppUsers);
    }

    public List<AppUser> getAppUsers() {
        return mAppUsers;
    }

    public List<NonAppUser> getNonAppUsers() {
        return mNonAppUsers;
    }

    public interface FacebookUser {
        
        String getDisplayName();
        URI getProfileURI();
        boolean isSelected();
        void toggleSelected();
    }
    
    public static class NonAppUser implements Comparable<NonAppUser>, FacebookUser {
        
        private String mFacebookId;
        private String mFriendName;
        private String mProfilePicUrl;
        private boolean mSelected;

        public NonAppUser(Attributes attributes) {
            mFriendName = attributes.getValue("friendName");
            mFacebookId = attributes.getValue("facebook_userid");
            mProfilePicUrl = attributes.getValue("profilePicUrl");
        }

        @Override
        public int compareTo(NonAppUser another) {
            // Plain String.compareTo, so the order is case-sensitive by character code: "Zoe"
            // sorts before "amy".
            return mFriendName.compareTo(another.mFriendName);
        }

        @Override
        public String getDisplayName() {
            return mFriendName;
        }

        @Override
        public boolean isSelected() {
            return mSelected;
        }

        @Override
        public URI getProfileURI() {
            // URI.create throws IllegalArgumentException when the stored URL is not a valid URI.
            return URI.create(mProfilePicUrl);
        }

        @Override
        public void toggleSelected() {
            mSelected = !mSelected;
        }

        public String getFacebookId() {
            return mFacebookId;
        }
    }
    
    /**
     * Non-static inner class, so each AppUser keeps a reference to the FacebookFriends that
     * created it. Username, id and sort order come from BasicUserInfo.
     */
    public class AppUser extends BasicUserInfo implements FacebookUser {

        private boolean mSelected;

        public AppUser(Attributes attributes) {
            super(attributes);
        }

        @Override
        public String getDisplayName() {
            return getUsername();
        }

        @Override
        public boolean isSelected() {
            return mSelected;
        }

        @Override
        public URI getProfileURI() {
            // The picture link is built from the user id rather than read from the attributes.
            return UserUtils.createPicUrl(getId());
        }

        @Override
        public void toggleSelected() {
            this.mSelected = !this.mSelected;
        }
    }
}
