package net.brisavia.codemon.api.remote.handlers;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.api.remote.items.ArcaneSummonResult;
import net.brisavia.codemon.api.remote.items.SyncCodemon;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The summoned codemon comes in a synccodemon element. Without one the result is a failure.
 */
public class ArcaneSummonXmlHandler extends ApiXmlHandler<ArcaneSummonResult> {

	private static final String TAG_SYNC_CODEMON = "synccodemon";
	private ArcaneSummonResult mResult = new ArcaneSummonResult();

	@Override
	public ArcaneSummonResult getResult() {
		return mResult;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals(TAG_SYNC_CODEMON)) {
			mResult.addCodemon(new SyncCodemon(Application.getContext(), attributes));
		}
	}
}
