/*
 * Shows a Google map of lost or found item reports (treasures), service points and nearby members
 * of the user's group, each fetched for the region currently on screen. onCreateView asks for the
 * user's groups, init resolves the selected group and its pin icon, and initDisplay turns the
 * installation's channels into visible point categories and adds a SupportMapFragment whose
 * readiness triggers the one-time map setup. Each settled camera move, debounced by a one-second
 * Handler message, runs updateVisibleRegion, whose callbacks append to three item lists that
 * poi_update pours into a ClusterManager. Two MapItem-keyed maps and the clickedClusterItem
 * selection tie markers to their kind and member data for info windows, the message button and
 * click actions.
 */
package com.pritaro.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.activity.BaseActivity;
import com.pritaro.activity.GroupFilterActivity;
import com.pritaro.activity.MainActivity;
import com.pritaro.activity.MessageActivityV2;
import com.pritaro.activity.TreasureDetailsActivity;
import com.pritaro.adapter.TreasureMarkerInfoWindowAdapter;
import com.pritaro.application.Application;
import com.pritaro.database.parse.GroupWorker;
import com.pritaro.database.parse.MapWorker;
import com.pritaro.database.parse.NearbyGroupMemberParams;
import com.pritaro.database.parse.TreasureWorker;
import com.pritaro.enums.Category;
import com.pritaro.enums.MarkerCategory;
import com.pritaro.enums.Status;
import com.pritaro.fragment.message.SendPrivateMessageFragment;
import com.pritaro.global.SharedPreferences;
import com.pritaro.listener.ApiCallbackFLPOI;
import com.pritaro.listener.ApiCallbackImage;
import com.pritaro.listener.NearbyGroupMembersCallback;
import com.pritaro.listener.OnItemsLoadCallback;
import com.pritaro.listener.OnViewActiveListener;
import com.pritaro.listener.UserGroupCallback;
import com.pritaro.map.MapIconMaker;
import com.pritaro.map.MapItem;
import com.pritaro.model.FLPOI;
import com.pritaro.model.GroupInfo;
import com.pritaro.model.Treasure;
import com.pritaro.model.UserInfo;
import com.pritaro.utils.ActivityAnimationHelper;
import com.pritaro.utils.ImageUtil;
import com.pritaro.utils.LocationUtil;
import com.pritaro.utils.LogUtil;
import com.pritaro.utils.NetworkUtils;
import com.pritaro.utils.io.ImageLoaderProvider;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.uxcam.UXCam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapFindLostFragment extends Fragment implements ApiCallbackFLPOI, OnItemsLoadCallback, View.OnClickListener, GoogleMap.OnMapClickListener {

    public static String TAG = "MapFindLostFragment";

    public static boolean isApplicationClosing = false;
    /**
     * The "what" of the debounced refresh message; removing pending messages with this id before
     * sending a new one means a run of camera moves produces one refresh, one second after the
     * last move.
     */
    public static final int CAMERA_UPDATE_MESSAGE_ID = 0;
    /**
     * Zoom the first camera animation ends at; goToLastKnownLocation starts from zoom 6, so the
     * user sees a zoom-in from 6 to 12.
     */
    private static final float DEFAULT_ZOOM_LEVEL = 12;
    /**
     * Request code for the group picker; onActivityResult acts only on results carrying it.
     */
    private static final int GROUP_REQUEST = 1002;
    /**
     * Zoom changes up to this size count as a pan and keep the open info window; for example 12.0
     * to 12.0005 keeps it, while 12.0 to 13.0 closes it and clears the selection.
     */
    private static final float ZOOM_DIFFERENCE_EPSILON = 0.001f;
    /**
     * Created in setMapSettings on the first map-ready pass; setUpMap treats a null value as "map
     * not configured yet" and a set value as "only refresh the region".
     */
    ClusterManager<MapItem> clusterManager;
    /**
     * Service point items (P), treasure items (T) and group member items (G); P and T grow across
     * fetches with duplicates skipped by MapItem equality, while G is replaced by each member
     * answer.
     */
    List<MapItem> myMapItemListP = new ArrayList<>();
    List<MapItem> myMapItemListT = new ArrayList<>();
    List<MapItem> myMapItemListG = new ArrayList<>();
    private GoogleMap map;
    private SupportMapFragment mMapFragment;

    private FrameLayout flMapWrapper;
    private OnViewActiveListener mOnViewActiveListener;
    private View progress;
    private Location currentLocation;
    /**
     * Treasures whose items are in myMapItemListT; info windows and click handlers find the
     * treasure under a marker by exact position equality in this list.
     */
    private List<Treasure> treasureList = new ArrayList<>();
    /**
     * Service points whose items are in myMapItemListP, searched by position like treasureList
     * when a marker is not a treasure.
     */
    private List<FLPOI> flpoiList = new ArrayList<>();
    /**
     * Kind of every item put on the map; the info window adapter reads it for the selection to
     * choose a layout, and deleteMapItemByItemType drops one kind at a time.
     */
    private HashMap<MapItem, MapItemType> mMapItemMapItemTypeHashMap = new HashMap<>();
    /**
     * true shows reports with LOST status, false those with FOUND status; flipped by the
     * item_found menu entry, which then refetches treasures.
     */
    private boolean mIsLostFilter = true;
    private int mRadius = 500;
    private int size = 2;
    /**
     * Group icon decoded from the group's "mapIcon" image, null until loaded; handed to
     * MapIconMaker.getGroupPin for every member pin.
     */
    private Bitmap mGroupMapIcon = null;
    /**
     * Set in onAttach; the cast means the host must be a MainActivity, and many calls below use it
     * before getActivity would be needed.
     */
    private MainActivity mActivity;
    /**
     * Two adapters because the cluster manager keeps cluster markers and single-item markers in
     * separate collections, and each adapter remembers the marker whose window it last built.
     */
    private ClusterItemAdapter mClusterCollectionItemAdapter = new ClusterItemAdapter();
    private ClusterItemAdapter mClusterItemAdapter = new ClusterItemAdapter();
    private TreasureMarkerInfoWindowAdapter markerInfoWindowAdapter;
    /**
     * Whether service points are shown; read from SharedPreferences in onCreate and written back
     * in onStop, so the choice survives restarts.
     */
    private boolean mMarkerVisibility;
    /**
     * Last camera position seen by the camera listener; null until the first change, which is only
     * recorded and starts no refresh.
     */
    private CameraPosition mCameraPosition;
    /**
     * Holds the fragment through a weak reference, so a pending delayed refresh does not keep a
     * closed fragment alive.
     */
    private final Handler mCameraChangedHandler = new CameraChangeHandler(this);
    /**
     * Channel names of the current installation; redrawMarks shows only treasures whose channel is
     * in this list, and initVariables derives mvisiblePOIs from it.
     */
    private List<String> mListOfChannels;
    /**
     * Group whose members are shown; taken from the first group of the user or from the group
     * picker, and null means members are not shown at all.
     */
    private String mSelectedGroupId;
    private LocationManager mLocationManager;
    /**
     * Marker category ids of service points to show, built by initVariables; it may hold an id
     * several times, which contains() ignores.
     */
    private ArrayList<Integer> mvisiblePOIs;
    /**
     * Menu items exist only after onCreateOptionsMenu and are replaced each time the menu is
     * rebuilt.
     */
    private MenuItem messageButton;
    private MenuItem menuFound;

    private VisibleRegion visibleRegion;
    /**
     * Wanted visibility of the message item, kept so that a rebuilt menu shows it again in the
     * same state.
     */
    private boolean showMessage;

    /**
     * The resolved group, null while init is loading it or when none matches; a non-null value is
     * what makes updateVisibleRegion download members.
     */
    GroupInfo mGroup;

    public static MapFindLostFragment getInstance() {
        MapFindLostFragment fragment = new MapFindLostFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
        mOnViewActiveListener = mActivity;
    }

    /**
     * @return the hosting activity
     */
    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GROUP_REQUEST && resultCode == Activity.RESULT_OK && data.hasExtra("arg_group_id")) {
            mSelectedGroupId = data.getStringExtra("arg_group_id");
            myMapItemListG.clear();
            deleteMapItemByItemType(MapItemType.MEMBER);
            init();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Lets CameraUpdateFactory and bitmap descriptors be used before a map instance has been
        // delivered.
        MapsInitializer.initialize(mActivity.getApplicationContext());
        mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        mMarkerVisibility = SharedPreferences.getPoiVisibility();
        // messageButton is still null here, so this only records false and asks the activity to
        // rebuild its menu.
        setMessageButtonVisibility(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Persists the point visibility each time the fragment stops.
        SharedPreferences.setPoiVisibility(mMarkerVisibility);
    }

    /**
     * Runs its body only once per fragment, because mListOfChannels stays non-null afterwards;
     * each channel adds the service point categories that help with it, for example "dogs" adds
     * animal shelter, doctor and dog, and "cats" with "dogs" adds animal shelter twice. Unknown
     * channel names add nothing.
     */
    private void initVariables() {
        if (mListOfChannels == null) {
            mListOfChannels = ParseInstallation.getCurrentInstallation().getList("channels");
            // An installation whose channels were never saved (its first start was offline) has
            // none, and then shows no kinds.
            if (mListOfChannels == null) {
                mListOfChannels = new ArrayList<>();
            }
            // Created only inside this guard, so mvisiblePOIs exists exactly when mListOfChannels
            // does.
            mvisiblePOIs = new ArrayList<>();

            for (String ch : mListOfChannels) {
                switch (ch) {
                    case "cars":
                        mvisiblePOIs.add(MarkerCategory.FLM_Policeman.getCategory());
                        break;
                    case "bicycles":
                        mvisiblePOIs.add(MarkerCategory.FLM_Policeman.getCategory());
                        mvisiblePOIs.add(MarkerCategory.FLM_Bicycle.getCategory());
                        break;
                    case "persons":
                        mvisiblePOIs.add(MarkerCategory.FLM_Policeman.getCategory());
                        mvisiblePOIs.add(MarkerCategory.FLM_Department.getCategory());
                        break;
                    case "littleThings":
                        mvisiblePOIs.add(MarkerCategory.FLM_Airport.getCategory());
                        mvisiblePOIs.add(MarkerCategory.FLM_RailwayStation.getCategory());
                        break;
                    case "otherVehicles":
                        mvisiblePOIs.add(MarkerCategory.FLM_Policeman.getCategory());
                        break;
                    case "motorcycles":
                        mvisiblePOIs.add(MarkerCategory.FLM_Policeman.getCategory());
                        mvisiblePOIs.add(MarkerCategory.FLM_Motorcycle.getCategory());
                        break;
                    case "cats":
                        mvisiblePOIs.add(MarkerCategory.FLM_AnimalShelter.getCategory());
                        mvisiblePOIs.add(MarkerCategory.FLM_Doctor.getCategory());
                        break;
                    case "dogs":
                        mvisiblePOIs.add(MarkerCategory.FLM_AnimalShelter.getCategory());
                        mvisiblePOIs.add(MarkerCategory.FLM_Doctor.getCategory());
                        mvisiblePOIs.add(MarkerCategory.FLM_Dog.getCategory());
                        break;
                    case "horses":
                        mvisiblePOIs.add(MarkerCategory.FLM_AnimalShelter.getCategory());
                        mvisiblePOIs.add(MarkerCategory.FLM_Doctor.getCategory());
                        mvisiblePOIs.add(MarkerCategory.FLM_Horse.getCategory());
                        break;
                    case "otherAnimals":
                        mvisiblePOIs.add(MarkerCategory.FLM_AnimalShelter.getCategory());
                        mvisiblePOIs.add(MarkerCategory.FLM_Doctor.getCategory());
                        break;
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_map, menu);

        messageButton = menu.findItem(R.id.item_message);
        messageButton.setVisible(showMessage);

        menuFound = menu.findItem(R.id.item_found);

        // Only the hidden state gets a new title; the visible state keeps the title from the menu
        // resource.
        if (!mMarkerVisibility) {
            menu.findItem(R.id.item_poi_visibility).getSubMenu().findItem(R.id.status)
                    .setTitle(R.string.item_poi_show);
        }

        if (mIsLostFilter) {
            menuFound.setTitle(R.string.lost);
        } else {
            menuFound.setTitle(R.string.found_ILI);
        }
        // Re-applies title and listeners on the action bar each time the menu is built.
        setActionBar();
    }

    /**
     * Updates the item if the menu exists, remembers the wanted state for the next menu build, and
     * asks the activity to rebuild its menu, which calls onCreateOptionsMenu again.
     */
    private void setMessageButtonVisibility(boolean showMessage) {
        if (messageButton != null) {
            messageButton.setVisible(showMessage);
        }
        this.showMessage = showMessage;
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            case R.id.item_found:
                setMessageButtonVisibility(false);
                mClusterCollectionItemAdapter.hideClickedInfoWindow();
                mClusterItemAdapter.hideClickedInfoWindow();
                clickedClusterItem = null;
                filterBtnClicked(item);
                break;
            case R.id.item_message:
                messageButtonClicked();
                break;
            case R.id.status:
                setMessageButtonVisibility(false);
                mClusterCollectionItemAdapter.hideClickedInfoWindow();
                mClusterItemAdapter.hideClickedInfoWindow();
                clickedClusterItem = null;
                // Flips the flag, retitles the entry, then rebuilds the cluster items so service
                // points appear or vanish at once.
                setMarkerVisibility(!mMarkerVisibility);
                if (mMarkerVisibility) {
                    item.setTitle(getString(R.string.item_poi_hide));
                } else {
                    item.setTitle(getString(R.string.item_poi_show));
                }
                poi_update();
                break;
            case R.id.item_group:
                setMessageButtonVisibility(false);
                mClusterCollectionItemAdapter.hideClickedInfoWindow();
                mClusterItemAdapter.hideClickedInfoWindow();
                clickedClusterItem = null;
                showGroupList();
                break;

            default:
                break;
        }
        return true;
    }

    private void showGroupList() {
        // Passes the current group id to the picker; its answer arrives in onActivityResult under
        // GROUP_REQUEST.
        startActivityForResult(GroupFilterActivity.createIntent(mActivity, mSelectedGroupId), GROUP_REQUEST);
    }


    private void messageButtonClicked() {
        // Only member items have an entry in the user map, so a lookup miss, including no
        // selection, means a toast instead of opening the private message screen for that member's
        // user object id.
        UserInfo userInfo = mMapItemUserInfoHashMap.get(clickedClusterItem);
        if (userInfo == null) {
            Toast.makeText(mActivity, R.string.choose_member_to_send_message, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(mActivity, MessageActivityV2.class);
            intent.putExtra("extra_fragment", SendPrivateMessageFragment.class.getSimpleName());
            intent.putExtra("extra_id", userInfo.getParseObject().getParseUser("user").getObjectId());
            startActivity(intent);
            ActivityAnimationHelper.openActivityWithAnimation(mActivity);
        }
    }

    /**
     * Rebuilds the cluster items from scratch: with points visible all three lists go in,
     * otherwise only treasures and members, and cluster() redraws. For example 3 points, 5
     * treasures and 2 members give 10 items, or 7 with points hidden.
     */
    private void poi_update() {
        clusterManager.clearItems();
        if (mMarkerVisibility) {
            if (myMapItemListP.size() > 0)
                clusterManager.addItems(myMapItemListP);
            if (myMapItemListT.size() > 0)
                clusterManager.addItems(myMapItemListT);
        } else {
            clusterManager.addItems(myMapItemListT);
        }
        if (myMapItemListG.size() > 0) {
            clusterManager.addItems(myMapItemListG);
        }
        clusterManager.cluster();
    }

    private boolean gpsProviderIsEnabled() {
        // Only chooses which toast the location button shows when no fix exists.
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * One-time configuration on the first map-ready pass: camera, my-location layer and button,
     * cluster manager and renderer, and routing of marker, map and info window events.
     */
    private void setMapSettings() {

        // The animation's callback runs after this method has returned, by which time
        // clusterManager below is set, so the first region fetch can draw.
        goToLastKnownLocation(DEFAULT_ZOOM_LEVEL);

        getMap().setMyLocationEnabled(true);

        getMap().getUiSettings().setMyLocationButtonEnabled(true);

        getMap().setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {

                if (getMap().getMyLocation() == null) {
                    if (gpsProviderIsEnabled()) {
                        Toast.makeText(mActivity, R.string.wait_for_gps, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, R.string.turn_on_gps, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    LocationUtil.setLastKnownLocation(getMap().getMyLocation());

                    mCameraChangedHandler.removeMessages(CAMERA_UPDATE_MESSAGE_ID);
                    mCameraChangedHandler.sendEmptyMessageDelayed(CAMERA_UPDATE_MESSAGE_ID, 1000L);
                }

                return false;
            }
        });

        getMap().getUiSettings().setZoomControlsEnabled(false);
        getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // initListeners, run right after this method in setUpMap, sets another location listener
        // on the map in place of this one.
        getMap().setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                currentLocation = location;
            }
        });

        // Must be set before the renderer below is built, because the MapItemRenderer constructor
        // reads this field.
        clusterManager = new ClusterManager<>(getActivity(), getMap());
        clusterManager.setRenderer(new MapItemRenderer());

        // Replaces the map's own camera listener, so the cluster manager has to be told of changes
        // here. A zoom change beyond the epsilon drops the selection, and any real change
        // re-clusters and restarts the one-second refresh timer.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (mCameraPosition != null) {
                    if (Math.abs(cameraPosition.zoom - mCameraPosition.zoom) > ZOOM_DIFFERENCE_EPSILON) {
                        setMessageButtonVisibility(false);
                        mClusterCollectionItemAdapter.hideClickedInfoWindow();
                        mClusterItemAdapter.hideClickedInfoWindow();
                        clickedClusterItem = null;
                    }
                    if (!isSameCameraPosition(mCameraPosition, cameraPosition)) {
                        clusterManager.onCameraChange(cameraPosition);

                        mCameraChangedHandler.removeMessages(CAMERA_UPDATE_MESSAGE_ID);
                        mCameraChangedHandler.sendEmptyMessageDelayed(CAMERA_UPDATE_MESSAGE_ID, 1000L);
                    }
                }

                // Recorded on every call, so the next call compares against the latest position.
                mCameraPosition = cameraPosition;
            }
        });

        // Marker clicks and info window clicks go to the cluster manager, which hands them to its
        // marker collections; plain map taps come to onMapClick.
        map.setOnMarkerClickListener(clusterManager);
        map.setOnMapClickListener(this);
        map.setOnInfoWindowClickListener(clusterManager);

        // The marker manager passes each info window request to the adapter of the collection
        // owning the marker.
        map.setInfoWindowAdapter(clusterManager.getMarkerManager());

        clusterManager.getClusterMarkerCollection().setOnInfoWindowAdapter(mClusterCollectionItemAdapter);
        clusterManager.getMarkerCollection().setOnInfoWindowAdapter(mClusterItemAdapter);

        clusterManager.getClusterMarkerCollection().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            // For a selected member, opens the private message screen; independently, a treasure
            // at exactly the marker's position opens its details screen.
            @Override
            public void onInfoWindowClick(Marker marker) {
                UserInfo clickedUserInfo = mMapItemUserInfoHashMap.get(clickedClusterItem);
                if (clickedUserInfo != null) {
                    Intent intent = new Intent(mActivity, MessageActivityV2.class);

                    intent.putExtra("extra_fragment", SendPrivateMessageFragment.class.getSimpleName());
                    intent.putExtra("extra_id", clickedUserInfo.getParseObject().getParseUser("user").getObjectId());
                    startActivity(intent);
                }
                // Exact LatLng equality against the marker position; the first treasure at that
                // position wins.
                Treasure mytreasure = null;
                for (Treasure treasure : treasureList) {
                    if (treasure.getLatLng().equals(marker.getPosition())) {
                        mytreasure = treasure;
                        break;
                    }
                }
                if (mytreasure == null) {
                    for (FLPOI flpoi : flpoiList) {
                        if (flpoi.getLocationLatLng().equals(marker.getPosition())) {
                            break;
                        }
                    }
                }

                if (mytreasure != null) {
                    Intent i = new Intent(mActivity, TreasureDetailsActivity.class);
                    i.putExtra("treasureId", mytreasure.getId());
                    startActivity(i);
                }
            }
        });

        clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MapItem>() {
            // Records the cluster's first item as the selection, so the cluster's info window
            // describes that item; returning false keeps the default click behaviour of opening
            // the info window.
            @Override
            public boolean onClusterClick(Cluster<MapItem> cluster) {
                clickedClusterItem = cluster.getItems().iterator().next();
                return false;
            }
        });

        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MapItem>() {
            // Selects the tapped item and shows the message item only when it is a member pin.
            @Override
            public boolean onClusterItemClick(MapItem item) {
                clickedClusterItem = item;
                UserInfo clickedUserInfo = mMapItemUserInfoHashMap.get(clickedClusterItem);
                if (clickedUserInfo != null) {
                    setMessageButtonVisibility(true);
                } else {
                    setMessageButtonVisibility(false);
                }
                return false;
            }
        });


        clusterManager.getMarkerCollection().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            // For a member, adds that user's profile over the current screen in the container of
            // the host, which must be a BaseActivity, with a back stack entry; a treasure at the
            // marker's position opens its details.
            @Override
            public void onInfoWindowClick(Marker marker) {
                UserInfo clickedUserInfo = mMapItemUserInfoHashMap.get(clickedClusterItem);
                if (clickedUserInfo != null) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();

                    FragmentTransaction ft = fm.beginTransaction();

                    ft.add(((BaseActivity) getActivity()).getContainerId(), ProfileFragment.newInstance(clickedUserInfo.getParseObject().
                            getParseUser("user").getObjectId(), false), null).addToBackStack("message").commit();
                }
                Treasure mytreasure = null;
                for (Treasure treasure : treasureList) {
                    if (treasure.getLatLng().equals(marker.getPosition())) {
                        mytreasure = treasure;
                        break;
                    }
                }
                if (mytreasure == null) {
                    for (FLPOI flpoi : flpoiList) {
                        if (flpoi.getLocationLatLng().equals(marker.getPosition())) {
                            break;
                        }
                    }
                }

                if (mytreasure != null) {
                    Intent i = new Intent(mActivity, TreasureDetailsActivity.class);
                    i.putExtra("treasureId", mytreasure.getId());
                    startActivity(i);
                }
            }
        });
    }

    /**
     * CameraPosition equality covers target, zoom, tilt and bearing, so any of these counts as a
     * change.
     */
    private boolean isSameCameraPosition(CameraPosition positionA, CameraPosition positionB) {
        return positionA.equals(positionB);
    }

    @Override
    public void onDestroyView() {
        map = null;
        super.onDestroyView();
    }

    private void goToLastKnownLocation(float zoomLevel) {
        // Jumps straight to zoom 6 over the last known location, then animates to the given zoom;
        // finishing or being cancelled both fetch the region, so the first fetch covers whatever
        // region the camera ended on.
        Location location = getLastKnownLocation();
        LatLng coordinate = new LatLng(location.getLatitude(), location.getLongitude());
        CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(coordinate, zoomLevel);
        getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 6));
        getMap().animateCamera(yourLocation, new GoogleMap.CancelableCallback() {

            @Override
            public void onFinish() {
                updateVisibleRegion();
            }

            @Override
            public void onCancel() {
                updateVisibleRegion();
            }
        });
    }

    private Location getLastKnownLocation() {
        // Uses the cached fix when present and asks LocationUtil only while none is cached.
        if (currentLocation == null) {
            currentLocation = LocationUtil.getLastKnownLocation(getActivity()
                    .getApplicationContext());
        }
        return currentLocation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        findUI(view);

        ignoreMapViewForMenu();
        progress.setVisibility(View.VISIBLE);
        GroupWorker.getUserGroup(new UserGroupCallback() {
            @Override
            public void onSuccess(List<GroupInfo> group) {
                if (!group.isEmpty()) {
                    mSelectedGroupId = group.get(0).getId();
                }
                init();
            }

            @Override
            public void onFailure(String error) {
                init();
            }
        });
        return view;
    }

    /**
     * Without a group the map is shown at once. With one, the groups are fetched again and the
     * selected id picked out, or the first group when the id is empty; its icon is requested and
     * the display built on either answer. For groups [A, B] with "B" selected, A is skipped and
     * B's icon is requested, and the break stops after that one request.
     */
    private void init() {
        progress.setVisibility(View.VISIBLE);
        if (mSelectedGroupId == null) {
            setActionBar();
            initDisplay();

            progress.setVisibility(View.GONE);
        } else {
            // Reset so the loop's null check sees only a group from this answer and members of a
            // previous group are not downloaded meanwhile.
            mGroup = null;
            GroupWorker.getUserGroup(new UserGroupCallback() {
                @Override
                public void onSuccess(List<GroupInfo> group) {
                    for (GroupInfo info : group) {
                        if (TextUtils.isEmpty(mSelectedGroupId)) {
                            mGroup = info;
                        } else if (info.getId().equals(mSelectedGroupId)) {
                            mGroup = info;
                        }
                        if (mGroup != null) {
                            TreasureWorker.getTreasureImage(mGroup.getParseObject(), "mapIcon", new ApiCallbackImage() {
                                @Override
                                public void onSuccess(byte[] bytes) {
                                    try {
                                        // On a decode failure the previous icon value stays and
                                        // the display is still built.
                                        mGroupMapIcon = ImageLoaderProvider.getInstance(mActivity).decodeFile(bytes);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    setActionBar();
                                    initDisplay();

                                    progress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onFailure(String error) {
                                    setActionBar();
                                    initDisplay();

                                    progress.setVisibility(View.GONE);
                                }
                            });
                            break;
                        }
                    }
                    // No group with the selected id (the user is no longer in it): the map shows
                    // without members.
                    if (mGroup == null) {
                        progress.setVisibility(View.GONE);
                        initDisplay();
                    }
                }

                @Override
                public void onFailure(String error) {
                    Log.d(TAG, error);

                    progress.setVisibility(View.GONE);
                    initDisplay();
                }
            });
        }
    }

    /**
     * Channels are read before the map is set up because redrawMarks and redrawPOI filter by
     * mListOfChannels and mvisiblePOIs. On the first call setUpMap finds no map yet and the async
     * map callback does the work; on later calls it only refreshes.
     */
    private void initDisplay() {
        // The group answers can arrive after the user has left the map; there is nothing to show
        // then.
        if (!isAdded()) {
            return;
        }
        // channels and the POI categories they show
        initVariables();
        // init map wrapper fragment
        initMapFromMapView();


        setUpMap();
        setActionBar();
    }

    /**
     * Adds the map fragment once; state loss is allowed because this can run from a network
     * callback after the activity saved its state. The map-ready callback stores the map and runs
     * setUpMap.
     */
    private void initMapFromMapView() {
        if (map == null && mMapFragment == null) {
            mMapFragment = new SupportMapFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.flMapWrapper_FM, mMapFragment)
                    .commitAllowingStateLoss();
            mMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    map = googleMap;

                    UXCam.setGoogleMapFragment(mMapFragment);
                    setUpMap();
                }
            });
        }
    }

    /**
     * First pass with a map configures it fully; later passes, such as after a group change, only
     * refetch the visible region.
     */
    private void setUpMap() {
        // nothing to do until the map is ready
        if (map != null) {
            if(clusterManager !=null){
                // update visible region with new filter
                updateVisibleRegion();
            }else {
                setMapSettings();// update UI Settings listeners
                initListeners();
            }

        }
    }

    /**
     * Stores every non-null fix from the map in LocationUtil, so later screens and
     * getLastKnownLocation fallbacks can use it.
     */
    private void initListeners() {

        map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (location != null) {
                    LocationUtil.setLastKnownLocation(location);
                }
            }
        });
    }

    private void findUI(View _view) {
        flMapWrapper = (FrameLayout) _view.findViewById(R.id.flMapWrapper_FM);
        progress = _view.findViewById(R.id.progress_fragment_map);

    }

    private void ignoreMapViewForMenu() {
        // Called before the map exists; flMapWrapper is the container the map fragment is added
        // into.
        mOnViewActiveListener.setIgnoredView(flMapWrapper); // because map view intercepts touch event
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBar();
        getActivity().supportInvalidateOptionsMenu();
    }

    private GoogleMap getMap() {
        return map;
    }

    /**
     * A fix is needed only as a gate: map fix first, then the cached or stored one, otherwise a
     * toast and no fetch. Online, service points and treasures with the current status are
     * requested for the near-left to far-right corners of the view, and members when a group is
     * set; offline only treasures come from the local data store. Answers arrive in onSuccessPOI
     * and onSuccess.
     */
    private void updateVisibleRegion() {

        if (map != null) {
            Location location = map.getMyLocation();

            if (location == null) {
                location = getLastKnownLocation();
            }

            if (location == null) {
                Toast.makeText(getActivity(), R.string.wait_for_gps, Toast.LENGTH_LONG).show();
            } else {
                VisibleRegion visibleRegion = getMap().getProjection().getVisibleRegion();
                if (NetworkUtils.isNetworkAvailable(mActivity)) {
                    MapWorker.getFLPOIFromInternet(visibleRegion.nearLeft, visibleRegion.farRight, this);
                    MapWorker.getMissingTreasureWithLocation(visibleRegion.nearLeft, visibleRegion.farRight, getStatusByFilterType(), this);
                    if(mGroup != null) {
                        downloadNearbyGroupMembers();
                    }
                } else {
                    MapWorker.getMissingTreasureWithLocationFromLocalDataStore(visibleRegion.nearLeft, visibleRegion.farRight, getStatusByFilterType(), this);
                }
            }
        }
    }

    private void downloadNearbyGroupMembers() {
        // Members are searched around the cached last known location, not around the camera.
        Location lastKnownLocation = getLastKnownLocation();
        LatLng currentLocation = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
        NearbyGroupMemberParams params = new NearbyGroupMemberParams(mGroup.getId(), currentLocation);

        GroupWorker.getNearbyGroupMembers(params, new NearbyGroupMembersCallback() {
            @Override
            public void onSuccess(List<UserInfo> userList) {
                redrawMembers(userList);
            }

            @Override
            public void onFailure(String error) {
                // A failed member request leaves the members already drawn in place.
                Log.e("Parse NearbyMembers", error);
            }
        });
    }

    /**
     * Only members marked visible and having a location get a pin, drawn with the group icon; each
     * pin is also recorded as MEMBER in the kind map and linked to its UserInfo for the info
     * window and message actions.
     */
    private void redrawMembers(List<UserInfo> userList) {
        if(map != null) {
            // Each answer holds every member of the group, so it replaces the ones shown before;
            // a member who has moved is shown only at the new place.
            myMapItemListG.clear();
            deleteMapItemByItemType(MapItemType.MEMBER);
            for (UserInfo info : userList) {
                if(info.isVisible()) {
                    LatLng userLastKnownLocation = info.getLatLng();
                    if (userLastKnownLocation != null) {
                        MapItem mapItem = new MapItem(userLastKnownLocation, MapIconMaker.getGroupPin(mGroupMapIcon, mActivity));

                        // MapItem equality decides duplicates here; of two members at the same
                        // place only the first is kept.
                        if (!myMapItemListG.contains(mapItem)) {
                            myMapItemListG.add(mapItem);
                            mMapItemMapItemTypeHashMap.put(mapItem, MapItemType.MEMBER);
                            mMapItemUserInfoHashMap.put(mapItem, info);
                        }
                    }
                }
            }
            poi_update();
        }
    }

    private int getStatusByFilterType() {
        // Status id sent with treasure queries, chosen by the lost or found filter.
        return mIsLostFilter ? Status.LOST.getStatusId() : Status.FOUND.getStatusId();
    }

    private void setActionBar() {
        // Returns early when detached, since getString needs an attached fragment and group
        // answers can arrive after the user left.
        if (!isAdded()) {
            return;
        }
        mActivity.setActionBarMenuButtonListener(mActivity);
        mActivity.setActionBarTitle(getString(R.string.map));
        mActivity.setActionBarActionListener(this);
        mActivity.setActionButtonVisible(false);
    }

    private void setFilterBtnName(String _string) {
        mActivity.setActionButtonTitle(_string);
    }

    /**
     * draw marks from parse to map
     *
     * @param visibleItems - list of marks for redraw
     */
    private void redrawMarks(List<Treasure> visibleItems) {
        // Keeps treasures with a known category and a subscribed channel. The icon follows the
        // category's parent: 0 gives the person or little thing icon, 2 the pet icon, 3 the
        // vehicle icon, and other parents keep the MapItem default. Overlapping fetches return the
        // same treasures again; MapItem equality skips them, so treasureList grows only together
        // with myMapItemListT.
        if (map != null) {
            LogUtil.logTimeStart(TAG, "redrawMarks");

            cleanVisibleItems();

            for (Treasure treasure : visibleItems) {
                Category category = Category.getCategoryByCategoryId((treasure.getSubCategory()));
                if (category != null) {

                    String channel = treasure.getChannel();
                    if (mListOfChannels.contains(channel)) {

                        MapItem mapItem = new MapItem(treasure.getLatLng());
                        switch (category.getParentId()) {
                            case 0:
                                if (category.getCategoryId() == Category.PERSON.getCategoryId()) {
                                    mapItem.setBitmapDescriptor(MapIconMaker.MARKER_OPTIONS_PERSON);
                                } else if (category.getCategoryId() == Category.LITTLE_THING.getCategoryId()) {
                                    mapItem.setBitmapDescriptor(MapIconMaker.MARKER_OPTIONS_LITTLE_THINGS);
                                }
                                break;
                            case 2:
                                mapItem.setBitmapDescriptor(MapIconMaker.MARKER_OPTIONS_PET);
                                break;
                            case 3:
                                mapItem.setBitmapDescriptor(MapIconMaker.MARKER_OPTIONS_VEHICLE);
                                break;
                        }
                        if (!myMapItemListT.contains(mapItem)) {
                            treasureList.add(treasure);
                            myMapItemListT.add(mapItem);
                            mMapItemMapItemTypeHashMap.put(mapItem, MapItemType.TREASURE);
                        }
                    }
                }
            }

            poi_update();
        }
    }

    private boolean isLostTreasure(Treasure _treasure) {
        return _treasure.getStatus() == Status.LOST.getStatusId();
    }

    private void cleanVisibleItems() {
    }

    @Override
    public void onSuccessPOI(List<FLPOI> _listOfParseObject) {
        redrawPOI(_listOfParseObject);
    }

    @Override
    public void onErrorPOI(ParseException _exception) {
        Log.e("Parse POI ", _exception.getMessage());
    }

    @Override
    public void onSuccess(List<Treasure> list) {
        if (list != null) {
            redrawMarks(list);
        }
    }

    @Override
    public void onFailure(String error) {
        Log.e("Parse Treasure ", error);
    }

    /**
     * Keys are collected first and removed afterwards, because removing from the map while
     * iterating its entry set would throw ConcurrentModificationException. Only the kind map is
     * changed; callers clear the matching item list themselves.
     */
    private void deleteMapItemByItemType(MapItemType type) {
        List<MapItem> removeMapItem = new ArrayList<>();
        Set<Map.Entry<MapItem, MapItemType>> entries = mMapItemMapItemTypeHashMap.entrySet();
        for (Map.Entry<MapItem, MapItemType> entry : entries) {
            if (entry.getValue() == type) {
                removeMapItem.add(entry.getKey());
            }
        }
        for (MapItem item : removeMapItem) {
            mMapItemMapItemTypeHashMap.remove(item);
        }
    }

    /**
     * Keeps published points with a location whose marker category is in mvisiblePOIs; categories
     * 0 to 12 have their own icons and any other value uses the icon of category 0. Points already
     * present by MapItem equality are skipped, and the clusters are rebuilt after each answer.
     */
    private void redrawPOI(List<FLPOI> _listOfPOI) {
        for (FLPOI flPoi : _listOfPOI) {
            if (flPoi.getLocationLatLng() != null && flPoi.isPusblished() ) {
                if (map != null) {
                    Log.i("FLPOLI info", flPoi.getName());

                    int mPoiMarker = flPoi.getMarkerCategory();

                    if (mvisiblePOIs.contains(mPoiMarker)) {
                        MapItem mapItem = null;

                        switch (mPoiMarker) {
                            case 0:
                                mapItem = new MapItem(flPoi.getLocationLatLng(), MapIconMaker.MARKER_OPTIONS_POI_0);
                                break;
                            case 1:
                                mapItem = new MapItem(flPoi.getLocationLatLng(), MapIconMaker.MARKER_OPTIONS_POI_1);
                                break;
                            case 2:
                                mapItem = new MapItem(flPoi.getLocationLatLng(), MapIconMaker.MARKER_OPTIONS_POI_2);
                                break;
                            case 3:
                                mapItem = new MapItem(flPoi.getLocationLatLng(), MapIconMaker.MARKER_OPTIONS_POI_3);
                                break;
                            case 4:
                                mapItem = new MapItem(flPoi.getLocationLatLng(), MapIconMaker.MARKER_OPTIONS_POI_4);
                                break;
                            case 5:
                                mapItem = new MapItem(flPoi.getLocationLatLng(), MapIconMaker.MARKER_OPTIONS_POI_5);
                                break;
                            case 6:
                                mapItem = new MapItem(flPoi.getLocationLatLng(), MapIconMaker.MARKER_OPTIONS_POI_6);
                                break;
                            case 7:
                                mapItem = new MapItem(flPoi.getLocationLatLng(), MapIconMaker.MARKER_OPTIONS_POI_7);
                                break;
                            case 8:
                                mapItem = new MapItem(flPoi.getLocationLatLng(), MapIconMaker.MARKER_OPTIONS_POI_8);
                                break;
                            case 9:
                                mapItem = new MapItem(flPoi.getLocationLatLng(), MapIconMaker.MARKER_OPTIONS_POI_9);
                                break;
                            case 10:
                                mapItem = new MapItem(flPoi.getLocationLatLng(), MapIconMaker.MARKER_OPTIONS_POI_10);
                                break;
                            case 11:
                                mapItem = new MapItem(flPoi.getLocationLatLng(), MapIconMaker.MARKER_OPTIONS_POI_11);
                                break;
                            case 12:
                                mapItem = new MapItem(flPoi.getLocationLatLng(), MapIconMaker.MARKER_OPTIONS_POI_12);
                                break;
                            default:
                                mapItem = new MapItem(flPoi.getLocationLatLng(), MapIconMaker.MARKER_OPTIONS_POI_0);
                        }
                        if (mapItem != null) {
                            if (!myMapItemListP.contains(mapItem)) {
                                flpoiList.add(flPoi);
                                myMapItemListP.add(mapItem);
                                mMapItemMapItemTypeHashMap.put(mapItem, MapItemType.POI);
                            }
                        }
                    }
                }
            }
        }
        poi_update();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    /**
     * Flips the status filter, retitles the entry and drops every treasure from the list, the
     * parallel item list and the kind map, then refetches the region; markers on the map change
     * when the new answer reaches redrawMarks.
     */
    private void filterBtnClicked(MenuItem item) {
        mIsLostFilter = !mIsLostFilter;
        if (mIsLostFilter) {
            item.setTitle(getString(R.string.lost));
        } else {

            item.setTitle(getString(R.string.found_ILI));
        }
        treasureList.clear();
        myMapItemListT.clear();
        deleteMapItemByItemType(MapItemType.TREASURE);
        updateVisibleRegion();
    }

    /**
     * The current selection, set by the cluster and item click listeners and cleared on zoom and
     * menu actions; the info window adapter and the message actions read it.
     */
    MapItem clickedClusterItem;
    /**
     * Links each member pin to its user; items of other kinds have no entry, so a null lookup is
     * how the code tells non-members apart.
     */
    private HashMap<MapItem, UserInfo> mMapItemUserInfoHashMap = new HashMap<>();

    private void setMarkerVisibility(boolean _visible) {
        mMarkerVisibility = _visible;
    }

    private float distance(LatLng p1, LatLng p2) {
        double lat_a = p1.latitude;
        double lng_a = p1.longitude;
        double lat_b = p2.latitude;
        double lng_b = p2.longitude;
        double earthRadius = 3958.75;
        double latDiff = Math.toRadians(lat_b - lat_a);
        double lngDiff = Math.toRadians(lng_b - lng_a);
        double a = Math.sin(latDiff / 2) * Math.sin(latDiff / 2) +
                Math.cos(Math.toRadians(lat_a)) * Math.cos(Math.toRadians(lat_b)) *
                        Math.sin(lngDiff / 2) * Math.sin(lngDiff / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = earthRadius * c;

        int meterConversion = 1609;

        return new Float(distance * meterConversion).floatValue();
    }

    private LatLng[] Generate_SW_NE_points(LatLng center, double radius) {
        LatLng[] l_latlong = new LatLng[2];
        double R = 6371; // radius of earth in km

        double d = radius / R;
        double lat1 = Math.toRadians(center.latitude);
        double lon1 = Math.toRadians(center.longitude);

        // generate points for the points NorthEast of given location
        double brng = Math.toRadians(45);
        double latitudeRad = Math.asin(Math.sin(lat1) * Math.cos(d) + Math.cos(lat1) * Math.sin(d) * Math.cos(brng));
        double longitudeRad = lon1 + Math.atan2(Math.sin(brng) * Math.sin(d) * Math.cos(lat1), Math.cos(d) - Math.sin(lat1) * Math.sin(latitudeRad));
        l_latlong[1] = new LatLng(Math.toDegrees(latitudeRad), Math.toDegrees(longitudeRad));


        // generate points for the points SouthWest of given location
        brng = Math.toRadians(45 + 180);
        latitudeRad = Math.asin(Math.sin(lat1) * Math.cos(d) + Math.cos(lat1) * Math.sin(d) * Math.cos(brng));
        longitudeRad = lon1 + Math.atan2(Math.sin(brng) * Math.sin(d) * Math.cos(lat1), Math.cos(d) - Math.sin(lat1) * Math.sin(latitudeRad));
        l_latlong[0] = new LatLng(Math.toDegrees(latitudeRad), Math.toDegrees(longitudeRad));

        return l_latlong;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        setMessageButtonVisibility(false);
    }

    /**
     * Runs the region refresh when the delayed message fires; if the fragment has been collected,
     * the message is dropped.
     */
    private static class CameraChangeHandler extends Handler {
        private final WeakReference<MapFindLostFragment> mMapFindLostFragmentWeakReference;

        public CameraChangeHandler(MapFindLostFragment mapFindLostFragment) {
            mMapFindLostFragmentWeakReference = new WeakReference<>(mapFindLostFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MapFindLostFragment mapFindLostFragment = mMapFindLostFragmentWeakReference.get();
            if (mapFindLostFragment != null) {
                mapFindLostFragment.updateVisibleRegion();
            }
        }
    }

    /**
     * Needs the map and clusterManager when constructed, so it is built only after both are set,
     * as in setMapSettings.
     */
    private class MapItemRenderer extends DefaultClusterRenderer<MapItem> {

        public MapItemRenderer() {
            super(MapFindLostFragment.this.getActivity().getApplicationContext(), getMap(), clusterManager);
        }

        @Override
        protected int getColor(int clusterSize) {
            return getActivity().getResources().getColor(R.color.map_cluster_color);
        }

        @Override
        protected void onBeforeClusterItemRendered(MapItem item, MarkerOptions markerOptions) {
            markerOptions.icon(item.getBitmapDescriptor()).anchor(0.4f, 0.4f);
        }
    }

    /**
     * Kind of a drawn item, stored per MapItem in the kind map to choose its info window.
     */
    private enum MapItemType {
        TREASURE,
        POI,
        MEMBER
    }

    /**
     * Builds info windows from the current selection and not from the marker itself; a null result
     * from getInfoWindow makes the map ask getInfoContents, and null there too gives the map's
     * default window.
     */
    private class ClusterItemAdapter implements GoogleMap.InfoWindowAdapter {

        private Marker clickedMarker;
        private View root;
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvDistance;
        private TextView tvGroup;
        private ImageView ivCategoryIcon;
        private ImageView ivInfo;

        /**
         * Hides the window this adapter last built and forgets the marker, so a later call does
         * nothing.
         */
        public void hideClickedInfoWindow() {
            if (clickedMarker != null) {
                clickedMarker.hideInfoWindow();
                clickedMarker = null;
            }
        }

        /**
         * Treasure windows show distance, category icon and info icon; service point windows hide
         * all three.
         */
        private void setUpVisibility(boolean _isTreasure) {
            tvDistance.setVisibility(_isTreasure ? View.VISIBLE : View.GONE);
            ivCategoryIcon.setVisibility(_isTreasure ? View.VISIBLE : View.GONE);
            ivInfo.setVisibility(_isTreasure ? View.VISIBLE : View.GONE);
        }

        /**
         * Maps the treasure's subcategory to its icon; an unmatched subcategory keeps the layout's
         * image.
         */
        private void setAppropriatePicture(ImageView _imageView, Treasure _treasure) {
            //chose image
            int category = _treasure.getSubCategory();

            if (category == Category.CAT.getCategoryId()) {
                _imageView.setImageResource(R.drawable.icon_type_animal_cat);
            } else if (category == Category.DOG.getCategoryId()) {
                _imageView.setImageResource(R.drawable.icon_type_animal_dog);
            } else if (category == Category.HORSE.getCategoryId()) {
                _imageView.setImageResource(R.drawable.icon_type_animal_horse);
            } else if (category == Category.ANIMAL_OTHER.getCategoryId()) {
                _imageView.setImageResource(R.drawable.icon_type_animal);
            } else if (category == Category.LITTLE_THING.getCategoryId()) {
                _imageView.setImageResource(R.drawable.icon_type_little);
            } else if (category == Category.CAR.getCategoryId()) {
                _imageView.setImageResource(R.drawable.icon_type_vehicle);
            } else if (category == Category.BICYCLE.getCategoryId()) {
                _imageView.setImageResource(R.drawable.icon_type_vehicle_bicycle);
            } else if (category == Category.MOTORCYCLE.getCategoryId()) {
                _imageView.setImageResource(R.drawable.icon_type_vehicle_motorcycle);
            } else if (category == Category.VEHICLE_OTHER.getCategoryId()) {
                _imageView.setImageResource(R.drawable.icon_type_vehicle_other);
            } else if (category == Category.PERSON.getCategoryId()) {
                _imageView.setImageResource(R.drawable.icon_type_person);
            }
        }

        @Override
        public View getInfoWindow(Marker marker) {
            View view = null;
            if (clickedClusterItem != null) {
                MapItemType mapItemType = mMapItemMapItemTypeHashMap.get(clickedClusterItem);
                if (mapItemType != null) {
                    clickedMarker = marker;
                    switch (mapItemType) {
                        case TREASURE:
                            view = getPOITreasureView(marker);
                            break;
                        case POI:
                            view = getPOITreasureView(marker);
                            break;
                        case MEMBER:
                            view = getMemberView(marker);
                            break;
                    }
                }
            }
            return view;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Nullable
        private View getMemberView(Marker marker) {
            root = getActivity().getLayoutInflater().inflate(R.layout.group_member_info_window, null, false);
            tvTitle = (TextView) root.findViewById(R.id.title);
            tvDistance = (TextView) root.findViewById(R.id.tvDistance_TIW);
            ivCategoryIcon = (ImageView) root.findViewById(R.id.photoImageView);
            tvGroup = (TextView) root.findViewById(R.id.tvGroup_TIW);
            UserInfo clickedUserInfo = mMapItemUserInfoHashMap.get(clickedClusterItem);

            tvTitle.setText(clickedUserInfo.getDisplayName());
            tvDistance.setText(clickedUserInfo.getDistanceBetween(getActivity()));
            tvGroup.setText(mGroup.getName());

            loadImage(ImageUtil.getImageUrlFromUserInfo(clickedUserInfo),ivCategoryIcon, R.drawable.profile_photo);
            return root;
        }

        /**
         * A null URL gets the placeholder. A bitmap already in the memory cache is drawn at once
         * so the window's first snapshot has the photo. Otherwise the placeholder shows while
         * loading, and on completion the still open window is shown again, since an open info
         * window is a rendered image that later view changes do not reach; the new getInfoWindow
         * call can then find the bitmap in the memory cache.
         */
        private void loadImage(String _url, final ImageView _imageView, final int _resoucreError) {
        if(_url == null){
            _imageView.setImageResource(_resoucreError);
        }else {
            List<Bitmap> cachedBitmapsForImageUri = MemoryCacheUtils.findCachedBitmapsForImageUri(_url, ImageLoader.getInstance().getMemoryCache());

            if (cachedBitmapsForImageUri != null && cachedBitmapsForImageUri.size() > 0) {
                Bitmap bitmap = cachedBitmapsForImageUri.get(0);

                if (bitmap != null) {
                    _imageView.setImageBitmap(bitmap);
                    _imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    return;
                }
            }
            ImageLoader.getInstance().displayImage(_url, _imageView, Application.getProfileImageOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    _imageView.setImageResource(_resoucreError);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    _imageView.setImageResource(_resoucreError);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if(clickedMarker != null && clickedMarker.isInfoWindowShown())
                    {
                        clickedMarker.showInfoWindow();
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    _imageView.setImageResource(_resoucreError);
                }
            });
        }
        }

        @Nullable
        private View getPOITreasureView(Marker marker) {
            root = getActivity().getLayoutInflater().inflate(R.layout.treasure_info_window, null, false);
            tvTitle = (TextView) root.findViewById(R.id.title);
            tvTime = (TextView) root.findViewById(R.id.description);
            tvDistance = (TextView) root.findViewById(R.id.tvDistance_TIW);
            ivCategoryIcon = (ImageView) root.findViewById(R.id.photoImageView);
            ivInfo = (ImageView) root.findViewById(R.id.ivInfo_TIW);
            Treasure mytreasure = null;
            for (Treasure treasure : treasureList) {
                if (treasure.getLatLng().equals(marker.getPosition())) {
                    mytreasure = treasure;
                    break;
                }
            }
            FLPOI myflpoi = null;
            if (mytreasure == null) {
                for (FLPOI flpoi : flpoiList) {
                    if (flpoi.getLocationLatLng().equals(marker.getPosition())) {
                        myflpoi = flpoi;
                        break;
                    }
                }
            }
            if (mytreasure != null) {
                setUpVisibility(true);
                tvTitle.setText(mytreasure.getTitle());

                tvTime.setText(mytreasure.getmDateDifference());
                tvDistance.setText(mytreasure.getmDistanceBetween());
                setAppropriatePicture(ivCategoryIcon, mytreasure);
                return root;
            } else if (myflpoi != null) {
                setUpVisibility(false);
                tvTitle.setText((myflpoi.getName()));
                tvTime.setText(myflpoi.getAddress());
                return root;
            }
            return null;
        }
    }
}
