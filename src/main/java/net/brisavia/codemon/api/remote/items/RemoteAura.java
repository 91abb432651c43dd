/*
 * An aura listing from another player's shop. Its value is computed from its type and rarity by
 * Aura.getValue rather than read from the element.
 */
package net.brisavia.codemon.api.remote.items;

import net.brisavia.codemon.game.Aura;
import net.brisavia.codemon.game.GameItemType;

import org.xml.sax.Attributes;

public class RemoteAura extends OtherShopItem {
	private static final long serialVersionUID = 1L;

	public RemoteAura(Attributes attributes) {
		super(attributes);
	}

	@Override
	public GameItemType getGameItemType() {
		return GameItemType.Aura;
	}

	@Override
	public int getValue() {
		return Aura.getValue(getType(), getRarity());
	}
	
}
