/*
 * Posts and removes the app's status-bar notifications for accepted challenges, shop sales, unread
 * messages, direct challenges and game events. Every post method except the event one first reads
 * a user preference, which counts as on until the user turns it off. It then builds the text from
 * a count and posts under a fixed id, so a newer post replaces the older one of the same kind, and
 * the matching clear method removes it. When the count is zero, the challenge, sales and
 * direct-challenge methods cancel instead of posting. A tap starts CodeMonActivity; except for
 * events, an extra names the screen to forward to.
 */
package net.brisavia.codemon.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import net.brisavia.codemon.CodeMonActivity;
import net.brisavia.codemon.R;
import net.brisavia.codemon.challenges.CodiseumActivity;
import net.brisavia.codemon.dao.AurasShopDao;
import net.brisavia.codemon.dao.BattlesDao;
import net.brisavia.codemon.dao.CodemonShopDao;
import net.brisavia.codemon.dao.SpellsShopDao;
import net.brisavia.codemon.messaging.InboxActivity;
import net.brisavia.codemon.shops.MyShopActivity;

public final class NotificationUtils{
	private NotificationUtils(){ }
	
	/**
	 * One id per kind of notification, so notify() replaces only that kind and cancel() removes
	 * only that kind. The same values serve as PendingIntent request codes.
	 */
	private static final int CHALLENGE_NOTIFICATION_ID = 1;
	private static final int SELLS_NOTIFICATION_ID = 2;
	private static final int MESSAGES_NOTIFICATION_ID = 3;
	private static final int DIRECT_CHALLENGE_NOTIFICATION_ID = 4;
	private static final int EVENTS_NOTIFICATION_ID = 5;

	/**
	 * Shows or refreshes the accepted-challenges notification from the count stored by BattlesDao,
	 * or removes it when the count is zero. Callers need not check the count first.
	 */
	public static void onChallengeAccepted(Context appContext){
		// Get user preferences
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		// The second argument makes the notification on by default until the user has saved a
		// value for this key.
		boolean useNotification = sharedPrefs.getBoolean("pushAcceptedChallenges", true);
		if(useNotification){
			final String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(ns);
			
			final CharSequence contentTitle = appContext.getString(R.string.notification_battles_title);
			final long when = System.currentTimeMillis();
			
			// The count comes from storage rather than from a parameter, so the text always
			// reflects what BattlesDao holds at call time.
			int acceptedChallenges = BattlesDao.getAcceptedChallenges(appContext);
			if(acceptedChallenges == 0){
				// No accepted challenges, remove notification
				clearChallengeNotifications(appContext);
			} else {
				final CharSequence contentText;
				// One challenge uses the fixed singular string. Any other non-zero count is
				// substituted into the plural format; for example, 3 fills its placeholder with 3.
				if(acceptedChallenges == 1){
					contentText = appContext.getString(R.string.notification_battles_single_body);
				} else {
					contentText = String.format(appContext.getString(R.string.notification_battles_multiple_body), acceptedChallenges);
				}
				
				Intent notificationIntent = new Intent(appContext, CodeMonActivity.class);
				// The extra carries a class name, not a Class, so CodeMonActivity has to resolve
				// and start the named screen itself.
				notificationIntent.putExtra("extra.redirect.activity.class.name", CodiseumActivity.class.getName());
				// With flags 0, getActivity hands back an existing PendingIntent whose intent
				// matches apart from extras. A distinct request code per kind keeps each
				// notification's redirect extra from being merged with another's.
				final PendingIntent contentIntent = PendingIntent.getActivity(appContext, CHALLENGE_NOTIFICATION_ID, notificationIntent, 0);
				
				// Auto-cancel is not set, so the notification stays after a tap until
				// clearChallengeNotifications or a zero count removes it.
				Notification notification = new NotificationCompat.Builder(appContext)
					.setSmallIcon(R.drawable.notification_icon)
					.setContentTitle(contentTitle)
					.setWhen(when)
					.setContentText(contentText)
					.setContentIntent(contentIntent)
				.build();
				
				// Pass the Notification to the NotificationManager:
				mNotificationManager.notify(CHALLENGE_NOTIFICATION_ID, notification);
			}
		}
	}
	
	/**
	 * Cancels by id only; nothing happens if no such notification is showing.
	 */
	public static void clearChallengeNotifications(Context appContext){
		// Clear any matching notification
		final String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(ns);
		mNotificationManager.cancel(CHALLENGE_NOTIFICATION_ID);
	}
	
