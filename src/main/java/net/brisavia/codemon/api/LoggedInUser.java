/*
 * The signed-in player's account. It extends the read-only remote info with methods that change
 * name, picture, currencies, slots, racks, summon items, the push token and Facebook state.
 */
package net.brisavia.codemon.api;

import android.graphics.Bitmap;

import java.util.List;

import net.brisavia.codemon.api.remote.items.PotionRackInfo;
import net.brisavia.codemon.game.RackInfo;
import net.brisavia.codemon.game.SlotType;
import net.brisavia.codemon.game.info.BattleInfo;

public interface LoggedInUser extends RemoteLoggedInUserInfo{

    /**
     * Values for the type argument of addChallenge; they tell an accepted challenge from a
     * retrieved one.
     */
    int ACCEPTED_CHALLENGE = 1;
    int RETRIEVED_CHALLENGE = 0;

    void setDisplayName(String string, UserApi.UserUpdateListener sessionListener);

    void addChallenge(final int type, BattleInfo challenge);

    void setProfilePic(Bitmap bitmap);

    boolean hasDoubleCredits();

    /**
     * Returns a boolean and also takes a listener for the update result.
     */
    boolean buySlot(SlotType toBeBought, UserApi.UserUpdateListener listener);

    int getReleaseCounter();

    void setFacebookUserId(String facebookUserID);

    

    void addCredits(int creditsAmount);

    void setPushToken(String pushToken);

    void updateAuraRack(List<RackInfo> auras);

    void updateSpellRack(List<RackInfo> spells);

    void updateFacebookIfNeeded();

    /**
     * The summon screens check these to show the remaining summon count instead of a price.
     */
    boolean hasSummonItem();

    boolean hasSummonSpecialItem();

    int getNumBasicSummon();

    int getNumSpecialSummon();

    void setSummonItems(int numBasicSummon, int numSpecialSummon);

    int getMaxLevelReleased();

    boolean offerBeginnersPackage();

    long getOfferEndingTimestamp();

    void setCodebucks(int codebucks);

    void setCredits(int credits);

    void setNumBarcodesAndScans(int codeboxes, int scans, boolean autoRefill, long nextAutoRefill, boolean unlimitedScans);

    void updateReleaseCounter(int releaseCount);

    boolean shouldAskForProfileUpdate();

    void onUerLogOutOfFacebook();

    void updatePotionRack(int version, List<PotionRackInfo> rack);

    void onPersonalizationProcessed();
}
