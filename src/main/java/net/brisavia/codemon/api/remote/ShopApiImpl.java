/*
 * Runs the in-game shop's server calls: browsing listings, managing the player's own listings,
 * buying items, potions and summons, and verifying credit purchases. Each public method calls the
 * inherited runInTask with an endpoint name, the caller's listener and an anonymous ApiCall. That
 * ApiCall supplies the request parameters, the XML handler that parses the response, and how the
 * parsed result is passed to the listener. Calls that change the player's own listings also
 * override preProcessResultInBackground; it calls the base version first and then writes the
 * parsed listings into the spell, aura or codemon shop DAO using the stored Context. Sale,
 * finalize and cancel requests pick the spell, aura or codemon variant from the runtime type of
 * the item.
 */
package net.brisavia.codemon.api.remote;

import android.content.Context;

import java.util.List;

import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.api.ShopApi;
import net.brisavia.codemon.api.remote.handlers.ApiXmlHandler;
import net.brisavia.codemon.api.remote.handlers.AuraListingHandler;
import net.brisavia.codemon.api.remote.handlers.CodemonInfoHandler;
import net.brisavia.codemon.api.remote.handlers.CodemonListingHandler;
import net.brisavia.codemon.api.remote.handlers.CodemonMyListingHandler;
import net.brisavia.codemon.api.remote.handlers.DefaultXmlHandler;
import net.brisavia.codemon.api.remote.handlers.MyAuraListingHandler;
import net.brisavia.codemon.api.remote.handlers.MySpellListingHandler;
import net.brisavia.codemon.api.remote.handlers.PurchaseXmlHandler;
import net.brisavia.codemon.api.remote.handlers.SpellListingHandler;
import net.brisavia.codemon.api.remote.handlers.VerifiedItemsHandler;
import net.brisavia.codemon.api.remote.items.VerifiedItems;
import net.brisavia.codemon.dao.AurasShopDao;
import net.brisavia.codemon.dao.CodemonShopDao;
import net.brisavia.codemon.dao.SpellsShopDao;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.GameItemType;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.game.SummonType;
import net.brisavia.codemon.game.shop.AuraShopItem;
import net.brisavia.codemon.game.shop.CodemonShopListing;
import net.brisavia.codemon.game.shop.CodemonShopListingImpl;
import net.brisavia.codemon.game.shop.InventoryShopItem;
import net.brisavia.codemon.game.shop.MyShopListingItem;
import net.brisavia.codemon.game.shop.OtherShopCodemonListing;
import net.brisavia.codemon.game.shop.OtherShopInventoryListing;
import net.brisavia.codemon.game.shop.SellableGameItem;
import net.brisavia.codemon.game.shop.SpellShopItem;

import org.apache.http.NameValuePair;

public class ShopApiImpl extends BaseApiImpl implements ShopApi {

	/**
	 * Parameter names for the level range in the codemon shop query.
	 */
	protected static final String MIN_LEVEL = "min_level";
	protected static final String MAX_LEVEL = "max_level";

	/**
	 * Values sent under the ITEM_TYPE parameter name; they tell the shared endpoints whether a
	 * request concerns spells, auras or codemon.
	 */
	protected static final String ITEM_TYPE_SPELL = "spell";
	protected static final String ITEM_TYPE_AURA = "aura";
	protected static final String ITEM_TYPE_CODEMON = "codemon";
	protected static final String ITEM_TYPE = "itemType";

	/**
	 * Given to the handlers that build Codemon objects and to every DAO update, so it must stay
	 * valid for as long as requests can complete.
	 */
	private Context mContext;

	public ShopApiImpl(Context c, PlattySoftComposedApi parent) {
		super(parent);
		mContext = c;
	}

