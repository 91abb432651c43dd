/*
 * Reads the user from a userInfo element and passes the token element's value to the BaseApiImpl
 * during the parse itself. getResult returns the RemoteUser, which is therefore usable as a
 * RemoteLoggedInUserInfo. It is null when no userInfo element was seen.
 */
package net.brisavia.codemon.api.remote.handlers;

import android.content.Context;

import net.brisavia.codemon.api.RemoteLoggedInUserInfo;
import net.brisavia.codemon.api.remote.BaseApiImpl;
import net.brisavia.codemon.api.remote.items.RemoteUser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * a special XmlHandler for parsing a user descriptor. Basically, it contains
 * the information about the user, and also holds an auth token.
 * 
 */
public class UserXmlHandler extends ApiXmlHandler<RemoteLoggedInUserInfo> {
	public String token;
	public RemoteUser userInfo;

	private static final String USER_INFO = "userInfo";
	private static final String AUTH_TOKEN = "token";
	private static final String VALUE = "value";
	private BaseApiImpl mParent;

	public UserXmlHandler(BaseApiImpl api, Context c) {
		mParent = api;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(USER_INFO)) {
			userInfo = new RemoteUser(attributes);
		}
		// The two tag checks are separate ifs, but the tag names differ, so each element triggers
		// at most one branch.
		if (localName.equals(AUTH_TOKEN)) {
			token = attributes.getValue(VALUE);
			mParent.setAuthToken(token);
		}
	}

	@Override
	public RemoteLoggedInUserInfo getResult() {
		return userInfo;
	}

}