	public static void clearShopNotifications(Context appContext){
		// Clear any matching notification
		final String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(ns);
		mNotificationManager.cancel(SELLS_NOTIFICATION_ID);
	}
	
	public static void clearMessageNotifications(Context appContext){
		// Clear any matching notification
		final String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(ns);
		mNotificationManager.cancel(MESSAGES_NOTIFICATION_ID);
	}
	
	/**
	 * Summarises unsold-to-sold counts from the three shop tables (codemons, spells, auras) in one
	 * notification. It cancels the notification instead when all three counts are zero.
	 */
	public static void onItemSold(Context appContext){
		// Get user preferences
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		boolean useNotification = sharedPrefs.getBoolean("pushSellingItem", true);
		if(useNotification){
			final String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(ns);
			
			final CharSequence contentTitle = appContext.getString(R.string.notification_shop_title);
			final long when = System.currentTimeMillis();
			
			int soldScrolls =  SpellsShopDao.getTotalSoldCount(appContext);
			int soldBlesses =  AurasShopDao.getTotalSoldCount(appContext);
			int soldMonsters =  CodemonShopDao.getTotalSoldCount(appContext);
			
			// The text lists only non-zero kinds in the fixed order codemons, spells, auras, each
			// as count, space and name, followed by the closing sentence.
			String contentText = "";
			if(soldMonsters == 0 && soldBlesses == 0 && soldScrolls == 0) {
				// No sales, remove notification
				clearShopNotifications(appContext);
			} else {
				if(soldMonsters > 0){
					contentText += soldMonsters + " " + appContext.getString(R.string.codemons);
				} 
				
				if(soldScrolls > 0){
					// The separator depends on whether anything was written before. With 3
					// codemons and 2 spells the text becomes "3 <codemons>, 2 <spells>". With 0
					// codemons and 2 spells it starts with a single space: " 2 <spells>".
					if(contentText.length() > 0){
						contentText += ", ";
					} else {
						contentText += " ";
					}
					contentText += soldScrolls + " " + appContext.getString(R.string.spells);
				}
				
				if(soldBlesses > 0){
					if(contentText.length() > 0){
						contentText += ", ";
					} else {
						contentText += " ";
					}
					contentText += soldBlesses + " " + appContext.getString(R.string.auras);
				}
				
				// Appended in every non-zero case, after whichever kinds were listed.
				contentText += " " + appContext.getString(R.string.sold_finish_sentence);
				
				
				Intent notificationIntent = new Intent(appContext, CodeMonActivity.class);
				notificationIntent.putExtra("extra.redirect.activity.class.name", MyShopActivity.class.getName());
				// The request code differs from the challenge and message ones, so this intent
				// keeps its MyShopActivity redirect extra.
				final PendingIntent contentIntent = PendingIntent.getActivity(appContext, SELLS_NOTIFICATION_ID, notificationIntent, 0);
				
				Notification notification = new NotificationCompat.Builder(appContext)
					.setSmallIcon(R.drawable.notification_icon)
					.setContentTitle(contentTitle)
					.setWhen(when)
					.setContentText(contentText)
					.setContentIntent(contentIntent)
				.build();
				
				// Pass the Notification to the NotificationManager:
				mNotificationManager.notify(SELLS_NOTIFICATION_ID, notification);
			}
		}
	}

	/**
	 * The unread count is supplied by the caller. A count of zero posts nothing and also leaves
	 * any existing message notification in place. Removing it is left to
	 * clearMessageNotifications.
	 */
	public static void onMessageReceived(final Context appContext, final int unreadMessages) {
		// Get user preferences
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		boolean useNotification = sharedPrefs.getBoolean("pushMessages", true);
		if(useNotification && unreadMessages != 0){
			final String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(ns);
			
			final CharSequence contentTitle = appContext.getString(R.string.notification_messages_title);
			final String contentText;
			
			// Exactly one uses the singular string. Every other non-zero value, negatives
			// included, goes through the plural format.
			if(unreadMessages == 1){
				contentText = appContext.getString(R.string.notification_messages_single_body);
			} else {
				contentText = String.format(appContext.getString(R.string.notification_messages_multiple_body), unreadMessages);
			}
			final long when = System.currentTimeMillis();
			
			Intent notificationIntent = new Intent(appContext, CodeMonActivity.class);
			notificationIntent.putExtra("extra.redirect.activity.class.name", InboxActivity.class.getName());
			final PendingIntent contentIntent = PendingIntent.getActivity(appContext, MESSAGES_NOTIFICATION_ID, notificationIntent, 0);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(contentTitle)
				.setWhen(when)
				.setContentText(contentText)
				.setContentIntent(contentIntent);
			
			// Pass the Notification to the NotificationManager:
			mNotificationManager.notify(MESSAGES_NOTIFICATION_ID, builder.build());
		}
	}
	