	@Override
	public void getScrollListing(final ModifierType[] type,
			final Rarity[] rarity,
			final GenericListener<List<OtherShopInventoryListing>> listener) {
		// Queries spell listings: itemType=spell plus attribute and rarity filters built by
		// addItemQueryValuePairs, parsed by SpellListingHandler and passed straight to the
		// listener.
		runInTask("shopQuery.php", listener,
				new ApiCall<List<OtherShopInventoryListing>>() {
					@Override
					public void setRequestValues(List<NameValuePair> nameValuePairs) {
						addValues(nameValuePairs, ITEM_TYPE, ITEM_TYPE_SPELL);
						addItemQueryValuePairs(type, rarity, nameValuePairs);
					}

					@Override
					public ApiXmlHandler<List<OtherShopInventoryListing>> getXmlHandler() {
						return new SpellListingHandler();
					}

					@Override
					protected void notifyListener(
							List<OtherShopInventoryListing> result) {
						listener.onOperationCompleted(result);
					}
				});
	}

	@Override
	public void getBlessListing(final ModifierType[] type,
			final Rarity[] rarity,
			final GenericListener<List<OtherShopInventoryListing>> listener) {
		// Same query endpoint as scrolls; only itemType=aura and AuraListingHandler differ.
		runInTask("shopQuery.php", listener,
				new ApiCall<List<OtherShopInventoryListing>>() {
					@Override
					public void setRequestValues(List<NameValuePair> nameValuePairs) {
						addValues(nameValuePairs, ITEM_TYPE, ITEM_TYPE_AURA);
						addItemQueryValuePairs(type, rarity, nameValuePairs);
					}

					@Override
					public ApiXmlHandler<List<OtherShopInventoryListing>> getXmlHandler() {
						return new AuraListingHandler();
					}

					@Override
					protected void notifyListener(
							List<OtherShopInventoryListing> result) {
						listener.onOperationCompleted(result);
					}
				});
	}

	/**
	 * Turns each filter array into a parenthesised list of quoted enum toString values. For
	 * example, two types A and B build "('A','B'," and the substring drops the trailing comma to
	 * give "('A','B')". Both arrays must be non-null. With an empty array the substring drops the
	 * opening parenthesis instead, so the value becomes ")".
	 */
	protected void addItemQueryValuePairs(ModifierType[] type,
			Rarity[] rarity, List<NameValuePair> nameValuePairs) {
		String typeString = "(";
		for (int i = 0; i < type.length; i++) {
			typeString += "'" + type[i].toString() + "',";
		}
		typeString = typeString.substring(0, typeString.length() - 1) + ")";
		// The type filter is sent under "attribute", the same name used when listing a single
		// spell or aura for sale.
		addValues(nameValuePairs, "attribute", typeString);

		String rarityString = "(";
		for (int i = 0; i < rarity.length; i++) {
			rarityString += "'" + rarity[i].toString() + "',";
		}
		rarityString = rarityString.substring(0, rarityString.length() - 1)
				+ ")";
		addValues(nameValuePairs, "rarity", rarityString);
	}

	@Override
	public void getCodemonSellingList(final int minLevel, final int maxLevel,
			final int primary, final int secondary, final boolean epicOnly,
			final GenericListener<List<OtherShopCodemonListing>> listener) {
		// Sends the level bounds and both element codes as decimal strings. The "special" flag is
		// added only when epicOnly is true; otherwise the parameter is left out entirely rather
		// than sent as 0.
		runInTask("shopCodemonQuery.php", listener,
				new ApiCall<List<OtherShopCodemonListing>>() {
					@Override
					public void setRequestValues(List<NameValuePair> nameValuePairs) {
						addValues(nameValuePairs, MIN_LEVEL, String.valueOf(minLevel));
						addValues(nameValuePairs, MAX_LEVEL, String.valueOf(maxLevel));
						addValues(nameValuePairs, "element_primary", String.valueOf(primary));
						addValues(nameValuePairs, "element_secondary", String.valueOf(secondary));
						if (epicOnly){
							addValues(nameValuePairs, "special", "1");
						}
					}

					@Override
					public ApiXmlHandler<List<OtherShopCodemonListing>> getXmlHandler() {
						// The codemon handler needs the Context to build its objects, unlike the
						// spell and aura handlers.
						return new CodemonListingHandler(mContext);
					}

					@Override
					protected void notifyListener(
							List<OtherShopCodemonListing> result) {
						listener.onOperationCompleted(result);
					}
				});
	}

