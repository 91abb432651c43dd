/*
 * Base fragment for the game's screens: a subclass supplies a layout id, and onCreateView inflates
 * it, applies the app typeface and keeps the root so that getView and findViewById still work
 * while super.getView() is null. Helpers fill shared widgets from a Codemon (image, element bars,
 * attack and defense bars, attributes, blessing) or from the logged-in user's balances, and taps
 * on those balances open the shops through onClick. displayRefreshing stores a flag and asks the
 * activity to rebuild its options menu, where isRefreshing can be read. Ad callbacks post their
 * view changes through runOnUiThread and guard against the fragment having lost its activity.
 */
package net.brisavia.codemon.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyFullScreenAdNotifier;

import java.text.NumberFormat;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.BackPressHandler;
import net.brisavia.codemon.CodeMonActivity;
import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.CodeMonRemoteApi;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.shops.CodebucksShopActivity;
import net.brisavia.codemon.shops.CreditsShopActivity;
import net.brisavia.codemon.shops.billing.InAppBIllingHelper;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.AttributesView;
import net.brisavia.codemon.ui.CustomProgressBar;
import net.brisavia.codemon.ui.ItemView;
import net.brisavia.codemon.ui.MyOverlayDismissListener;
import net.brisavia.codemon.ui.dialogs.TextWithOkDialog;
import net.brisavia.codemon.util.ElementUtils;

@SuppressLint("NewApi")
public abstract class CodemonBaseFragment extends Fragment implements MyOverlayDismissListener, View.OnClickListener, TapjoyDisplayAdNotifier {
    /**
     * Root inflated in onCreateView, kept as the fallback for getView.
     */
    private View mRoot;
    /**
     * Starts true, so a menu built before the first displayRefreshing(false) call reads as
     * refreshing.
     */
    private boolean mIsRefreshing = true;

