/*
 * Shows a single group message, fetched by id, in read-only form. The screen holds the group's
 * logo and name, the subject and time, the body text, an optional attached image and an optional
 * map pin. `newInstance` stores the id in the arguments and `onCreateView` reads it back, binds
 * the views, shows a progress indicator and starts the fetch. The success callback stores the
 * message and group, starts a background task for the image, sets `mIsDownloaded` and fills every
 * section. From the screen the user can translate the body through a loader, open a full-screen
 * map, open treasure details, or reply through the action bar.
 */
package com.pritaro.fragment.message.display_message;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.activity.MapFullViewActivity;
import com.pritaro.activity.MessageActivityV2;
import com.pritaro.activity.TreasureDetailsActivity;
import com.pritaro.badge.BadgeService;
import com.pritaro.database.parse.MessagesWorker;
import com.pritaro.database.parse.TreasureWorker;
import com.pritaro.fragment.message.reply_message.ReplyMessageFragment;
import com.pritaro.listener.ApiCallbackGroupMessage;
import com.pritaro.listener.ApiCallbackImage;
import com.pritaro.loaderds.TranslateLoader;
import com.pritaro.manager.MapManager;
import com.pritaro.model.GroupInfo;
import com.pritaro.model.GroupMessage;
import com.pritaro.model.UserInfo;
import com.pritaro.model_event.ErrorEvent;
import com.pritaro.model_event.UserInfoDownloadedEvent;
import com.pritaro.utils.FragmentReplacer;
import com.pritaro.utils.io.ImageLoader;
import com.pritaro.utils.io.ImageLoaderProvider;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.makeramen.RoundedImageView;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.segment.analytics.Analytics;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Must be attached to a `MessageActivityV2`, because `onAttach` casts the host, so any other
 * activity throws `ClassCastException`. It handles clicks for its own views and for the action bar
 * views the activity exposes. It also acts as the callbacks for the translation loader.
 */
public class DisplayGroupMessageFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<String> {

  /**
   * Taken from the fetched message, so it stays null until the fetch succeeds; `initHeader` does
   * nothing while it is null.
   */
  private GroupInfo      mGroupInfo;
  private GroupMessage      mMessage;
  private UserInfo                   mUserInfo;

  private MessageActivityV2       mActivity;

  private TextView        tvType;
  private TextView        tvTime;
  private TextView        tvName;
  private TextView        tvSubjet;
  private TextView        tvSubjectName;
  private TextView        tvAddImage;
  private TextView        tvSetLocation;
  private EditText        etMessage;
  private EditText        etReward;
  private ImageView       ivBigImage;
  private ImageView       ivTakePhoto;
  private ImageView       ivSetLocation;
  private CircleImageView ivCircularImage;
  private RoundedImageView     ivSubject;
  private MapView         mvMap;
  private Marker mMarker;
  private GoogleMap mMap;
  private ScrollView      swScrollView;
  private LinearLayout    llPickersContainer;
  private View            mHeaderView;
  private View            mSubjectView;
  private View            mPickers;
  private View            mMessageView;
  private View            mMapWrapper;
  private RelativeLayout  rlMapContainer;
  private ProgressBar pbDownloadIndicator;
  /**
   * Written by `LoadImageAsyncTask.onPostExecute` and read by `initPickers`, so whichever runs
   * later decides what `ivBigImage` shows.
   */
  private Bitmap mBitmap;
  private String mMessageId;
  private LatLng mLatLng;

  /**
   * Set only by `downloadComplete` and never cleared here. It gates `fillDataToUI`, chooses
   * between the scroll view and the progress indicator, and stops `loadMessageFromParseById` from
   * fetching again when the view is rebuilt.
   */
  private boolean          mIsDownloaded;
  private ImageLoader         imageLoader;
  private Switch swShareProfile;

  /**
   * Created at most once per fragment instance, so repeated fetch callbacks cannot start a second
   * image download.
   */
  private LoadImageAsyncTask mImageDownloader;

  private TextView tvTranslate;
  private SmoothProgressBar progressBar;