	@Override
	public void getMyScrollListing(
			final GenericListener<List<InventoryShopItem>> listener) {
		// Lists the player's own spell listings; the only parameter is itemType, and the result is
		// not written to any DAO here.
		runInTask("shopMyListing.php", listener,
				new ApiCall<List<InventoryShopItem>>() {

					@Override
					public void setRequestValues(List<NameValuePair> nameValuePairs) {
						addValues(nameValuePairs, ITEM_TYPE, ITEM_TYPE_SPELL);
					}

					@Override
					public ApiXmlHandler<List<InventoryShopItem>> getXmlHandler() {
						return new MySpellListingHandler();
					}

					@Override
					protected void notifyListener(
							List<InventoryShopItem> result) {
						listener.onOperationCompleted(result);
					}
				});
	}

	@Override
	public void getMyBlessingsListing(
			final GenericListener<List<InventoryShopItem>> listener) {
		// Aura counterpart of getMyScrollListing, using MyAuraListingHandler.
		runInTask("shopMyListing.php", listener,
				new ApiCall<List<InventoryShopItem>>() {

					@Override
					public void setRequestValues(List<NameValuePair> nameValuePairs) {
						addValues(nameValuePairs, ITEM_TYPE, ITEM_TYPE_AURA);
					}

					@Override
					public ApiXmlHandler<List<InventoryShopItem>> getXmlHandler() {
						return new MyAuraListingHandler();
					}

					@Override
					protected void notifyListener(
							List<InventoryShopItem> result) {
						listener.onOperationCompleted(result);
					}
				});
	}

	@Override
	public void getMyCodemonSellingList(
			final GenericListener<List<CodemonShopListingImpl>> listener) {
		// Sends no parameters of its own and stores the returned listings through CodemonShopDao
		// before handing the same list to the listener.
		runInTask("shopMyCodemon.php", listener,
				new ApiCall<List<CodemonShopListingImpl>>() {
					@Override
					public ApiXmlHandler<List<CodemonShopListingImpl>> getXmlHandler() {
						return new CodemonMyListingHandler(mContext);
					}

					@Override
					protected void notifyListener(
							List<CodemonShopListingImpl> result) {
						listener.onOperationCompleted(result);
					}

					@Override
					protected void preProcessResultInBackground(List<CodemonShopListingImpl> result) {
						// The base preprocessing runs first, so any work it does on the result
						// comes before the DAO update.
						super.preProcessResultInBackground(result);
						CodemonShopDao.updateShopInfo(mContext, result);
					}
				});
	}

	/**
	 * Any item that is neither a SpellShopItem nor an AuraShopItem is cast to Codemon, so another
	 * item type throws ClassCastException here before any request is made.
	 */
	@Override
	public void putOnSale(final SellableGameItem item, final int price,
			final ItemListingListener listener) {
		if (item instanceof SpellShopItem){
			putSpellOnSale((SpellShopItem)item, price, listener);
		} else if (item instanceof AuraShopItem){
			putAuraOnSale((AuraShopItem)item, price, listener);
		} else {
			putCodemonOnSale((Codemon)item, price, listener);
		}
	}

