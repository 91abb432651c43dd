/*
 * Handles push broadcasts. A registration result stores the device token on the logged-in user. An
 * incoming message is turned into local refreshes and notifications. Each extra in a message is
 * checked on its own and routed to its handler, which mostly fetches fresh data through ApiFactory
 * or a shop DAO and then posts a notification. A handler whose callback reports an error does
 * nothing.
 */
package net.brisavia.codemon.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.List;

import net.brisavia.codemon.dao.AurasShopDao;
import net.brisavia.codemon.dao.CodemonShopDao;
import net.brisavia.codemon.dao.SpellsShopDao;
import net.brisavia.codemon.game.Challenge;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.shop.CodemonShopListingImpl;
import net.brisavia.codemon.game.shop.ShopInventoryItem;
import net.brisavia.codemon.util.NotificationUtils;

public class C2DMReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions other than the push registration and receive intents are ignored.
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            handleRegistration(context, intent);
        }
        else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            handleMessage(context, intent);
        }
    }

    private void handleMessage(Context context, Intent intent) {
        // These checks are separate ifs, not an else chain, so a message carrying both challengeId
        // and scrollId runs both handlers.
        String challengeId = intent.getStringExtra("challengeId");
        if (challengeId != null) {
            handleChallengeNotification(context, challengeId);
        }
        String directChallengeId = intent.getStringExtra("dChallengeId");
        if (directChallengeId != null) {
            handleDirectChallengeNotification(context, directChallengeId);
        }
        String scrollId = intent.getStringExtra("scrollId");
        if (scrollId != null) {
            handleScrollNotification(context, scrollId);
        }
        String blessingId = intent.getStringExtra("blessId");
        if (blessingId != null) {
            handleBlessingNotification(context, blessingId);
        }
        String codemonId = intent.getStringExtra("codemonId");
        if (codemonId != null) {
            handleCodemonNotification(context, codemonId);
        }
        String messageId = intent.getStringExtra("messageId");
        if (messageId != null) {
            handleMessageNotification(context, messageId);
        }
        String eventId = intent.getStringExtra("eventId");
        if (eventId != null) {
            // Only the exact string "false" ends an event. A missing extra or "False" counts as
            // active, because equals is case-sensitive.
            boolean active = !"false".equals(intent.getStringExtra("active"));
            handleEventNotification(context, eventId, active);
        }
    }

    private void handleEventNotification(Context context, String eventId, boolean active) {
        if (active) {
            NotificationUtils.onEventStarts(context, eventId);
        }
        else {
            NotificationUtils.onEventEnds(context, eventId);
        }
    }

    private void handleDirectChallengeNotification(final Context context, String directChallengeId) {
        // The notification uses the count of all challenges open to this player, fetched again
        // here; the pushed id itself is not used.
        ApiFactory.getInstance().getOpenToMeChallenges(new BattlesApi.ChallengesQueryListener() {

            @Override
            public void onOnlineChallengesReady(List<Challenge> downloadedChallenges) {
                NotificationUtils.onDirectChallengeOpened(context, downloadedChallenges.size());
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    private void handleMessageNotification(final Context context, String messageId) {
        // When the disable_interaction preference is set, no count is fetched and no message
        // notification appears. The preference defaults to false.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("disable_interaction",
                false)) {
            ApiFactory.getInstance().getUnreadMessagesCount(new MessagingApi.MessageCountListener() {

                @Override
                public void onUnreadMessagesCount(int count) {
                    NotificationUtils.onMessageReceived(context, count);
                }

                @Override
                public void onError(String message) {
                }
            });
        }
    }

    private void handleBlessingNotification(final Context context, String blessingId) {
        // The pushed id only triggers a full refresh of the aura shop, and the sale notification
        // is posted only after that refresh succeeds.
        AurasShopDao.refreshItems(context, new GenericListener<List<? extends ShopInventoryItem>>() {

            @Override
            public void onOperationCompleted(List<? extends ShopInventoryItem> result) {
                NotificationUtils.onItemSold(context);

            }

            @Override
            public void onError(String message) {
            }
        });
    }

    private void handleScrollNotification(final Context context, String scrollId) {
        // Same pattern as the aura case, for the spell shop.
        SpellsShopDao.refreshItems(context, new GenericListener<List<? extends ShopInventoryItem>>() {

            @Override
            public void onOperationCompleted(List<? extends ShopInventoryItem> result) {
                NotificationUtils.onItemSold(context);

            }

            @Override
            public void onError(String message) {
            }
        });

    }

    private void handleCodemonNotification(final Context context, String codemonId) {
        CodemonShopDao.refreshItems(context, new GenericListener<List<CodemonShopListingImpl>>() {

            @Override
            public void onOperationCompleted(List<CodemonShopListingImpl> result) {
                NotificationUtils.onItemSold(context);

            }

            @Override
            public void onError(String message) {
            }
        });
    }

    protected void handleChallengeNotification(Context context, String challengeId) {
        // Marks the matching local Codemon as done with its challenge, if one is stored for this
        // id.
        Codemon codemon = Codemon.getByChallengeId(context, challengeId);
        if (codemon != null) {
            codemon.setChallengeCompleted(context);

        }
        // Passing null requests a refresh of open challenges with no callback. The notification
        // below is posted without waiting for that refresh.
        ApiFactory.getInstance().getMyOpenChallenges(null);
        NotificationUtils.onChallengeAccepted(context);
    }

    private void handleRegistration(Context context, Intent intent) {

        String registration = intent.getStringExtra("registration_id");
        // Error and unregistration extras take precedence. A token is stored only when both are
        // absent, and it is dropped if nobody is logged in.
        if (intent.getStringExtra("error") != null) {
            // Registration failed.
        }
        else if (intent.getStringExtra("unregistered") != null) {
            // unregistration done, new messages from the authorized sender will be rejected
        }
        else if (registration != null) {
            LoggedInUser user = ApiFactory.getInstance().getLoggedInUser();
            if (user != null) {
                user.setPushToken(registration);
            }
        }
    }
}
