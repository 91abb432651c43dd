/*
 * Price and listing id accessors shared by every kind of shop listing.
 */
package net.brisavia.codemon.game.shop;

public interface BaseListingItem {
    
    int getPrice();
    
    int getPriceWithTaxes();
    
    String getListingId();

}