	/**
	 * The count of open direct challenges is supplied by the caller. Zero removes the
	 * notification, one uses the singular text, and more uses the plural format.
	 */
	public static void onDirectChallengeOpened(Context appContext, int openedDirectChallenges){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		boolean useNotification = sharedPrefs.getBoolean("pushDirectChallenges", true);
		if(useNotification){
			final String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(ns);
			
			final CharSequence contentTitle = appContext.getString(R.string.notification_direct_battles_title);
			final long when = System.currentTimeMillis();
			
			if(openedDirectChallenges == 0){
				// No open direct challenges, remove notification
				clearDirectChallengeNotifications(appContext);
			} else {
				final CharSequence contentText;
				if(openedDirectChallenges == 1){
					contentText = appContext.getString(R.string.notification_direct_battles_single_body);
				} else {
					contentText = String.format(appContext.getString(R.string.notification_direct_battles_multiple_body), openedDirectChallenges);
				}
				
				Intent notificationIntent = new Intent(appContext, CodeMonActivity.class);
				notificationIntent.putExtra("extra.redirect.activity.class.name", CodiseumActivity.class.getName());
				// The request code is CHALLENGE_NOTIFICATION_ID, the same one onChallengeAccepted
				// uses. Both intents redirect to CodiseumActivity.
				final PendingIntent contentIntent = PendingIntent.getActivity(appContext, CHALLENGE_NOTIFICATION_ID, notificationIntent, 0);
				
				// Posted under DIRECT_CHALLENGE_NOTIFICATION_ID, so it shows alongside the
				// accepted-challenges notification instead of replacing it.
				Notification notification = new NotificationCompat.Builder(appContext)
					.setSmallIcon(R.drawable.notification_icon)
					.setContentTitle(contentTitle)
					.setWhen(when)
					.setContentText(contentText)
					.setContentIntent(contentIntent)
				.build();
				
				// Pass the Notification to the NotificationManager:
				mNotificationManager.notify(DIRECT_CHALLENGE_NOTIFICATION_ID, notification);
			}
		}
		
	}

	public static void clearDirectChallengeNotifications(Context appContext) {
		// Clear any matching notification
		final String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(ns);
		mNotificationManager.cancel(DIRECT_CHALLENGE_NOTIFICATION_ID);
	}

	/**
	 * Posts without reading any preference, so event notifications cannot be turned off here. A
	 * later event replaces an earlier one because the id is fixed.
	 */
	public static void onEventStarts(Context appContext, String eventName) {
		// No redirect extra is added, so a tap opens CodeMonActivity itself.
		Intent notificationIntent = new Intent(appContext, CodeMonActivity.class);
		final PendingIntent contentIntent = PendingIntent.getActivity(appContext, EVENTS_NOTIFICATION_ID, notificationIntent, 0);
		
		// Auto-cancel removes the notification on tap; otherwise it lasts until onEventEnds. The
		// event name fills the body's format placeholder.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
			.setSmallIcon(R.drawable.notification_icon)
			.setAutoCancel(true)
			.setContentTitle(appContext.getString(R.string.notification_event_title))
			.setWhen(System.currentTimeMillis())
			.setContentText(String.format(appContext.getString(R.string.notification_event_body), eventName))
			.setContentIntent(contentIntent);
		
		// Pass the Notification to the NotificationManager:
		final String ns = Context.NOTIFICATION_SERVICE;
		final NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(ns);
		mNotificationManager.notify(EVENTS_NOTIFICATION_ID, builder.build());
	}

	/**
	 * Cancels by the fixed event id whatever name is passed, so it removes the event notification
	 * currently shown.
	 */
	public static void onEventEnds(Context appContext, String eventName) {
		// Clear any event notification
		final String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(ns);
		mNotificationManager.cancel(EVENTS_NOTIFICATION_ID);
	}
}
