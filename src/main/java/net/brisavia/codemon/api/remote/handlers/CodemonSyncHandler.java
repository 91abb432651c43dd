/*
 * Collects codemon sync changes into one CodemonSyncResult. A synccodemon element adds a
 * SyncCodemon built from its attributes, and a deletecodemon element adds the _id string of a
 * codemon to remove.
 */
package net.brisavia.codemon.api.remote.handlers;

import android.content.Context;

import net.brisavia.codemon.api.remote.items.CodemonSyncResult;
import net.brisavia.codemon.api.remote.items.SyncCodemon;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CodemonSyncHandler extends ApiXmlHandler<CodemonSyncResult> {

	private static final String TAG_SYNC_CODEMON = "synccodemon";
	private static final String ATT_CODEMON_ID = "_id";
	private static final String TAG_DELETE_CODEMON = "deletecodemon";
	private Context mContext;
	private CodemonSyncResult mResult;
	
	public CodemonSyncHandler(Context context) {
		mContext = context;
		mResult = new CodemonSyncResult();
	}

	@Override
	public CodemonSyncResult getResult() {
		return mResult;
	}
	
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Base processing runs first. The two checks are independent, and entries are added in
		// document order through the result's two add overloads.
		super.startElement(uri, localName, qName, attributes);
		
		if (localName.equals(TAG_SYNC_CODEMON)) {
			mResult.add(new SyncCodemon(mContext, attributes));
		}
		
		if (localName.equals(TAG_DELETE_CODEMON)) {
			String codemonId = attributes.getValue(ATT_CODEMON_ID);
			mResult.add(codemonId);
		}

	}

	
}
