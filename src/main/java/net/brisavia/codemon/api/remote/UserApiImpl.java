/*
 * Sends the logged-in player's account, friend, foe, achievement, reward and sync requests to the
 * game server, then feeds the replies back into the local store and to listeners. Most public
 * methods pass runInTask an endpoint name, a listener and an anonymous ApiCall. That call fills
 * the form values, picks the XML handler for the reply, may do database work in
 * preProcessResultInBackground, and calls the listener in notifyListener. loginSync is the
 * blocking exception, run through runSyncApi. Two flags track the version migration sync and the
 * codemon sync, and a finished migration sync starts a codemon sync.
 */
package net.brisavia.codemon.api.remote;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.api.BaseListener;
import net.brisavia.codemon.api.FacebookFriends;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.api.OtherUserListener;
import net.brisavia.codemon.api.RemoteLoggedInUserInfo;
import net.brisavia.codemon.api.UserApi;
import net.brisavia.codemon.api.local.LocalLoggedInUser;
import net.brisavia.codemon.api.remote.handlers.AchievementXmlHandler;
import net.brisavia.codemon.api.remote.handlers.ApiXmlHandler;
import net.brisavia.codemon.api.remote.handlers.BasicUserInfoListXmlHandler;
import net.brisavia.codemon.api.remote.handlers.CodemonInfoHandler;
import net.brisavia.codemon.api.remote.handlers.CodemonSyncHandler;
import net.brisavia.codemon.api.remote.handlers.DefaultXmlHandler;
import net.brisavia.codemon.api.remote.handlers.FacebookFriendsXmlHandler;
import net.brisavia.codemon.api.remote.handlers.QuestResponseXmlHandler;
import net.brisavia.codemon.api.remote.handlers.SimpleUserXmlHandler;
import net.brisavia.codemon.api.remote.handlers.SyncResponseXmlHandler;
import net.brisavia.codemon.api.remote.handlers.UserListXmlHandler;
import net.brisavia.codemon.api.remote.handlers.UserXmlHandler;
import net.brisavia.codemon.api.remote.items.CodemonSyncResult;
import net.brisavia.codemon.api.remote.items.QuestResponse;
import net.brisavia.codemon.api.remote.items.SyncResponse;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.dao.AurasDao;
import net.brisavia.codemon.dao.BattlesDao;
import net.brisavia.codemon.dao.CodemonDao;
import net.brisavia.codemon.dao.FriendsDao;
import net.brisavia.codemon.dao.PotionsDao;
import net.brisavia.codemon.dao.QuestsDao;
import net.brisavia.codemon.dao.SpellsDao;
import net.brisavia.codemon.game.Aura;
import net.brisavia.codemon.game.BasicUserInfo;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.PotionType;
import net.brisavia.codemon.game.User;
import net.brisavia.codemon.game.achievements.Achievement;
import net.brisavia.codemon.game.achievements.AchievementsManager;
import net.brisavia.codemon.game.achievements.LocalAchievement;
import net.brisavia.codemon.util.RewardUtils;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Relies on BaseApiImpl for the request plumbing used throughout (runInTask, runSyncApi, addValues
 * and the auth token) and implements the calls declared by UserApi.
 */
public class UserApiImpl extends BaseApiImpl implements UserApi {

	/**
	 * Form parameter names shared by several requests; the protected ones are also visible to
	 * subclasses and the package.
	 */
	protected static final String SEARCH_STRING = "search_string";
	private static final String C2DM_TOKEN_PARAM = "c2dm_token";
	private static final String PROFILE_PIC = "profilePic";
	protected static final String ANDROID_ID = "androidId";
	private static final String DEVICE_ID = "deviceId";
	private static final String FACEBOOK_TOKEN = "facebookToken";
	private static final String FACEBOOK_ID = "facebookId";
	private static final String USERNAME = "userName";
	/**
	 * Used for system services, the local user singleton, DAO access and local broadcasts; every
	 * request here reads it, so it must be set before any call.
	 */
	private Context mContext;
	/**
	 * Set when syncCodemons sends its request and cleared when the reply is delivered or the call
	 * fails; isSyncing reports it.
	 */
	private boolean mIsSyncing;
	/**
	 * True while a syncFromVersion request is under way, so the login made while building it does
	 * not start a second one.
	 */
	private boolean mIsValidating;
	protected static final String USERID = "userId";
	