	/**
	 * Lists a codemon by its global id and price. The response is parsed as the player's codemon
	 * listings and stored in CodemonShopDao. The listener only receives onItemPosted, with no
	 * data.
	 */
	private void putCodemonOnSale(final Codemon codemon, final int price, final ItemListingListener listener) {
		runInTask("shopListCodemon.php", listener,
				new ApiCall<List<CodemonShopListingImpl>>() {
					@Override
					public void setRequestValues(List<NameValuePair> values) {
						addValues(values, "listingPrice", price);
						addValues(values, "codemonId", codemon.getGlobalId());
					}

					@Override
					public ApiXmlHandler<List<CodemonShopListingImpl>> getXmlHandler() {
						return new CodemonMyListingHandler(mContext);
					}

					@Override
					protected void notifyListener(
							List<CodemonShopListingImpl> result) {
						listener.onItemPosted();
					}

					@Override
					protected void preProcessResultInBackground(List<CodemonShopListingImpl> result) {
						super.preProcessResultInBackground(result);
						CodemonShopDao.updateShopInfo(mContext, result);
					}
				});
	}

	/**
	 * A spell listing is described by its type and rarity rather than by an id. It shares
	 * shopListItem.php with auras, and itemType tells the two apart.
	 */
	private void putSpellOnSale(final SpellShopItem item, final int price,
			final ItemListingListener listener) {
		runInTask("shopListItem.php", listener,
				new ApiCall<List<InventoryShopItem>>() {
					@Override
					public void setRequestValues(List<NameValuePair> values) {
						addValues(values, ITEM_TYPE, ITEM_TYPE_SPELL);
						addValues(values, "attribute", item.getType().toString());
						addValues(values, "rarity", item.getRarity().toString());
						addValues(values, "listingPrice", price);
					}

					@Override
					public ApiXmlHandler<List<InventoryShopItem>> getXmlHandler() {
						return new MySpellListingHandler();
					}

					@Override
					protected void notifyListener(
							List<InventoryShopItem> result) {
						listener.onItemPosted();
					}

					@Override
					protected void preProcessResultInBackground(List<InventoryShopItem> result) {
						super.preProcessResultInBackground(result);
						// The returned spell listings are merged into local shop data through
						// SpellsShopDao.
						SpellsShopDao.updateWithNewShopInfo(mContext, result);
					}
				});
	}

	/**
	 * Aura version of putSpellOnSale; it differs only in itemType, handler and AurasShopDao.
	 */
	private void putAuraOnSale(final AuraShopItem item, final int price,
			final ItemListingListener listener) {
		runInTask("shopListItem.php", listener,
				new ApiCall<List<InventoryShopItem>>() {
					@Override
					public void setRequestValues(List<NameValuePair> values) {
						addValues(values, ITEM_TYPE, ITEM_TYPE_AURA);
						addValues(values, "attribute", item.getType().toString());
						addValues(values, "rarity", item.getRarity().toString());
						addValues(values, "listingPrice", price);
					}

					@Override
					public ApiXmlHandler<List<InventoryShopItem>> getXmlHandler() {
						return new MyAuraListingHandler();
					}

					@Override
					protected void notifyListener(
							List<InventoryShopItem> result) {
						listener.onItemPosted();
					}

					@Override
					protected void preProcessResultInBackground(List<InventoryShopItem> result) {
						super.preProcessResultInBackground(result);
						AurasShopDao.updateWithNewShopInfo(mContext, result);
					}
				});
	}

	/**
	 * CodemonShopListingImpl is tested first. An item that matches none of the three types sends
	 * no request, and its listener is never called.
	 */
	@Override
	public void finalizeSale(final MyShopListingItem item,
			final ItemShopListener listener) {
		if (item instanceof CodemonShopListingImpl){
			finalizeCodemonSale((CodemonShopListingImpl)item, listener);
		} else if (item instanceof AuraShopItem){
			finalizeAuraSale((AuraShopItem)item, listener);
		} else if (item instanceof SpellShopItem){
			finalizeSpellSale((SpellShopItem)item, listener);
		}
	}