  /**
   * Starts `BadgeService` when a Parse save completes without error; otherwise it only logs the
   * message.
   */
  private SaveCallback mMessageRead = new SaveCallback() {
    @Override
    public void done(ParseException e) {
      if (e == null) {
        mActivity.startService(new Intent(mActivity, BadgeService.class));
      } else {
        Log.d(DisplayGroupMessageFragment.class.getSimpleName(), "Error: " + e.getMessage());
      }
    }
  };

  /**
   * The `"messageId"` key must match the one `checkArgument` reads; otherwise the fetch runs with
   * a null id.
   */
  public static DisplayGroupMessageFragment newInstance(String _messageId) {
    Bundle args = new Bundle();
    args.putString("messageId", _messageId);
    DisplayGroupMessageFragment fragment = new DisplayGroupMessageFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Activity _activity) {
    super.onAttach(_activity);
    mActivity = (MessageActivityV2) _activity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Records the screen view with a null category and the name `"DisplayMessage"`; `mActivity` is
    // already set because `onAttach` runs before `onCreate`.
    Analytics.with(mActivity).screen(null, "DisplayMessage");
  }

  @Override
  public View onCreateView(LayoutInflater _inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Order matters here. `checkArgument` must run before the fetch, because the fetch uses
    // `mMessageId`. `findUI` must run before `mvMap.onCreate` and `setUpVisibility`, since both
    // dereference the views it binds. The `MapView` needs `onCreate` forwarded with the saved
    // state before the later lifecycle calls.
    View view = _inflater.inflate(R.layout.fragment_display_message, container, false);
    imageLoader = ImageLoaderProvider.getInstance(getActivity().getApplicationContext());
    initActionBar();
    checkArgument();
    findUI(view);
    mvMap.onCreate(savedInstanceState);
    setUpVisibility();
    initListener();
    disableMessageTyping();
    loadMessageFromParseById();
    return view;
  }


