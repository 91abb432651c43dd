/*
 * Detail and purchase screen for a codemon listed in another player's shop. The fragment reads an
 * OtherShopCodemonListing from the launching intent, fills the shared codemon detail layout and
 * shows a buy button labelled with the price. If the user has too few credits, tapping the button
 * offers to buy credits. Otherwise it asks for confirmation, shows a progress dialog and starts
 * the purchase with the fragment as listener. On success the codemon gets the returned id and is
 * saved locally, and the activity finishes with RESULT_OK; on error the message is shown as a
 * toast.
 */
package net.brisavia.codemon.shops;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;

import net.brisavia.codemon.CodemonAdapter;
import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.base.CodemonBaseActivity;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.shop.OtherShopCodemonListing;
import net.brisavia.codemon.shops.dialogs.BuyCreditsDialog;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.dialogs.MyProgressDialog;
import net.brisavia.codemon.ui.dialogs.TextWithOkCancelDialog;

public class CodemonMarketDetailActivity extends CodemonBaseActivity {

  /**
   * The caller must put a serializable OtherShopCodemonListing under this key, because
   * onViewCreated reads and casts it.
   */
  public static final String CODEMON_SHOP_INFO_EXTRA = "extra.codemon.serializable";

  @Override
  protected CodemonBaseFragment createMainFragment() {
    return new CodemonBuyingDetailFragment();
  }

  public static class CodemonBuyingDetailFragment extends CodemonBaseFragment implements View.OnClickListener, GenericListener<String> {

    private OtherShopCodemonListing mCodemonShopInfo;
    /**
     * Created only when a purchase is confirmed. Both listener callbacks dismiss it, so they
     * depend on the purchase having been started from onOkClick.
     */
    private MyProgressDialog mProgressDialog;

    @Override
    protected int getLayoutResId() {
      return R.layout.codemon_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      // The heal control of the shared detail layout is hidden because it does not apply to a shop
      // listing.
      findViewById(R.id.codemon_heal).setVisibility(View.GONE);
      mCodemonShopInfo = (OtherShopCodemonListing) getActivity().getIntent().getExtras().getSerializable(CODEMON_SHOP_INFO_EXTRA);
      assignValuesToViews(mCodemonShopInfo.getCodemon());
      TextView codemonBuy = (TextView) findViewById(R.id.codemonBuy);
      NumberFormat nf = NumberFormat.getInstance();
      // The price is grouped by the default locale and inserted into the buy_for format string;
      // for example, 12500 becomes 12,500 in an English locale.
      String price = String.format(getString(R.string.buy_for), nf.format(mCodemonShopInfo.getPrice()));
      codemonBuy.setText(price);
      codemonBuy.setOnClickListener(this);
      codemonBuy.setVisibility(View.VISIBLE);
    }

    private void assignValuesToViews(Codemon codemon) {
      setMainDetails(codemon);
      CodemonAdapter.CodemonListViewHolder clvh = new CodemonAdapter.CodemonListViewHolder(getView());
      clvh.setValues(codemon);
      clvh.hideStatus();
      updateBlessingDisplay(codemon);
      // Clears the noBless text after the blessing display has been updated.
      setText(R.id.noBless, "");

    }

    protected void setMainDetails(Codemon codemon) {
      setMainDetails(codemon, R.id.mainCodemonLayout);
    }

    protected void setText(int resId, String value) {
      ((TextView) findViewById(resId)).setText(value);
    }

    @Override
    public void onClick(View v) {
      SoundManager.playSound(GameEvent.Select);
      if (v.getId() == R.id.codemonBuy) {
        // A balance equal to the price is enough to buy. Only a strictly smaller balance opens the
        // buy-credits dialog, which receives the price.
        if (ApiFactory.getInstance().getLoggedInUser().getCredits() < mCodemonShopInfo.getPrice()) {
          BuyCreditsDialog d = new BuyCreditsDialog(getCodemonActivity(), mCodemonShopInfo.getPrice());
          d.show(this);
        } else {
          TextWithOkCancelDialog dialog = new TextWithOkCancelDialog(getCodemonActivity(), new TextWithOkCancelDialog.OnOkClickListener() {

            @Override
            public void onOkClick() {
              // The progress dialog is shown before purchase is called, because the callbacks
              // below dismiss it.
              mProgressDialog = new MyProgressDialog(getCodemonActivity(), R.string.shop_buy_progress);
              mProgressDialog.show(CodemonBuyingDetailFragment.this);
              mCodemonShopInfo.purchase(CodemonBuyingDetailFragment.this);
            }

            @Override
            public void onCancelClick() {
            }
          });
          dialog.show(this);
        }
      }
    }

    @Override
    public void onOperationCompleted(String result) {
      mProgressDialog.dismiss();
      // The result string is stored as the codemon's global id before saving, so the local copy
      // carries that id.
      mCodemonShopInfo.getCodemon().setGlobalId(result);
      mCodemonShopInfo.getCodemon().saveToDb(getContext());
      SoundManager.playSound(GameEvent.Buy);
      getActivity().setResult(Activity.RESULT_OK);
      getActivity().finish();
    }

    @Override
    public void onError(String message) {
      mProgressDialog.dismiss();
      Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
  }

}
