package net.brisavia.codemon.api.remote.handlers;

import android.content.Context;

import net.brisavia.codemon.api.remote.items.SyncCodemon;
import net.brisavia.codemon.game.Codemon;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The codemon as the server has it after a change, read from a synccodemon element. A later one
 * replaces an earlier one, and the result is null when there is none.
 */
public class CodemonInfoHandler extends ApiXmlHandler<Codemon> {

	private static final String TAG_SYNC_CODEMON = "synccodemon";
	private Context mContext;
	private Codemon mCodemon;

	public CodemonInfoHandler(Context c) {
		mContext = c;
	}

	@Override
	public Codemon getResult() {
		return mCodemon;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals(TAG_SYNC_CODEMON)) {
			mCodemon = new SyncCodemon(mContext, attributes);
		}
	}
}