	/**
	 * Completes a sale by listing id. The listener gets the id taken from the item, not anything
	 * from the parsed result, and the returned spell listings refresh SpellsShopDao.
	 */
	private void finalizeSpellSale(final SpellShopItem item, final ItemShopListener listener) {
		runInTask("shopCompletePurchase.php", listener,
				new ApiCall<List<InventoryShopItem>>() {
					@Override
					public void setRequestValues(List<NameValuePair> values) {
						addValues(values, ITEM_TYPE, ITEM_TYPE_SPELL);
						addValues(values, "listing_id", item.getListingId());
					}

					@Override
					public ApiXmlHandler<List<InventoryShopItem>> getXmlHandler() {
						return new MySpellListingHandler();
					}

					@Override
					protected void notifyListener(
							List<InventoryShopItem> result) {
						listener.onSaleCompleted(item.getListingId());
					}

					@Override
					protected void preProcessResultInBackground(List<InventoryShopItem> result) {
						super.preProcessResultInBackground(result);
						SpellsShopDao.updateWithNewShopInfo(mContext, result);
					}
				});
	}

	/**
	 * Aura counterpart of finalizeSpellSale, refreshing AurasShopDao.
	 */
	private void finalizeAuraSale(final AuraShopItem item, final ItemShopListener listener) {
		runInTask("shopCompletePurchase.php", listener,
				new ApiCall<List<InventoryShopItem>>() {
					@Override
					public void setRequestValues(List<NameValuePair> values) {
						addValues(values, ITEM_TYPE, ITEM_TYPE_AURA);
						addValues(values, "listing_id", item.getListingId());
					}

					@Override
					public ApiXmlHandler<List<InventoryShopItem>> getXmlHandler() {
						return new MyAuraListingHandler();
					}

					@Override
					protected void notifyListener(
							List<InventoryShopItem> result) {
						listener.onSaleCompleted(item.getListingId());
					}

					@Override
					protected void preProcessResultInBackground(List<InventoryShopItem> result) {
						super.preProcessResultInBackground(result);
						AurasShopDao.updateWithNewShopInfo(mContext, result);
					}
				});
	}

	/**
	 * Codemon counterpart of finalizeSpellSale; its handler needs the Context, and the result
	 * refreshes CodemonShopDao.
	 */
	private void finalizeCodemonSale(final CodemonShopListingImpl item,
			final ItemShopListener listener) {
		runInTask("shopCompletePurchase.php", listener,
				new ApiCall<List<CodemonShopListingImpl>>() {
					@Override
					public void setRequestValues(List<NameValuePair> values) {
						addValues(values, ITEM_TYPE, ITEM_TYPE_CODEMON);
						addValues(values, "listing_id", item.getListingId());
					}

					@Override
					public ApiXmlHandler<List<CodemonShopListingImpl>> getXmlHandler() {
						return new CodemonMyListingHandler(mContext);
					}

					@Override
					protected void notifyListener(
							List<CodemonShopListingImpl> result) {
						listener.onSaleCompleted(item.getListingId());
					}

					@Override
					protected void preProcessResultInBackground(List<CodemonShopListingImpl> result) {
						super.preProcessResultInBackground(result);
						CodemonShopDao.updateShopInfo(mContext, result);
					}
				});
	}

	/**
	 * Maps the item's GameItemType onto the itemType value. Spell and Aura map directly, and every
	 * other type, including codemon, falls through to "codemon". A null type would throw in
	 * equals.
	 */
	protected void addTypeParameter(InventoryShopItem item,
			List<NameValuePair> values) {
		GameItemType itemType = item.getGameItemType();
		if (itemType.equals(GameItemType.Spell)) {
			addValues(values, ITEM_TYPE, ITEM_TYPE_SPELL);
		} else if (itemType.equals(GameItemType.Aura)) {
			addValues(values, ITEM_TYPE, ITEM_TYPE_AURA);
		} else {
			addValues(values, ITEM_TYPE, ITEM_TYPE_CODEMON);
		}
	}

	/**
	 * Uses the same dispatch order as finalizeSale, and unmatched item types are likewise ignored.
	 */
	@Override
	public void cancelSale(final MyShopListingItem item, final ItemShopListener listener) {
		if (item instanceof CodemonShopListingImpl){
			cancelCodemonSale((CodemonShopListingImpl)item, listener);
		} else if (item instanceof AuraShopItem){
			cancelAuraSale((AuraShopItem)item, listener);
		} else if (item instanceof SpellShopItem){
			cancelSpellSale((SpellShopItem)item, listener);
		}
	}

