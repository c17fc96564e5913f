/*
 * Supplies the Google Maps info window for markers, reusing one inflated layout for every marker.
 * Markers are registered with addMarker against either a Treasure or an FLPOI, and getInfoWindow
 * looks the marker up in both maps, checking the treasure map first. It then fills the shared
 * title and description views, and shows the distance, category icon and info views only for
 * treasures. clean and cleanPOI remove their group of registered markers from the map and forget
 * them.
 */
package com.pritaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritaro.R;
import com.pritaro.enums.Category;
import com.pritaro.model.FLPOI;
import com.pritaro.model.Treasure;
import com.pritaro.utils.io.ImageLoader;
import com.pritaro.utils.io.ImageLoaderProvider;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class TreasureMarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Context context;
    /**
     * The layout.
     */
    private final View infoWindow;
    /**
     * Loads images.
     */
    private ImageLoader imageLoader;
    /**
     * HashMap for icon in info window
     */
    private HashMap<Marker, Treasure> markerTreasureMap = new HashMap<>();
    /**
     * Markers registered for points of interest. A marker found in both maps is shown as a
     * treasure.
     */
    private HashMap<Marker, FLPOI> mFLPOIMap = new HashMap<>();
    /**
     * Title text view.
     */
    private TextView tvTitle;
    /**
     * Time text view.
     */
    private TextView tvTime;
    /**
     * Distance between two points text view.
     */
    private TextView tvDistance;
    /**
     * Category icon Image View
     */
    private ImageView ivCategoryIcon;
    /**
     * Info icon Image View
     */
    private ImageView ivInfo;

    /**
     * Category Object.
     */
    private Category mCategory;

    /**
     * Basic constructor
     *
     * @param context
     */
    public TreasureMarkerInfoWindowAdapter(Context context) {
        this.context = context;
        // The layout is inflated with no parent and not attached, because the map takes the
        // returned view itself.
        final LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infoWindow = layoutInflater.inflate(R.layout.treasure_info_window,
                null, false);
        imageLoader = ImageLoaderProvider.getInstance(context
                .getApplicationContext());

        // Must run after inflation, because it looks up the child views of infoWindow.
        findUI();
    }

    /**
     * We use this View to find elements we need
     */
    private void findUI() {
        tvTitle = (TextView) infoWindow.findViewById(R.id.title);
        tvTime = (TextView) infoWindow.findViewById(R.id.description);
        tvDistance = (TextView) infoWindow
                .findViewById(R.id.tvDistance_TIW);
        ivCategoryIcon = (ImageView) infoWindow
                .findViewById(R.id.photoImageView);

        ivInfo = (ImageView) infoWindow.findViewById(R.id.ivInfo_TIW);
    }

    /**
     * The views are shared between markers, so visibility is reset on every call. GONE removes the
     * hidden views from the layout instead of leaving empty space.
     */
    private void setUpVisibility(boolean _isTreasure) {
        tvDistance.setVisibility(_isTreasure ? View.VISIBLE : View.GONE);
        ivCategoryIcon.setVisibility(_isTreasure ? View.VISIBLE : View.GONE);

        ivInfo.setVisibility(_isTreasure ? View.VISIBLE
                                             : View.GONE);
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        // Returning null makes the map fall back to getInfoContents and then to its default
        // window. This happens for markers that were never registered.
        View result = null;
        Treasure treasure = markerTreasureMap.get(marker);
        FLPOI flpoi = mFLPOIMap.get(marker);
        if (treasure != null) {
            setUpVisibility(true);

            tvTitle.setText(treasure.getTitle());
            tvTime.setText(treasure.getmDateDifference());
            tvDistance.setText(treasure.getmDistanceBetween());

            setAppropriatePicture(ivCategoryIcon, treasure);
            result = infoWindow;
        } else if(flpoi != null) {
            setUpVisibility(false);

            tvTitle.setText(flpoi.getName());
            // For a point of interest, the address takes the place of the time text.
            tvTime.setText(flpoi.getAddress());
            result = infoWindow;
        }

        return result;
    }

    /**
     * Maps the treasure's subcategory id to an icon. For example, an id equal to Category.DOG's id
     * selects icon_type_animal_dog. An id matching no branch leaves the drawable from the
     * previously shown treasure in place.
     */
    private void setAppropriatePicture(ImageView _imageView, Treasure _treasure) {
        int category = _treasure.getSubCategory();

        if(category == Category.CAT.getCategoryId())
            _imageView.setImageResource(R.drawable.icon_type_animal_cat);
        else if(category == Category.DOG.getCategoryId())
            _imageView.setImageResource(R.drawable.icon_type_animal_dog);
        else if(category == Category.HORSE.getCategoryId())
            _imageView.setImageResource(R.drawable.icon_type_animal_horse);
        else if(category == Category.ANIMAL_OTHER.getCategoryId())
            _imageView.setImageResource(R.drawable.icon_type_animal);
        else if(category == Category.LITTLE_THING.getCategoryId())
            _imageView.setImageResource(R.drawable.icon_type_little);
        else if(category == Category.CAR.getCategoryId())
            _imageView.setImageResource(R.drawable.icon_type_vehicle);
        else if(category == Category.BICYCLE.getCategoryId())
            _imageView.setImageResource(R.drawable.icon_type_vehicle_bicycle);
        else if(category == Category.MOTORCYCLE.getCategoryId())
            _imageView.setImageResource(R.drawable.icon_type_vehicle_motorcycle);
        else if(category == Category.VEHICLE_OTHER.getCategoryId())
            _imageView.setImageResource(R.drawable.icon_type_vehicle_other);
        else if(category == Category.PERSON.getCategoryId())
            _imageView.setImageResource(R.drawable.icon_type_person);
    }

    /**
     * Picasso fits and centre-crops the image into the view, showing no_image while it loads.
     */
    private void loadImage(final String _url, ImageView _imageView) {
        Picasso
                .with(context)
                .load(_url)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.no_image)
                .into(_imageView);
    }

    /**
     * Only consulted when getInfoWindow returned null. Returning null here as well leaves the
     * map's default window.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Markers are the map keys, so registering the same marker again replaces its treasure.
     */
    public void addMarker(Marker marker, Treasure treasure) {
        markerTreasureMap.put(marker, treasure);
    }

    public void addMarker(Marker _marker, FLPOI _flpoi) {
        mFLPOIMap.put(_marker, _flpoi);
    }

    /**
     * Removes every treasure marker from the map before emptying the registry. Point-of-interest
     * markers are left alone.
     */
    public void clean() {
        for (Marker key : markerTreasureMap.keySet()) {
            key.remove();
        }
        markerTreasureMap.clear();
    }

    /**
     * Same as clean, but only for point-of-interest markers.
     */
    public void cleanPOI() {
        for (Marker key : mFLPOIMap.keySet()) {
            key.remove();
        }
        mFLPOIMap.clear();
    }
}
