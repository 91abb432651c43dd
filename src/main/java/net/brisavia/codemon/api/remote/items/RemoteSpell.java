/*
 * A spell listing from another player's shop. Its value is computed from its type and rarity by
 * Spell.getValue rather than read from the element.
 */
package net.brisavia.codemon.api.remote.items;

import net.brisavia.codemon.game.GameItemType;
import net.brisavia.codemon.game.Spell;

import org.xml.sax.Attributes;

public class RemoteSpell extends OtherShopItem {
	private static final long serialVersionUID = 1L;

	public RemoteSpell(Attributes attributes) {
		super(attributes);
	}

	@Override
	public GameItemType getGameItemType() {
		return GameItemType.Spell;
	}

	@Override
	public int getValue() {
		return Spell.getValue(getType(), getRarity());
	}

	
}
