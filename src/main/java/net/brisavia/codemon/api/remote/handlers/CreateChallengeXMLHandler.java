package net.brisavia.codemon.api.remote.handlers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the id of the new challenge from the challenge element. Null when there is none.
 */
public class CreateChallengeXMLHandler extends ApiXmlHandler<String> {

	private static final String CHALLENGE_TAG = "challenge";
	private static final String ID = "id";
	private String mChallengeId;

	@Override
	public String getResult() {
		return mChallengeId;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals(CHALLENGE_TAG)) {
			mChallengeId = attributes.getValue(ID);
		}
	}
}
