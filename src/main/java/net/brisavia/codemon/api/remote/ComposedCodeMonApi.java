/*
 * Implements the remote game API as a facade that hands every call to one of four sub-APIs
 * (messaging, shop, user, battles), which a subclass supplies through the abstract factory
 * methods. `initialize` stores the context, builds the sub-APIs in a fixed order and then asks the
 * user API to validate the user. Every delegating method dereferences a field that `initialize`
 * assigns, so `initialize` must run before any other call. Subclasses share the context and the
 * protected shop and user fields. The messaging and battles fields are private: messaging is
 * exposed through a getter, and battles is reached only through delegation.
 */
package net.brisavia.codemon.api.remote;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.List;

import net.brisavia.codemon.api.BattlesApi;
import net.brisavia.codemon.api.CodeMonRemoteApi;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.api.MessagingApi;
import net.brisavia.codemon.api.OtherUserListener;
import net.brisavia.codemon.api.ShopApi;
import net.brisavia.codemon.api.UserApi;
import net.brisavia.codemon.game.BasicUserInfo;
import net.brisavia.codemon.game.Challenge;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.game.shop.CodemonShopListingImpl;
import net.brisavia.codemon.game.shop.InventoryShopItem;
import net.brisavia.codemon.game.shop.MyShopListingItem;
import net.brisavia.codemon.game.shop.OtherShopCodemonListing;
import net.brisavia.codemon.game.shop.OtherShopInventoryListing;
import net.brisavia.codemon.game.shop.SellableGameItem;

public abstract class ComposedCodeMonApi implements CodeMonRemoteApi{

	private MessagingApi mMessagingApi;
	/**
	 * Protected so subclasses can reach shop calls that this class does not forward, such as
	 * potion and summon purchases.
	 */
	protected ShopApi mShopApi;
	/**
	 * Protected so subclasses can forward extra user calls and cast it to their concrete type.
	 */
	protected UserApi mUserApi;
	private BattlesApi mChallengesApi;
	/**
	 * Assigned first in `initialize`, so the factory methods can read it while they build the
	 * sub-APIs.
	 */
	protected Context mContext;

	public ComposedCodeMonApi() {
		super();
	}

	@Override
	public void initialize(Context c) {
		// This must precede the factory calls, because subclass factories pass `mContext` into the
		// sub-API constructors; moving it later would give them null.
		this.mContext = c;
		mMessagingApi = createMessagingApi();
		mShopApi = createShopApi();
		mChallengesApi = createChallengesApi();
		// The user API is built last, so the other three fields are already set when its
		// validation runs on the next line.
		mUserApi = createUserApi();
		// Runs with a null activity because no screen is involved at startup; it is the last step
		// of `initialize`.
		mUserApi.validateUserSyncCall(null);
	}

	/**
	 * Returns null until `initialize` has run.
	 */
	public MessagingApi getMessagingApi() {
		return mMessagingApi;
	}

	public ShopApi getShopApi() {
		return mShopApi;
	}

	@Override
	public void setUserName(String username, UserUpdateListener listener) {
		// Profile, push registration and user lookup calls below all forward to the user API
		// unchanged, listener included.
		mUserApi.setUserName(username, listener);
	}
	
	@Override
	public void setProfilePic(Bitmap profilePic, UserUpdateListener listener) {
		mUserApi.setProfilePic(profilePic, listener);
	}

	@Override
	public void registerForPush(String registration, UserUpdateListener listener) {
		mUserApi.registerForPush(registration, listener);
	}

	@Override
	public String getLoggedInUsername() {
		return mUserApi.getLoggedInUsername();
	}

	@Override
	public LoggedInUser getLoggedInUser() {
		return mUserApi.getLoggedInUser();
	}

	@Override
	public void getUser(String userNameToSearch, OtherUserListener listener) {
		mUserApi.getUser(userNameToSearch, listener);
	}

	@Override
	public void getUser(long userIdToSearch, OtherUserListener listener) {
		mUserApi.getUser(userIdToSearch, listener);
	}

	@Override
	public void searchUsers(String filter, UserSearchListener listener) {
		mUserApi.searchUsers(filter, listener);
	}


	//Messaging API

	@Override
	public void sendMessage(String rcptUsername, String content, MessageListener listener) {
		// Messaging calls pass through with their arguments unchanged; results reach the caller
		// only through the listener.
		mMessagingApi.sendMessage(rcptUsername, content, listener);
	}
	@Override
	public void sendMessage(long id, String content, MessageListener listener) {
		mMessagingApi.sendMessage(id, content, listener);
	}
	
	@Override
	public void deleteMessage(String msgId, MessageListener listener) {
		mMessagingApi.deleteMessage(msgId,listener);
	}

	@Override
	public void getMyMessages(MessageListener listener) {
		mMessagingApi.getMyMessages(listener);
	}

	@Override
	public void getUnreadMessagesCount(MessageCountListener listener) {
		mMessagingApi.getUnreadMessagesCount(listener);
	}




	// Shop listing API