	public UserApiImpl(Context c, PlattySoftComposedApi parent) {		
		super(parent);
		mContext = c;
	}

	/**
	 * Synchronized so two threads cannot both find no auth token and request a key at the same
	 * time.
	 */
	protected synchronized Object loginSync() {
		final String uniqueDeviceId = Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID); 
		TelephonyManager tManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String uuid = tManager.getDeviceId();
		// Falls back to the secure settings id when the telephony id is null, empty or all zeros,
		// so the server always gets some device id; both ids are sent regardless.
		final String deviceId = (uuid == null || uuid.length() == 0 || !isValidImei(uuid)) ? uniqueDeviceId : uuid;
		

		Object ret = null;				
		// With a token already held, no request is made and the cached local user is returned as
		// it stands.
		if (getAuthToken() != null){			
			ret = LocalLoggedInUser.getInstance(mContext);
		}else{
			ret = runSyncApi("getKey.php", new SyncApiCall<RemoteLoggedInUserInfo>() {
				@Override
				public HttpEntity getEncodedEntity() throws UnsupportedEncodingException {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					addValues(nameValuePairs, DEVICE_ID,deviceId);
					addValues(nameValuePairs, ANDROID_ID,uniqueDeviceId);
					addValues(nameValuePairs, "app_version", getAppVersion());
					return new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
				}

				@Override
				public ApiXmlHandler<RemoteLoggedInUserInfo> getXmlHandler() {
					return new UserXmlHandler(UserApiImpl.this,mContext);
				}

			});
	
			// Only a parsed user updates the local user; any other result from runSyncApi is
			// returned unchanged and the local user is left as it was.
			if (ret instanceof RemoteLoggedInUserInfo){
				LocalLoggedInUser user = LocalLoggedInUser.getInstance(mContext);				
				user.onUserUpdated((RemoteLoggedInUserInfo) ret);
				
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns an empty string when the package cannot be found, so the app_version value is still
	 * sent.
	 */
	protected String getAppVersion() {
		String app_ver;
		try {
		    app_ver = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		    return "";
		}
		return app_ver;
	}


	/**
	 * @return true if the id contains at least one character other than '0'.
	 */
	private boolean isValidImei(String uuid) {
		boolean ret = false;
		// Stops at the first non-'0' character: "0012" becomes true at index 2, while "000000"
		// stays false to the end, and an empty string also gives false.
		for (int i=0;i<uuid.length();i++){
			ret = uuid.charAt(i)!='0';
			if (ret){
				break;
			}
		}
		return ret;
	}

	@Override
	public void setUserName(String username, UserUpdateListener listener) {
		// Goes through updateUserInfo, which also renames the player in stored battles once the
		// server accepts the change.
		updateUserInfo(USERNAME,username, listener);
	}

	
	@Override
	public void setProfilePic(final Bitmap profilePic, final UserUpdateListener listener) {
		runInTask("updateUser.php", listener, new ApiCall<RemoteLoggedInUserInfo>() {

			
			@Override
			public HttpEntity getEncodedEntity() throws UnsupportedEncodingException {
				// The bitmap is compressed to JPEG at quality 100. The upload is multipart, not a
				// name-value form, so the auth token is added here as its own part.
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				profilePic.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byte[] byte_arr = stream.toByteArray();

				MultipartEntity multiPartEntity = new MultipartEntity();
				multiPartEntity.addPart("auth_token",new StringBody(getAuthToken()));
				multiPartEntity.addPart(PROFILE_PIC,new ByteArrayBody(byte_arr, "tmpProfilePic"));
				return multiPartEntity;
			}

			@Override
			public ApiXmlHandler<RemoteLoggedInUserInfo> getXmlHandler() {
				return new UserXmlHandler(UserApiImpl.this,mContext);
			}
			
			@Override
			protected void notifyListener(RemoteLoggedInUserInfo user) {
				listener.onUserUpdated(user);				
			}
		});
		
	}

	@Override
	public String getLoggedInUsername() {
		// Reads from the local user singleton, with no request.
		return getLoggedInUser().getUsername();
	}


	@Override
	public void getUser(final String userName, final OtherUserListener listener) {
		// Looks another player up by name; getUser(long, ...) below does the same by numeric id
		// under a different parameter.
		runInTask("getUser.php", listener, new ApiCall<User>() {

			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				addValues(nameValuePairs, USERNAME, userName);
			}

			@Override
			public ApiXmlHandler<User> getXmlHandler() {
				return new SimpleUserXmlHandler(UserApiImpl.this,mContext);
			}
			
			@Override
			protected void notifyListener(User user) {
				listener.onUserInfoRetrieved(user);				
			}

		});		
	}

	@Override
	public void getUser(final long userId,final OtherUserListener listener) {
		runInTask("getUser.php", listener, new ApiCall<User>() {

			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				addValues(nameValuePairs, USERID, String.valueOf(userId));
			}

			@Override
			public ApiXmlHandler<User> getXmlHandler() {
				return new SimpleUserXmlHandler(UserApiImpl.this,mContext);
			}
			
			@Override
			protected void notifyListener(User user) {
				listener.onUserInfoRetrieved(user);				
			}

		});		
	}

