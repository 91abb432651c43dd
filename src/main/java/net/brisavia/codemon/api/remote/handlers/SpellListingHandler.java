package net.brisavia.codemon.api.remote.handlers;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.api.remote.items.RemoteSpell;
import net.brisavia.codemon.game.shop.OtherShopInventoryListing;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Other players' spell listings, one per spell element, in document order.
 */
public class SpellListingHandler extends ApiXmlHandler<List<OtherShopInventoryListing>> {

	private static final String SPELL_TAG = "spell";
	private List<OtherShopInventoryListing> mList = new ArrayList<OtherShopInventoryListing>();

	@Override
	public List<OtherShopInventoryListing> getResult() {
		return mList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals(SPELL_TAG)) {
			mList.add(new RemoteSpell(attributes));
		}
	}
}
