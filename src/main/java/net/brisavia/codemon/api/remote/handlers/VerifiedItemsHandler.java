/*
 * Collects the id and token attributes of every notification element into one VerifiedItems that
 * getResult returns. Other elements are ignored, so a reply with no notifications yields an empty
 * object, not null.
 */
package net.brisavia.codemon.api.remote.handlers;

import net.brisavia.codemon.api.remote.items.VerifiedItems;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * used to parse a VerifiedItems object from XML data
 * 
 */
public class VerifiedItemsHandler extends ApiXmlHandler<VerifiedItems> {

	private static final String NOTIFICATION_TAG = "notification";
	private static final String ID_ATTR = "id";
	private static final String TOKEN_ATTR = "token";

	private VerifiedItems mItems = new VerifiedItems();

	@Override
	public VerifiedItems getResult() {
		return mItems;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// If either attribute is absent, getValue returns null and that null is passed on to
		// addId.
		if (localName.equals(NOTIFICATION_TAG)) {
			mItems.addId(attributes.getValue(ID_ATTR),
					attributes.getValue(TOKEN_ATTR));
		}
	}
}