	/**
	 * Removes a spell listing by id, refreshes SpellsShopDao from the returned listings, and
	 * reports the removed id to the listener.
	 */
	private void cancelSpellSale(final SpellShopItem item, final ItemShopListener listener) {
		runInTask("shopCancelListing.php", listener,
				new ApiCall<List<InventoryShopItem>>() {
					@Override
					public void setRequestValues(List<NameValuePair> nameValuePairs) {
						addValues(nameValuePairs, ITEM_TYPE, ITEM_TYPE_SPELL);
						addValues(nameValuePairs, "listing_id", item.getListingId());
					}

					@Override
					public ApiXmlHandler<List<InventoryShopItem>> getXmlHandler() {
						return new MySpellListingHandler();
					}

					@Override
					protected void notifyListener(
							List<InventoryShopItem> result) {
						listener.onListingRemoved(item.getListingId());
					}

					@Override
					protected void preProcessResultInBackground(List<InventoryShopItem> result) {
						super.preProcessResultInBackground(result);
						SpellsShopDao.updateWithNewShopInfo(mContext, result);
					}
				});
	}

	/**
	 * Aura version of cancelSpellSale.
	 */
	private void cancelAuraSale(final AuraShopItem item, final ItemShopListener listener) {
		runInTask("shopCancelListing.php", listener,
				new ApiCall<List<InventoryShopItem>>() {
					@Override
					public void setRequestValues(List<NameValuePair> nameValuePairs) {
						addValues(nameValuePairs, ITEM_TYPE, ITEM_TYPE_AURA);
						addValues(nameValuePairs, "listing_id", item.getListingId());
					}

					@Override
					public ApiXmlHandler<List<InventoryShopItem>> getXmlHandler() {
						return new MyAuraListingHandler();
					}

					@Override
					protected void notifyListener(
							List<InventoryShopItem> result) {
						listener.onListingRemoved(item.getListingId());
					}

					@Override
					protected void preProcessResultInBackground(List<InventoryShopItem> result) {
						super.preProcessResultInBackground(result);
						AurasShopDao.updateWithNewShopInfo(mContext, result);
					}
				});
	}

	/**
	 * Codemon version of cancelSpellSale, refreshing CodemonShopDao.
	 */
	private void cancelCodemonSale(final CodemonShopListingImpl item, final ItemShopListener listener) {
		runInTask("shopCancelListing.php", listener,
				new ApiCall<List<CodemonShopListingImpl>>() {
					@Override
					public void setRequestValues(List<NameValuePair> nameValuePairs) {
						addValues(nameValuePairs, ITEM_TYPE, ITEM_TYPE_CODEMON);
						addValues(nameValuePairs, "listing_id", item.getListingId());
					}

					@Override
					public ApiXmlHandler<List<CodemonShopListingImpl>> getXmlHandler() {
						return new CodemonMyListingHandler(mContext);
					}

					@Override
					protected void notifyListener(
							List<CodemonShopListingImpl> result) {
						listener.onListingRemoved(item.getListingId());
					}

					@Override
					protected void preProcessResultInBackground(List<CodemonShopListingImpl> result) {
						super.preProcessResultInBackground(result);
						CodemonShopDao.updateShopInfo(mContext, result);
					}
				});
	}

