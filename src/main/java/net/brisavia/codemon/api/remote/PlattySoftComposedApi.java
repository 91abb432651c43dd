/*
 * Concrete API that reads the server base URL from a bundled properties asset, builds the concrete
 * sub-APIs through the factory methods, and adds an `OtherApi` for scans, releases and arcane
 * summons. Sub-APIs call `createAuthenticatedNameValuePair` to get an auth token and local player
 * counters for each request, logging in on demand when no token is held. The remaining methods
 * forward extra interface calls to the user, shop or other sub-API.
 */
package net.brisavia.codemon.api.remote;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.brisavia.codemon.api.BaseListener;
import net.brisavia.codemon.api.FacebookFriends;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.api.MessagingApi;
import net.brisavia.codemon.api.ShopApi;
import net.brisavia.codemon.api.UserApi;
import net.brisavia.codemon.api.remote.items.ArcaneSummonResult;
import net.brisavia.codemon.api.remote.items.QuestResponse;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.game.Aura;
import net.brisavia.codemon.game.BasicUserInfo;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.ScanResponse;
import net.brisavia.codemon.game.SummonType;
import net.brisavia.codemon.game.achievements.LocalAchievement;
import net.brisavia.codemon.game.shop.CodemonShopListing;

import org.apache.http.NameValuePair;

public class PlattySoftComposedApi extends ComposedCodeMonApi {

	public static final String DEFAULT_SERVER_URL = "http://api.codemon-server.example/codemon/2.0/";
	/**
	 * Static and mutable, so one value serves every instance; `initialize` overwrites it.
	 */
	public static String sServerBaseUri = DEFAULT_SERVER_URL;

	static final String AUTH_TOKEN_PARAM = "auth_token";

	private static final String NUM_BARCODES_PARAM = "numBarcodes";
	private static final String NUM_SCANS_PARAM = "numScans";
	private static final String NUM_CODEMONS_PARAM = "numCodemons";
	private static final String NUM_RACES_PARAM = "numRaces";
	private static final String LOCAL_CREDITS = "localCredits";
	/**
	 * Created only after `super.initialize` returns, so scan, release and summon calls need
	 * `initialize` to have finished.
	 */
	private OtherApi mOtherApi;

