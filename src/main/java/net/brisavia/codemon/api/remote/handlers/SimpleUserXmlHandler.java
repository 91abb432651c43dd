/*
 * Parses a login-style reply. It keeps the user from a userInfo element and hands the value of a
 * token element straight to the BaseApiImpl passed in. getResult returns null if no userInfo
 * element arrived, and a later userInfo replaces an earlier one.
 */
package net.brisavia.codemon.api.remote.handlers;

import android.content.Context;

import net.brisavia.codemon.api.remote.BaseApiImpl;
import net.brisavia.codemon.api.remote.items.RemoteUser;
import net.brisavia.codemon.game.User;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SimpleUserXmlHandler extends ApiXmlHandler<User> {
    public String token;
    public RemoteUser userInfo;

    private static final String USER_INFO = "userInfo";
    private static final String AUTH_TOKEN = "token";
    private static final String VALUE = "value";
    private BaseApiImpl mParent;

    public SimpleUserXmlHandler(BaseApiImpl api, Context c) {
        mParent = api;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equals(USER_INFO)) {
            userInfo = new RemoteUser(attributes);
        }
        // Stored on the parent as soon as it is read, not after the parse ends.
        if (localName.equals(AUTH_TOKEN)) {
            token = attributes.getValue(VALUE);
            mParent.setAuthToken(token);
        }
    }

    @Override
    public User getResult() {
        return userInfo;
    }

}