	@Override
	public LoggedInUser getLoggedInUser() {
		return LocalLoggedInUser.getInstance(mContext);
	}
	
	@Override
	public void registerForPush(String token, UserUpdateListener listener) {
		updateUserInfo(C2DM_TOKEN_PARAM,token, listener);
	}
	
	/**
	 * Only clears the stored auth token, so the next loginSync requests a new key; the local user
	 * object is left in place.
	 */
	public void logoutSync() {
		setAuthToken(null);		
	}
	
	@Override
	public void setFacebookId(final String externdalId,final String facebookToken, final UserUpdateListener listener) {
		// This sends the id and token together, then updateUserInfo sends the id again as a
		// separate request, so the listener can be called twice.
		runInTask("updateUser.php", listener, new ApiCall<RemoteLoggedInUserInfo>() {

			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				addValues(nameValuePairs, FACEBOOK_ID, externdalId);
				addValues(nameValuePairs, FACEBOOK_TOKEN, facebookToken);
			}

			@Override
			public ApiXmlHandler<RemoteLoggedInUserInfo> getXmlHandler() {
				return new UserXmlHandler(UserApiImpl.this,mContext);
			}
			
			@Override
			protected void notifyListener(RemoteLoggedInUserInfo user) {
				listener.onUserUpdated(user);				
			}
		});
		updateUserInfo(FACEBOOK_ID, externdalId, listener);
	}

	private void updateUserInfo(final String key,final String value, final UserUpdateListener listener) {
		runInTask("updateUser.php", listener, new ApiCall<RemoteLoggedInUserInfo>() {
			// Holds the username from before the change, used to rename stored battle records once
			// the server replies.
			private String oldValue;

			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				addValues(nameValuePairs, key, value);
				
				// Read while the request is built, so it holds the name in use before the update.
				// For keys other than USERNAME it stays empty and is not used.
				oldValue = "";
				if (key.equals(USERNAME)){
					oldValue = getLoggedInUsername();
				}
			}

			@Override
			public ApiXmlHandler<RemoteLoggedInUserInfo> getXmlHandler() {
				return new UserXmlHandler(UserApiImpl.this,mContext);
			}
			
			@Override
			protected void notifyListener(RemoteLoggedInUserInfo user) {
				if (key.equals(USERNAME)){
					updateUsernameInOtherAreas(oldValue,value);					
				}
				listener.onUserUpdated(user);				
			}
		});				
	}

	private void updateUsernameInOtherAreas(String oldUsername,String newUsername) {
		// Battle rows store usernames, so they must be rewritten or old battles would still show
		// the previous name.
		BattlesDao.updateUserName(mContext, oldUsername, newUsername);		
	}

	@Override
	public void searchUsers(final String text, final UserSearchListener listener) {
		runInTask("searchUsers.php", listener, new ApiCall<List<User>>() {

			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				addValues(nameValuePairs,SEARCH_STRING,text);
			}

			@Override
			public ApiXmlHandler<List<User>> getXmlHandler() {
				return new UserListXmlHandler();
			}

			@Override
			protected void notifyListener(List<User> result) {
				listener.onSearchCompleted(result);
			}
		});
	}

	@Override
	public void validateUserSyncCall(final CodemonBaseBaseActivity activity) {
		// Runs only when the app version is newer than the last synced version and no such sync is
		// under way. Otherwise nothing is sent and no broadcast is made.
		if (!isVersionInSync() && !mIsValidating){
			mIsValidating = true;

			// An error clears the guard flag and still sends the completed broadcast, so anything
			// that reacted to the started broadcast is told the sync is over.
			runInTask("syncFromVersion.php", new BaseListener(){

				@Override
				public void onError(String errorMessage) {
					mIsValidating = false;
					Intent intent = new Intent("com.codemonthegame.message.sync.completed");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);							
				}

			}, new ApiCall<SyncResponse>() {	
				@Override
				public void setRequestValues(List<NameValuePair> nameValuePairs) {

					// The started broadcast is sent while building the request, so it goes out
					// only once the request is actually being prepared.
					Intent intent = new Intent("com.codemonthegame.message.sync.started");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);					
					LoggedInUser luser = getLoggedInUser();

					// Uploads the old local state the server needs to migrate: slot and codebox
					// counts, credits, login streak, per-type potion counts from the old table,
					// friends and migration XML for spells, auras and codemons.
					addValues(nameValuePairs, "currentVersion", Application.getCurrentAppVersion());
					addValues(nameValuePairs, "numCodeboxes", luser.getTotalCodeboxes());
					addValues(nameValuePairs, "numSpellSlots", luser.getNumSpellSlots());
					addValues(nameValuePairs, "numAuraSlots", luser.getNumAuraSlots());
					addValues(nameValuePairs, "numCodemonSlots", luser.getNumCodemonSlots());
					addValues(nameValuePairs, "credits", luser.getCredits());

					addValues(nameValuePairs, "numDaysInARow", RewardUtils.getNumDaysInARow());

					for(PotionType potion : PotionType.values())
					{
						// One value per PotionType, keyed by the enum's string form.
						int numPotions = PotionsDao.getNumPotionsFromOldTable(mContext, potion);
						addValues(nameValuePairs, potion.toString(), numPotions);
					}

					List<BasicUserInfo> localFriends = FriendsDao.getMyFriends(mContext, "");
					String friendsString = "";						
					// Builds ", a, b" for friends a and b; dropping the first character sends " a,
					// b". An empty list adds no friends parameter at all.
					for(int i=0; i<localFriends.size(); ++i)
					{
						friendsString += (", "+localFriends.get(i).getUsername());
					}
					if (friendsString.length()>0)
					{
						addValues(nameValuePairs, "friends", friendsString.substring(1));
					}						
					
					addValues(nameValuePairs, "spellsSync", SpellsDao.getXmlForMigration(mContext));
					addValues(nameValuePairs, "aurasSync", AurasDao.getXmlForMigration(mContext));
					addValues(nameValuePairs, "codemonsSync", CodemonDao.getXmlForMigration(mContext));					
				}

				@Override
				public ApiXmlHandler<SyncResponse> getXmlHandler() {
					return new SyncResponseXmlHandler(UserApiImpl.this,mContext);
				}

				@Override
				protected void preProcessResultInBackground(SyncResponse response) {
					// Runs before notifyListener, so the friends list and resolved quests are
					// stored before the user update and broadcast.
					FriendsDao.updateFriendsList(mContext, response.getFriends());
					QuestsDao.updateResolvedQuests(mContext, response.getResolvedQuests());
					
					try{
						AchievementsManager.getInstance().checkAchievements(activity, false);
					}catch(NullPointerException e){
						// Failures of the achievement check are ignored.
					}
				}
				
				@Override
				protected void notifyListener(SyncResponse response) {
					// Applies the server's user data first, then clears the flag and broadcasts.
					// If the version now counts as synced, syncCodemons(null) follows; with a null
					// listener it sends no started broadcast and calls no callback.
					LocalLoggedInUser localUser = LocalLoggedInUser.getInstance(mContext);
					localUser.onUserUpdated(response.getUser());					
					mIsValidating = false;
					Intent intent = new Intent("com.codemonthegame.message.sync.completed");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);	
					syncCodemons(null);
				}
			});		
		}	
	}

	private boolean isVersionInSync() {
		// Compares the running version with the last synced version held by the local user.
		LocalLoggedInUser luser = LocalLoggedInUser.getInstance(mContext);		
		return isVersionInSync(luser.getLastSynchedVersion());
	}

	@Override
	public void purchaseSlot(final String slotType, final UserUpdateListener listener) {
		// Buys a slot of the given type; the reply is parsed as the updated logged-in user.
		runInTask("purchaseSlot.php", listener, new ApiCall<RemoteLoggedInUserInfo>() {

			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				addValues(nameValuePairs, "slotType", slotType);
			}

			@Override
			public ApiXmlHandler<RemoteLoggedInUserInfo> getXmlHandler() {
				return new UserXmlHandler(UserApiImpl.this,mContext);
			}
			
			@Override
			protected void notifyListener(RemoteLoggedInUserInfo user) {
				listener.onUserUpdated(user);				
			}
		});		
	}
	
	/**
	 * @param lastSynchedVersion the last app version that was synced
	 * @return true if version is in sync or false otherwise. 
	 */
	@Override
	public boolean isVersionInSync(int lastSynchedVersion) {		
		// With current version 12, a last synced version of 11 gives false and allows a migration
		// sync, while 12 or more gives true.
		int currentVersion  = Application.getCurrentAppVersion();
		return currentVersion<=lastSynchedVersion;
	}
	
	@Override
	public void getUserAchievements(final String userName, final AchievementListener listener) {
		runInTask("achievementsGet.php", listener, new ApiCall<List<Achievement>>() {

			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				addValues(nameValuePairs, "username", userName);
			}

			@Override
			public ApiXmlHandler<List<Achievement>> getXmlHandler() {
				return new AchievementXmlHandler(UserApiImpl.this);
			}
			
			@Override
			protected void notifyListener(List<Achievement> achievements) {
				listener.onAchievementsComplete(achievements);				
			}
		});		
	}
	
	@Override
	public void completeAchievement(final List<LocalAchievement> completed, BaseListener callback) {
		// Returns without calling the callback on an empty list, and this check also keeps the
		// trailing-comma trim below from running on an empty string.
		if (completed.isEmpty()){
			return;
		}
		runInTask("achievementsUpdate.php", callback, new ApiCall<Void>() {

			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				String list = "";
				// Ids 3 and 7 build "3,7,", and the trim leaves "3,7".
				for (Achievement achievement : completed) {
					list+=achievement.getId()+",";
				}
				list=list.substring(0,list.length()-1);
				addValues(nameValuePairs, "achievements", list);
			}

			@Override
			protected void notifyListener(Void ret) {
				// Nothing to notify.
			}

			@Override
			public ApiXmlHandler<Void> getXmlHandler() {
				return new DefaultXmlHandler();
			}
		});
	}

	@Override
	public void friendsAdd(final String friendName,final GenericListener<List<BasicUserInfo>> listener) {
		
		// The reply is parsed as a list of friend entries, which is passed to the listener as is.
		runInTask("friendsAdd.php", listener, new ApiCall<List<BasicUserInfo>>() {

			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				addValues(nameValuePairs, "target", friendName);
			}

			@Override
			public ApiXmlHandler<List<BasicUserInfo>> getXmlHandler() {
				return new BasicUserInfoListXmlHandler("friend");
			}
			
			@Override
			protected void notifyListener(List<BasicUserInfo> result) {
				listener.onOperationCompleted(result);				
			}
		});		
	}

	@Override
	public void friendsDelete(final String friendName, final GenericListener<Void> listener) {
		// No handler is chosen here, so the base default applies, and the listener receives a null
		// Void.
		runInTask("friendsDelete.php", listener, new ApiCall<Void>() {

			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				addValues(nameValuePairs, "target", friendName);				
			}
			
			@Override
			protected void notifyListener(Void result) {
				listener.onOperationCompleted(result);
			}
		});		
	}

	@Override
	public void friendsUpdate(final GenericListener<Boolean> listener) {
		runInTask("friendsGet.php", listener, new ApiCall<List<BasicUserInfo>>() {

			// Set in the background step and read in notifyListener, so the listener gets whether
			// the stored friends changed, not the list itself.
			private boolean didChange;

			@Override
			public ApiXmlHandler<List<BasicUserInfo>> getXmlHandler() {
				return new BasicUserInfoListXmlHandler("friend");
			}
			
			@Override
			protected void preProcessResultInBackground(List<BasicUserInfo> result) {
				didChange = FriendsDao.updateFriendsList(mContext, result);
			}

			@Override
			protected void notifyListener(List<BasicUserInfo> result) {
				listener.onOperationCompleted(didChange);				
			}
		});		
	}

	@Override
	public void foeAdd(final String foeName, final GenericListener<BasicUserInfo> listener) {		
		// The reply is parsed as a list of foe entries, and only the first entry reaches the
		// listener.
		runInTask("foesAdd.php", listener, new ApiCall<List<BasicUserInfo>>() {

			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				addValues(nameValuePairs, "target", foeName);
			}

			@Override
			public ApiXmlHandler<List<BasicUserInfo>> getXmlHandler() {
				return new BasicUserInfoListXmlHandler("foe");
			}
			
			@Override
			protected void notifyListener(List<BasicUserInfo> result) {
				listener.onOperationCompleted(result.get(0));				
			}
		});		
	}

	@Override
	public void foeDelete(final String foeName, final GenericListener<Void> listener) {
		runInTask("foesDelete.php", listener, new ApiCall<Void>() {

			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				addValues(nameValuePairs, "target", foeName);				
			}
			
			@Override
			protected void notifyListener(Void result) {
				listener.onOperationCompleted(result);
			}
		});
	}

	@Override
	public void foesGet(final GenericListener<List<BasicUserInfo>> listener) {
		runInTask("foesGet.php", listener, new ApiCall<List<BasicUserInfo>>() {

			@Override
			public ApiXmlHandler<List<BasicUserInfo>> getXmlHandler() {
				return new BasicUserInfoListXmlHandler("foe");
			}
			
			@Override
			protected void notifyListener(List<BasicUserInfo> result) {
				listener.onOperationCompleted(result);				
			}
		});		
	}


	@Override
	public void facebookFind(final String facebookToken,final String facebookId, final GenericListener<FacebookFriends> listener) {
		// Sends the Facebook token and user id and passes the parsed FacebookFriends to the
		// listener.
		runInTask("friendsSync.php", listener, new ApiCall<FacebookFriends>() {

			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				addValues(nameValuePairs, "facebook_auth_token", facebookToken);
				addValues(nameValuePairs, "facebook_userid", facebookId);				
			}
			
			@Override
			public ApiXmlHandler<FacebookFriends> getXmlHandler() {
				return new FacebookFriendsXmlHandler();
			}
						
			@Override
			protected void notifyListener(FacebookFriends result) {
				listener.onOperationCompleted(result);				
			}
		});		
	}

	@Override
	public void claimReward(final String questCode, final GenericListener<QuestResponse> listener) {
		// The reply is parsed by QuestResponseXmlHandler and passed to the listener unchanged.
		runInTask("reward/claim", listener,new ApiCall<QuestResponse>() {

			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				addValues(nameValuePairs, "questCode", questCode);			
			}
			
			@Override
			public ApiXmlHandler<QuestResponse> getXmlHandler() {
				return new QuestResponseXmlHandler(mContext);
			}
									
			@Override
			protected void notifyListener(QuestResponse result) {
				listener.onOperationCompleted(result);				
			}
		});		
	}

	@Override
	public void applyAura(final Codemon codemon, final Aura aura, final GenericListener<Codemon> listener) {
		runInTask("aura/apply", listener,new ApiCall<Codemon>() {

			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				// The codemon is identified by its global id, and the aura by the string forms of
				// its rarity and type.
				addValues(nameValuePairs, "codemonId", codemon.getGlobalId());			
				addValues(nameValuePairs, "rarity", aura.getRarity().toString());			
				addValues(nameValuePairs, "type", aura.getType().toString());			
			}
			
			@Override
			public ApiXmlHandler<Codemon> getXmlHandler() {
				return new CodemonInfoHandler(mContext);
			}
									
			@Override
			protected void notifyListener(Codemon item) {
				listener.onOperationCompleted(item);			
			}
		});		
	}

	@Override
	public void syncCodemons(final GenericListener<Boolean> listener) {
		// Runs only when the app version counts as synced; otherwise nothing is sent and the
		// listener is never called.
		if (isVersionInSync()){
			mIsSyncing = true;
			// Only a caller with a listener gets the started broadcast; the call made after a
			// migration sync passes null and stays silent.
			if (listener!=null){
				Intent intent = new Intent("com.codemonthegame.message.sync.started");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);	
			}
			runInTask("codemons/sync", listener,new ApiCall<CodemonSyncResult>() {

				@Override
				public void setRequestValues(List<NameValuePair> nameValuePairs) {
					// Sends the local codemon mapping so the server can say which local entries to
					// delete or replace.
					String mapping = CodemonDao.getMapping(mContext);
					addValues(nameValuePairs, "codemonsSync", mapping);			
				}
				
				@Override
				public ApiXmlHandler<CodemonSyncResult> getXmlHandler() {
					return new CodemonSyncHandler(mContext);
				}
				
				@Override
				protected void preProcessResultInBackground(CodemonSyncResult result) {
					super.preProcessResultInBackground(result);
					
					// Deletions run before saves, both in the background, so notifyListener sees
					// the database already updated.
					List<String> ids = result.getIdsToDelete();
					for (int i=0;i<ids.size();i++){
						CodemonDao.deleteByLocalId(mContext, ids.get(i));
					}
					
					List<Codemon> codemons = result.getCodemonsToUpdate();
					for (int i=0;i<codemons.size();i++){
						codemons.get(i).saveToDb(mContext);
					}
				}
										
				@Override
				protected void notifyListener(CodemonSyncResult result) {
					// The flag is cleared even with no listener, so isSyncing drops back to false
					// after the internal call.
					if (listener!=null){
						listener.onOperationCompleted(result.hasChanged());	
					}
					mIsSyncing = false;
				}
				
				@Override
				public void onError() {
					mIsSyncing = false;
				}
			});
		}
	}

	@Override
	public boolean isSyncing() {
		return mIsSyncing;
	}

	@Override
	public void transferAccount(final String targetUserId, final GenericListener<Void> listener) {
		// Asks the server to move this account to the given target user id; the reply carries no
		// data and the listener gets a null Void.
		runInTask("transferUser.php", listener,new ApiCall<Void>() {

			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				addValues(nameValuePairs, "dstUserId", targetUserId);			
			}
			
			@Override
			public ApiXmlHandler<Void> getXmlHandler() {
				return new DefaultXmlHandler();
			}
						
			@Override
			protected void notifyListener(Void item) {
				listener.onOperationCompleted(item);		
			}
		});				
	}
	
	
}