	@Override
	public void putOnSale(SellableGameItem selected, int price, ItemListingListener listener) {
		// Shop listing calls forward to the shop API with their filters untouched, for example the
		// level range and the epic-only flag in `getCodemonSellingList`.
		mShopApi.putOnSale(selected, price, listener);
	}

	@Override
	public void cancelSale(MyShopListingItem listing, ItemShopListener listener) {
		mShopApi.cancelSale(listing, listener);
	}

	@Override
	public void buy(InventoryShopItem item, GenericListener<Void> listener) {
		mShopApi.buy(item, listener);
	}

	@Override
	public void getScrollListing(ModifierType[] type, Rarity[] rarity, GenericListener<List<OtherShopInventoryListing>> listener) {
		mShopApi.getScrollListing(type, rarity, listener);
	}

	@Override
	public void getBlessListing(ModifierType[] type, Rarity[] rarity, GenericListener<List<OtherShopInventoryListing>> listener) {
		mShopApi.getBlessListing(type, rarity, listener);
	}

	@Override
	public void getCodemonSellingList(int minLevel, int maxLevel, int primary,
			int secondary, boolean epicOnly, GenericListener<List<OtherShopCodemonListing>> listener) {
		mShopApi.getCodemonSellingList(minLevel, maxLevel, primary, secondary, epicOnly, listener);
	}


	@Override
	public void getMyScrollListing(GenericListener<List<InventoryShopItem>> listener) {
		mShopApi.getMyScrollListing(listener);
	}

	@Override
	public void getMyBlessingsListing(GenericListener<List<InventoryShopItem>> listener) {
		mShopApi.getMyBlessingsListing(listener);
	}

	@Override
	public void getMyCodemonSellingList( GenericListener<List<CodemonShopListingImpl>> listener) {
		mShopApi.getMyCodemonSellingList(listener);
	}

	@Override
	public void finalizeSale(MyShopListingItem item, ItemShopListener listener) {
		mShopApi.finalizeSale(item, listener);
	}

	//BattlesApi API

	protected abstract MessagingApi createMessagingApi();
	
	/**
	 * Each factory is called exactly once, from `initialize`, after `mContext` is set.
	 */
	protected abstract ShopApi createShopApi();
	
	protected abstract UserApi createUserApi();
	
	protected abstract BattlesApi createChallengesApi();

	@Override
	public void getOnlineChallenges(HashSet<Integer> levels, int minLevel, int maxLevel, ChallengesQueryListener listener) {
		// Battle and challenge calls go to the object from `createChallengesApi`; each overload
		// pair, by username or by id and by challenge or by code, maps one to one.
		mChallengesApi.getOnlineChallenges(levels, minLevel, maxLevel, listener);
	}

	@Override
	public void getMyOpenChallenges(ChallengesQueryListener listener) {
		mChallengesApi.getMyOpenChallenges(listener);
	}

	@Override
	public void getOnlineChallengesForPlayer(String playerName, ChallengesQueryListener listener) {
		mChallengesApi.getOnlineChallengesForPlayer(playerName, listener);
	}

	@Override
	public void getOpenToMeChallenges(ChallengesQueryListener listener) {
		mChallengesApi.getOpenToMeChallenges(listener);
	}

	@Override
	public void createChallengeOnServer(Context c, Codemon codeMon, String targetPlayerUsername, boolean isMystery, ChallengeListener listener) {
		mChallengesApi.createChallengeOnServer(c, codeMon, targetPlayerUsername, isMystery, listener);
	}
	
	@Override
	public void createChallengeOnServer(Context c, Codemon codeMon, long targetPlayerId, boolean isMystery, ChallengeListener listener) {
		mChallengesApi.createChallengeOnServer(c, codeMon, targetPlayerId, isMystery, listener);
	}

	@Override
	public void cancelChallenge(Challenge challenge, ChallengeListener listener) {
		mChallengesApi.cancelChallenge(challenge, listener);
	}

	@Override
	public void cancelChallenge(String challengeCode, ChallengeListener listener) {
		mChallengesApi.cancelChallenge(challengeCode, listener);
	}

	@Override
	public void acceptChallenge(Challenge challenge, Codemon codemon, ChallengeListener listener) {
		mChallengesApi.acceptChallenge(challenge, codemon, listener);
	}

	@Override
	public void removeCompletedChallenge(Challenge challenge, ChallengeListener listener) {
		mChallengesApi.removeCompletedChallenge(challenge, listener);
	}

	@Override
	public void setFacebookId(String facebookId, String facebookToken, UserUpdateListener listener) {
		// The foe list calls are also served by the user API, not by a separate social component.
		mUserApi.setFacebookId(facebookId, facebookToken, listener);
	}
	
	@Override
	public void foeAdd(String foeName,  GenericListener<BasicUserInfo> listener) {
		mUserApi.foeAdd(foeName, listener);
	}

	@Override
	public void foeDelete(String foeName,  GenericListener<Void> listener) {
		mUserApi.foeDelete(foeName, listener);
	}

	@Override
	public void foesGet(GenericListener<List<BasicUserInfo>> listener) {
		mUserApi.foesGet(listener);
	}

}
