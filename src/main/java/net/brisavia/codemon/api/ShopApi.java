/*
 * Declares the shop operations for scrolls, blessings, summons, potions and codemon listings.
 * Every method returns void and hands its outcome to a listener argument, so callers get results
 * through callbacks. The nested listener types extend BaseListener and add success callbacks for
 * specific shop actions.
 */
package net.brisavia.codemon.api;

import java.util.List;

import net.brisavia.codemon.api.remote.items.VerifiedItems;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.game.SummonType;
import net.brisavia.codemon.game.shop.CodemonShopListing;
import net.brisavia.codemon.game.shop.CodemonShopListingImpl;
import net.brisavia.codemon.game.shop.InventoryShopItem;
import net.brisavia.codemon.game.shop.MyShopListingItem;
import net.brisavia.codemon.game.shop.OtherShopCodemonListing;
import net.brisavia.codemon.game.shop.OtherShopInventoryListing;
import net.brisavia.codemon.game.shop.SellableGameItem;

public interface ShopApi {

    /**
     * The result elements are OtherShopInventoryListing, while the "my" variants below return
     * InventoryShopItem instead; the two arrays give the modifier types and rarities for the
     * query.
     */
    void getScrollListing(ModifierType[] types, Rarity[] rarities, GenericListener<List<OtherShopInventoryListing>> listener);

    void getMyScrollListing(GenericListener<List<InventoryShopItem>> listener);

    void getBlessListing(ModifierType[] types, Rarity[] rarities, GenericListener<List<OtherShopInventoryListing>> listener);

    void getMyBlessingsListing(GenericListener<List<InventoryShopItem>> listener);

    void buy(InventoryShopItem item, GenericListener<Void> listener);

    /**
     * The price travels with the item, and a successful posting is reported only through
     * ItemListingListener.onItemPosted.
     */
    void putOnSale(SellableGameItem item, int price, ItemListingListener listener);

    void purchaseSummon(SummonType type, int amount, GenericListener<Void> listener);

    void purchasePotion(String type, int amount, PotionShopListener listener);

    /**
     * finalizeSale and cancelSale share ItemShopListener, whose three callbacks report a completed
     * sale, a purchased item or a removed listing by id.
     */
    void finalizeSale(MyShopListingItem item, ItemShopListener listener);

    void cancelSale(MyShopListingItem item, ItemShopListener listener);

    void applyPotion(Codemon codemon, String potionType, GenericListener<Codemon> listener);

    /**
     * The listener receives a String result rather than a Codemon.
     */
    void buyCodemon(CodemonShopListing listing, GenericListener<String> listener);

    /**
     * The query takes a level range, two integer type codes and a flag limiting results to epic
     * codemons.
     */
    void getCodemonSellingList(int minLevel, int maxLevel, int primary, int secondary, boolean epicOnly, GenericListener<List<OtherShopCodemonListing>> listener);

    /**
     * The signed data and signature are passed together, and success arrives as VerifiedItems via
     * onPurchaseVerified.
     */
    void verifyPurchase(String signedData, String signature, CreditsPurchaseListener listener);

    void getMyCodemonSellingList(GenericListener<List<CodemonShopListingImpl>> listener);

    interface CreditsPurchaseListener extends BaseListener {
        void onPurchaseVerified(VerifiedItems items);
    }

    interface ItemShopListener extends BaseListener {
        void onSaleCompleted(String listingId);
        void onItemPurchased(SellableGameItem item);
        void onListingRemoved(String listingId);
    }

    interface PotionShopListener extends BaseListener {
        void onPurchaseCompleted();
    }

    interface ItemListingListener extends BaseListener {
        void onItemPosted();
    }

}
