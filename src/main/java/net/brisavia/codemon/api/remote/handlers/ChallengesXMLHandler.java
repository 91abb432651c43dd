/*
 * Turns challenge elements into Challenge objects, collected in document order and returned as the
 * live list. Each element builds a RemoteChallenge whose challenger is a MinimumCodemonBattleInfo
 * read from the same attributes.
 */
package net.brisavia.codemon.api.remote.handlers;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.game.Challenge;
import net.brisavia.codemon.game.Codemon;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ChallengesXMLHandler extends ApiXmlHandler<List<Challenge>> {

	private static final String ID = "id";
	private List<Challenge> list = new ArrayList<Challenge>();
	private Context mContext;

	public ChallengesXMLHandler(Context c) {
		mContext = c;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals("challenge")) {
			list.add(new RemoteChallenge(attributes, mContext));
		}
	}

	@Override
	public List<Challenge> getResult() {
		return list;
	}

	public static class RemoteChallenge extends Challenge implements Serializable {

		private static final long serialVersionUID = 1L;

		public RemoteChallenge(Attributes attributes, Context c) {
			super();
			setChallenger(new MinimumCodemonBattleInfo(attributes, c));
			mChallengeId = attributes.getValue(ID);
			// The null-safe comparison treats a missing mistery attribute as not a mystery.
			// status, by contrast, must be present, and only the text open counts as open.
			mIsMystery = "1".equals(attributes.getValue("mistery"));
			setOpen(attributes.getValue("status").equals("open"));
		}

	}

	public static class MinimumCodemonBattleInfo extends Codemon implements Serializable {

		private static final long serialVersionUID = 1L;
		private boolean mIsArcane;

		public MinimumCodemonBattleInfo(Attributes attributes, Context c) {
			super(c, false);
			this.setPrimaryElement(Integer.parseInt(attributes.getValue("element_primary")));
			this.setSecondaryElement(Integer.parseInt(attributes.getValue("element_secondary")));
			mLevel = Integer.parseInt(attributes.getValue("current_level"));

			// special holds two flags: an odd value means epic and a value above 1 means arcane.
			// For example, 3 gives both, 2 only arcane and 1 only epic. Missing or non-numeric
			// text falls back to neither.
			try {
				int special = Integer.valueOf(attributes.getValue("special"));
				mIsEpic = special % 2 == 1;
				mIsArcane = special > 1;
			} catch (Exception e) {
				mIsEpic = false;
				mIsArcane = false;
			}

			mGlobalId = attributes.getValue("codemonId");
			mOwner = attributes.getValue("owner");
			mOwnerId = Long.parseLong(attributes.getValue("ownerId"));
			// Completed is 1 for any status other than open, the inverse of the challenge's open
			// flag.
			mChallengeCompleted = !attributes.getValue("status").equals("open") ? 1 : 0;

		}

		@Override
		public boolean isArcane() {
			return mIsArcane;
		}

	}

}
