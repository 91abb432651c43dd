/*
 * Builds the battle server calls by passing anonymous ApiCall subclasses to runInTask. Each call
 * names a server path, appends its own form fields in setRequestValues and chooses how the reply
 * is parsed: either a SAX handler from getXmlHandler, or an overridden parseOkResponse that builds
 * a BattleInfo. Each call then maps its result to one ChallengeListener or ChallengesQueryListener
 * callback. The addCodemonToBattle overloads share the code that writes the chosen codemon and its
 * optional scroll into the request. Some queries also update local storage from the background
 * thread before the listener runs.
 */
package net.brisavia.codemon.api.remote;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import net.brisavia.codemon.api.BattlesApi;
import net.brisavia.codemon.api.local.ChallengesUtil;
import net.brisavia.codemon.api.remote.handlers.ApiXmlHandler;
import net.brisavia.codemon.api.remote.handlers.ChallengesXMLHandler;
import net.brisavia.codemon.api.remote.handlers.CreateChallengeXMLHandler;
import net.brisavia.codemon.api.remote.handlers.DefaultXmlHandler;
import net.brisavia.codemon.dao.BattlesDao;
import net.brisavia.codemon.game.Challenge;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.info.BattleInfo;
import net.brisavia.codemon.util.RewardUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;

/**
 * Creates, retrieves and accepts battles.
 *
 */
public class BattlesApiImpl extends BaseApiImpl implements BattlesApi {



	/**
	 * Request field names for the mystery flag and for the level bounds sent with challenge
	 * queries.
	 */
	protected static final String CHALLENGE_MYSTERY = "isMystery";
	protected static final String MIN_LEVEL = "minLevel";
	protected static final String MAX_LEVEL = "maxLevel";
	
	
	/**
	 * Field holding the comma-separated level list built in getOnlineChallenges.
	 */
	private static final String LEVELS = "levels";
	/**
	 * Context given to the XML handlers and to the local storage updates made by the query calls.
	 */
	private Context mContext;


	public BattlesApiImpl(Context c, PlattySoftComposedApi parent) {
		super(parent);
		mContext = c;
	}

	@Override
	public void createChallengeOnServer(final Context c, final Codemon codemon,
			final String targetPlayer, final boolean isMystery,
			final ChallengeListener listener) {

		// Posts to battle/create; CreateChallengeXMLHandler turns the reply into the new challenge
		// id passed to onChallengeCreated.
		runInTask("battle/create", listener, new ApiCall<String>() {

			@SuppressLint("DefaultLocale")
			public void setRequestValues(List<NameValuePair> nameValuePairs)  {

				// A null or empty name adds no target field; a name such as "PlayerOne" is sent as
				// "playerone".
				if (targetPlayer != null && targetPlayer.length() > 0) {
					addValues(nameValuePairs, "target_username", targetPlayer.toLowerCase());
				}

				addCodemonToBattle(codemon, isMystery, nameValuePairs);

			}

			@Override
			public void notifyListener(String challengeId) {
				listener.onChallengeCreated(challengeId);
			}

			public ApiXmlHandler<String> getXmlHandler() {
				return new CreateChallengeXMLHandler();
			}

		});
	}

	
	private void addCodemonToBattle(Codemon codemon, boolean isMystery, List<NameValuePair> nameValuePairs) {
		// The flag is sent as "1" or "0", followed by the codemon fields.
		addValues(nameValuePairs, CHALLENGE_MYSTERY, isMystery ? "1" : "0");
		addCodemonToBattle(codemon, nameValuePairs);
	}
	
	private void addCodemonToBattle(Challenge challenge, Codemon codemon, List<NameValuePair> nameValuePairs) {
		// Used when accepting: the challenge id tells the server which challenge this codemon
		// answers.
		addValues(nameValuePairs, "challenge_id", challenge.getChallengeId());
		addCodemonToBattle(codemon, nameValuePairs);
	}
	
