package net.brisavia.codemon.api.remote.handlers;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.api.remote.items.RemoteAura;
import net.brisavia.codemon.game.shop.InventoryShopItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Our own aura listings. They carry no owner, so the logged-in user becomes the owner.
 */
public class MyAuraListingHandler extends ApiXmlHandler<List<InventoryShopItem>> {

	private static final String AURA_TAG = "aura";
	private List<InventoryShopItem> mList = new ArrayList<InventoryShopItem>();

	@Override
	public List<InventoryShopItem> getResult() {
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
