/*
 * Parses a sync reply into one SyncResponse, but several elements act immediately instead of only
 * filling the response. The token goes to the BaseApiImpl, codemonMapping links a local and a
 * global id through CodemonDao, and achievementSync marks achievements on the AchievementsManager
 * singleton. userInfo, friend and questSync elements are collected in the response that getResult
 * returns. Because these effects happen during parsing, a parse that fails partway keeps whatever
 * was already applied.
 */
package net.brisavia.codemon.api.remote.handlers;

import android.content.Context;

import net.brisavia.codemon.api.remote.BaseApiImpl;
import net.brisavia.codemon.api.remote.items.RemoteUser;
import net.brisavia.codemon.api.remote.items.SyncResponse;
import net.brisavia.codemon.dao.CodemonDao;
import net.brisavia.codemon.game.BasicUserInfo;
import net.brisavia.codemon.game.achievements.AchievementsManager;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SyncResponseXmlHandler extends ApiXmlHandler<SyncResponse> {
	private SyncResponse mResponse = new SyncResponse();

	private static final String VALUE = "value";
	private BaseApiImpl mParent;
	private static final String AUTH_TOKEN = "token";
	private static final String USER_INFO = "userInfo";
	private static final String FRIEND_TAG = "friend";
	private static final String CODEMON_SYNC_TAG = "codemonMapping";
	/**
	 * Typed as Object but holding String values, so the equals checks in startElement still match
	 * by text.
	 */
	private static final Object ACHIEVEMENT_SYNC_TAG = "achievementSync";
	private static final Object QUESTS_SYNC_TAG = "questSync";
	private Context mContext;

	public SyncResponseXmlHandler(BaseApiImpl api, Context c) {
		mParent = api;
		mContext = c;
	}

	@Override
	public SyncResponse getResult() {
		return mResponse;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(USER_INFO)) {
			mResponse.setUserInfo(new RemoteUser(attributes));
		} else if (localName.equals(AUTH_TOKEN)) {
			String token = attributes.getValue(VALUE);
			mParent.setAuthToken(token);
		} else if (localName.equals(FRIEND_TAG)) {
			mResponse.add(new BasicUserInfo(attributes));
		} else if (localName.equals(CODEMON_SYNC_TAG)) {
			String localId = attributes.getValue("localId");
			String globalId = attributes.getValue("globalId");
			CodemonDao.linkCodemon(mContext, localId, globalId);
		} else if (localName.equals(ACHIEVEMENT_SYNC_TAG)) {
			String achievementCode = attributes.getValue("name");
			// Only the exact text 1 counts as completed; any other value leaves the achievement
			// untouched.
			if (attributes.getValue("completed").equals("1")) {
				AchievementsManager.getInstance().setAchieved(achievementCode);
			}
		} else if (localName.equals(QUESTS_SYNC_TAG)) {
			String questName = attributes.getValue("name");
			// Uses the same completion rule as achievements, but the quest name is kept in the
			// response instead of being applied at once.
			if (attributes.getValue("completed").equals("1")) {
				mResponse.addResolvedQuest(questName);
			}
		}
	}

}
