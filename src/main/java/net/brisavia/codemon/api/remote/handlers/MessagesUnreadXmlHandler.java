package net.brisavia.codemon.api.remote.handlers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the count of an unread element. Without one the count stays 0.
 */
public class MessagesUnreadXmlHandler extends ApiXmlHandler<Integer> {

	private static final String UNREAD_TAG = "unread";
	private static final String COUNT_ATTR = "count";
	private int mCount;

	@Override
	public Integer getResult() {
		return mCount;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals(UNREAD_TAG)) {
			mCount = Integer.parseInt(attributes.getValue(COUNT_ATTR));
		}
	}
}
