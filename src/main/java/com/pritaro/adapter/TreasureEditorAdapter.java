/*
 * Builds an editable form row by row inside a caller-supplied ViewGroup, using text rows backed by
 * an AutoCompleteTextView and image-grid rows for single or multiple choice. A text row's
 * behaviour is chosen by the view id the caller passes. The year field offers the last hundred
 * years, and the manufacturer and both breed fields fetch suggestions through
 * BrandWorker.getBrands for the given list type. The model field fetches models for the brand
 * typed last. That brand text is kept in a field shared by all rows of one editor, so the brand
 * row's text must change before the model row gains focus for model suggestions to appear. Each
 * add appends a one-pixel divider while the divider flag is set.
 */
package com.pritaro.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.TextView;

import com.pritaro.R;
import com.pritaro.database.parse.BrandWorker;
import com.pritaro.listener.ApiStringListCallback;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TreasureEditorAdapter {
    private ViewGroup parent;
    private boolean isDivider = true;
    private LayoutInflater layoutInflater;
    /**
     * Written by the manufacturer and breed rows on every text change and read by the model row
     * when it gains focus. If several such rows exist, the one edited last wins.
     */
    private String brandName;

    public TreasureEditorAdapter(ViewGroup parent) {
        this.parent = parent;
        layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Passes a null type, so a model row added through this overload never looks up models.
     */
    public void addView(int id, final int labelResId, int hintResId, String value, TextWatcher textWatcher) {
        parent.addView(getView(id, labelResId, hintResId, value, textWatcher, null));
        if (isDivider) {
            addDivider();
        }
    }

    /**
     * type names the brand list for brand-like rows, for example "ListCarBrand". A model row uses
     * the same string to pick its model list.
     */
    public void addView(int id, final int labelResId, int hintResId, String value, TextWatcher textWatcher, String type) {
        parent.addView(getView(id, labelResId, hintResId, value, textWatcher, type));
        if (isDivider) {
            addDivider();
        }
    }

    /**
     * selected is the index of the initially highlighted grid cell. The listener hears every click
     * together with the cell's new selection state.
     */
    public void addView(final int labelResId, List<HashMap<String, Integer>> imageResourceList, final int selected,
                        ListValueClickListener listValueClickListener) {
        parent.addView(getView(labelResId, imageResourceList, selected, listValueClickListener));
        if (isDivider) {
            addDivider();
        }
    }

    /**
     * selectedList goes straight to the grid adapter, which adds and removes indexes in it as
     * cells are toggled, so the caller's list always holds the current choices.
     */
    public void addViewMultipleChoice(final int labelResId, List<HashMap<String, Integer>> imageResourceList,
                                      List<Integer> selectedList, ListValueClickListener listValueClickListener) {
        parent.addView(getView(labelResId, imageResourceList, selectedList, listValueClickListener));
        if (isDivider) {
            addDivider();
        }
    }

    private View getView(int id, final int labelResId, int hintResId, String value, TextWatcher textWatcher, String type) {
        View view = layoutInflater.inflate(R.layout.treasure_editor_view_string, null, false);

        TextView labelTextView = (TextView) view.findViewById(R.id.labelTextView);
        final AutoCompleteTextView valueEditText = (AutoCompleteTextView) view.findViewById(R.id.dynamicIdEditText);
        // Every text row inflates the same layout, so the caller's id replaces the layout id. The
        // switch below then picks the row's behaviour from that id.
        valueEditText.setId(id);

        switch (id) {
            case R.id.year_of_manufacture_edit_text:
                // The caller's watcher is attached directly here. The brand-like rows below wrap
                // it instead, so they can record brandName first.
                valueEditText.addTextChangedListener(textWatcher);
                valueEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The list is rebuilt on every focus gain, newest first. For example, with
                        // a current year of Y it holds Y, Y-1, and so on down to Y-99.
                        if (hasFocus) {
                            int currentYear = Calendar.getInstance(Locale.getDefault()).get(Calendar.YEAR);
                            List<Integer> years = new ArrayList<>();

                            for(int i=0; i < 100; i++) {
                                years.add(currentYear - i);
                            }

                            ArrayAdapter<Integer> adapter = new ArrayAdapter<>(parent.getContext(),
                                    android.R.layout.simple_dropdown_item_1line, years);
                            valueEditText.setAdapter(adapter);
                            valueEditText.showDropDown();
                        }
                    }
                });
                break;
            case R.id.manufacturer_edit_text:
                // Only onTextChanged is forwarded to the caller's watcher. The caller's
                // beforeTextChanged and afterTextChanged are not called for this row.
                valueEditText.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {}
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        brandName = s.toString();
                        textWatcher.onTextChanged(s, start, before, count);
                    }
                });
                valueEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // Suggestions are requested on each focus gain. On success the
                            // dropdown adapter is replaced and opened; on error the field keeps
                            // whatever adapter it had.
                            BrandWorker.getBrands(type, new ApiStringListCallback() {
                                @Override
                                public void onSuccess(List<String> items) {
                                    ArrayAdapter<String> adapter = new ArrayAdapter<>(parent.getContext(),
                                            android.R.layout.simple_dropdown_item_1line, items);
                                    valueEditText.setAdapter(adapter);
                                    valueEditText.showDropDown();
                                }

                                @Override
                                public void onError(ParseException exception) {
                                }
                            });
                        }
                    }
                });
                break;
            case R.id.breed_edit_1_text:
                // Works like the manufacturer row: breed text also goes into brandName, so a model
                // row in the same editor would search by breed.
                valueEditText.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {}
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        brandName = s.toString();
                        textWatcher.onTextChanged(s, start, before, count);
                    }
                });
                valueEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            BrandWorker.getBrands(type, new ApiStringListCallback() {
                                @Override
                                public void onSuccess(List<String> items) {
                                    ArrayAdapter<String> adapter = new ArrayAdapter<>(parent.getContext(),
                                            android.R.layout.simple_dropdown_item_1line, items);
                                    valueEditText.setAdapter(adapter);
                                    valueEditText.showDropDown();
                                }

                                @Override
                                public void onError(ParseException exception) {
                                }
                            });
                        }
                    }
                });
                break;
            case R.id.breed_edit_2_text:
                // Same handling as the first breed row, writing into the same shared brandName.
                valueEditText.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        brandName = s.toString();
                        textWatcher.onTextChanged(s, start, before, count);
                    }
                });
                valueEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            BrandWorker.getBrands(type, new ApiStringListCallback() {
                                @Override
                                public void onSuccess(List<String> items) {
                                    ArrayAdapter<String> adapter = new ArrayAdapter<>(parent.getContext(),
                                            android.R.layout.simple_dropdown_item_1line, items);
                                    valueEditText.setAdapter(adapter);
                                    valueEditText.showDropDown();
                                }

                                @Override
                                public void onError(ParseException exception) {
                                }
                            });
                        }
                    }
                });
                break;
            case R.id.model_edit_text:
                valueEditText.addTextChangedListener(textWatcher);
                valueEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Nothing is fetched when type is empty or when focus is being lost.
                        if (!TextUtils.isEmpty(type) && hasFocus) {
                            String modelType = null;
                            // Maps a brand list name to its model list; for example
                            // "ListBikeBrand" gives "ListBikeModell". Any other type leaves
                            // modelType null and skips the lookup.
                            switch (type) {
                                case "ListCarBrand":
                                    modelType = "ListCarModell";
                                    break;
                                case "ListBikeBrand":
                                    modelType = "ListBikeModell";
                                    break;
                                case "ListBicycleBrand":
                                    modelType = "ListBicycleModell";
                                    break;
                            }

                            if (!TextUtils.isEmpty(modelType)) {
                                // Unless text has been typed into a brand or breed row of this
                                // editor, no models are requested.
                                if (!TextUtils.isEmpty(brandName)) {
                                    BrandWorker.getVehicleModels(modelType, brandName, new ApiStringListCallback() {
                                        @Override
                                        public void onSuccess(List<String> items) {
                                            ArrayAdapter<String> adapter = new ArrayAdapter<>(parent.getContext(),
                                                    android.R.layout.simple_dropdown_item_1line, items);
                                            valueEditText.setAdapter(adapter);
                                            valueEditText.showDropDown();
                                        }

                                        @Override
                                        public void onError(ParseException exception) {
                                            exception.printStackTrace();
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
                break;
            default:
                // Rows with any other id only forward text changes to the caller's watcher and
                // offer no suggestions.
                valueEditText.addTextChangedListener(textWatcher);
                break;
        }

        // A hint id of 0 means no hint was given, so the label doubles as the hint.
        if (hintResId != 0) {
            valueEditText.setHint(hintResId);
        } else {
            valueEditText.setHint(labelResId);
        }
        labelTextView.setText(labelResId);
        // The watchers are attached before this line, so setting the prefilled value already fires
        // them. A prefilled manufacturer therefore sets brandName right away.
        valueEditText.setText(value);

        return view;
    }

    private View getView(final int labelResId, List<HashMap<String,Integer>> imageResourceList, final int selected,
                         final ListValueClickListener listValueClickListener) {
        View view = layoutInflater.inflate(R.layout.treasure_editor_view_list, null, false);

        TextView labelTextView = (TextView) view.findViewById(R.id.labelTextView);
        GridView valueGridView = (GridView) view.findViewById(R.id.valueGridView);
        labelTextView.setText(labelResId);
        final TreasureEditorValuesListAdapter treasureEditorValuesListAdapter = new TreasureEditorValuesListAdapter(imageResourceList, selected);
        valueGridView.setAdapter(treasureEditorValuesListAdapter);

        valueGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id ) {
                // The cell's ImageView carries the selection state that the click toggles, so the
                // listener is told the state after the flip.
                View imageView = view.findViewById(R.id.valueImageView);
                imageView.setSelected(!imageView.isSelected());
                if (imageView.isSelected()) {
                    // setSelected refreshes the grid, so the previously chosen cell is redrawn
                    // unselected and only this cell stays highlighted. A click that turns a cell
                    // off flips only the view and leaves the adapter's index as it was.
                    treasureEditorValuesListAdapter.setSelected(position);
                }
                listValueClickListener.onItemClick(position, imageView.isSelected());
            }
        });

        return view;
    }

    private View getView(final int labelResId, List<HashMap<String,Integer>> imageResourceList, List<Integer> selectedList,
                         final ListValueClickListener listValueClickListener) {
        View view = layoutInflater.inflate(R.layout.treasure_editor_view_list, null, false);

        TextView labelTextView = (TextView) view.findViewById(R.id.labelTextView);
        GridView valueGridView = (GridView) view.findViewById(R.id.valueGridView);
        labelTextView.setText(labelResId);
        final TreasureEditorMultipleChoiceValuesListAdapter treasureEditorMultipleChoiceValuesListAdapter = new TreasureEditorMultipleChoiceValuesListAdapter(imageResourceList, selectedList);
        valueGridView.setAdapter(treasureEditorMultipleChoiceValuesListAdapter);

        valueGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id ) {
                View imageView = view.findViewById(R.id.valueImageView);
                imageView.setSelected(!imageView.isSelected());
                if (imageView.isSelected()) {
                    // Turning a cell on adds its index to the shared list, and turning it off
                    // removes it. Neither call refreshes the grid, because the clicked view has
                    // already been flipped.
                    treasureEditorMultipleChoiceValuesListAdapter.addSelectedIndex(position);
                } else {
                    treasureEditorMultipleChoiceValuesListAdapter.removeSelectedIndex(position);
                }
                listValueClickListener.onItemClick(position, imageView.isSelected());
            }
        });

        return view;
    }

    private void addDivider() {
        View view = new View(parent.getContext());
        view.setBackgroundResource(R.color.lightGreyBorder);
        // The height here is a raw 1 pixel, with no density conversion.
        parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, 1);
    }

    public boolean isDivider() {
        return isDivider;
    }

    /**
     * Affects only rows added after the call.
     */
    public void setDivider(boolean isDivider) {
        this.isDivider = isDivider;
    }

    /**
     * Reports a grid click with the clicked position and whether that cell is selected after the
     * click.
     */
    public interface ListValueClickListener {
        public void onItemClick(int position, boolean selected);
    }
}
