/*
 * Reads a quest response into a QuestResponse. A synccodemon element supplies a SyncCodemon and a
 * potion element a Potion of the named type, and each is passed to setItem with the context in
 * document order.
 */
package net.brisavia.codemon.api.remote.handlers;

import android.content.Context;

import net.brisavia.codemon.api.remote.items.QuestResponse;
import net.brisavia.codemon.api.remote.items.SyncCodemon;
import net.brisavia.codemon.game.Potion;
import net.brisavia.codemon.game.PotionType;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class QuestResponseXmlHandler extends ApiXmlHandler<QuestResponse> {

	private static final String TAG_SYNC_CODEMON = "synccodemon";
	private static final String TAG_POTION = "potion";
	private Context mContext;
	private QuestResponse mQuestResult;
	
	public QuestResponseXmlHandler(Context c) {
		mQuestResult = new QuestResponse();
		mContext = c;
	}

	@Override
	public QuestResponse getResult() {
		return mQuestResult;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if (localName.equals(TAG_SYNC_CODEMON)) {
			mQuestResult.setItem(mContext, new SyncCodemon(mContext, attributes));
		}
		
		if (localName.equals(TAG_POTION)) {
			// PotionType.valueOf needs the type attribute to match a constant name exactly, or
			// IllegalArgumentException is thrown.
			mQuestResult.setItem(mContext, new Potion(PotionType.valueOf(attributes.getValue("type"))));
		}
	}
	
	
}
