package net.brisavia.codemon.api.remote.handlers;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.api.remote.items.RemoteCodemonOtherShopItem;
import net.brisavia.codemon.game.shop.OtherShopCodemonListing;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Other players' codemon listings, one per codemon element, in document order.
 */
public class CodemonListingHandler extends ApiXmlHandler<List<OtherShopCodemonListing>> {

	private static final String CODEMON_TAG = "codemon";
	private List<OtherShopCodemonListing> mList = new ArrayList<OtherShopCodemonListing>();
	private Context mContext;

	public CodemonListingHandler(Context c) {
		mContext = c;
	}

	@Override
	public List<OtherShopCodemonListing> getResult() {
		return mList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals(CODEMON_TAG)) {
			mList.add(new RemoteCodemonOtherShopItem(mContext, attributes));
		}
	}
}