    @SuppressWarnings("NullableProblems")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the container's layout params are not applied to the root
        // here.
        View root = inflater.inflate(getLayoutResId(), null);
        Application.setTypefaceToAllTextViews(root);
        mRoot = root;
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getView falls back to mRoot, so the inflated tree is still passed to recycleAllBitmaps
        // after the superclass teardown.
        Application.recycleAllBitmaps(getView());
    }

    /**
     * Needs an attached CodemonBaseBaseActivity; see getCodemonActivity.
     */
    public IInAppBillingService getBillingService() {
        return getCodemonActivity().getBillingService();
    }

    @Override
    public View getView() {
        // Before onCreateView returns, or after the framework releases its reference, the stored
        // root is returned instead of null.
        return super.getView() != null ? super.getView() : mRoot;
    }

    @SuppressWarnings("UnusedDeclaration")
    public final View findViewById(int resId) {
        // Searches only inside this fragment's root, not the whole activity. Throws if called
        // before onCreateView, because both getView sources are null then.
        return getView().findViewById(resId);
    }

    protected abstract int getLayoutResId();

    public Context getContext() {
        // Resolves in order: the root view's context, then the attached activity, then the
        // application context, so a Context comes back even when detached.
        return getView() != null ? getView().getContext() : (getActivity() != null ? getActivity() : Application.getContext());
    }

    protected Context getBaseContext() {
        // Requires an attached activity; getActivity() is null after detach.
        return getActivity().getBaseContext();
    }

    /**
     * layoutResId is a view id inside this fragment's root, not a layout resource. A null codemon
     * hides the whole block. Image, name and attributes are looked up inside the block, while the
     * element, attack and defense bars are looked up from the fragment root.
     */
    protected void setMainDetails(Codemon codemon, int layoutResId) {
        View root = findViewById(layoutResId);
        if (codemon == null) {
            root.setVisibility(View.GONE);
        } else {
            root.setVisibility(View.VISIBLE);
            ((ImageView) root.findViewById(R.id.codemonImage)).setImageBitmap(codemon.getImageBitmap());
            CustomProgressBar elementPrimaryBar = ((CustomProgressBar) findViewById(R.id.elementPrimary));
            elementPrimaryBar.setProgressBarDrawableResId(R.drawable.progressbar_bar_template);
            elementPrimaryBar.setProgress(codemon.getElementPrimaryFactor());
            elementPrimaryBar.setColorFilter(ElementUtils.getElementColorById(getContext(), codemon.getElementPrimary()));
            elementPrimaryBar.setText(codemon.getElementPrimaryDesc());
            elementPrimaryBar.setDrawableResId(ElementUtils.getElementDrawableThumbnail(codemon.getElementPrimary()));

            CustomProgressBar elementSecondaryBar = ((CustomProgressBar) findViewById(R.id.elementSecondary));
            // When both elements match, only one element is shown. INVISIBLE rather than GONE
            // keeps the secondary bar's space in the layout.
            if (codemon.getElementPrimary() == codemon.getElementSecondary()) {
                elementSecondaryBar.setVisibility(View.INVISIBLE);
            } else {
                elementSecondaryBar.setVisibility(View.VISIBLE);
                elementSecondaryBar.setProgressBarDrawableResId(R.drawable.progressbar_bar_template);
                elementSecondaryBar.setProgress(codemon.getElementSecondaryFactor());
                elementSecondaryBar.setText(codemon.getElementSecondaryDesc());
                elementSecondaryBar.setColorFilter(ElementUtils.getElementColorById(getContext(), codemon.getElementSecondary()));
                elementSecondaryBar.setDrawableResId(ElementUtils.getElementDrawableThumbnail(codemon.getElementSecondary()));
            }
            ((TextView) root.findViewById(R.id.codemonName)).setText(codemon.getName());
            CustomProgressBar attackBar = (CustomProgressBar) findViewById(R.id.attackRatio);
            attackBar.setProgress(codemon.getAttackRatio());
            // An attack ratio of 75 gives the label "<attack string> 75%", and the same number
            // drives the bar's progress.
            attackBar.setText(getString(R.string.description_attack) + " " + codemon.getAttackRatio() + "%");
            attackBar.setDrawableResId(R.drawable.attack);

            CustomProgressBar defenseBar = (CustomProgressBar) findViewById(R.id.defenseRatio);
            defenseBar.setProgress(codemon.getDefenseRatio());
            defenseBar.setText(getString(R.string.description_defense) + " " + codemon.getDefenseRatio() + "%");
            defenseBar.setDrawableResId(R.drawable.defense);

            AttributesView attsView = (AttributesView) root.findViewById(R.id.codemonAttributes);
            attsView.setAttributes(codemon);
        }
    }

    /**
     * Requires a logged-in user from the API. Balances use the default locale's grouping, for
     * example 12345 becomes "12,345" in an English locale. This fragment is registered as the
     * click listener, so onClick routes taps to the shops.
     */
    public void updateMainViews() {
        CodeMonRemoteApi api = ApiFactory.getInstance();
        LoggedInUser user = api.getLoggedInUser();
        NumberFormat nf = NumberFormat.getInstance();

        ((TextView) findViewById(R.id.credits)).setText(nf.format(user.getCredits()));
        findViewById(R.id.credits).setOnClickListener(this);
        ((TextView) findViewById(R.id.codebucks)).setText(nf.format(user.getCodebucks()));
        findViewById(R.id.codebucks).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SoundManager.playSound(GameEvent.Select);
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(getActivity(), CodeMonActivity.class);
            // CLEAR_TOP returns to an existing CodeMonActivity in the task and finishes the
            // activities above it, rather than stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The menu must contain menu_refresh_list. Its action view is replaced with a progress layout.
     */
    protected void startRefreshingAnimation(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_refresh_list);
        MenuItemCompat.setActionView(item, R.layout.progress_bar_action);
        ImageView progress = (ImageView) MenuItemCompat.getActionView(item).findViewById(R.id.progress);
        // start() is posted so the animation begins after the new action view has been laid out.
        progress.post(new Runnable() {
            @Override
            public void run() {
                ((AnimationDrawable) progress.getDrawable()).start();
            }
        });
    }

    public CodemonBaseBaseActivity getCodemonActivity() {
        // Unchecked cast: the host must be a CodemonBaseBaseActivity. Returns null when there is
        // no activity.
        return (CodemonBaseBaseActivity) getActivity();
    }

    public void onAnimationRepeat(Animation animation) {
        // empty implementation
    }

    public void setOnBackPressHandler(BackPressHandler handler) {
        Activity activity = getActivity();
        // Skipped when there is no activity or the fragment is detached, so a late call has no
        // effect.
        if (activity != null && !isDetached()) {
            getCodemonActivity().setOnBackPressHandler(handler);
        }
    }

    @Override
    public void onDismissed() {
        // empty implementation
    }

    /**
     * Shows the noBless panel for a null or unblessed codemon. Otherwise the withBless panel gets
     * the blessing's image, value and item.
     */
    protected void updateBlessingDisplay(Codemon codemon) {
        View root = findViewById(R.id.codemonBless);
        if (codemon == null || !codemon.isBlessed()) {
            findViewById(R.id.noBless).setVisibility(View.VISIBLE);
            findViewById(R.id.withBless).setVisibility(View.GONE);
        } else {
            if (codemon.isBlessed()) {
                findViewById(R.id.noBless).setVisibility(View.GONE);
                findViewById(R.id.withBless).setVisibility(View.VISIBLE);
                final ImageView modifierImage =  (ImageView) root.findViewById(R.id.modifier);
                final TextView modifierValue = (TextView) root.findViewById(R.id.value);
                modifierImage.setImageResource(codemon.getBlessType().getImageResId());
                // Attribute blessings show as a flat bonus, for example value 5 gives "+5". Other
                // types show as a percentage, "5%".
                if (codemon.getBless().getType().isAttribute()) {
                    modifierValue.setText("+" + String.valueOf(codemon.getBless().getValue()));
                } else {
                    modifierValue.setText(String.valueOf(codemon.getBless().getValue()) + "%");
                }
                ItemView iv = (ItemView)root.findViewById(R.id.item);
                iv.setItem(codemon.getBless());
            }
        }
    }

    protected void displayRefreshing(boolean refreshing) {
        // The flag is stored before invalidating, so the rebuilt menu reads the new value. The
        // host must be an ActionBarActivity.
        mIsRefreshing = refreshing;
        ActionBarActivity activity  = (ActionBarActivity) getActivity();
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
    }

    protected boolean isRefreshing() {
        return mIsRefreshing;
    }

    @Override
    public void startActivity(Intent intent) {
        // Every startActivity call in this class goes through this guard, including the shop taps
        // and the home button. When it throws, the activity is simply not started.
        try {
            super.startActivity(intent);
        } catch (IllegalStateException e) {
            // tried to open activity when the fragment is already detached.
            // ignore
        }
    }

    @Override
    public void onClick(View v) {
        SoundManager.playSound(GameEvent.Select);
        // The credits and codebucks views get this listener in updateMainViews.
        // beginnerPackageOffer gets no listener anywhere in this class.
        if (v.getId() == R.id.credits) {
            GoogleAnalyticsTracker.getInstance().trackEvent("Buy Credits", // Category
                    "Top banner", // Action
                    getClass().getSimpleName(), // Label
                    1);           // Value
            startActivity(new Intent(getBaseContext(), CreditsShopActivity.class));
        } else if (v.getId() == R.id.codebucks) {
            GoogleAnalyticsTracker.getInstance().trackEvent("Buy Codebucks", // Category
                    "Top banner", // Action
                    getClass().getSimpleName(), // Label
                    1);           // Value
            startActivity(new Intent(getBaseContext(), CodebucksShopActivity.class));
        } else if (v.getId() == R.id.beginnerPackageOffer) {
            // A false result means an order is already underway. The dialog tells the user instead
            // of starting a second purchase.
            if (!InAppBIllingHelper.openInAppBillingForItem("beginner_package", getBillingService(), getActivity())) {
                // process is running
                TextWithOkDialog dialog = new TextWithOkDialog(getCodemonActivity());
                dialog.setMessage(R.string.already_processing_order);
                dialog.show(this);
            }
        }
    }

    /**
     * The activity is checked before posting, so a detached fragment returns without touching the
     * ad.
     */
    public void getDisplayAdResponse(final View adView) {
        Log.e("CodemonShopFragment", "getDisplayAdResponse");

        final Activity activity = getActivity();
        if (activity == null) {
            // fragment detached, nowhere to show the ad
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ViewGroup vg = (ViewGroup) getActivity().findViewById(R.id.ad_space);
                    int adWidth = adView.getLayoutParams().width;
                    int adHeight = adView.getLayoutParams().height;
                    int desiredWidth = vg.getMeasuredWidth();
                    // Scales the ad to the container width and keeps its aspect ratio, for example
                    // a 320x50 ad in a 640-pixel-wide ad_space becomes 640x100. Integer division
                    // truncates the height. Any exception, such as a zero ad width or a missing
                    // ad_space, is printed and the ad is not added.
                    FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(desiredWidth, (desiredWidth * adHeight / adWidth));
                    layout.gravity = Gravity.BOTTOM;
                    adView.setLayoutParams(layout);
                    vg.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only logs the failure; nothing on screen changes.
     */
    public void getDisplayAdResponseFailed(final String error) {
        Log.e("CodemonShopFragment", "getDisplayAdResponseFailed " + error);
    }

    /**
    * Prepares the featured offer button for the credits currency; it shows a full screen ad on click.
    */
    protected void prepareAndShowSpecialOffer() {
        prepareAndShowSpecialOffer("YOUR_TAPJOY_CURRENCY_ID");
    }

    /**
     * Does nothing when the layout has no displayFeaturedOffer button. The button text depends on
     * whether currencyId equals the id used by the no-argument overload; any other id gets the
     * codebucks label.
     */
    protected void prepareAndShowSpecialOffer(String currencyId) {
        if (findViewById(R.id.displayFeaturedOffer) != null) {
            Button displayFeaturedOffer = (Button)findViewById(R.id.displayFeaturedOffer);
            if (currencyId.equals("YOUR_TAPJOY_CURRENCY_ID")) {
                displayFeaturedOffer.setText(R.string.free_credits_button);
            } else {
                displayFeaturedOffer.setText(R.string.free_codebucks_button);
            }

            long userId = ApiFactory.getInstance().getLoggedInUser().getUserId();
            // A user id of 0 is not sent to TapjoyConnect.
            if (userId != 0) {
                String sUserID = String.valueOf(userId);
                TapjoyConnect tjc = TapjoyConnect.getTapjoyConnectInstance();
                tjc.setUserID(sUserID);
            }
            /* check for existence of a full screen offer for the given currencyId */
            TapjoyConnect.getTapjoyConnectInstance().getFullScreenAdWithCurrencyID(currencyId, new TapjoyFullScreenAdNotifier()  {
                // Both callbacks post onto the UI thread. The outer catch covers getActivity()
                // returning null, and the inner catch covers a null root view.
                @Override
                public void getFullScreenAdResponseFailed(int errorCode) {
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                findViewById(R.id.displayFeaturedOffer).setVisibility(View.GONE);
                                } catch (NullPointerException e) {
                                    // fragment maybe detached
                                }
                            }
                        });
                    } catch (NullPointerException e) {
                        // fragment maybe detached
                    }
                }
                // Only a successful response makes the button visible. Until a response arrives,
                // the button keeps whatever visibility the layout gave it.
                @Override
                public void getFullScreenAdResponse() {
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    findViewById(R.id.displayFeaturedOffer).setVisibility(View.VISIBLE);
                                } catch (NullPointerException e) {
                                    // fragment maybe detached
                                }
                            }
                        });
                    } catch (NullPointerException e) {
                        // fragment maybe detached
                    }
                }
            });

            // The listener is set right away, whatever the ad response turns out to be. A click
            // shows the full screen ad and then hides the button.
            findViewById(R.id.displayFeaturedOffer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TapjoyConnect.getTapjoyConnectInstance().showFullScreenAd();
                    view.setVisibility(View.GONE);
                    }
            });
        }
    }
}
