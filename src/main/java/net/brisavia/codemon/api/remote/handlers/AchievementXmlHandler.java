/*
 * Marks achievements as earned from a server response. It starts from the achievements manager's
 * default list and sets each one named by an achievement element as achieved. After parsing, it
 * returns the list as a new ArrayList.
 */
package net.brisavia.codemon.api.remote.handlers;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.api.remote.UserApiImpl;
import net.brisavia.codemon.game.achievements.Achievement;
import net.brisavia.codemon.game.achievements.AchievementsManager;
import net.brisavia.codemon.game.achievements.BasicAchievement;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AchievementXmlHandler extends ApiXmlHandler<List<Achievement>> {
	
	/**
	 * Declared as Object, but the check in startElement still compares text because String.equals
	 * takes any Object.
	 */
	private static final Object ACHIEVEMENT_TAG = "achievement";
	private static final String ID_ATTR = "code";
	private List<BasicAchievement> mList;
	
	public AchievementXmlHandler(UserApiImpl plattySoftUserApi) {
		mList = AchievementsManager.getInstance().getDefaultList();
	}

	@Override
	public List<Achievement> getResult() {
		List<Achievement> ret = new ArrayList<Achievement>();
		// Copies the references into a new list, so adding to or removing from the result leaves
		// mList unchanged.
		ret.addAll(mList);
		return ret;
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if (localName.equals(ACHIEVEMENT_TAG)) {
			String achievementId = attributes.getValue(ID_ATTR);
			// Linear search that stops at the first id match; an unknown or missing code matches
			// nothing and leaves the list as it was.
			findAndMarkResolved(achievementId);
		}
	}

	private void findAndMarkResolved(String value) {
		Achievement a;
		
		for (int i=0; i<mList.size(); i++) {
			a = mList.get(i);
			if (a.getId().equals(value)) {
				a.setAchieved();
				break;
			}
		}
	}
}