	@Override
	public void initialize(Context c) {
		Properties p = new Properties();
		InputStream in = null;
		try {
			in = c.getAssets().open("game.properties");
			p.load(in);
			sServerBaseUri = p.getProperty("serverUrl");
		} catch (IOException e) {
			sServerBaseUri = DEFAULT_SERVER_URL;
		} finally {
			if (in != null) {
				try {
					// A failure to close is ignored because the properties have already been
					// loaded.
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// Called after the URL is set, so the sub-APIs and the user validation in the parent's
		// `initialize` see the configured server.
		super.initialize(c);

		mOtherApi = new OtherApi(c, this);

	}

	@Override
	protected BattlesApiImpl createChallengesApi() {
		// `this.mContext` is already set here because the parent assigns it before calling the
		// factories.
		return new BattlesApiImpl(this.mContext, this);
	}
	
	@Override
	protected UserApi createUserApi() {
		return new UserApiImpl(this.mContext, this);
	}

	@Override
	protected MessagingApi createMessagingApi() {
		return new MessagingApiImpl(mContext, this);
	}

	@Override
	protected ShopApi createShopApi() {
		return new ShopApiImpl(this.mContext, this);
	}

	
	public void loginSync() {
		((UserApiImpl)mUserApi).loginSync();
	}
	


	/**
	 * Builds the parameters each authenticated request starts with, in this order: `auth_token`,
	 * then `localCredits` if the version is in sync, then the barcode, scan, codemon and race
	 * counts. This may block on a login when no token is cached.
	 */
	public List<NameValuePair> createAuthenticatedNameValuePair() {
		String authToken = ((UserApiImpl)mUserApi).getAuthToken();
		if (authToken==null) {
			// Logs in and reads the token again; the second value is used as it is, without
			// another check.
			loginSync();
			authToken = ((UserApiImpl)mUserApi).getAuthToken(); 
		}

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		LoggedInUser user = getLoggedInUser();

		BaseApiImpl.addValues(nameValuePairs, AUTH_TOKEN_PARAM, authToken);
		// Local credits are sent only when the user's last synced version passes
		// `isVersionInSync`; otherwise the request omits them.
		if (isVersionInSync(user.getLastSynchedVersion())) {
			BaseApiImpl.addValues(nameValuePairs, LOCAL_CREDITS, user.getCredits());
		}
		BaseApiImpl.addValues(nameValuePairs, NUM_BARCODES_PARAM, user.getNumBarcodes());
		BaseApiImpl.addValues(nameValuePairs, NUM_SCANS_PARAM, user.getTotalScans());
		BaseApiImpl.addValues(nameValuePairs, NUM_CODEMONS_PARAM, user.getNumCodemons());
		BaseApiImpl.addValues(nameValuePairs, NUM_RACES_PARAM, user.getNumRaces());
		return nameValuePairs;
	}

	public void logoutSync() {
		((UserApiImpl)mUserApi).logoutSync();
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public void validateUserSyncCall(CodemonBaseBaseActivity a) {
		mUserApi.validateUserSyncCall(a);
	}

	@Override
	public void purchaseSlot(String slotType, UserUpdateListener listener) {
		mUserApi.purchaseSlot(slotType, listener);
	}

	@Override
	public void purchasePotion(String potionType, int numItems, PotionShopListener listener) {
		// Potion purchases and purchase verification are shop concerns, so they go to the shop
		// API.
		mShopApi.purchasePotion(potionType, numItems, listener);
	}

	@Override
	public void verifyPurchase(String originalJson, String signature, CreditsPurchaseListener listener) {
		mShopApi.verifyPurchase(originalJson, signature, listener);
	}

	@Override
	public boolean isVersionInSync(int localSync) {
		return mUserApi.isVersionInSync(localSync);
	}

	@Override
	public void getUserAchievements(String userName, AchievementListener aListener) {
		mUserApi.getUserAchievements(userName, aListener);
	}

	@Override
	public void completeAchievement(List<LocalAchievement> completedAchievements, BaseListener baseListener) {
		mUserApi.completeAchievement(completedAchievements, baseListener);
	}

	@Override
	public void friendsAdd(String friendName, GenericListener<List<BasicUserInfo>> listener) {
		mUserApi.friendsAdd(friendName, listener);
	}

	@Override
	public void friendsDelete(String friendName, GenericListener<Void> listener) {
		mUserApi.friendsDelete(friendName, listener);
	}

	@Override
	public void friendsUpdate(GenericListener<Boolean> listener) {
		mUserApi.friendsUpdate(listener);
	}

	@Override
	public void facebookFind(String facebookToken, String facebookId, GenericListener<FacebookFriends> listener) {
		mUserApi.facebookFind(facebookToken, facebookId, listener);
	}

	@Override
	public void applyPotion(Codemon codemon, String potionName, GenericListener<Codemon> listener) {
		mShopApi.applyPotion(codemon, potionName, listener);
	}

	@Override
	public void claimReward(String questCode, GenericListener<QuestResponse> listener) {
		mUserApi.claimReward(questCode, listener);
	}

	@Override
	public void applyAura(final Codemon codemon, final Aura aura, final GenericListener<Codemon> listener) {
		mUserApi.applyAura(codemon, aura, listener);
	}
	
	

	@Override
	public void scan(String barcode, GenericListener<ScanResponse> listener) {
		// Goes to `OtherApi`, which is null until `initialize` completes.
		mOtherApi.scan(barcode, listener);
	}

	@Override
	public void codemonRelease(String codemonId, GenericListener<Void> listener) {
		mOtherApi.codemonRelease(codemonId, listener);
	}

	@Override
	public void buyCodemon(CodemonShopListing item, GenericListener<String> listener) {
		mShopApi.buyCodemon(item, listener);
	}

	@Override
	public void summonArcane(Codemon codemon1, Codemon codemon2, SummonType summonType, GenericListener<ArcaneSummonResult> listener) {
		mOtherApi.summonArcane(codemon1, codemon2, summonType, listener);
	}

	@Override
	public void purchaseSummon(SummonType type, int numItems, GenericListener<Void> listener) {
		mShopApi.purchaseSummon(type, numItems, listener);
	}

	@Override
	public void syncCodemons(GenericListener<Boolean> listener) {
		mUserApi.syncCodemons(listener);
	}

	/**
	 * Reports the user API's sync state, so callers can check it before starting another
	 * `syncCodemons`.
	 */
	@Override
	public boolean isSyncing() {
		return mUserApi.isSyncing();
	}

	@Override
	public void transferAccount(String targetUserId, GenericListener<Void> listener) {
		mUserApi.transferAccount(targetUserId, listener);
	}
}