	private void addCodemonToBattle(Codemon codemon, List<NameValuePair> nameValuePairs) {
		addValues(nameValuePairs, "codemonId", codemon.getGlobalId());
		
		// Scroll type and rarity are sent only when the codemon holds a scroll, each as its
		// toString value.
		if (codemon.hasScroll()) {
			addValues(nameValuePairs, "scroll_type", codemon.getScrollType().toString());
			addValues(nameValuePairs, "scroll_rarity", codemon.getScrollRarity().toString());
		}
	}




	/**
	 * Same request as the username overload, but the target is given by user id.
	 */
	@Override
	public void createChallengeOnServer(final Context c, final Codemon codemon,
			final long targetPlayerId, final boolean isMystery,
			final ChallengeListener listener) {

		runInTask("battle/create", listener, new ApiCall<String>() {

			public void setRequestValues(List<NameValuePair> nameValuePairs)  {

				// Ids of zero or below add no target field, which leaves the challenge untargeted.
				if (targetPlayerId > 0) {
					addValues(nameValuePairs, "target_userId", String.valueOf(targetPlayerId));
				}

				addCodemonToBattle(codemon, isMystery, nameValuePairs);

			}

			@Override
			public void notifyListener(String challengeId) {
				listener.onChallengeCreated(challengeId);
			}

			public ApiXmlHandler<String> getXmlHandler() {
				return new CreateChallengeXMLHandler();
			}

		});
	}

	@Override
	public void cancelChallenge(Challenge challenge, ChallengeListener listener) {
		cancelChallenge(challenge.getChallengeId(), listener);
	}
	
	@Override
	public void cancelChallenge(final String challengeId, final ChallengeListener listener) {
		// The reply goes through DefaultXmlHandler and yields no value, so success alone triggers
		// onChallengeCanceled.
		runInTask("battle/cancel", listener, new ApiCall<Void>() {

			public void setRequestValues(List<NameValuePair> nameValuePairs)  {
				
				addValues(nameValuePairs, "challenge_id", challengeId);

			}
			
			public ApiXmlHandler<Void> getXmlHandler() {
				return new DefaultXmlHandler();
			}

			@Override
			public void notifyListener(Void result) {
				listener.onChallengeCanceled();
			}
			
		});
	}

	@Override
	public void getOnlineChallenges(final HashSet<Integer> levels, final int minLevel, final int maxLevel, final ChallengesQueryListener listener) {
		runInTask("battle/query", listener, new ApiCall< List<Challenge> >() {

			public void setRequestValues(List<NameValuePair> nameValuePairs)  {

				// With an empty set none of the three filter fields is sent, not even the min and
				// max levels.
				if (!levels.isEmpty()) {
					String value = "";
					for (Integer level : levels) {
						value += level + ", ";
					}

					// Drops the trailing ", ": for levels {3, 7} the loop gives "3, 7, " and the
					// value becomes "3, 7", in the set's iteration order.
					value = value.substring(0,value.length() - 2);
					
					addValues(nameValuePairs, LEVELS, value);
					addValues(nameValuePairs, MIN_LEVEL, minLevel);
					addValues(nameValuePairs, MAX_LEVEL, maxLevel);

				}

			}
			
			public void notifyListener(List<Challenge> challenges) {
				listener.onOnlineChallengesReady(challenges);
			}

			public ApiXmlHandler<List<Challenge>> getXmlHandler() {
				return new ChallengesXMLHandler(mContext);
			}

		});
	}

