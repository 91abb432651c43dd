/*
 * Shows codemons in a ServerListHandler backed by a CodemonAdapter, filtered by a pair of
 * elements, a level range, an arcane/normal search mode, an epics-only switch and typed name text.
 * onViewCreated first calls processParameters, which reads the filters from the fragment
 * arguments, or else the activity intent extras, and falls back to default shared preferences; it
 * then wires the spinners, the empty-list message and the listeners. Each reload goes through
 * updateResults, which pushes the current fields into the adapter and saves to preferences the
 * filters that the arguments don't contain. A click either opens the detail activity, sharing the
 * adapter cursor with it, or returns the chosen id to the calling activity.
 */
package net.brisavia.codemon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.NetworkedAdapterListener;
import net.brisavia.codemon.ui.ServerListHandler;
import net.brisavia.codemon.ui.SortTypesAdapter;
import net.brisavia.codemon.util.CodemonUtils;
import net.brisavia.codemon.util.ElementUtils;

/**
 * Displays a filtered list of codemons.
 */
public class CodemonListFragment extends CodemonBaseFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener, NetworkedAdapterListener,
        TextWatcher, AdapterView.OnItemLongClickListener, AdapterView.OnItemSelectedListener {

    public static final String FILTER_AVAILABLE = "filter_available";

    /**
     * Boolean argument read into mExcludeDeadAndChallenging, which is handed to the adapter's
     * setShowAvailable.
     */
    public static final String EXTRA_FILTER_CHALLENGING = "codemon.list.filter.deadorchallenging";

    public static final String EXTRA_PURE_ONLY = "codemon.list.filter.pure.only.boolean";

    /**
     * The element keys, the arcane mode key, the level keys and the epics key are used both as
     * argument keys and as shared preference keys, so a saved search is read back under the same
     * names.
     */
    public static final String EXTRA_FILTER_PRIMARY = "codemon.list.filter.primary.element.int";

    /**
     * When this argument is present, the level range becomes fixed from two levels below it up to
     * it, and the level fields are disabled.
     */
    public static final String EXTRA_LEVEL_FILTER = "codemon.list.filter.level";

    public static final String EXTRA_FILTER_MIN_LEVEL = "codemon.list.filter.minLevel.int";

    public static final String EXTRA_FILTER_MAX_LEVEL = "codemon.list.filter.maxLevel.int";

    /**
     * Floor for the minimum level: stored or typed minimums below it are raised to it.
     */
    public static final String EXTRA_FILTER_ABSOLUTE_MIN_LEVEL = "codemon.list.filter.minLevel.absolute.int";

    public static final String ACTION_SELECT = "action.select";

    public static final String EXTRA_FILTER_SECONDARY = "codemon.list.filter.secondary.element.int";

    public static final String EXTRA_CODEMON_ID = "codemon.id";

    public static final String EXTRA_ACTION = "codemon.list.action";

    public static final String ACTION_DETAIL = "action.view";

    public static final String EXTRA_ARCANE_MODE = "codemon.list.filter.arcane.mode.string";

    /**
     * If this element equals the primary filter, the primary filter is reset to ElementUtils.ALL;
     * the value is also passed to the adapter.
     */
    public static final String EXTRA_PURE_REMOVE_ELEMENT = "codemon.list.filter.element.remove.int";

    /**
     * Read only from shared preferences in onViewCreated, but saved under the same rule as the
     * argument-backed filters.
     */
    private static final String EXTRA_ONLY_EPICS = "codemon.list.filter.epicsOnly.int";

    /**
     * The bundle holds both element keys, so isCodemonTypePreselected becomes true: the options
     * menu and the name filter are hidden, and the level range is fixed at 1 to 100.
     */
    public static CodemonListFragment newInstance(int priElement,
            int secElement, SearchMode mode) {
        Bundle params = new Bundle();
        params.putInt(EXTRA_FILTER_PRIMARY, priElement);
        params.putInt(EXTRA_FILTER_SECONDARY, secElement);
        params.putString(EXTRA_ARCANE_MODE, mode.toString());

        return newInstance(params);
    }

    
    public static CodemonListFragment newInstance(Bundle extras) {
        CodemonListFragment f = new CodemonListFragment();

        f.setArguments(extras);
        return f;
    }

    /**
     * A fragment built directly keeps null arguments, so its filters come from the hosting
     * activity's intent extras and saveElementsIfNotPassedAsParams stores nothing.
     */
    public CodemonListFragment() {
        setArguments(null);
    }

    private CodemonAdapter mAdapter;

    /**
     * An element constant; ElementUtils.ALL means no filter on this element.
     */
    private int mPrimaryFilter;

    private boolean mExcludeDeadAndChallenging;

    private int mSecondaryFilter;

    private String mAction;

    private int mMinLevel;

    private int mMaxLevel;

    /**
     * Mode requested by the parameters; it decides whether the search mode spinner can be changed
     * and whether the summon button appears.
     */
    private SearchMode mArcaneMode;

    static final String PREF_SORT_TYPE_CODEMON_LIST = "codemon.list.sort.type.string";

    private int mRemovePureElement;

    private boolean mSearchPuresOnly;

    private int mAbsoluteMinLevel;

    private ServerListHandler mList;

    /**
     * Mode actually sent to the adapter; it is taken from mArcaneMode, from preferences, or from
     * the spinner in performFilter.
     */
    private SearchMode mSearchMode;

    private boolean mShowOnlyEpics;

    /**
     * Replaced in onViewCreated by the value stored under PREF_SORT_TYPE_CODEMON_LIST.
     */
    private SortTypesAdapter.SortType mSortType = SortTypesAdapter.SortType.XpDesc;

    /**
     * Applies the typed text as name filter.
     */
    @Override
    public void afterTextChanged(Editable s) {
        TextView codemonFilter = (TextView) findViewById(R.id.codemon_filter_text);
        mAdapter.setFilterString(codemonFilter.getText().toString());

        // Passes false so that the keyboard stays open while the user is typing.
        updateResults(false);
    }

    /**
     * Not used.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.codemon_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both spinners get their adapters before processParameters, so its setSelection calls
        // index into these icon lists.
        Spinner primary = (Spinner) findViewById(R.id.filter_primary_element);
        primary.setAdapter(new ElementsIconsAdapter(getContext()));

        Spinner secondary = (Spinner) findViewById(R.id.filter_secondary_element);
        secondary.setAdapter(new ElementsIconsAdapter(getContext()));

        // Try to setup the list
        processParameters();

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getContext());

        Bundle args = getArguments();
        if (args == null) {
            args = getActivity().getIntent().getExtras();
        }

        // The epics-only flag comes only from preferences, never from the arguments.
        mShowOnlyEpics = prefs.getBoolean(EXTRA_ONLY_EPICS, false);

        CheckBox epicCodemons = (CheckBox) findViewById(R.id.showEpicCodemons);
        epicCodemons.setChecked(mShowOnlyEpics);

        if (mSearchPuresOnly) {
            // If searching only pure codemons, activate a listener to keep
            // both spinners with the same values
            findViewById(R.id.filter_secondary_element).setEnabled(false);
            ((Spinner) findViewById(R.id.filter_primary_element))
                    .setOnItemSelectedListener(this);
            // Searching pure codemons forces normal mode, and the search mode spinner is then
            // disabled below.
            mArcaneMode = SearchMode.NormalOnly;
            mSearchMode = SearchMode.NormalOnly;
        }

        Spinner searchModeSpinner = (Spinner) findViewById(R.id.filter_arcane_mode);
        // Spinner positions are 0 All, 1 ArcaneOnly and 2 NormalOnly, the same order that
        // performFilter decodes.
        if (mArcaneMode == SearchMode.All) {
            // Enable selecting search mode
            searchModeSpinner.setEnabled(true);

            String searchModeParam = prefs.getString(EXTRA_ARCANE_MODE,
                    SearchMode.All.toString());
            // valueOf throws IllegalArgumentException if the stored string is not a SearchMode
            // constant name.
            mSearchMode = SearchMode.valueOf(searchModeParam);

            if (mSearchMode != SearchMode.All) {
                searchModeSpinner.setSelection(mSearchMode == SearchMode.ArcaneOnly ? 1
                        : 2);
            }
        } else {
            // Don't allow selecting search mode
            searchModeSpinner.setEnabled(false);

            // The mode is fixed, so the spinner only shows it: 1 for ArcaneOnly, 2 for anything
            // else.
            searchModeSpinner.setSelection(mArcaneMode == SearchMode.ArcaneOnly ? 1
                    : 2);

            if (mArcaneMode == SearchMode.ArcaneOnly) {
                // Add arcane codemon
                Button button = (Button) findViewById(R.id.list_extra_option);
                button.setText(R.string.summon_arcane);
                button.setOnClickListener(this);
                button.setVisibility(View.VISIBLE);
            }
        }

        // Read before the adapter is built, because the adapter constructor takes the sort type.
        String sortTypeString = PreferenceManager.getDefaultSharedPreferences(
                getContext()).getString(PREF_SORT_TYPE_CODEMON_LIST,
                SortTypesAdapter.SortType.XpDesc.toString());
        mSortType = SortTypesAdapter.SortType.valueOf(sortTypeString);

        mAdapter = new CodemonAdapter(getContext(), this, mSortType);
        mAdapter.setShowAvailable(mExcludeDeadAndChallenging);

        mList = (ServerListHandler) findViewById(R.id.list);

        String emptyMessage;

        // A generic message is used when either element is unfiltered; otherwise the race name is
        // formatted in, and it is the arcane name unless the requested mode is NormalOnly.
        if (mPrimaryFilter == ElementUtils.ALL
                || mSecondaryFilter == ElementUtils.ALL) {
            emptyMessage = getString(R.string.no_codemons_found);
        } else {
            String noCodemonOfThis = getString(R.string.no_codemons_found_of_this);
            if (mArcaneMode == SearchMode.NormalOnly) {
                emptyMessage = String.format(noCodemonOfThis, CodemonUtils
                        .getRaceName(getContext(), mPrimaryFilter,
                                mSecondaryFilter));
            } else {
                emptyMessage = String.format(noCodemonOfThis, CodemonUtils
                        .getArcaneRaceName(getContext(), mPrimaryFilter,
                                mSecondaryFilter));
            }
        }

        mList.setEmptyListMessages(emptyMessage, null, R.drawable.unknown, null);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mList.setOnItemLongClickListener(this);

        // Ensure activity does not open the keyboard when displaying
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        findViewById(R.id.filter_button).setOnClickListener(this);

        TextView codemonFilter = (TextView) findViewById(R.id.codemon_filter_text);

        // With preselected types the name filter is hidden and gets no watcher, so the typed
        // filter string never changes.
        if (isCodemonTypePreselected()) {
            codemonFilter.setVisibility(View.GONE);
        } else {
            codemonFilter.addTextChangedListener(this);
        }
    }

    /**
     * True only when the fragment arguments hold both element keys; intent extras don't count
     * here, unlike in processParameters.
     */
    private boolean isCodemonTypePreselected() {
        return getArguments() != null
                && getArguments().containsKey(EXTRA_FILTER_PRIMARY)
                && getArguments().containsKey(EXTRA_FILTER_SECONDARY);
    }

    /**
     * Registered only in pure-only mode, this copies the primary spinner position into the
     * disabled secondary spinner so that both show the same element.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
            int position, long id) {
        ((Spinner) findViewById(R.id.filter_secondary_element))
                .setSelection(position);
        ((Spinner) findViewById(R.id.filter_secondary_element)).invalidate();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Order matters: the elements are read first, then the remove-element rule and arcane ordering
     * are applied, then the spinners, action and level range are set, and mSearchMode is copied
     * from mArcaneMode at the end.
     */
    protected void processParameters() {
        // -1 marks an absent level filter and an absent remove-element value.
        final int defValue = -1;

        mExcludeDeadAndChallenging = false;

        Bundle args1 = getArguments();
        if (args1 == null) {
            args1 = getActivity().getIntent().getExtras();
        }
        final Bundle args = args1;

        // Default value
        mPrimaryFilter = ElementUtils.ALL;
        mSecondaryFilter = ElementUtils.ALL;

        // Secondary filter disabled by default
        mSearchPuresOnly = false;
        mArcaneMode = SearchMode.All;

        mPrimaryFilter = getFromArgsOrRestore(EXTRA_FILTER_PRIMARY,
                ElementUtils.ALL, args);
        mSecondaryFilter = getFromArgsOrRestore(EXTRA_FILTER_SECONDARY,
                ElementUtils.ALL, args);

        int filter = defValue;

        if (args != null) {
            filter = args.getInt(EXTRA_LEVEL_FILTER, defValue);
            mAction = args.getString(EXTRA_ACTION);
            mExcludeDeadAndChallenging = args.getBoolean(
                    EXTRA_FILTER_CHALLENGING, false);

            mSearchPuresOnly = args.getBoolean(EXTRA_PURE_ONLY, false);

            mRemovePureElement = args.getInt(EXTRA_PURE_REMOVE_ELEMENT,
                    defValue);

            // For example, a remove element equal to the requested primary element turns the
            // primary filter into ElementUtils.ALL.
            if (mRemovePureElement == mPrimaryFilter) {
                mPrimaryFilter = ElementUtils.ALL;
            }

            String arcaneMode = args.getString(EXTRA_ARCANE_MODE);
            if (arcaneMode != null && arcaneMode.length() > 0) {
                mArcaneMode = SearchMode.valueOf(arcaneMode);
            }
        }

        // In arcane mode the pair is ordered ascending, so primary 5 and secondary 2 become 2 and
        // 5.
        if (mArcaneMode == SearchMode.ArcaneOnly) {
            // Let's order the filters:
            if (mPrimaryFilter > mSecondaryFilter) {
                // Flip them
                final int tmp = mPrimaryFilter;
                mPrimaryFilter = mSecondaryFilter;
                mSecondaryFilter = tmp;
            }
        }

        boolean showMenu = !isCodemonTypePreselected();
        setHasOptionsMenu(showMenu);

        if (showMenu) {
            Spinner primaryElement = (Spinner) findViewById(R.id.filter_primary_element);
            // Maps an element value to a spinner position with wraparound; for example, element 3
            // gives position 4 and element 8 gives (8 + 1) % 9 = 0.
            primaryElement
                    .setSelection((mPrimaryFilter + 1) % 9);

            Spinner secondaryElement = (Spinner) findViewById(R.id.filter_secondary_element);
            secondaryElement
                    .setSelection((mSecondaryFilter + 1) % 9);
        }

        if (mAction == null || mAction.length() == 0) {
            // Default action to view
            mAction = ACTION_DETAIL;
        }

        // For example, level 10 gives the range 8 to 10, and level 2 gives max(1, 0) = 1, so the
        // range is 1 to 2; the fields are disabled.
        if (filter != defValue) {
            // If level parameter was passed, use it
            mExcludeDeadAndChallenging = true;
            mMinLevel = Math.max(1, filter - 2);
            mMaxLevel = filter;

            setLevelSelection(mMinLevel, mMaxLevel, false);
        } else {
            mAbsoluteMinLevel = 1;

            // Only a free search restores stored levels; with preselected types the range is
            // always 1 to 100.
            if (showMenu) {
                // Try to read stored values
                mMinLevel = getFromArgsOrRestore(EXTRA_FILTER_MIN_LEVEL, 1,
                        args);

                mAbsoluteMinLevel = getFromArgsOrRestore(
                        EXTRA_FILTER_ABSOLUTE_MIN_LEVEL, 1, args);

                if (mMinLevel < mAbsoluteMinLevel) {
                    mMinLevel = mAbsoluteMinLevel;
                }

                mMaxLevel = getFromArgsOrRestore(EXTRA_FILTER_MAX_LEVEL, 100,
                        args);
            } else {
                mMinLevel = 1;
                mMaxLevel = 100;
            }

            setLevelSelection(mMinLevel, mMaxLevel, true);
        }

        // onViewCreated may still replace this with the stored mode when mArcaneMode is All.
        mSearchMode = mArcaneMode;
    }

    /**
     * An argument key wins when present, even if it holds a different type; otherwise the stored
     * preference is used, then defValue.
     */
    private int getFromArgsOrRestore(String key, int defValue, Bundle args) {
        return args != null && args.containsKey(key) ? args.getInt(key)
                : PreferenceManager.getDefaultSharedPreferences(
                        getBaseContext()).getInt(key, defValue);
    }

    private void setLevelSelection(int minLevel, int maxLevel, boolean enable) {
        EditText minLevelText = (EditText) findViewById(R.id.filter_min_level);
        // Only the shown text is clamped to at least 1; the field passed in is left unchanged.
        minLevelText.setText(String.valueOf(Math.max(1, minLevel)));
        minLevelText.setEnabled(enable);

        EditText maxLevelText = (EditText) findViewById(R.id.filter_max_level);
        maxLevelText.setText(String.valueOf(maxLevel));
        maxLevelText.setEnabled(enable);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        SoundManager.playSound(GameEvent.Select);

        // With the default action, the detail view gets the list position and the adapter cursor
        // through a static setter; any other action returns a result.
        if (mAction.equals(ACTION_DETAIL)) {
            // If no action has been passed, show detail view
            Intent i = new Intent(getContext(), CodemonDetailActivity.class);
            i.putExtra("extras.codemon.position",
                    position);

            CodemonDetailActivity.setSharedCursor(mAdapter.getCursor());

            startActivity(i);
        } else {
            // Store the parameter
            getActivity().getIntent().putExtra(EXTRA_CODEMON_ID,
                    String.valueOf(id));
            // Return to invoker inmediately
            getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
            getActivity().finish();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        SoundManager.playSound(GameEvent.Select);

        // Long press goes to detail view
        Intent i = new Intent(getContext(), CodemonDetailActivity.class);
        i
                .putExtra("extras.codemon.position",
                        position);

        CodemonDetailActivity.setSharedCursor(mAdapter.getCursor());

        startActivity(i);

        // Returning true consumes the long press, so a select action doesn't also run for this
        // item.
        return true;
    }

    /**
     * Add the options menu to the display.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.codemon_list, menu);
    }

    /**
     * Record the current position of the list
     */
    @Override
    public void onPause() {
        super.onPause();

        // The saved position is restored in onNetworkOperationCompleted after the next load.
        mList.saveCurrentPosition();
    }

    /**
     * When resumed, we will need to get again the data.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateResults(true);
    }

    /**
     * Called on resume, on typing, after Filter and on sort change; the keyboard is hidden using
     * the min level field's window token.
     */
    private void updateResults(boolean andHideKeyboard) {
        mList.onReload();

        if (andHideKeyboard) {
            EditText minLevelText = (EditText) findViewById(R.id.filter_min_level);

            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm
                    .hideSoftInputFromWindow(minLevelText.getWindowToken(),
                            0);
        }

        mAdapter.setFilterParams(mMinLevel, mMaxLevel, mPrimaryFilter,
                mSecondaryFilter, mShowOnlyEpics, mSearchPuresOnly,
                mSearchMode, mRemovePureElement);

        saveElementsIfNotPassedAsParams();
    }

    /**
     * Writes default values under the same keys that processParameters and onViewCreated read; the
     * absolute minimum level and the sort type are left unchanged.
     */
    public static void resetSearchSaveParams(Context c) {
        SharedPreferences.Editor e = PreferenceManager
                .getDefaultSharedPreferences(c).edit();

        e.putString(EXTRA_ARCANE_MODE, SearchMode.All.toString());
        e.putInt(EXTRA_FILTER_PRIMARY, ElementUtils.ALL);
        e.putInt(EXTRA_FILTER_SECONDARY, ElementUtils.ALL);
        e.putBoolean(EXTRA_ONLY_EPICS, false);
        e.putInt(EXTRA_FILTER_MIN_LEVEL, 1);
        e.putInt(EXTRA_FILTER_MAX_LEVEL, 100);

        e.commit();
    }

    /**
     * Keys present in the arguments are not overwritten; the minimum level is saved only when it
     * differs from the floor, so a minimum equal to the floor keeps the earlier stored value.
     */
    private void saveElementsIfNotPassedAsParams() {
        SharedPreferences.Editor e = PreferenceManager
                .getDefaultSharedPreferences(getContext()).edit();

        saveIfNotPassed(EXTRA_ARCANE_MODE, mSearchMode.toString(), e);
        saveIfNotPassed(EXTRA_FILTER_PRIMARY, mPrimaryFilter, e);
        saveIfNotPassed(EXTRA_FILTER_SECONDARY, mSecondaryFilter, e);
        saveIfNotPassed(EXTRA_ONLY_EPICS, mShowOnlyEpics, e);

        if (isCodemonTypePreselected() == false) {
            if (mMinLevel != mAbsoluteMinLevel) {
                saveIfNotPassed(EXTRA_FILTER_MIN_LEVEL, mMinLevel, e);
            }
            saveIfNotPassed(EXTRA_FILTER_MAX_LEVEL, mMaxLevel, e);
        }

        e.commit();
    }

    /**
     * The three overloads differ only in the value type, and each one writes only when arguments
     * exist and lack the key.
     */
    private void saveIfNotPassed(String key, boolean value,
            SharedPreferences.Editor e) {
        if (getArguments() != null && getArguments().containsKey(key) == false) {
            e.putBoolean(key, value);
        }
    }

    private void saveIfNotPassed(String key, int value,
            SharedPreferences.Editor e) {
        if (getArguments() != null && getArguments().containsKey(key) == false) {
            e.putInt(key, value);
        }
    }

    private void saveIfNotPassed(String key, String value,
            SharedPreferences.Editor e) {
        if (getArguments() != null && getArguments().containsKey(key) == false) {
            e.putString(key, value);
        }
    }

    /**
     * Called when an options menu has been selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SoundManager.playSound(GameEvent.Select);

        boolean utilized = true;

        switch (item.getItemId()) {
        case R.id.menu_search:
            // Shows the filter panel with a slide-down animation; performFilter hides it again.
            final View filterLayout = findViewById(R.id.codemon_filter_view);

            final Animation animation = AnimationUtils.loadAnimation(
                    getContext(), R.animator.slide_down);

            filterLayout.startAnimation(animation);
            filterLayout.setVisibility(View.VISIBLE);
            break;
        default:
            utilized = super.onOptionsItemSelected(item);
        }

        return utilized;
    }

    @Override
    public void onClick(View v) {
        SoundManager.playSound(GameEvent.Select);

        if (v.getId() == R.id.filter_button) {
            // Apply filters
            performFilter(v);
        } else if (v.getId() == R.id.list_extra_option) {
            Intent i = new Intent(getContext(), ArcaneSummonActivity.class);
            startActivity(i);
        }
    }

    private void performFilter(View v) {
        CheckBox epicCodemons = (CheckBox) findViewById(R.id.showEpicCodemons);
        mShowOnlyEpics = epicCodemons.isChecked();

        EditText minLevelText = (EditText) findViewById(R.id.filter_min_level);

        String minValue = minLevelText.getText().toString();
        // An empty field gives 1, and an unparsable field gives 1 with its text cleared; the
        // result is raised to the floor with a toast and capped at 100.
        mMinLevel = 1;

        if (minValue != null && minValue.length() > 0) {
            try {
                mMinLevel = Integer.parseInt(minValue);
            } catch (NumberFormatException nfe) {
                mMinLevel = 1;
                minLevelText.setText("");
            }
        }
        if (mMinLevel < mAbsoluteMinLevel) {
            mMinLevel = mAbsoluteMinLevel;
            minLevelText.setText(String.valueOf(mMinLevel));

            Toast.makeText(
                    getContext(),
                    String.format(
                            getString(R.string.minimum_level_required),
                            mAbsoluteMinLevel), Toast.LENGTH_LONG).show();
        }
        if (mMinLevel > 100) {
            mMinLevel = 100;
            minLevelText.setText("100");
        }

        EditText maxLevelText = (EditText) findViewById(R.id.filter_max_level);
        String maxValue = maxLevelText.getText().toString();
        // An empty or unparsable field gives 100; the result is then clamped into 1 to 100.
        mMaxLevel = 100;

        if (maxValue != null && maxValue.length() > 0) {
            try {
                mMaxLevel = Integer.parseInt(maxValue);
            } catch (NumberFormatException nfe) {
                mMaxLevel = 100;
                maxLevelText.setText("");
            }
        }
        if (mMaxLevel > 100) {
            mMaxLevel = 100;
            maxLevelText.setText("100");
        }
        if (mMaxLevel < 1) {
            mMaxLevel = 1;
            maxLevelText.setText("1");
        }
        // An inverted range is swapped, so 50 to 20 becomes 20 to 50, and both fields show the new
        // values.
        if (mMinLevel > mMaxLevel) {
            int aux = mMinLevel;
            mMinLevel = mMaxLevel;
            mMaxLevel = aux;

            minLevelText.setText(String.valueOf(mMinLevel));
            maxLevelText.setText(String.valueOf(mMaxLevel));
        }

        Spinner primaryElement = (Spinner) findViewById(R.id.filter_primary_element);
        mPrimaryFilter = ElementUtils.getElementByPosition(primaryElement
                .getSelectedItemPosition());

        // In pure mode the disabled secondary spinner is ignored, and the secondary filter copies
        // the primary.
        if (mSearchPuresOnly) {
            // If pure only, then propagate
            mSecondaryFilter = mPrimaryFilter;
        } else {
            Spinner secondaryElement = (Spinner) findViewById(R.id.filter_secondary_element);
            mSecondaryFilter = ElementUtils.getElementByPosition(secondaryElement
                    .getSelectedItemPosition());
        }

        Spinner searchModeSpinner = (Spinner) findViewById(R.id.filter_arcane_mode);
        // Position 0 is All and 1 is ArcaneOnly; any other position is NormalOnly.
        switch (searchModeSpinner.getSelectedItemPosition()) {
        case 0:
            mSearchMode = SearchMode.All;
            break;
        case 1:
            mSearchMode = SearchMode.ArcaneOnly;
            break;
        default:
            mSearchMode = SearchMode.NormalOnly;
            break;
        }

        View filterLayout = findViewById(R.id.codemon_filter_view);
        filterLayout.setVisibility(View.GONE);

        updateResults(true);
    }

    @Override
    public void onNetworkOperationCompleted(int size) {
        mList.onNetworkOperationCompleted(size);
        // Restores the scroll position saved in onPause once the new data has arrived.
        mList.restorePosition();
    }

    @Override
    public void onError(String message) {
        mList.onError(message);
    }

    /**
     * Not used.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void onSortTypeChanged(SortTypesAdapter.SortType type) {
        mSortType = type;

        // Before onViewCreated builds the adapter, only the field is set and nothing is stored;
        // onViewCreated later replaces it with the stored value.
        if (mAdapter != null) {
            SharedPreferences.Editor edit = PreferenceManager
                    .getDefaultSharedPreferences(getContext()).edit();

            edit.putString(PREF_SORT_TYPE_CODEMON_LIST, mSortType.toString());
            edit.commit();

            mAdapter.setSortingType(mSortType);

            updateResults(true);
        }

    }
}
