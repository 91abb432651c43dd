/*
 * Lists the purchasable shop extras: Codemon, Spell and Aura slots, two kinds of codebox, and
 * permanent double credits. Prices and shop labels depend on what the logged-in user already owns,
 * fetched from ApiFactory on each call rather than cached. Title, text and drawable lookups are
 * plain per-constant switches or ternaries.
 */
package net.brisavia.codemon.game;

import android.content.Context;

import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.LoggedInUser;

public enum SlotType {
    CodemonShop,
    SpellShop,
    AuraShop,
    CodemonBattle,
    CodemonMysteryBattle,
    DoubleCreditsForever,
    ;

    /**
     * Slot shops and double credits have fixed prices; codebox prices depend on the user's current
     * holdings, so those two cases call methods on the logged-in user and need one to be present.
     */
    public int getPrice() {

        int price;

        LoggedInUser loggedInUser = ApiFactory.getInstance().getLoggedInUser();

        switch (this) {
            case CodemonShop:
                price = 40;
                break;
            case AuraShop:
                price=50;
                break;
            case SpellShop:
                price=10;
                break;
            case CodemonBattle:
                // Base price (first slot). 200
                // There is now a fixed amount of free codeboxes
                price = 200 * (loggedInUser.getTotalCodeboxes() - 5 + 1);
                break;
            case CodemonMysteryBattle:
                // The first mystery codebox is free; any further one costs 50.
                if (loggedInUser.getNumMysteryCodeboxes() == 0) {
                    price = 0;
                } else {
                    // @TODO: What to do now?
                    price = 50;
                }
                break;
            case DoubleCreditsForever:
                price = 250;
                break;
            default:
                price = 0;
                break;
        }

        return price;
    }

    /**
     * Counts how many of this extra the user already holds; double credits count as 1 when active
     * and 0 otherwise.
     */
    private int getOwnedAmount() {

        int ownedAmount;

        LoggedInUser loggedInUser = ApiFactory.getInstance().getLoggedInUser();

        switch (this) {
            case CodemonShop:
                ownedAmount = loggedInUser.getNumCodemonSlots();
                break;
            case AuraShop:
                ownedAmount = loggedInUser.getNumAuraSlots();
                break;
            case SpellShop:
                ownedAmount = loggedInUser.getNumSpellSlots();
                break;
            case CodemonBattle:
                ownedAmount = loggedInUser.getTotalCodeboxes();
                break;
            case CodemonMysteryBattle:
                ownedAmount = loggedInUser.getNumMysteryCodeboxes();
                break;
            case DoubleCreditsForever:
                ownedAmount = loggedInUser.hasDoubleCredits() ? 1 : 0;
                break;
            default:
                ownedAmount = 0;
                break;
        }

        return ownedAmount;
    }

    /**
     * The three slot shops share one text, while each codebox kind and double credits has its own.
     */
    public int getTextId() {
        return this == CodemonBattle ? R.string.buy_codeboxes_text :
                this == CodemonMysteryBattle ? R.string.buy_dark_codeboxes_text :
                        this == DoubleCreditsForever ? R.string.double_credits_text :
                                R.string.buy_slots_text;
    }

    /**
     * Same grouping as getTextId: one shared title for the slot shops.
     */
    public int getTitleId() {
        return this == CodemonBattle ? R.string.buy_more_codeboxes :
                this == CodemonMysteryBattle ? R.string.buy_more_mistery_codeboxes :
                        this == DoubleCreditsForever ? R.string.double_credits :
                                R.string.buy_slots;
    }

    /**
     * 0 is used only for a constant without a case, which none of the six current values reach.
     */
    public int getShopDrawable() {

        int drawable;

        switch (this)
        {
            case CodemonShop:
                drawable = R.drawable.shop_codemon;
                break;
            case AuraShop:
                drawable = R.drawable.shop_aura_slot;
                break;
            case SpellShop:
                drawable = R.drawable.shop_spell_slot;
                break;
            case CodemonBattle:
                drawable = R.drawable.shop_codebox_slot;
                break;
            case CodemonMysteryBattle:
                drawable = R.drawable.shop_mystery_codebox_slot;
                break;
            case DoubleCreditsForever:
                drawable = R.drawable.double_credits_item;
                break;
            default:
                drawable = 0;
                break;
        }

        return drawable;
    }

    public String getItemShopString(Context context) {

        int stringId;

        switch (this) {
            case CodemonShop:
                stringId = R.string.shop_slot_codemon;
                break;
            case AuraShop:
                stringId = R.string.shop_slot_aura;
                break;
            case SpellShop:
                stringId = R.string.shop_slot_spell;
                break;
            case CodemonBattle:
                stringId = R.string.shop_slot_codebox;
                break;
            case CodemonMysteryBattle:
                stringId = R.string.shop_slot_mystery_codebox;
                break;
            case DoubleCreditsForever:
                stringId = R.string.double_credits;
                break;
            default:
                stringId = 0;
                break;
        }

        // The resource is a format string filled with the number of the next purchase, e.g. a user
        // owning 3 aura slots sees 4.
        return String.format(context.getString(stringId), getOwnedAmount() + 1);
    }
}
