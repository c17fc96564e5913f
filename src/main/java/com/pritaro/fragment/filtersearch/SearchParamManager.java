/*
 * Builds a search form inside a caller-supplied LinearLayout and reports the user's choices
 * through SearchParamListener. init appends, in order, a category header, one clickable row per
 * ScannerCategory.getShowList() entry, a search header and a parameter view whose layout depends
 * on the current AppFlavor. A category row click moves the check mark, derives the BrandWorker
 * lookup key, clears and rewires the text fields and shows the parameter view. A search button
 * click builds a new FilterParams from CustomTextWatcher mirrors of the fields. init has to run
 * before any click, since both click paths use the views it creates.
 */
package com.pritaro.fragment.filtersearch;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritaro.R;
import com.pritaro.adapter.TreasureEditorValuesListAdapter;
import com.pritaro.database.parse.BrandWorker;
import com.pritaro.enums.AppFlavor;
import com.pritaro.enums.Gender;
import com.pritaro.enums.ScannerCategory;
import com.pritaro.listener.ApiStringListCallback;
import com.pritaro.model.FilterParams;
import com.pritaro.view.ExtendedGridView;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchParamManager implements View.OnClickListener {

    /**
     * Sub-category id for which the pet form hides its breed fields; compared in
     * updateParamViewVisibility.
     */
    public static final int ANIMAL_OTHER = 8;

    /**
     * Callbacks to the owner: a category row click reports the tapped category, and the search
     * button reports a freshly built FilterParams.
     */
    public static interface SearchParamListener {
        void onCategorySelected(ScannerCategory _category);

        void onSearchClicked(FilterParams _params);
    }


    private final LinearLayout mParent;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final AppFlavor mAppFlavor;

    /**
     * Chosen category; null until init receives one or a row is clicked, and while it is null the
     * parameter view stays hidden.
     */
    private ScannerCategory mSelectedCategory;
    /**
     * Check-mark view of the selected row, kept so its mark can be cleared when another row is
     * picked.
     */
    private View mSelectedCategorySelector;

    /**
     * Flavor-specific form added last by initParams; every branch there assigns it, so the
     * visibility updates can use it after init.
     */
    private View mParamView;

    private SearchParamListener mListener;
    /**
     * BrandWorker lookup key set by initType; null for categories without a list, and a null key
     * disables the autocomplete setup.
     */
    private String mType;

    //region ##### Vehicles
    private AutoCompleteTextView mAutoCompleteManufacturer;
    private AutoCompleteTextView mAutoCompleteModel;
    /**
     * Each watcher mirrors its field's text, null when the field is empty; the search reads these
     * rather than the views.
     */
    private CustomTextWatcher mManufacturerWatcher;
    private CustomTextWatcher mModelWatcher;
    //endregion

    //region ##### Animals
    private AutoCompleteTextView mAutoCompleteBreed1;
    private AutoCompleteTextView mAutoCompleteBreed2;
    private CustomTextWatcher mWatcherBreed1;
    private CustomTextWatcher mWatcherBreed2;
    /**
     * Only assigned by the pet form, so a null value tells updateParamViewVisibility there are no
     * breed fields to toggle.
     */
    private View mWrapperBreed;
    private TreasureEditorValuesListAdapter mTreasureEditorValuesListAdapter;
    private ExtendedGridView mGridView;
    private EditText mChipNumber;
    private EditText mName;
    //endregion

    private FilterParams mSearchParams;

    /**
     * Starts with an empty FilterParams, so the no-argument init prefills the forms from it. The
     * flavor is read once here and fixes which form every later call builds and reads.
     */
    public SearchParamManager(LinearLayout _parent, Context _context, SearchParamListener _listener) {
        mParent = _parent;
        mListener = _listener;
        mContext = _context;
        mLayoutInflater = LayoutInflater.from(_context);
        mAppFlavor = AppFlavor.getCurrentAppType();
        mSearchParams = new FilterParams();
    }

    /**
     * Stores the preselected category and earlier parameters before building, so initCategories
     * can check the matching row and the forms can prefill their fields. mType is not derived
     * here, so autocomplete stays off until a row is clicked.
     */
    public void init(ScannerCategory _selectedCategory, FilterParams _params) {
        mSelectedCategory = _selectedCategory;
        mSearchParams = _params;
        init();
    }

    /**
     * Each call appends a full new set of views to mParent; nothing already in it is removed
     * first.
     */
    public void init() {
        addTextHeader(mContext.getString(R.string.title_select_category));
        initCategories();
        addTextHeader(mContext.getString(R.string.search));
        initParams();

    }

    private void addTextHeader(String _text) {
        View v = mLayoutInflater.inflate(R.layout.item_search_header, mParent, false);
        TextView textView = v.findViewById(R.id.txt_item_search_header);
        textView.setText(_text);
        mParent.addView(v);
    }

    private void initCategories() {

        // Resolves the theme's selectableItemBackground to a resource id so each row gets the
        // standard touch feedback; the id is 0 if the theme does not define it.
        int[] attrs = new int[]{R.attr.selectableItemBackground};
        TypedArray ta = mContext.obtainStyledAttributes(attrs);
        int selectableBackground = ta.getResourceId(0, 0);

        List<ScannerCategory> list = ScannerCategory.getShowList();
        for (int i = 0; i < list.size(); i++) {
            ScannerCategory category = list.get(i);
            View v = mLayoutInflater.inflate(R.layout.scanner_listview_item, mParent, false);

            ImageView img = v.findViewById(R.id.scanner_item_imageView);
            TextView text = v.findViewById(R.id.scanner_item_textView);

            img.setImageResource(category.getDrawableResource());
            text.setText(category.getStringResource());
            v.setOnClickListener(this);
            v.setBackgroundResource(selectableBackground);
            v.setTag(category);

            mParent.addView(v);
            // Dividers go only between rows: with three categories, rows 0 and 1 each get one and
            // row 2 gets none.
            if (i < list.size() - 1) {
                View divider = mLayoutInflater.inflate(R.layout.header_search_divider, mParent, false);
                mParent.addView(divider);
            }

            // Only the preselected row has its check mark set while the rows are built.
            if (mSelectedCategory == category) {
                mSelectedCategorySelector = v.findViewById(R.id.scanner_item_check_imageView);
                mSelectedCategorySelector.setSelected(true);
            }
        }

        // The TypedArray has to be recycled after use; the resource id was already copied out
        // above.
        ta.recycle();
    }


    private void initParams() {
        // Other flavors search by category alone: their parameter view is just the search button.
        switch (mAppFlavor) {
            case KEROAC:
                initParamsVehicle();
                break;
            case PETRYST:
                initParamsPet();
                break;
            default:
                mParamView = mLayoutInflater.inflate(R.layout.item_search_params_category, mParent, false);
                mParamView.findViewById(R.id.btn_search_button).setOnClickListener(this);
                updateParamViewVisibility();
                mParent.addView(mParamView);
        }
    }

    /**
     * Builds the manufacturer and model form, hidden until a category is chosen, which is the same
     * rule updateParamViewVisibility applies.
     */
    private void initParamsVehicle() {
        mManufacturerWatcher = new CustomTextWatcher();
        mModelWatcher = new CustomTextWatcher();

        mParamView = mLayoutInflater.inflate(R.layout.item_search_params_vehicle, mParent, false);
        mAutoCompleteManufacturer = mParamView.findViewById(R.id.edit_search_manufacturer);
        mAutoCompleteModel = mParamView.findViewById(R.id.edit_search_model);
        View btn = mParamView.findViewById(R.id.btn_search_button);

        // Watchers are added before the initial setText, so prefilled values are captured.
        mAutoCompleteManufacturer.addTextChangedListener(mManufacturerWatcher);
        mAutoCompleteModel.addTextChangedListener(mModelWatcher);

        mAutoCompleteManufacturer.setText(mSearchParams.getManufacturer());
        mAutoCompleteModel.setText(mSearchParams.getModel());

        btn.setOnClickListener(this);
        if (mSelectedCategory == null) {
            mParamView.setVisibility(View.GONE);
        } else {
            mParamView.setVisibility(View.VISIBLE);
        }
        mParent.addView(mParamView);
    }

    private void initParamsPet() {
        mWatcherBreed1 = new CustomTextWatcher();
        mWatcherBreed2 = new CustomTextWatcher();

        mParamView = mLayoutInflater.inflate(R.layout.item_search_params_pet, mParent, false);
        mWrapperBreed = mParamView.findViewById(R.id.wrapper_breed);
        mAutoCompleteBreed1 = mParamView.findViewById(R.id.edit_search_breed);
        mAutoCompleteBreed2 = mParamView.findViewById(R.id.edit_search_breed_2);

        mGridView = mParamView.findViewById(R.id.gridview_gender);
        mChipNumber = mParamView.findViewById(R.id.edit_search_chip);
        mName = mParamView.findViewById(R.id.edit_search_name);

        View btn = mParamView.findViewById(R.id.btn_search_button);

        mAutoCompleteBreed1.addTextChangedListener(mWatcherBreed1);
        mAutoCompleteBreed2.addTextChangedListener(mWatcherBreed2);

        mAutoCompleteBreed1.setText(mSearchParams.getBreed1());
        mAutoCompleteBreed2.setText(mSearchParams.getBreed2());

        btn.setOnClickListener(this);

        List<HashMap<String, Integer>> list = Gender.getListMap();
        // -1 means no gender cell is selected at start.
        mTreasureEditorValuesListAdapter = new TreasureEditorValuesListAdapter(list, -1);

        mGridView.setAdapter(mTreasureEditorValuesListAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping toggles the cell's indicator; selecting records the position in the
                // adapter and deselecting stores -1, which createFilterParams treats as no gender.
                // Example: tap cell 1 and the adapter holds 1; tap it again and it holds -1.
                View selector = view.findViewById(R.id.valueImageView);
                selector.setSelected(!selector.isSelected());

                if (selector.isSelected()) {
                    mTreasureEditorValuesListAdapter.setSelected(position);
                } else {
                    mTreasureEditorValuesListAdapter.setSelected(-1);
                }
            }
        });

        updateParamViewVisibility();
        mParent.addView(mParamView);
    }

    /**
     * The model list is fetched on each focus gain, because it depends on the manufacturer text at
     * that moment. The brand key in mType maps to a model key, and animal keys have no mapping, so
     * nothing is fetched for them. Example: mType ListCarBrand with manufacturer text X fetches
     * the ListCarModell entries for X and opens the drop-down.
     */
    private void initModelAutocomplete(final AutoCompleteTextView _view, final Context _context) {
        _view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!TextUtils.isEmpty(mType)) {
                    String modelName = null;

                    if (hasFocus) {
                        switch (mType) {
                            case "ListBicycleBrand":
                                modelName = "ListBicycleModell";
                                break;
                            case "ListCarBrand":
                                modelName = "ListCarModell";
                                break;
                            case "ListBikeBrand":
                                modelName = "ListBikeModell";
                                break;
                            default:
                                //do nothing
                        }

                        // Both a model key and a non-empty manufacturer are required; the watcher
                        // holds null when the manufacturer field is empty.
                        if (!TextUtils.isEmpty(modelName) && !TextUtils.isEmpty(mManufacturerWatcher.getText())) {
                            BrandWorker.getVehicleModels(modelName, mManufacturerWatcher.getText(), new ApiStringListCallback() {
                                @Override
                                public void onSuccess(List<String> _parseObject) {
                                    ArrayAdapter<String> adapter = new ArrayAdapter<>(_context, android.R.layout.simple_dropdown_item_1line,
                                            _parseObject);

                                    _view.setAdapter(adapter);
                                    // The drop-down is opened right after the adapter is set, so
                                    // the list appears without any typing.
                                    _view.showDropDown();
                                }

                                @Override
                                public void onError(ParseException _parseException) {
                                    //No need to handle for this case
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the brand list for mType once and sets it as the adapter; after that a focus gain
     * only opens the drop-down. When mType is null nothing is fetched and any focus listener set
     * earlier stays in place.
     */
    public void initManufacturerAutocomplete(final AutoCompleteTextView _view, final Context _context) {
        if (!TextUtils.isEmpty(mType)) {
            BrandWorker.getBrands(mType, new ApiStringListCallback() {
                @Override
                public void onSuccess(List<String> _parseObject) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(_context, android.R.layout.simple_dropdown_item_1line,
                            _parseObject);

                    _view.setAdapter(adapter);
                }

                @Override
                public void onError(ParseException _parseException) {
                    //No need to handle for this case
                }
            });

            // The listener is registered at once, before the fetch returns, so a focus gain before
            // then opens whatever adapter the view already has.
            _view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        _view.showDropDown();
                    }
                }
            });
        }
    }

    /**
     * Same steps as initManufacturerAutocomplete with the same mType key, so both breed fields
     * receive the same list.
     */
    public void initBreedAutoComplete(final AutoCompleteTextView _view, final Context _context) {
        if (!TextUtils.isEmpty(mType)) {
            BrandWorker.getBrands(mType, new ApiStringListCallback() {
                @Override
                public void onSuccess(List<String> _parseObject) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(_context, android.R.layout.simple_dropdown_item_1line,
                            _parseObject);

                    _view.setAdapter(adapter);
                }

                @Override
                public void onError(ParseException _parseException) {
                    //No need to handle for this case
                }
            });

            _view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        _view.showDropDown();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Rows carry their ScannerCategory in the tag set by initCategories. The listener hears
        // about every row tap, a repeat of the current category included, but the form is only
        // reset when the category changes.
        if (v.getId() == R.id.scanner_list_item) {
            ScannerCategory c = (ScannerCategory) v.getTag();
            mListener.onCategorySelected(c);
            if (mSelectedCategory != c) {
                if (mSelectedCategorySelector != null) {
                    mSelectedCategorySelector.setSelected(false);
                }
                mSelectedCategory = c;
                mSelectedCategorySelector = v.findViewById(R.id.scanner_item_check_imageView);
                mSelectedCategorySelector.setSelected(true);

                // mType has to be set before initParamsEditTexts, whose autocomplete setup reads
                // it, and visibility comes last so the breed wrapper follows the new category.
                initType(mSelectedCategory);
                initParamsEditTexts();
                updateParamViewVisibility();
            }
        }

        if (v.getId() == R.id.btn_search_button) {
            // A new FilterParams is built on each press, and the object passed to init is not
            // modified.
            mListener.onSearchClicked(createFilterParams());
        }
    }

    /**
     * Hides the whole form while no category is chosen; otherwise the pet form also hides its
     * breeds when the sub-category id is ANIMAL_OTHER (8).
     */
    private void updateParamViewVisibility() {
        if (mSelectedCategory == null) {
            mParamView.setVisibility(View.GONE);
        } else {
            mParamView.setVisibility(View.VISIBLE);
            // Only the pet form has the breed wrapper; other flavors list animals without it.
            if (mWrapperBreed != null) {
                if (mSelectedCategory.getSubCategoryId() == ANIMAL_OTHER) {
                    mWrapperBreed.setVisibility(View.GONE);
                } else {
                    mWrapperBreed.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Watchers are reset and then the fields are cleared; setText("") also reports empty text to
     * onTextChanged, which leaves the watchers null as well. Flavors other than these two have no
     * text fields to reset.
     */
    private void initParamsEditTexts() {
        switch (mAppFlavor) {
            case KEROAC:
                mManufacturerWatcher.resetText();
                mModelWatcher.resetText();

                mAutoCompleteManufacturer.setText("");
                mAutoCompleteModel.setText("");

                initManufacturerAutocomplete(mAutoCompleteManufacturer, mContext);
                initModelAutocomplete(mAutoCompleteModel, mContext);
                break;
            case PETRYST:
                mWatcherBreed1.resetText();
                mWatcherBreed2.resetText();

                mAutoCompleteBreed1.setText("");
                mAutoCompleteBreed2.setText("");

                initBreedAutoComplete(mAutoCompleteBreed1, mContext);
                initBreedAutoComplete(mAutoCompleteBreed2, mContext);
                break;
            default:
                //Do nothing
        }
    }

    /**
     * Maps a category to its BrandWorker list key, for example CAT to ListCatBrand; any other
     * category gets null, which turns off the autocomplete setup.
     */
    private void initType(ScannerCategory _category) {
        switch (_category) {
            case CAR:
                mType = "ListCarBrand";
                break;
            case BICYCLE:
                mType = "ListBicycleBrand";
                break;
            case MOTORCYCLE:
                mType = "ListBikeBrand";
                break;

            case CAT:
                mType = "ListCatBrand";
                break;
            case DOG:
                mType = "ListDogBrand";
                break;
            case HORSE:
                mType = "ListHorseBrand";
                break;
            default:
                mType = null;
        }
    }

    /**
     * Manufacturer, model and breed come from the watchers, so they are null when their fields are
     * empty. Every branch puts the selected category's sub-category id into the filter list, so a
     * category must be selected; the search button is only visible when one is.
     */
    private FilterParams createFilterParams() {
        FilterParams filter = new FilterParams();

        switch (mAppFlavor) {
            case KEROAC:
                ArrayList<Integer> filterList = new ArrayList<>();
                filterList.add(mSelectedCategory.getSubCategoryId());
                filter.setFilterList(filterList);
                filter.setModel(mModelWatcher.getText());
                filter.setManufacturer(mManufacturerWatcher.getText());
                break;
            case PETRYST:
                ArrayList<Integer> list = new ArrayList<>();
                list.add(mSelectedCategory.getSubCategoryId());
                filter.setFilterList(list);
                filter.setBreed1(mWatcherBreed1.getText());
                filter.setBreed2(mWatcherBreed2.getText());

                int selectedGenderPosition = mTreasureEditorValuesListAdapter.getSelected();
                // The adapter position is used directly as an index into Gender.values(), so this
                // relies on the grid order from Gender.getListMap matching the enum order.
                if (selectedGenderPosition > -1) {
                    Gender selectedGender = Gender.values()[selectedGenderPosition];
                    filter.setGender(selectedGender.getParseValue());
                }

                // Chip and name are read from the views themselves and are left unset when empty.
                if (!TextUtils.isEmpty(mChipNumber.getText())) {
                    filter.setChip(mChipNumber.getText().toString());
                }

                if (!TextUtils.isEmpty(mName.getText())) {
                    filter.setName(mName.getText().toString());
                }
                break;
            default:
                ArrayList<Integer> categories = new ArrayList<>();
                categories.add(mSelectedCategory.getSubCategoryId());
                filter.setFilterList(categories);
        }


        return filter;
    }

    /**
     * Holds the last non-empty text of the field it watches, or null once the text becomes empty
     * or resetText is called; only onTextChanged and resetText change it.
     */
    public static class CustomTextWatcher implements TextWatcher {
        private String mText;

        public CustomTextWatcher() {
            mText = null;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text maps to null rather than to an empty string, so callers can test it with
            // TextUtils.isEmpty or a null check.
            if (s.length() > 0) {
                mText = s.toString();
            } else {
                mText = null;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        public String getText() {
            return mText;
        }

        public void resetText() {
            mText = null;
        }
    }
}
