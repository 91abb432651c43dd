/*
 * Constants for the iabProducts table: its name, content URI and product id, name, description and
 * price columns, plus the _ID and _COUNT names that BaseColumns adds.
 */
package net.brisavia.codemon.provider.shops;

import android.net.Uri;
import android.provider.BaseColumns;

public interface IabListEntry extends BaseColumns {

   public static final String TABLE_NAME = "iabProducts";
   public static final Uri CONTENT_URI = Uri.parse("content://net.brisavia.codemon/iabProducts");

   public static final String PRODUCT_ID = "product_id";
   public static final String NAME = "name";
   public static final String DESCRIPTION = "description";
   public static final String PRICE = "price";
}
