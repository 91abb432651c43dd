package net.brisavia.codemon.api.remote.handlers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the new global id of a bought codemon from the id of its synccodemon element. Null when
 * there is none.
 */
public class PurchaseXmlHandler extends ApiXmlHandler<String> {

	private static final String TAG_SYNC_CODEMON = "synccodemon";
	private static final String ID = "id";
	private String mGlobalId;

	@Override
	public String getResult() {
		return mGlobalId;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals(TAG_SYNC_CODEMON)) {
			mGlobalId = attributes.getValue(ID);
		}
	}
}
