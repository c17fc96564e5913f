/*
 * Shows one treasure, looked up by the "treasureId" intent extra: it fetches the object from the
 * network when one is available, or from local data when not. When the object arrives, the screen
 * shows its name, loads up to three images one after another into a swipeable pager, and marks its
 * position on a small map. Tapping the map area opens a full-screen map, and the menu opens the
 * treasure's history. mTreasure is filled only by onSuccess, and the image callbacks share
 * mImageList and mImageLoader, which dowloadimages sets up before the chain starts.
 */
package com.pritaro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.adapter.TouchImageAdapter;
import com.pritaro.database.parse.TreasureWorker;
import com.pritaro.database.parse.TreasureWorkerLocal;
import com.pritaro.listener.ApiCallback;
import com.pritaro.listener.ApiCallbackImage;
import com.pritaro.manager.MapManager;
import com.pritaro.model.Treasure;
import com.pritaro.utils.ActivityAnimationHelper;
import com.pritaro.utils.NetworkUtils;
import com.pritaro.utils.io.ImageLoader;
import com.pritaro.utils.io.ImageLoaderProvider;
import com.pritaro.view.CirclePageIndicator;
import com.pritaro.view.ExtendedViewPager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.ArrayList;

public class TreasureDetailsSimpleActivity extends BaseActivity implements View.OnClickListener,
        ApiCallback {

    private TextView mNameLabel;
    private TextView mNameValue;
    private ExtendedViewPager mViewPager;
    private CirclePageIndicator mPageIndicator;
    private TouchImageAdapter mTouchImageAdapter;
    private ImageView mNoImage;
    private RelativeLayout mWrapperViewPager;
    /**
     * Read from the "treasureId" extra. It is used for the fetch and is passed on to the history
     * screen.
     */
    private String mTreasureId;
    /**
     * Stays null until onSuccess builds it from the fetched ParseObject.
     */
    private Treasure mTreasure;

    /**
     * Holds the decoded Bitmaps in image order (1, 2, 3). dowloadimages creates a new list, so it
     * stays null when the treasure arrives while offline.
     */
    private ArrayList<Object> mImageList;
    private ImageLoader mImageLoader;

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_treasure_details_simple);
        mNoImage = (ImageView) findViewById(R.id.ivNoImage_ATD);
        mNameLabel = (TextView) findViewById(R.id.labelTextView);
        mNameValue = (TextView) findViewById(R.id.valueTextView);
        mWrapperViewPager = (RelativeLayout) findViewById(R.id.rlContainerViewPager_ATD);
        mViewPager = (ExtendedViewPager) findViewById(R.id.vpViewPager_ATD);
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.cpIndicator_ATD);
        findViewById(R.id.vFragmentClickWapper_ATD).setOnClickListener(this);
        // The adapter is attached before any data exists. checkExtra must run before
        // downloadTreasure, which queries by mTreasureId.
        initViewPagerAdapter();
        checkExtra();
        setUpActionBar();
        downloadTreasure();
    }


    @Override
    public int getContainerId() {
        return 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_treasure_details_simple, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the history item is consumed; any other item returns false.
        boolean result = false;
        final int itemId = item.getItemId();
        if (itemId == R.id.option_treasure_history) {
            final Intent historyIntent = TreasureHistoryActivity.newIntent(this, mTreasureId);
            startActivity(historyIntent);
            result = true;
        }
        return result;
    }

    private void initViewPagerAdapter() {
        mTouchImageAdapter = new TouchImageAdapter(this, true);
        mViewPager.setAdapter(mTouchImageAdapter);
        mPageIndicator.setViewPager(mViewPager);
    }

    private void checkExtra() {
        final Intent intent = getIntent();
        mTreasureId = intent.getStringExtra("treasureId");
    }

    private void setUpActionBar() {
        initActionBar();
        setActionBarTitle(getString(R.string.details));
        setActionBarMenuButtonListener(this);
        setActionBarBackButtonEnable(true);
    }

    private void downloadTreasure() {
        // Both branches report back to this activity's onSuccess or onError, so the rest of the
        // flow is the same online and offline.
        if (NetworkUtils.isNetworkAvailable(this)) {
            TreasureWorker.getTreasureByIdInBackground(mTreasureId, this);
        } else {
            TreasureWorkerLocal.getTreasureByIdInBackroundFromLocalData(mTreasureId, this);
        }
    }

    @Override
    public void onClick(View _view) {
        switch (_view.getId()) {
            case R.id.vFragmentClickWapper_ATD:
                openFullMapActivity();
                break;
            // setUpActionBar registers this listener on the action bar menu button, which is
            // handled here as a back press.
            case R.id.action_bar_menu_imageView:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * mTreasure is set only in onSuccess, so a tap on the map area before the treasure arrives
     * does nothing.
     */
    private void openFullMapActivity() {
        if (mTreasure == null) {
            return;
        }
        Intent intent = new Intent(this, MapFullViewActivity.class);
        intent.putExtra("lat_lng_object", mTreasure.getLatLng());
        startActivity(intent);
        openActivityWithAnimation();
    }

    private void openActivityWithAnimation() {
        ActivityAnimationHelper.openActivityWithAnimation(this);
    }

    private void setUpMiniMapFragment(Treasure _treasure) {
        // Nothing is marked when the treasure has no LatLng, when no map fragment is found, or
        // when getMap returns null.
        if (_treasure.getLatLng() != null) {
            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            if (mapFragment != null) {
                GoogleMap map = mapFragment.getMap();
                if (map != null) {
                    map.getUiSettings().setZoomControlsEnabled(false);
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    MapManager.setMark(map, _treasure.getLatLng(), MapManager.ZOOM_LEVEL_BUILDINGS);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On destroy, the map fragment with id R.id.map is removed in a committed transaction
        // whenever the fragment manager still finds it.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            getFragmentManager().beginTransaction().remove(mapFragment).commit();
        }
    }

    @Override
    public void onSuccess(final ParseObject _parseObject) {
        // The context-taking Treasure constructor is used here; the name label is set only once
        // data exists.
        mTreasure = new Treasure(_parseObject, this);
        mNameLabel.setText(R.string.name);
        mNameValue.setText(mTreasure.getName());
        // Images are requested only when the network is up. Offline, the pager keeps its layout
        // state, apart from the hiding done by checkImages, which runs either way.
        if (NetworkUtils.isNetworkAvailable(this)) {
            dowloadimages();
        }
        checkImages();
        setUpMiniMapFragment(mTreasure);
    }


    @Override
    public void onError(ParseException _parseException) {
        Toast.makeText(this, _parseException.toString(), Toast.LENGTH_SHORT).show();
        finish();
    }

    private void dowloadimages() {
        mImageList = new ArrayList<>();
        mImageLoader = ImageLoaderProvider.getInstance(getApplicationContext());
        // Without a first image the chain never starts, and finalizeImageLoading sees an empty
        // list and changes nothing.
        if (mTreasure.getImage1() != null) {
            loadImage1();
        } else {
            finalizeImageLoading();
        }
    }

    private void loadImage1() {
        // The images load strictly in sequence: each success adds its bitmap and then starts the
        // next load only if that image exists. For example, with images 1 and 2 but no 3, the list
        // ends with two bitmaps, and finalizeImageLoading runs from image 2's callback.
        TreasureWorker.getTreasureImage(mTreasure.getParseObject(), Treasure.IMAGE1_DATA_PROPERTY, new ApiCallbackImage() {
            @Override
            public void onSuccess(byte[] _bytes) {
                Bitmap bitmap = mImageLoader.decodeFile(_bytes);
                mImageList.add(bitmap);
                if (mTreasure.getImage2() != null) {
                    loadImage2();
                } else {
                    finalizeImageLoading();
                }
            }

            @Override
            public void onFailure(String _s) {
                // A failure only shows a toast. The chain stops here and finalizeImageLoading is
                // not called, so no bitmaps reach the pager.
                Toast.makeText(TreasureDetailsSimpleActivity.this, "Failed load image 1"+_s,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadImage2() {
        // Rechecks image 2 even though loadImage1 already checked it before calling.
        if (mTreasure.getImage2() != null) {
            TreasureWorker.getTreasureImage(mTreasure.getParseObject(), Treasure.IMAGE2_DATA_PROPERTY,
                    new ApiCallbackImage() {
                        @Override
                        public void onSuccess(byte[] _bytes) {
                            Bitmap bitmap = mImageLoader.decodeFile(_bytes);
                            mImageList.add(bitmap);
                            if (mTreasure.getImage3() != null) {
                                loadImage3();
                            } else {
                                finalizeImageLoading();
                            }
                        }

                        @Override
                        public void onFailure(String _s) {
                            Toast.makeText(TreasureDetailsSimpleActivity.this, "Failed load image 2" + _s,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    private void loadImage3() {
        TreasureWorker.getTreasureImage(mTreasure.getParseObject(), Treasure.IMAGE3_DATA_PROPERTY, new ApiCallbackImage() {
            @Override
            public void onSuccess(byte[] _bytes) {
                Bitmap bitmap = mImageLoader.decodeFile(_bytes);
                mImageList.add(bitmap);
                // Image 3 is the last in the chain, so success always finalizes.
                finalizeImageLoading();
            }

            @Override
            public void onFailure(String _s) {
                Toast.makeText(TreasureDetailsSimpleActivity.this, "Failed load image 3"+_s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void finalizeImageLoading() {
        // An empty list leaves every view as it was. Otherwise the placeholder is hidden and the
        // pager, its wrapper and the adapter's list are filled.
        if (mImageList.size() > 0) {
            mNoImage.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
            mTouchImageAdapter.setImagesList(mImageList);
            mWrapperViewPager.setVisibility(View.VISIBLE);
        }
    }

    private void checkImages() {
        if (mTreasure != null) {
            // Reads the raw ParseFile for image 1. When it is missing, the pager, the indicator
            // and the placeholder are all hidden.
            ParseFile parseFile = mTreasure.getParseObject().getParseFile(Treasure.IMAGE1_DATA_PROPERTY);
            if (parseFile == null) {
                mViewPager.setVisibility(View.GONE);
                mPageIndicator.setVisibility(View.GONE);
                mNoImage.setVisibility(View.GONE);
            }
        }
    }
}
