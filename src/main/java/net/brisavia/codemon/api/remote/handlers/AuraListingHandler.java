package net.brisavia.codemon.api.remote.handlers;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.api.remote.items.RemoteAura;
import net.brisavia.codemon.game.shop.OtherShopInventoryListing;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Other players' aura listings, one per aura element, in document order.
 */
public class AuraListingHandler extends ApiXmlHandler<List<OtherShopInventoryListing>> {

	private static final String AURA_TAG = "aura";
	private List<OtherShopInventoryListing> mList = new ArrayList<OtherShopInventoryListing>();

	@Override
	public List<OtherShopInventoryListing> getResult() {
		return mList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals(AURA_TAG)) {
			mList.add(new RemoteAura(attributes));
		}
	}
}
