/*
 * Popup for one inventory item, a spell or an aura, showing its image, value, modifier icon and
 * owned and selling counts. The counts come from SpellsDao or AurasDao depending on the item's
 * class. Tapping or touching the popup closes it. Its market button opens the matching listing
 * activity for the item's type and rarity.
 */
package net.brisavia.codemon.inventory;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.dao.AurasDao;
import net.brisavia.codemon.dao.SpellsDao;
import net.brisavia.codemon.game.InventoryItem;
import net.brisavia.codemon.game.Spell;
import net.brisavia.codemon.shops.AuraListingActivity;
import net.brisavia.codemon.shops.SpellListingActivity;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.ItemView;
import net.brisavia.codemon.ui.dialogs.MyOverlayDialog;

public class ItemDetailDialog extends MyOverlayDialog implements View.OnClickListener {
    /**
     * Kept so onClick can pick the listing activity and pass the item's type and rarity.
     */
    private InventoryItem mItem;

    public ItemDetailDialog(CodemonBaseBaseActivity activity, InventoryItem item) {
        super(activity);
        mItem = item;

        setContentView(R.layout.popup_item_detail);

        ItemView itemView = (ItemView) findViewById(R.id.item);
        itemView.setItem(item);

        TextView modifierValue = (TextView) findViewById(R.id.value);

        // Attribute modifiers show as a flat bonus like "+5"; all others show as a percentage like
        // "12%".
        if (item.getType().isAttribute()) {
            modifierValue.setText("+" + String.valueOf(item.getValue()));
        } else {
            modifierValue.setText(String.valueOf(item.getValue()) + "%");
        }

        ImageView modifier = (ImageView) findViewById(R.id.modifier);
        modifier.setImageResource(item.getType().getImageThumbnailResId());

        int owned;
        int selling;

        // Only Spell instances use SpellsDao; every other item is counted as an aura.
        if (item instanceof Spell) {
            owned = SpellsDao.getCount(getContext(), item.getType(), item.getRarity());
            selling = SpellsDao.getSellingCount(getContext(), item.getType(), item.getRarity());
        } else {
            owned = AurasDao.getCount(getContext(), item.getType(), item.getRarity());
            selling = AurasDao.getSellingCount(getContext(), item.getType(), item.getRarity());
        }

        TextView ownedText = (TextView) findViewById(R.id.owned);
        // The owned and selling strings are format resources filled with the counts, using the
        // default locale.
        ownedText.setText(String.format(getContext().getString(R.string.owned), owned));

        TextView sellingText = (TextView) findViewById(R.id.selling);
        sellingText.setText(String.format(getContext().getString(R.string.selling), selling));

        findViewById(R.id.buttonGoToMorket).setVisibility(View.VISIBLE);
        findViewById(R.id.buttonGoToMorket).setOnClickListener(this);
    }

    @Override
    protected void onViewClicked() {
        dismiss();
    }

    /**
     * Any touch closes the popup, and returning true consumes the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dismiss();
        return true;
    }

    /**
     * Opens the market listing without dismissing the dialog.
     */
    @Override
    public void onClick(View v) {
        SoundManager.playSound(GameEvent.Select);

        Intent i;

        if (mItem instanceof Spell) {
            i = new Intent(getContext(), SpellListingActivity.class);
        } else {
            i = new Intent(getContext(), AuraListingActivity.class);
        }

        // These keys are the ones BuyingItemFragment reads to build its adapter.
        i.putExtra("inventory.detail.modifiertype.string", mItem.getType().toString());
        i.putExtra("inventory.detail.rarity.string", mItem.getRarity().toString());

        startActivity(i);
    }
}
