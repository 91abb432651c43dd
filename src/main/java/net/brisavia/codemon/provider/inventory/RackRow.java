/*
 * Column names shared by rack tables: rarity, attribute, count and selling count.
 */
package net.brisavia.codemon.provider.inventory;

public interface RackRow {

   String RARITY = "rarity";
   String ATTRIBUTE = "attribute";
   String COUNT = "count";
   String SELLING_COUNT = "sellingCount";
}
