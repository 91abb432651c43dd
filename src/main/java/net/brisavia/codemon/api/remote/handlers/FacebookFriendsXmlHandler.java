package net.brisavia.codemon.api.remote.handlers;

import net.brisavia.codemon.api.FacebookFriends;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Facebook friends who play (appUser) and who don't (nonAppUser). Both lists are sorted once the
 * document ends.
 */
public class FacebookFriendsXmlHandler extends ApiXmlHandler<FacebookFriends> {

	private static final String APP_USER_TAG = "appUser";
	private static final String NON_APP_USER_TAG = "nonAppUser";
	private FacebookFriends mFriends = new FacebookFriends();

	@Override
	public FacebookFriends getResult() {
		return mFriends;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals(APP_USER_TAG)) {
			mFriends.addAppUser(attributes);
		} else if (localName.equals(NON_APP_USER_TAG)) {
			mFriends.addNonAppUser(attributes);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		mFriends.sort();
	}
}