  /**
   * In the fetch callback this runs after `downloadComplete`, so the flag is already true and all
   * three sections are drawn.
   */
  private void fillDataToUI() {
    if (mIsDownloaded) {
      initHeader();
      initMessageCell();
      initPickers();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registering in `onResume` and unregistering in `onPause` means the `onEvent` handlers, which
    // touch views, only run while the fragment is in the foreground.
    EventBus.getDefault().register(this);
    mvMap.onResume();
  }

  @Override
  public void onPause() {
    EventBus.getDefault().unregister(this);
    mvMap.onPause();
    super.onPause();
  }

  @Override
  public void onDestroyView() {
    // The map is torn down with the view rather than with the fragment, matching its creation in
    // `onCreateView`.
    mvMap.onDestroy();
    super.onDestroyView();
  }

  @Override
  public void onLowMemory() {
    mvMap.onLowMemory();
    super.onLowMemory();
  }

  private void initActionBar() {
    mActivity.setTitleActonBar(mActivity.getString(R.string.message));
    mActivity.setActionBtnVisibility(false);
  }

  private void checkArgument() {
    Bundle bundle = getArguments();
    // With no arguments or an empty bundle, `mMessageId` stays null and is passed as-is to the
    // fetch.
    if (bundle != null && bundle.size() != 0) {
      mMessageId = bundle.getString("messageId");
    }
  }

  private void findUI(View _view) {
    swScrollView = (ScrollView) _view.findViewById(R.id.svScrollView_FDM);
    pbDownloadIndicator = (ProgressBar) _view.findViewById(R.id.pbDownloadIndicator_FDM);

    mHeaderView = _view.findViewById(R.id.header_FDM);
    findHeaderUI(mHeaderView);

    mSubjectView = _view.findViewById(R.id.subject_FDM);
    findSubjectUI(mSubjectView);

    mMessageView = _view.findViewById(R.id.message_FDM);
    findMessageUI(mMessageView);

    mPickers = _view.findViewById(R.id.pickers_FDM);
    findPickersUI(mPickers);

    // The translate button and its progress bar sit inside the message cell, so they are looked up
    // there after `mMessageView` is bound.
    tvTranslate = (TextView) mMessageView.findViewById(R.id.tvTranslate_IMCM);
    progressBar = (SmoothProgressBar) mMessageView.findViewById(R.id.progressBar_IMCM);
  }

  private void findHeaderUI(View _view) {
    tvType = (TextView) _view.findViewById(R.id.tvType_IHM);
    tvTime = (TextView) _view.findViewById(R.id.tvTime_IHM);
    tvName = (TextView) _view.findViewById(R.id.tvName_IHM);
    ivCircularImage = (CircleImageView) _view.findViewById(R.id.ivCircularImage_IHM);
  }

  private void findSubjectUI(View _view) {
    tvSubjet = (TextView) _view.findViewById(R.id.tvSubject_ISM);
    tvSubjectName = (TextView) _view.findViewById(R.id.tvSubjectName_ISM);
    ivSubject = (RoundedImageView) _view.findViewById(R.id.ivSubject_ISM);
  }

  private void findMessageUI(View _view) {
    etMessage = (EditText) _view.findViewById(R.id.etMessage_IMCM);
  }

  private void findPickersUI(View _view) {
    // The pickers root is cast to `LinearLayout`, so the layout must declare it as one.
    llPickersContainer = (LinearLayout) _view;
    tvAddImage = (TextView) _view.findViewById(R.id.tvTakePhoto_IPiM);
    tvSetLocation = (TextView) _view.findViewById(R.id.tvSetLocation_IPeM);
    rlMapContainer = (RelativeLayout) _view.findViewById(R.id.rlMapContainer_IPeM);
    mMapWrapper = _view.findViewById(R.id.vFragmentClickWrapper_IPeM);
    ivBigImage = (ImageView) _view.findViewById(R.id.ivBigImage_IPeM);
    ivTakePhoto = (ImageView) _view.findViewById(R.id.ivTakePhoto_IPeM);
    ivSetLocation = (ImageView) _view.findViewById(R.id.ivSetLocation_IPeM);
    mvMap = (MapView) _view.findViewById(R.id.mvMap_IPeM);
  }

  /**
   * The body is shown read-only; the translation still writes into this same field
   * programmatically.
   */
  private void disableMessageTyping() {
    etMessage.setEnabled(false);
  }

  private void initListener() {
    // Handing `this` to the activity routes the action bar's action text view to `onClick`, which
    // opens the reply screen.
    mActivity.setListenerToActionBarViews(this);
    mMapWrapper.setOnClickListener(this);
    mHeaderView.setOnClickListener(this);
    tvTranslate.setOnClickListener(this);
  }

  private void loadMessageFromParseById() {
    if (!mIsDownloaded) {
      // On success the steps run in order: store the message and group, draw the header, start the
      // image task, mark the download done and swap visibility, then fill the UI. `initHeader`
      // runs again inside `fillDataToUI`, which requests the logo a second time. On error the
      // fragment shows the exception text and closes the whole activity.
      MessagesWorker.getGroupMessageById(mMessageId, new ApiCallbackGroupMessage() {
          @Override
          public void onSuccessGroupMessage(GroupMessage _message) {
              mMessage = _message;
              mGroupInfo = _message.getGroupInfo();
              initHeader();
              downloadMessageImage();
              downloadComplete();
              fillDataToUI();
          }

          @Override
          public void onErrorGroupMessage(ParseException _exception) {
              Toast.makeText(mActivity, _exception.toString(), Toast.LENGTH_SHORT).show();
              mActivity.finish();
          }
      });
    }
  }

  private void downloadMessageImage() {
      // `executeOnExecutor` with the thread pool lets this download run in parallel with other
      // `AsyncTask`s instead of queuing on the serial executor.
      if (mImageDownloader == null) {
          mImageDownloader = new LoadImageAsyncTask();
          mImageDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
  }

  private void downloadUserInfo() {
  }

  private void initTroubleBroadcast() {
    initTrouble();
  }

  private void initTroubleEmail() {
    initTrouble();
  }

  /**
   * Both trouble variants show the same megaphone icon and the trouble-message text in the subject
   * cell.
   */
  private void initTrouble() {
    ivSubject.setImageResource(R.drawable.ic_rupor);
    tvSubjectName.setText(mActivity.getString(R.string.trouble_message));
  }

  /**
   * Posted through `EventBus`, this stores the user info, redraws the header, body and pickers,
   * and marks the download done whether or not the fetch callback has run yet.
   */
  public void onEvent(UserInfoDownloadedEvent _event) {
    mUserInfo = _event.userInfo;
    initHeader();
    initMessageCell();
    initPickers();
    downloadComplete();
  }

  public void onEvent(ErrorEvent _event) {
    Toast.makeText(mActivity, _event.exception, Toast.LENGTH_SHORT).show();
  }

  private void initHeader() {
    // When the group is absent, the header, subject and time are all left untouched.
    if (mGroupInfo != null) {
        TreasureWorker.getTreasureImage(mGroupInfo.getParseObject(),"logo",
                new ApiCallbackImage() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        // The raw logo bytes are decoded through the shared `ImageLoader`; on
                        // failure the generic profile drawable is shown after a toast.
                        Bitmap bitmap = imageLoader.decodeFile(bytes);
                        ivCircularImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onFailure(String error) {
                        Toast.makeText(mActivity, "Failed to load group image", Toast.LENGTH_SHORT).show();
                        ivCircularImage.setImageResource(R.drawable.profile_photo);
                    }
                });

        tvType.setText(mActivity.getString(R.string.from));
        tvName.setText(mGroupInfo.getName());

        // The subject text goes into `tvSubjectName`, while `tvTime` gets the message time
        // formatted with the activity as context.
        tvSubjectName.setText(mMessage.getSubject());
        tvTime.setText(mMessage.getTime(mActivity));
    }
  }

  private void initMessageCell() {
        if (mMessage != null) {
            etMessage.setText(mMessage.getBody());
        }
    }

  private void initPickers() {
    // The pickers layout is shared with message composing. In display mode the photo and location
    // controls are hidden, leaving only the map container and the attached image.
    tvAddImage.setVisibility(View.GONE);
    tvSetLocation.setVisibility(View.GONE);
    ivTakePhoto.setVisibility(View.GONE);
    ivSetLocation.setVisibility(View.GONE);
    rlMapContainer.setVisibility(View.VISIBLE);

    initMap();

    // Called from the fetch callback right after the image task starts, `mBitmap` may still be
    // null; in that case the task's `onPostExecute` shows the image when it arrives.
    if (mBitmap != null) {
      ivBigImage.setImageBitmap(mBitmap);
      ivBigImage.setVisibility(View.VISIBLE);
    } else {
      ivBigImage.setVisibility(View.GONE);
    }
  }

  private void initMap() {
    if (mvMap != null) {
      // With no location the whole map container is hidden. Otherwise the map is prepared
      // asynchronously, and the callback reads the location again and drops a pin at
      // building-level zoom.
      if (mMessage.getLocation() != null) {
        mvMap.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if (googleMap != null) {
                    mvMap.setVisibility(View.VISIBLE);
                    mMap = googleMap;
                    mLatLng = new LatLng(mMessage.getLocation().getLatitude(), mMessage.getLocation().getLongitude());
                    googleMap.getUiSettings().setZoomControlsEnabled(false);
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    mMarker = MapManager.setMark(googleMap, mLatLng, MapManager.ZOOM_LEVEL_BUILDINGS);
                }
            }
        });
      } else {
        rlMapContainer.setVisibility(View.GONE);
      }
    }
  }

  /**
   * The same drawable serves as both the placeholder and the error image. `fit()` with
   * `centerCrop()` scales the picture to the target view's size.
   */
  private void loadPhoto(String _url, ImageView _imageView, int _placeHolderAndError) {
    Picasso.with(mActivity)
        .load(_url)
        .fit()
        .centerCrop()
        .error(_placeHolderAndError)
        .placeholder(_placeHolderAndError)
        .into(_imageView);
  }

  private void downloadComplete() {
      mIsDownloaded = true;
      setUpVisibility();
  }

  private void setUpVisibility() {
      // The translate button is shown in both states, including while the download is still in
      // progress.
      tvTranslate.setVisibility(View.VISIBLE);
       if (mIsDownloaded) {
          swScrollView.setVisibility(View.VISIBLE);
          pbDownloadIndicator.setVisibility(View.GONE);
      } else {
          swScrollView.setVisibility(View.GONE);
          pbDownloadIndicator.setVisibility(View.VISIBLE);
      }
  }

  @Override
  public void onClick(View _view) {
    // The dispatch is by view id, so a new clickable view needs both a listener registered in
    // `initListener` and a case here.
    switch (_view.getId()) {
      case R.id.subject_FDM :
          subjectCellClicked();
          break;
      case R.id.tvTranslate_IMCM:
          Log.d("loglog", "#onClick");
          // `restartLoader` with id 0 discards any previous translation loader so each tap starts
          // a fresh one. The loader snapshots the field's current text, which after one tap is
          // already the translated text.
          getActivity().getLoaderManager().restartLoader(0, null, this);
          break;
      case R.id.vFragmentClickWrapper_IPeM:
        openBigMap();
        break;
      case R.id.action_bar_action_textView:
        replyMessageClicked();
        break;
      default:
        break;
    }
  }

  private void openBigMap() {
    // Tapping the map wrapper does nothing when the message has no location.
    if (mMessage.getLocation() != null) {
      Intent intent = new Intent(mActivity, MapFullViewActivity.class);
      // `LatLng` is `Parcelable`, so it can travel as an extra under `"lat_lng_object"`.
      intent.putExtra("lat_lng_object", new LatLng(mMessage.getLocation().getLatitude(), mMessage.getLocation().getLongitude()));
      startActivity(intent);
    }
  }

  private void replyMessageClicked() {
    // Replaces this fragment in the activity with a reply screen for this message id; the second
    // argument is passed as null.
    FragmentReplacer.replaceCurrentFragment(mActivity,
        ReplyMessageFragment.newInstance(mMessage.getId(), null));
  }

  private void subjectCellClicked() {
      Intent intent = new Intent(mActivity, TreasureDetailsActivity.class);
      // Passes the treasure's Parse object id under `"treasureId"`; this throws if the message has
      // no treasure.
      intent.putExtra("treasureId", mMessage.getTreasure().getObjectId());
      startActivity(intent);
  }

  @Override
  public Loader<String> onCreateLoader(int id, Bundle args) {
    Log.d("loglog", "#onCreateLoader");
    // The progress bar is shown when the loader is created and hidden in `onLoadFinished`.
    progressBar.setVisibility(View.VISIBLE);
    return new TranslateLoader(getActivity(), etMessage.getText().toString());
  }

  @Override
  public void onLoadFinished(Loader<String> loader, String data) {
    Log.d("loglog", "#onLoadFinished");
    progressBar.setVisibility(View.GONE);
    // The translated string replaces the body text in place.
    etMessage.setText(data);
  }

  @Override
  public void onLoaderReset(Loader<String> loader) {

  }

    /**
     * An inner class that reads the enclosing fragment's `mMessage`, which must already be set
     * when the task starts, as the fetch callback ensures. `getData()` on the Parse file blocks
     * while it fetches, which is why it runs on a background thread. The result is null when the
     * task was cancelled, the message has no image, or Parse throws.
     */
    private class LoadImageAsyncTask extends AsyncTask<Void, Void, byte[]> {

      @Override
      protected byte[] doInBackground(Void... params) {
          byte[] data = null;

          if (!isCancelled()) {
              try {
                  if (mMessage.getImage() != null) {
                      data = mMessage.getImage().getData();
                  }
              } catch (ParseException e) {
                  e.printStackTrace();
              }
          }

          return data;
      }

      @Override
      protected void onPostExecute(byte[] imageBytes) {
          super.onPostExecute(imageBytes);

          // On null bytes the image view is left as `initPickers` last set it.
          if (imageBytes != null) {
              ImageLoader imageLoader = ImageLoaderProvider.getInstance(mActivity);
              mBitmap = imageLoader.decodeFile(imageBytes);
              ivBigImage.setImageBitmap(mBitmap);
              ivBigImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
              ivBigImage.setVisibility(View.VISIBLE);
          }
      }
  }
}
