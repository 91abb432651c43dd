package net.brisavia.codemon.api.remote.handlers;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.api.remote.items.RemoteUser;
import net.brisavia.codemon.game.User;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * One user per userInfo element, read as SimpleUserXmlHandler reads it, in document order.
 */
public class UserListXmlHandler extends ApiXmlHandler<List<User>> {

	private static final String USER_INFO = "userInfo";
	private List<User> mList = new ArrayList<User>();

	@Override
	public List<User> getResult() {
		return mList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals(USER_INFO)) {
			mList.add(new RemoteUser(attributes));
		}
	}
}
