/*
 * Market screen for buying codemons that other players list. View creation connects a
 * server-backed list to a CodemonMarketAdapter, fills both element spinners, shows the filter
 * panel and shows the special offer. The filter button reads the level range, elements and epic
 * checkbox, and corrects the levels. It then passes the values to the adapter, hides the panel and
 * reloads the list. Tapping a listing opens the detail screen for a result, and a successful
 * purchase there runs the search again with the current filters. The username, credits and
 * codebucks are refreshed on every resume.
 */
package net.brisavia.codemon.shops.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.NumberFormat;

import net.brisavia.codemon.ElementsIconsAdapter;
import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.game.shop.OtherShopCodemonListing;
import net.brisavia.codemon.players.OtherProfileActivity;
import net.brisavia.codemon.shops.CodemonMarketDetailActivity;
import net.brisavia.codemon.shops.adapters.CodemonMarketAdapter;
import net.brisavia.codemon.shops.adapters.ProfileClickListener;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.ServerListHandler;
import net.brisavia.codemon.util.Constants;
import net.brisavia.codemon.util.ElementUtils;

public class CodemonShopFragment extends CodemonBaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, ProfileClickListener {

    /**
     * Shared by view setup, updateSearch and the forwarding callbacks at the end, which pass
     * network completions and errors to this handler.
     */
    private ServerListHandler mListHanler;
    private CodemonMarketAdapter mAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.codemon_shop;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        // The mode spinner is disabled and fixed at position 2, so the user cannot change it.
        Spinner searchModeSpinner = (Spinner) findViewById(R.id.filter_arcane_mode);
        searchModeSpinner.setEnabled(false);
        searchModeSpinner.setSelection(2);

        mListHanler = (ServerListHandler) findViewById(R.id.list);

        mAdapter = new CodemonMarketAdapter(getContext(), this);
        mListHanler.setAdapter(mAdapter);
        // Reports size 1 before any search has run, while the adapter is still set up with no
        // filter applied.
        mListHanler.onNetworkOperationCompleted(1);
        mListHanler.setOnItemClickListener(this);

        findViewById(R.id.filter_button).setOnClickListener(this);

        findViewById(R.id.codemon_filter_view).setVisibility(View.VISIBLE);

        // Taps on credits and codebucks also go to onClick, which plays the sound and defers to
        // the superclass, because only the filter button is handled here.
        findViewById(R.id.credits).setOnClickListener(this);
        findViewById(R.id.codebucks).setOnClickListener(this);

        Spinner primary = (Spinner) findViewById(R.id.filter_primary_element);
        primary.setAdapter(new ElementsIconsAdapter(getContext()));
        Spinner secondary = (Spinner) findViewById(R.id.filter_secondary_element);
        secondary.setAdapter(new ElementsIconsAdapter(getContext()));

