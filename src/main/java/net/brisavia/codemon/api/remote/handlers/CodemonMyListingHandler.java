package net.brisavia.codemon.api.remote.handlers;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.api.remote.items.RemoteCodemonMyShopItem;
import net.brisavia.codemon.game.shop.CodemonShopListingImpl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Our own codemon listings, one per codemon element, in document order.
 */
public class CodemonMyListingHandler extends ApiXmlHandler<List<CodemonShopListingImpl>> {

	private static final String CODEMON_TAG = "codemon";
	private List<CodemonShopListingImpl> mList = new ArrayList<CodemonShopListingImpl>();
	private Context mContext;

	public CodemonMyListingHandler(Context c) {
		mContext = c;
	}

	@Override
	public List<CodemonShopListingImpl> getResult() {
		return mList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals(CODEMON_TAG)) {
			mList.add(new RemoteCodemonMyShopItem(mContext, attributes));
		}
	}
}
