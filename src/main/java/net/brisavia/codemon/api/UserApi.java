/*
 * Declares user account operations: synchronous accessors for the logged-in user, version check
 * and sync state, plus listener-driven calls for friends, foes, profile changes, Facebook linking,
 * codemon sync, achievements, auras, quest rewards and slot purchases. The nested listeners extend
 * BaseListener with result callbacks.
 */
package net.brisavia.codemon.api;

import android.graphics.Bitmap;

import java.util.List;

import net.brisavia.codemon.api.remote.items.QuestResponse;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.game.Aura;
import net.brisavia.codemon.game.BasicUserInfo;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.User;
import net.brisavia.codemon.game.achievements.Achievement;
import net.brisavia.codemon.game.achievements.LocalAchievement;

public interface UserApi {

    LoggedInUser getLoggedInUser();

    String getLoggedInUsername();

    void foesGet(GenericListener<List<BasicUserInfo>> listener);

    void friendsAdd(String nick, GenericListener<List<BasicUserInfo>> listener);

    void friendsUpdate(GenericListener<Boolean> listener);

    void friendsDelete(String friendName, GenericListener<Void> listener);

    void foeAdd(String nick, GenericListener<BasicUserInfo> listener);

    void foeDelete(String foeName, GenericListener<Void> listener);

    /**
     * setProfilePic, setUserName, setFacebookId, registerForPush and purchaseSlot all report
     * through UserUpdateListener, which delivers the updated RemoteLoggedInUserInfo.
     */
    void setProfilePic(Bitmap bitmap, UserUpdateListener listener);

    void setUserName(String userName, UserUpdateListener listener);

    void facebookFind(String facebookToken, String facebookId, GenericListener<FacebookFriends> listener);

    void setFacebookId(String facebookId, String accessToken, UserUpdateListener listener);

    void syncCodemons(GenericListener<Boolean> listener);

    void searchUsers(String name, UserSearchListener listener);

    void transferAccount(String targetUserId, GenericListener<Void> listener);

    void registerForPush(String gcmKey, UserUpdateListener listener);

    /**
     * Unlike most calls here it takes an activity and no listener, so any outcome is not delivered
     * through a callback.
     */
    void validateUserSyncCall(CodemonBaseBaseActivity activity);

    boolean isVersionInSync(int currentVersion);

    /**
     * Only the plain BaseListener is passed, so there is no success callback carrying data.
     */
    void completeAchievement(List<LocalAchievement> localAchievements, BaseListener listener);

    void getUserAchievements(String userName, AchievementListener listener);

    void applyAura(Codemon codemon, Aura aura, GenericListener<Codemon> listener);

    void claimReward(final String questCode, GenericListener<QuestResponse> listener);

    void purchaseSlot(String slotType, UserUpdateListener listener);

    public abstract boolean isSyncing();

    /**
     * Both getUser overloads report to OtherUserListener; one takes a numeric id, the other a
     * String id.
     */
    void getUser(long userId, OtherUserListener listener);

    void getUser(String userId, OtherUserListener listener);

    public interface UserUpdateListener extends BaseListener {
        void onUserUpdated(RemoteLoggedInUserInfo user);
    }

    public interface UserSearchListener extends BaseListener {
        void onSearchCompleted(List<User> users);
    }

    public interface AchievementListener extends BaseListener {
        void onAchievementsComplete(List<Achievement> achievements);
    }
}
