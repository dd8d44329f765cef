/*
 * Settings screen for search distance, device or custom location, new/used condition, a minimum
 * and maximum price and a category filter. getCurrentProperties copies the stored values from
 * AppPreferences into the views. Each control writes its value back as it changes: the distance
 * when a drag ends, and prices only after validation. Price checks run when the keyboard closes,
 * detected by the root layout growing, or when the optional Done button is tapped. Categories come
 * from DataHolder through ItemPreviewAsync on a background thread and are handed to
 * CategoryAdapter together with the stored filter.
 */
package com.sellafen.catcher.fragment.settings;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellafen.catcher.App;
import com.sellafen.catcher.AppPreferences;
import com.sellafen.catcher.Constant;
import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.adapter.CategoryAdapter;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.dialogues.DialogNotification;
import com.sellafen.catcher.fragment.main.FragmentTestNormalItem;
import com.sellafen.catcher.gui.ExpandableGridView;
import com.sellafen.catcher.model.Category;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.sql.EditorDataInSQL;
import com.sellafen.catcher.utils.Utility;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

public class FragmentSettings extends BaseFragment
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, LoaderManager.LoaderCallbacks<Category[]> {

    /**
     * Lower end of the distance range in meters, read from resources when the class loads; seek
     * bar progress counts meters above it.
     */
    private static final int
            MIN_DISTANCE = App.getInstance().getResources().getInteger(R.integer.min_distance_meters);

    private TextView
            tvDistanceText,
            tvLocationDevice,
            tvLocationCustom,
            tvStateNew,
            tvStateUsed,
            tvCurrencyMax,
            tvCurrencyMin;

    private EditText
            etPriceMax,
            etPriceMin;

    private boolean
            isDeviceLocation,
            isStateNew,
            isStateUsed;

    private String
            categoryFilter;

    private CategoryAdapter
            categoryAdapter;

    private float
            distance;

    private ExpandableGridView
            gridView;

    /**
     * Fixed id under which the category loader is registered; restartLoader destroys and recreates
     * that same loader.
     */
    private final int
            idLoader = 100123;

    private SeekBar
            sekBarDistance;


    private Button
            btnDone;

    /**
     * Toggles the tapped category, rebuilds the filter string from the adapter's selection and
     * stores it right away.
     */
    private AdapterView.OnItemClickListener
            onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            categoryAdapter.updateChecked(position);
            categoryFilter = categoryAdapter.getSelectedCategories();
            saveCategories();
        }
    };

    private static final String
            KILOMETER = "%skm",
            METER = "%sm";

    private static final int
            METERS_IN_KM = 1000;

    /**
     * Set when a price field's text changes to non-empty or its Done key is pressed; they decide
     * which fields are validated when the keyboard closes or Done is tapped.
     */
    private boolean
            priceMaxAmended = false,
            priceMinAmended = false;

    /**
     * Destroying first drops any earlier result. forceLoad is needed because ItemPreviewAsync does
     * not override onStartLoading, so loadInBackground would otherwise not run. Does nothing while
     * the fragment has no activity.
     */
    private void restartLoader() {
        if (getActivity() != null) {
            getLoaderManager().destroyLoader(idLoader);
            getLoaderManager().restartLoader(idLoader, null, this).forceLoad();
        }
    }

    @Override
    public Loader<Category[]> onCreateLoader(int id, Bundle args) {
        return new ItemPreviewAsync(getActivity());
    }

    /**
     * A null array leaves the adapter unchanged; otherwise the categories are passed along with
     * the categoryFilter read in getCurrentProperties.
     */
    @Override
    public void onLoadFinished(Loader<Category[]> loader, Category[] data) {

        if (data != null) {
            categoryAdapter.changeData(data, categoryFilter);
        }
    }

    @Override
    public void onLoaderReset(Loader<Category[]> loader) {

    }

    private void saveDeviceLocation() {
        AppPreferences.getInstance().setSettingsLocationParameter(isDeviceLocation);
        // if changed use is location we have to del local items for exchange cause not relevant
        long userId = DataHolder.getInstance().getCurrentUserId();
        EditorDataInSQL.deleteItemsToBuy(userId);
        // The local items are deleted even offline, while the new location flag and the stored
        // latitude and longitude (index 0 and 1) reach the server only with a connection.
        if (isInternetConnection()) {
            float[] param = AppPreferences.getInstance().getLatitudeLongitude();
            Intent intent = App.getInstance().getNormalIntentForService();
            intent.putExtra(KEY_SETTING_DEVICE_LOCATION, isDeviceLocation);
            intent.putExtra(KEY_SETTING_LAT, param[0]);
            intent.putExtra(KEY_SETTING_LNG, param[1]);
            sendService(RC_API_POST_LAT_LNG, intent);

        }

    }

    private void saveState() {
        AppPreferences.getInstance().setSettingsIsStateNew(isStateNew);
        AppPreferences.getInstance().setSettingsIsStateUsed(isStateUsed);
    }

    private void saveCategories() {

        AppPreferences.getInstance().setSettingsCategoryFilter(categoryFilter);
    }

    private void saveDistance() {
        AppPreferences.getInstance().setSettingsDistance(distance);
    }

    /**
     * Uses the views found in onCreateView, so it must run after they are looked up; each stored
     * setting is copied into its field and the matching view is recolored or relabeled.
     */
    private void getCurrentProperties() {
        distance = AppPreferences.getInstance().getSettingsDistance();
        // Distance is stored in kilometers and the seek bar counts meters above MIN_DISTANCE,
        // e.g. 2.5 becomes progress 2000.
        sekBarDistance.setProgress((int) (distance * METERS_IN_KM) - MIN_DISTANCE);
        // setProgress calls onProgressChanged only when the progress actually changes, so the
        // label is also set directly here.
        setDataTvDistance((int) (distance * METERS_IN_KM));

        isDeviceLocation = AppPreferences.getInstance().getSettingsLocationParameter();
        changeDeviceLocation(isDeviceLocation);

        categoryFilter = AppPreferences.getInstance().getSettingsCategoryFilter();

        isStateUsed = AppPreferences.getInstance().getSettingsIsStateUsed();
        setChecked(tvStateUsed, isStateUsed);

        isStateNew = AppPreferences.getInstance().getSettingsIsStateNew();
        setChecked(tvStateNew, isStateNew);

    }

    /**
     * Inverse of the mapping in getCurrentProperties: the progress is added back to MIN_DISTANCE
     * and divided by 1000 to get kilometers.
     */
    private void updateDistance(int progress) {
        this.distance = (MIN_DISTANCE + progress) / 1000f;
    }

    /**
     * Releases the root view, adapter and grid references before the base class finishes.
     */
    @Override
    public void onDestroy() {
        rootView =  null;
        categoryAdapter = null;
        gridView = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screenName = "Settings";
        rootView = inflater.inflate(R.layout.fr_settings, container, false);

        // When the layout grows back (keyboard hidden), validate the amended prices.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // oldBottom is 0 on the first layout pass, which is excluded, so only a later
                // growth, such as the soft keyboard closing, triggers validation. Both flags are
                // cleared afterwards, which also drops the flags set by the setText calls inside
                // validation.
                if (bottom > oldBottom && oldBottom > 0) {

                    if (priceMaxAmended) {
                        isMaxPricePassValidation();
                    }
                    if (priceMinAmended) {
                        isMinPricePassValidation();
                    }
                    priceMinAmended = false;
                    priceMaxAmended = false;
                }
            }
        });

        btnDone = (Button) rootView.findViewById(R.id.fr_settings_btn_done);

        // getBoolean returns false when the key is missing; the try/catch only logs a failure and
        // leaves Done hidden.
        boolean showDone = false;
        if (getArguments() != null) {
            try {
                showDone = getArguments().getBoolean(KEY_SETTINGS_SHOW_DONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (showDone) {

            if (btnDone.getVisibility() == View.INVISIBLE
                    || btnDone.getVisibility() == View.GONE) {

                btnDone.setVisibility(View.VISIBLE);
            }

            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyBoard();

                    // Only amended fields are checked. A failing maximum skips the minimum check
                    // by short-circuit, and the screen stays open while the error dialog shows.
                    if ((!priceMaxAmended || isMaxPricePassValidation())
                            && (!priceMinAmended || isMinPricePassValidation())) {

                        replaceMainFragment(new FragmentTestNormalItem(), false,
                                R.anim.exit_down,
                                R.anim.enter_down);
                    }
                }
            });

        } else if (btnDone.getVisibility() == View.VISIBLE) {
            btnDone.setVisibility(View.INVISIBLE);
        }

        tvDistanceText = (TextView) rootView.findViewById(R.id.fr_settings_tv_seekBar_value);
        sekBarDistance = (SeekBar) rootView.findViewById(R.id.fr_settings_seekBar);

        tvLocationDevice = (TextView) rootView.findViewById(R.id.fr_settings_tv_location_device);
        tvLocationCustom = (TextView) rootView.findViewById(R.id.fr_settings_tv_location_custom);
        tvStateNew = (TextView) rootView.findViewById(R.id.fr_settings_tv_state_new);
        tvStateUsed = (TextView) rootView.findViewById(R.id.fr_settings_tv_state_used);

        etPriceMax = (EditText) rootView.findViewById(R.id.fr_settings_edittext_price_max);
        etPriceMin = (EditText) rootView.findViewById(R.id.fr_settings_edittext_price_min);
        tvCurrencyMax = (TextView) rootView.findViewById(R.id.fr_settings_edittext_currency_max);
        tvCurrencyMin = (TextView) rootView.findViewById(R.id.fr_settings_edittext_currency_min);

        // These run before the text watchers are attached further down, so filling in the stored
        // prices does not mark them amended.
        setPriceMax();
        setPriceMin();

        // A currency label shows only next to a non-empty price.
        if (etPriceMin.getText().toString().length() > 0) {
            tvCurrencyMin.setVisibility(View.VISIBLE);
        } else {
            tvCurrencyMin.setVisibility(View.GONE);
        }

        if (etPriceMax.getText().toString().length() > 0) {
            tvCurrencyMax.setVisibility(View.VISIBLE);
        } else {
            tvCurrencyMax.setVisibility(View.GONE);
        }

        sekBarDistance.setOnSeekBarChangeListener(this);
        tvLocationDevice.setOnClickListener(this);
        tvLocationCustom.setOnClickListener(this);
        tvStateNew.setOnClickListener(this);
        tvStateUsed.setOnClickListener(this);

        // Started before getCurrentProperties and before categoryAdapter is built below. Loader
        // results are delivered on the main thread after this method returns, so onLoadFinished
        // finds both in place.
        restartLoader();

        getCurrentProperties();

        gridView = (ExpandableGridView) rootView.findViewById(R.id.fr_settings_gridview_categories);
        gridView.setExpanded(true);
        gridView.setOnItemClickListener(onItemClickListener);
        categoryAdapter = new CategoryAdapter(getActivity(), (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        gridView.setAdapter(categoryAdapter);

        // drawerLayout
        lockDrawerLayout();

        etPriceMax.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // Marks the field for validation and hides the keyboard; the layout change that
                // follows runs the check.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    priceMaxAmended = true;
                    hideKeyBoard();
                    handled = true;
                }
                return handled;
            }
        });

        etPriceMin.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    priceMinAmended = true;
                    hideKeyBoard();
                    handled = true;
                }
                return handled;
            }
        });

        etPriceMax.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Any non-empty text marks the field amended. Emptying it does not set the flag,
                // but an earlier flag stays set.
                if (s.length() > 0) {
                    tvCurrencyMax.setVisibility(View.VISIBLE);
                    priceMaxAmended = true;
                } else {
                    tvCurrencyMax.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etPriceMin.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (s.length() > 0) {
                    tvCurrencyMin.setVisibility(View.VISIBLE);
                    priceMinAmended = true;
                } else {
                    tvCurrencyMin.setVisibility(View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * A stored value of zero or less means no limit and leaves the field empty.
     */
    private void setPriceMin() {
        int defaultPrice = AppPreferences.getInstance().getSettingsPriceMin();

        if (defaultPrice > 0) {
            etPriceMin.setText(String.valueOf(defaultPrice));
        } else {
            etPriceMin.setText("");
        }
    }

    private void setPriceMax() {

        int defaultPrice = AppPreferences.getInstance().getSettingsPriceMax();

        if(defaultPrice > 0){
            etPriceMax.setText(String.valueOf(defaultPrice));
        }else{
            etPriceMax.setText("");
        }
    }

    /**
     * Zero clears the stored minimum. A value outside DEFAULT_PRICE_MIN..DEFAULT_PRICE_MAX clears
     * it, shows a dialog and returns false. If a stored maximum exists and is below the new
     * minimum, the two are swapped: typing 80 against a maximum of 50 stores minimum 50 and
     * maximum 80, or clears the minimum if 50 is not above DEFAULT_PRICE_MIN. Each setText here
     * also fires the text watchers.
     */
    private boolean isMinPricePassValidation() {
        boolean isValid = true;

        int tempMin = Utility.getIntValue(etPriceMin.getText()
                .toString());

        if (tempMin == 0) {
            AppPreferences.getInstance().cleanSettingsPriceMin();
            etPriceMin.setText("");
            tvCurrencyMin.setVisibility(View.GONE);

        } else {
            if (tempMin >= Constant.DEFAULT_PRICE_MIN
                    && tempMin <= Constant.DEFAULT_PRICE_MAX) {

                int currentMax = AppPreferences.getInstance().getSettingsPriceMax();

                if (currentMax != 0
                        && tempMin > AppPreferences.getInstance().getSettingsPriceMax()) {
                    if(currentMax > Constant.DEFAULT_PRICE_MIN) {
                        etPriceMin.setText(String.valueOf(currentMax));
                        AppPreferences.getInstance().setSettingsPriceMin(currentMax);
                    }else{
                        etPriceMin.setText("");
                        AppPreferences.getInstance().cleanSettingsPriceMin();
                    }

                    etPriceMax.setText(String.valueOf(tempMin));
                    AppPreferences.getInstance().setSettingsPriceMax(tempMin);

                } else {
                    AppPreferences.getInstance().setSettingsPriceMin(tempMin);
                }

            } else {
                AppPreferences.getInstance().cleanSettingsPriceMin();
                etPriceMin.setText("");
                tvCurrencyMin.setVisibility(View.GONE);

                DialogNotification dialog = new DialogNotification(getActivity(),
                        getString(R.string.min_price_validation_setting));
                dialog.show();
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * Mirrors isMinPricePassValidation for the maximum. A value below a stored minimum swaps them:
     * maximum 20 against minimum 40 stores maximum 40 and minimum 20, or clears the maximum if 40
     * exceeds DEFAULT_PRICE_MAX. Zero clears the maximum, and an out-of-range value clears it,
     * shows a dialog and returns false.
     */
    private boolean isMaxPricePassValidation() {
        boolean isValid = true;

        int tempMax = Utility.getIntValue(etPriceMax.getText()
                .toString());
        if (tempMax == 0) {
            etPriceMax.setText("");
            tvCurrencyMax.setVisibility(View.GONE);
            AppPreferences.getInstance().cleanSettingsPriceMax();
        } else {
            if (tempMax <= Constant.DEFAULT_PRICE_MAX
                    && tempMax >= Constant.DEFAULT_PRICE_MIN) {

                int currentMin = AppPreferences.getInstance().getSettingsPriceMin();

                if (currentMin != 0
                        && tempMax < currentMin) {

                    if(currentMin <= Constant.DEFAULT_PRICE_MAX){
                        etPriceMax.setText(String.valueOf(currentMin));
                        AppPreferences.getInstance().setSettingsPriceMax(currentMin);
                    }else{
                        etPriceMax.setText("");
                        AppPreferences.getInstance().cleanSettingsPriceMax();
                    }

                    etPriceMin.setText(String.valueOf(tempMax));
                    AppPreferences.getInstance().setSettingsPriceMin(tempMax);

                } else {
                    AppPreferences.getInstance().setSettingsPriceMax(tempMax);
                }

            } else {

                AppPreferences.getInstance().cleanSettingsPriceMax();
                etPriceMax.setText("");
                tvCurrencyMax.setVisibility(View.GONE);

                DialogNotification dialog = new DialogNotification(getActivity(),
                        getString(R.string.max_price_validation_setting));
                dialog.show();
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * Shows the settings title and drawer indicator, and unlocks the drawer that onCreateView
     * locks.
     */
    @Override
    protected void initializeToolBar(ToolBarCustom toolBarCustom) {
        toolBarCustom.clearToolBar();
        toolBarCustom.setTitle(getString(R.string.drawer_settings));
        toolBarCustom.setDrawerIndicator(true);
        unLockDrawerLayout();
    }

    @Override
    protected void onDestroyLoader() {
        super.onDestroyLoader();
    }

    /**
     * Device location is applied and saved at once, while custom location is chosen on a map
     * screen. A condition tap toggles that condition and saves both flags.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fr_settings_tv_location_device:
                changeDeviceLocation(true);
                saveDeviceLocation();
                break;
            case R.id.fr_settings_tv_location_custom:
                replaceMainFragment(new SelectPointMapFragment(), true);
                break;
            case R.id.fr_settings_tv_state_new:
                changeStateNew();
                saveState();
                break;
            case R.id.fr_settings_tv_state_used:
                changeStateUsed();
                saveState();
                break;

        }
    }

    /**
     * Back always replaces this screen with FragmentTestNormalItem and reports the event as
     * handled.
     */
    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        replaceMainFragment(new FragmentTestNormalItem(), false);
        return true;
    }

    /**
     * Only recolors the two labels, giving them opposite colors; saving is left to the caller.
     */
    private void changeDeviceLocation(boolean value) {
        isDeviceLocation = value;

        if (isDeviceLocation) {
            tvLocationDevice.setTextColor(getResources().getColor(R.color.settings_text_selected_color));
            tvLocationCustom.setTextColor(getResources().getColor(R.color.settings_text_not_selected_color));
        } else {
            tvLocationCustom.setTextColor(getResources().getColor(R.color.settings_text_selected_color));
            tvLocationDevice.setTextColor(getResources().getColor(R.color.settings_text_not_selected_color));
        }

    }

    private void setChecked(TextView aimedTV, boolean value) {
        if (value == true) {
            aimedTV.setTextColor(getResources().getColor(R.color.settings_text_selected_color));
        } else {
            aimedTV.setTextColor(getResources().getColor(R.color.settings_text_not_selected_color));
        }
    }

    /**
     * Keeps at least one condition selected once one is. Tapping the only selected condition hands
     * over to the other: with only new selected, new becomes false and changeStateUsed finds both
     * false, so it selects used. The mutual call ends because the callee sees the caller's flag
     * already cleared.
     */
    private void changeStateNew() {

        if (isStateNew == true && isStateUsed == true) {
            // both states selected: just deselect this one
            isStateNew = false;

        } else if (isStateNew == true) {
            // only this state selected: switch to the other one
            isStateNew = false;
            changeStateUsed();

        } else {
            // not selected yet
            isStateNew = true;
        }
        setChecked(tvStateNew, isStateNew);
    }


    /**
     * Same rule as changeStateNew, with the two conditions swapped.
     */
    private void changeStateUsed() {

        if (isStateUsed == true && isStateNew == true) {
            // both states selected: just deselect this one
            isStateUsed = false;

        } else if (isStateUsed == true) {
            // only this state selected: switch to the other one
            isStateUsed = false;
            changeStateNew();

        } else {
            // not selected yet
            isStateUsed = true;
        }
        setChecked(tvStateUsed, isStateUsed);
    }

    /**
     * Only the label follows the drag; the value is stored in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        setDataTvDistance(progress + MIN_DISTANCE);
    }

    private void setDataTvDistance(int meters) {

        // Integer division drops the fraction: 750 shows as 750m, and 2500 shows as 2km.
        if (meters < METERS_IN_KM)
            tvDistanceText.setText(String.format(METER, meters));
        else
            tvDistanceText.setText(String.format(KILOMETER, meters / METERS_IN_KM));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Converts the final progress to kilometers and saves it once per drag.
        updateDistance(seekBar.getProgress());
        saveDistance();
    }

    /**
     * Loads the categories from DataHolder off the main thread and returns whatever getCategories
     * gives, null included; onLoadFinished ignores null.
     */
    static final class ItemPreviewAsync extends AsyncTaskLoader<Category[]> {

        public ItemPreviewAsync(Context context) {
            super(context);
        }

        @Override
        public Category[] loadInBackground() {
            return DataHolder.getInstance().getCategories();
        }
    }

}