        prepareAndShowSpecialOffer();
    }

    @Override
    public void onResume() {
        super.onResume();

        updatePlayerCreditsInfo();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.codemon_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sound plays for every menu item, including those handed on to the superclass.
        SoundManager.playSound(GameEvent.Select);

        boolean result = false;
        switch (item.getItemId()) {
            case R.id.menu_search:
                View filterLayout = findViewById(R.id.codemon_filter_view);

                Animation animation = AnimationUtils.loadAnimation(getContext(), R.animator.slide_down);
                filterLayout.startAnimation(animation);
                // The slide animation starts just before the panel becomes visible, so the panel
                // appears already sliding down.
                filterLayout.setVisibility(View.VISIBLE);

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SoundManager.playSound(GameEvent.Select);

        OtherShopCodemonListing codemonShopItem = mAdapter.getItem(position);
        Intent i = new Intent(getContext(), CodemonMarketDetailActivity.class);
        i.putExtra("extra.codemon.serializable", codemonShopItem);
        // The request code lets onActivityResult recognise returns from this detail screen.
        startActivityForResult(i, Constants.ACTIVITY_VIEW_CODEMON_PURCHASE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the purchase detail screen triggers a new search, which reuses
        // whatever the filter fields currently hold.
        if (requestCode == Constants.ACTIVITY_VIEW_CODEMON_PURCHASE && resultCode == Activity.RESULT_OK) {
            updateSearch();
        }
    }

    @Override
    public void onClick(View v) {
        SoundManager.playSound(GameEvent.Select);
        if (v.getId() == R.id.filter_button) {
            updateSearch();
        }

        // The superclass click handling runs for every view, including the filter button, after
        // the search has been updated.
        super.onClick(v);
    }

    /**
     * Normalises both level fields into the range 1 to 100 with the minimum not above the maximum,
     * and writes any corrected value back to its field. It then sends all filter values to the
     * adapter before reloading, so the reload uses the new filter.
     */
    protected void updateSearch() {

        EditText minLevelText = (EditText) findViewById(R.id.filter_min_level);
        String minValue = minLevelText.getText().toString();

        // An empty minimum means 1, and text that cannot be parsed falls back to 1 and clears the
        // field.
        int minLevel = 1;
        if (minValue != null && minValue.length() > 0) {
            try {
                minLevel = Integer.parseInt(minValue);
            } catch (NumberFormatException e) {
                minLevel = 1;
                minLevelText.setText("");
            }
        }
        // Clamping examples: an entry of 0 becomes 1 and the field shows "1", and an entry of 250
        // becomes 100 and the field shows "100".
        if (minLevel < 1) {
            minLevel = 1;
            minLevelText.setText("1");
        }

        if (minLevel > 100) {
            minLevel = 100;
            minLevelText.setText("100");
        }

        EditText maxLevelText = (EditText) findViewById(R.id.filter_max_level);
        String maxValue = maxLevelText.getText().toString();

        // An empty maximum means 100, and unparseable text such as "abc" falls back to 100 and
        // clears the field.
        int maxLevel = 100;
        if (maxValue != null && maxValue.length() > 0) {
            try {
                maxLevel = Integer.parseInt(maxValue);
            } catch (NumberFormatException e) {
                maxLevel = 100;
                maxLevelText.setText("");
            }
        }

        if (maxLevel > 100) {
            maxLevel = 100;
            maxLevelText.setText("100");
        }

        if (maxLevel < 1) {
            maxLevel = 1;
            maxLevelText.setText("1");
        }

        // Both bounds are already clamped, so swapping keeps them in range. For example, min 80
        // and max 20 become 20 and 80, and both fields are rewritten.
        if (minLevel > maxLevel) {
            int aux = minLevel;
            minLevel = maxLevel;
            maxLevel = aux;

            // swap displayed values too
            minLevelText.setText(String.valueOf(minLevel));
            maxLevelText.setText(String.valueOf(maxLevel));
        }

        Spinner primaryElement = (Spinner) findViewById(R.id.filter_primary_element);
        // Spinner positions are turned into element values through ElementUtils, so the spinner
        // order must match that mapping.
        int primary =  ElementUtils.getElementByPosition(primaryElement.getSelectedItemPosition());

        Spinner secondaryElement = (Spinner) findViewById(R.id.filter_secondary_element);
        int secondary =  ElementUtils.getElementByPosition(secondaryElement.getSelectedItemPosition());

        CheckBox epicCheckbox = (CheckBox) findViewById(R.id.showEpicCodemons);
        boolean epicOnly = epicCheckbox.isChecked();

        setFilterValues(minLevel, maxLevel, primary, secondary, epicOnly);

        findViewById(R.id.codemon_filter_view).setVisibility(View.GONE);

        // The adapter already holds the new filter values when the list reloads.
        mListHanler.onReload();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard through the minimum field's window token, because one of the level
        // fields may still have focus.
        imm.hideSoftInputFromWindow(minLevelText.getWindowToken(), 0);
    }

    private void setFilterValues(int minLevel, int maxLevel, int primary, int secondary, boolean epicOnly) {
        mAdapter.updateSearch(minLevel, maxLevel, primary, secondary, epicOnly);
    }

    @Override
    public void onProfileItemClicked(String username, long userId) {
        SoundManager.playSound(GameEvent.Select);

        Intent i = new Intent(getContext(), OtherProfileActivity.class);
        i.putExtra("intent.extra.username", username);
        i.putExtra("intent.extra.userid.long", userId);

        startActivity(i);
    }

    /**
     * Reads the logged-in user from ApiFactory and formats both balances with the default locale's
     * number format, so 1234567 shows as "1,234,567" under an English US locale.
     */
    public void updatePlayerCreditsInfo() {
        LoggedInUser u = ApiFactory.getInstance().getLoggedInUser();

        TextView usernameText = (TextView) findViewById(R.id.username);
        usernameText.setText(u.getUsername());

        NumberFormat nf = NumberFormat.getInstance();

        TextView gold = ((TextView) findViewById(R.id.credits));
        gold.setText(nf.format(u.getCredits()));

        TextView codebucks = ((TextView) findViewById(R.id.codebucks));
        codebucks.setText(nf.format(u.getCodebucks()));
    }

    @Override
    public void onNetworkOperationCompleted(int size) {
        mListHanler.onNetworkOperationCompleted(size);
    }

    @Override
    public void onError(String message) {
        mListHanler.onError(message);
    }
}