	@Override
	public void buy(final InventoryShopItem item, final GenericListener<Void> listener) {
		runInTask("shopPurchase.php", listener, new ApiCall<Void>() {

			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				addTypeParameter(item, nameValuePairs);
				addValues(nameValuePairs, "listing_id", item.getListingId());
			}

			@Override
			protected void notifyListener(Void result) {
				// The result type is Void, so the listener is always given null as a plain
				// completion signal.
				listener.onOperationCompleted(null);
			}

			// Returns DefaultXmlHandler directly, which Java accepts as a covariant override of
			// the ApiXmlHandler return type.
			public DefaultXmlHandler getXmlHandler() {
				return new DefaultXmlHandler();
			};
		});

	}

	@Override
	public void buyCodemon(final CodemonShopListing item,
			final GenericListener<String> listener) {
		// Uses the same purchase endpoint as buy, with itemType written as the literal "codemon",
		// which matches ITEM_TYPE_CODEMON.
		runInTask("shopPurchase.php", listener, new ApiCall<String>() {

			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				addValues(nameValuePairs, ITEM_TYPE, "codemon");
				addValues(nameValuePairs, "listing_id", item.getListingId());
			}

			@Override
			protected void notifyListener(String result) {
				// Whatever string PurchaseXmlHandler parses from the response is passed unchanged
				// to the listener.
				listener.onOperationCompleted(result);
			}

			public PurchaseXmlHandler getXmlHandler() {
				return new PurchaseXmlHandler();
			};
		});
	}

	@Override
	public void purchasePotion(final String potionType, final int amount,
			final PotionShopListener listener) {
		// The potion type string is sent as given, and the amount goes through the int overload of
		// addValues. Success is reported through onPurchaseCompleted with no data.
		runInTask("purchasePotion.php", listener, new ApiCall<Void>() {
			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				addValues(nameValuePairs, "potionType", potionType);
				addValues(nameValuePairs, "amount", amount);
			}

			@Override
			protected void notifyListener(Void nothing) {
				listener.onPurchaseCompleted();
			}

			public DefaultXmlHandler getXmlHandler() {
				return new DefaultXmlHandler();
			};
		});
	}

	@Override
	public void verifyPurchase(final String signedData, final String signature,
			final CreditsPurchaseListener listener) {
		// Sends the signed purchase data and its signature unchanged, and reports the
		// VerifiedItems parsed by VerifiedItemsHandler.
		runInTask("verifyPurchase.php", listener, new ApiCall<VerifiedItems>() {
			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				addValues(nameValuePairs, "signedData", signedData);
				addValues(nameValuePairs, "signature", signature);
			}

			@Override
			public ApiXmlHandler<VerifiedItems> getXmlHandler() {
				return new VerifiedItemsHandler();
			}

			@Override
			protected void notifyListener(VerifiedItems items) {
				listener.onPurchaseVerified(items);
			}
		});
	}

	@Override
	public void applyPotion(final Codemon codemon, final String potionType,
			final GenericListener<Codemon> listener) {
		// Applies a potion to a codemon identified by its global id. The listener gets the Codemon
		// that CodemonInfoHandler builds from the response, not the codemon passed in.
		runInTask("potionApply.php", listener, new ApiCall<Codemon>() {
			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				addValues(nameValuePairs, "potionType", potionType);
				addValues(nameValuePairs, "codemonId", codemon.getGlobalId());
			}

			@Override
			public ApiXmlHandler<Codemon> getXmlHandler() {
				return new CodemonInfoHandler(mContext);
			}

			@Override
			protected void notifyListener(Codemon item) {
				listener.onOperationCompleted(item);
			}
		});
	}

	@Override
	public void purchaseSummon(final SummonType summonType, final int amount, final GenericListener<Void> listener) {
		// This endpoint name has no .php suffix, unlike the others. The ITEM_TYPE parameter
		// carries the summon type's toString value instead of one of the item-type constants.
		runInTask("shop/summon", listener, new ApiCall<Void>() {
			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				addValues(nameValuePairs, ITEM_TYPE, summonType.toString());
				addValues(nameValuePairs, "amount", amount);
			}

			@Override
			public ApiXmlHandler<Void> getXmlHandler() {
				return new DefaultXmlHandler();
			}

			@Override
			protected void notifyListener(Void result) {
				// The result is Void, so the listener receives whatever the base call delivers for
				// a Void result.
				listener.onOperationCompleted(result);
			}
		});
	}
}
