/*
 * Column names shared by the shop tables here: sold, listed, and the listing's buyer, status, id
 * and price.
 */
package net.brisavia.codemon.provider.shops;

public interface ShopTable {

   String SOLD = "sold";
   String LISTED = "listed";
   String LISTING_BUYER = "buyerName";
   String LISTING_STATUS = "status";
   String LISTING_ID = "listingId";
   String LISTING_PRICE = "listingPrice";
}