	@Override
	public void getMyOpenChallenges(final ChallengesQueryListener listener) {
		runInTask("battle/player", listener, new ApiCall< List<Challenge> >() {

			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				super.setRequestValues(nameValuePairs);

                // Offset of the local time zone, in hours
                TimeZone tz = TimeZone.getDefault();
                // The raw offset leaves out daylight saving, and integer division truncates: a
                // +5:30 zone gives 19,800,000 / 3,600,000 = 5.
                int hoursDiff = tz.getRawOffset() / MILISECONDS_PER_HOUR;
                addValues(nameValuePairs, "timeOffset", hoursDiff);
                addValues(nameValuePairs, "lastReward", RewardUtils.getLastReward());
			}

			@Override
			public void notifyListener(List<Challenge> result) {
				listener.onOnlineChallengesReady(result);
			}

			@Override
			protected void preProcessResultInBackground(List<Challenge> result) {
				// Runs on the background thread after parsing, so local challenge data is adjusted
				// before the listener receives the list.
				ChallengesUtil.adjustOpenChallengesLocally(mContext, result);
			}

			public ApiXmlHandler<List<Challenge>> getXmlHandler() {
				return new ChallengesXMLHandler(mContext);
			}

		});
	}



	@Override
	public void getOnlineChallengesForPlayer(final String username,
			final ChallengesQueryListener listener) {
		// Shares the battle/player path with getMyOpenChallenges but sends an owner name instead
		// of the time and reward fields.
		runInTask("battle/player", listener, new ApiCall< List<Challenge> >() {

			public void setRequestValues(List<NameValuePair> nameValuePairs)  {

				addValues(nameValuePairs, "owner", username);

			}

			public void notifyListener(List<Challenge> challenges) {
				listener.onOnlineChallengesReady(challenges);
			}

			public ApiXmlHandler<List<Challenge>> getXmlHandler() {
				return new ChallengesXMLHandler(mContext);
			}

		});
	}

	@Override
	public void getOpenToMeChallenges(final ChallengesQueryListener listener) {
		runInTask("battle/target", listener, new ApiCall< List<Challenge> >() {

			public void notifyListener(List<Challenge> challenges) {
				listener.onOnlineChallengesReady(challenges);
			}

			public ApiXmlHandler<List<Challenge>> getXmlHandler() {
				return new ChallengesXMLHandler(mContext);
			}
			
			protected void preProcessResultInBackground(List<Challenge> challenges) {
				// Stores how many challenges target the player, counting every item in the parsed
				// list.
				BattlesDao.setNumDirectChallenges(mContext, challenges.size());
			}

		});
	}

	@Override
	public void acceptChallenge(final Challenge challenge, final Codemon codemon, final ChallengeListener listener) {
		runInTask("battle/accept", listener, new ApiCall< BattleInfo >() {


			public void notifyListener(BattleInfo battle) {
				listener.onChallengedCompleted(battle);
			}

			// Skips the SAX handler path: BattleInfo.fromXml reads the response stream directly,
			// tagged with the id of the accepted challenge.
			public BattleInfo parseOkResponse(HttpResponse response)
					throws Exception {
				return BattleInfo.fromXml(challenge.getChallengeId(), response.getEntity().getContent());
			}
			
			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				// Sends the challenge id followed by the codemon and scroll fields.
				addCodemonToBattle(challenge, codemon, nameValuePairs);
			}

		
		});
	}

	@Override
	public void removeCompletedChallenge(final Challenge challenge, final ChallengeListener listener) {
		// Fetches a finished challenge's battle from battle/retrieve and reports it through
		// onChallengeRetrievalCompleted; the reply is read by BattleInfo.fromXml as in
		// acceptChallenge.
		runInTask("battle/retrieve", listener, new ApiCall< BattleInfo >() {

			public void setRequestValues(List<NameValuePair> nameValuePairs)  {

				addValues(nameValuePairs, "challenge_id", challenge.getChallengeId());

			}

			@Override
			public void notifyListener(BattleInfo battle) {
				listener.onChallengeRetrievalCompleted(battle);
			}

			public BattleInfo parseOkResponse(HttpResponse response)
					throws Exception {
				return BattleInfo.fromXml(challenge.getChallengeId(), response.getEntity().getContent());
			}

		});
	}

}
