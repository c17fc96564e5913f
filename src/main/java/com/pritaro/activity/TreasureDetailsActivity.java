/*
 * Shows one treasure record, fetched by the id passed in the intent, and lets the viewer reply
 * about it, open its map, list its messages or report it. onCreate binds views, shows a progress
 * bar and starts the load, from the server when a network is available and from local data
 * otherwise; both paths answer through onSuccess or onError of this ApiCallback. onSuccess wraps
 * the result in mTreasure, which every later step reads. It then sets the owner-dependent
 * controls, fetches the message count and images, draws the mini map and fills the detail rows
 * before swapping the progress bar for the content. Images arrive one after another through
 * chained callbacks into mImageList and are handed to the pager at the end.
 */
package com.pritaro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.adapter.TouchImageAdapter;
import com.pritaro.adapter.TreasureDetailsAdapter;
import com.pritaro.database.parse.MessagesWorker;
import com.pritaro.database.parse.TreasureWorker;
import com.pritaro.database.parse.TreasureWorkerLocal;
import com.pritaro.dialog.ReportAbuseDialogManager;
import com.pritaro.enums.Category;
import com.pritaro.enums.EyeColor;
import com.pritaro.enums.Gender;
import com.pritaro.enums.HairColor;
import com.pritaro.enums.Size;
import com.pritaro.enums.SkinColor;
import com.pritaro.enums.Status;
import com.pritaro.fragment.message.reply_message.ReplyMessageFragment;
import com.pritaro.listener.ApiCallback;
import com.pritaro.listener.ApiCallbackImage;
import com.pritaro.listener.ApiCountCallback;
import com.pritaro.manager.MapManager;
import com.pritaro.model.FLMessage;
import com.pritaro.model.Treasure;
import com.pritaro.utils.ActivityAnimationHelper;
import com.pritaro.utils.AnalitycUtils;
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
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts both as the click listener for its views and action bar and as the callback for the
 * treasure load, so onClick, onSuccess and onError here receive events from several sources.
 */
public class TreasureDetailsActivity extends BaseActivity implements
		View.OnClickListener, ApiCallback {

	private TextView tvMessageCounter, tvWhatHappened;
	private TextView tvLostTime;
	private TextView tvReward;
	private TextView tvFoundItButton;
	private LinearLayout llWhatHappenedContainer;
	private LinearLayout llMessagesContainer;
	private RelativeLayout rlMapContainer;
	private LinearLayout llRewardContainer;
	private LinearLayout llTreasureDetailsTitleContainer;
	private LinearLayout llTresaureDetailsListContainer;
	private RelativeLayout rlContainerViewPager;
	private LinearLayout llReportAbuse;
	private View vFargmentClickWrapper;
	private String treasureId;
	private ExtendedViewPager vpViewPAger;
	private CirclePageIndicator cpIndicator;
	private ImageView ivNoImage;
	private ScrollView svContainer;
	private ProgressBar pbDownloadIndicator;
	/**
	 * Points at this activity so the anonymous image callbacks can use it as the toast context.
	 */
	private TreasureDetailsActivity mActivity;
	private Treasure mTreasure;
	/**
	 * False until the load answers; initVisibility reads it to choose between the progress bar and
	 * the scroll view. onError sets it too, so the content shows even after a failed load.
	 */
	private boolean mDownloaded;
	private ImageLoader imageLoader;
	/**
	 * Holds the decoded bitmaps in the order image 1, 2, 3; it is recreated on each dowloadimages
	 * call.
	 */
	private List<Object> mImageList;
	private TouchImageAdapter touchImageAdapter;
	private TreasureDetailsAdapter mTreasureDetailsTitleAdapter;
	private TreasureDetailsAdapter mTreasureDetailsListAdapter;
	private FLMessage mBroadcastMessage;
	private View vDivider;
	/**
	 * Intent extra key read by checkExtra; if callers leave it out, treasureId stays null and the
	 * load is made with a null id.
	 */
	public static final String ARG_TREASURE_ID = "treasureId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treasure_details);
		mActivity = this;
		AnalitycUtils.contentViewEvent("TreasureDetails", this);
		setUpActionBar();
		// The order matters: findUI must run before the methods that touch views, and
		// initViewPagerAdapter must set the adapter before initListeners ties the indicator to the
		// pager. downloadData comes last so its callback finds every view and the id ready.
		checkExtra();
		findUI();
		initVisibility();
		initViewPagerAdapter();
		initListeners();
		downloadData();
	}

	/**
	 * The action button starts hidden with an empty title; setSendBtnVisibility reveals it after
	 * the load for viewers who are not the owner. Its clicks reach onClick, as do clicks on the
	 * menu button.
	 */
	private void setUpActionBar() {
		initActionBar();
		setActionButtonVisible(false);
		setActionButtonTitle("");
		setActionButtonBackground(R.drawable.icon_create_message);
		setActionBarActionListener(this);
		setActionBarBackButtonEnable(true);
		setActionBarMenuButtonListener(this);
		setActionBarTitle(getString(R.string.details));
	}

	/**
	 * Hides the pager, indicator and placeholder image when the record has no first image file,
	 * and does nothing before a record is loaded. It must run before setDownloadedDataToUI, since
	 * setDataToTitleContainer adds a divider when the placeholder is GONE.
	 */
	private void checkImages() {
		if (mTreasure == null)
			return;

		ParseFile file1 = mTreasure.getParseObject().getParseFile(
				Treasure.IMAGE1_DATA_PROPERTY);

		if (file1 == null) {
			vpViewPAger.setVisibility(View.GONE);
			cpIndicator.setVisibility(View.GONE);
			ivNoImage.setVisibility(View.GONE);
		}
	}

	@Override
	public int getContainerId() {
		return 0;
	}

	/**
	 * Removes the map fragment found under R.id.map when the activity is destroyed; nothing is
	 * done when no such fragment exists.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MapFragment mf = (MapFragment) getFragmentManager().findFragmentById(
				R.id.map);
		if (mf != null) {
			getFragmentManager().beginTransaction().remove(mf).commit();
		}
	}

	private void checkExtra() {
		treasureId = getIntent().getStringExtra(ARG_TREASURE_ID);
	}

	/**
	 * The network check picks the source once per call: TreasureWorker when a network is
	 * available, TreasureWorkerLocal otherwise. Either one reports back through this activity's
	 * onSuccess or onError.
	 */
	private void downloadData() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			TreasureWorker.getTreasureByIdInBackground(treasureId, this);
		} else {
			TreasureWorkerLocal.getTreasureByIdInBackroundFromLocalData(
					treasureId, this);
		}
	}

	private void findUI() {
		llMessagesContainer = (LinearLayout) findViewById(R.id.llMessagesContainer_ATD);
		llWhatHappenedContainer = (LinearLayout) findViewById(R.id.llWhatHappenedContainer_ATD);
		llRewardContainer = (LinearLayout) findViewById(R.id.llRewardConatiner_ATD);
		llReportAbuse = (LinearLayout) findViewById(R.id.llReportAbuse_ATD);
		llTreasureDetailsTitleContainer = (LinearLayout) findViewById(R.id.llTreasureDetailsTitlesContainer_ATD);
		llTresaureDetailsListContainer = (LinearLayout) findViewById(R.id.llTreasureDetailsListContainer_ATD);
		rlMapContainer = (RelativeLayout) findViewById(R.id.rlMapConatiner_ATD);
		vFargmentClickWrapper = findViewById(R.id.vFragmentClickWapper_ATD);
		tvLostTime = (TextView) findViewById(R.id.tvLostTime_TDA);
		tvMessageCounter = (TextView) findViewById(R.id.tvCountOfMessages_ATD);
		tvWhatHappened = (TextView) findViewById(R.id.tvWhatHappened_ATD);
		tvReward = (TextView) findViewById(R.id.tvReward_ATD);
		tvFoundItButton = (TextView) findViewById(R.id.textview_greenButton);
		vpViewPAger = (ExtendedViewPager) findViewById(R.id.vpViewPager_ATD);
		cpIndicator = (CirclePageIndicator) findViewById(R.id.cpIndicator_ATD);
		ivNoImage = (ImageView) findViewById(R.id.ivNoImage_ATD);
		svContainer = (ScrollView) findViewById(R.id.svContainer_ATD);
		pbDownloadIndicator = (ProgressBar) findViewById(R.id.pbDownlaodIndicator_ATD);
		rlContainerViewPager = (RelativeLayout) findViewById(R.id.rlContainerViewPager_ATD);
		vDivider = findViewById(R.id.vDivider_ATD);
	}

	private void initViewPagerAdapter() {
		touchImageAdapter = new TouchImageAdapter(this, true);
		vpViewPAger.setAdapter(touchImageAdapter);
	}

	/**
	 * Called twice: from onCreate, where mDownloaded is still false so the progress bar shows, and
	 * at the end of onSuccess or onError, where the scroll view replaces it.
	 */
	private void initVisibility() {
		if (mDownloaded) {
			svContainer.setVisibility(View.VISIBLE);
			pbDownloadIndicator.setVisibility(View.GONE);
		} else {
			svContainer.setVisibility(View.GONE);
			pbDownloadIndicator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the green found-it button and its divider for the owner of the record, or when its
	 * status equals FOUND. It returns with the button untouched if either the owner or the
	 * signed-in user is missing, and it is only called from onSuccess when a network is available.
	 */
	private void setFindButtonVisibility() {
		ParseUser owner = mTreasure.getOwner();
		ParseUser currUser = ParseUser.getCurrentUser();
		if (owner == null || currUser == null)
			return;

		if (owner.getObjectId().equals(currUser.getObjectId())
				|| mTreasure.getStatus() == Status.FOUND.getStatusId()) {
			tvFoundItButton.setVisibility(View.GONE);
			vDivider.setVisibility(View.GONE);
		}
	}

	/**
	 * The indicator is bound to the pager here, after initViewPagerAdapter has set its adapter.
	 */
	private void initListeners() {
		tvFoundItButton.setOnClickListener(this);
		vFargmentClickWrapper.setOnClickListener(this);
		llReportAbuse.setOnClickListener(this);
		llMessagesContainer.setOnClickListener(this);
		cpIndicator.setViewPager(vpViewPAger);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llMessagesContainer_ATD:
			openMessageListActivity();
			break;
		// The green button and the action button both open MessageActivityV2 with
		// ReplyMessageFragment, and only the green button adds extra_found_it. Both need a network
		// and show a toast instead when none is available.
		case R.id.textview_greenButton:
			if(NetworkUtils.isNetworkAvailable(this)) {
				openReplyMessageActivityWithMessage();
			}else {
				Toast.makeText(this, R.string.check_your_connection, Toast.LENGTH_LONG).show();
			}
			break;
		// Taps on the view that wraps the mini map open the full-screen map.
		case R.id.vFragmentClickWapper_ATD:
			openFullMapActivity();
			break;
		case R.id.llReportAbuse_ATD:
			openReportAbuseDialog();
			break;
		case R.id.action_bar_menu_imageView:
			onBackPressed();
			break;
		case R.id.action_bar_action_textView:
			if(NetworkUtils.isNetworkAvailable(this)) {
				openReplyMessageActivity();
			}else {
				Toast.makeText(this, R.string.check_your_connection, Toast.LENGTH_LONG).show();
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Runs the default back handling first, then the close animation from ActivityAnimationHelper.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishActivityWithAnimation();
	}

	/**
	 * Sends the id under the literal key "treasureId" and names the fragment to show by its simple
	 * class name in extra_fragment.
	 */
	private void openReplyMessageActivity() {
		Intent intent = new Intent(this, MessageActivityV2.class);
		intent.putExtra("extra_fragment", ReplyMessageFragment.class.getSimpleName());
		intent.putExtra("treasureId", treasureId);
		startActivity(intent);
		openActivityWithAnimation();
	}
	
	/**
	 * Differs from openReplyMessageActivity only by extra_found_it set to true.
	 */
	private void openReplyMessageActivityWithMessage() {
		Intent intent = new Intent(this, MessageActivityV2.class);
		intent.putExtra("treasureId", treasureId);
		intent.putExtra("extra_found_it", true);
		intent.putExtra("extra_fragment", ReplyMessageFragment.class.getSimpleName());
		startActivity(intent);
		openActivityWithAnimation();
	}
	
	private void openActivityWithAnimation() {
		ActivityAnimationHelper.openActivityWithAnimation(this);
	}
	
	private void finishActivityWithAnimation() {
		ActivityAnimationHelper.finishActivityWithAnimation(this);
	}

	/**
	 * mTreasure is read here; after a failed load (onError shows the content too) a tap does
	 * nothing.
	 */
	private void openFullMapActivity() {
		if (mTreasure == null)
			return;
		Intent intent = new Intent(this, MapFullViewActivity.class);
		intent.putExtra("lat_lng_object",
				mTreasure.getLatLng());
		startActivity(intent);
		openActivityWithAnimation();
	}

	/**
	 * Passes the id under "treasure_id", a different key from the "treasureId" used for
	 * MessageActivityV2.
	 */
	private void openMessageListActivity() {
		Intent intent = new Intent(this, MessagesListActivity.class);
		intent.putExtra("treasure_id", treasureId);
		startActivity(intent);
		openActivityWithAnimation();
	}

	/**
	 * Does nothing until a record is loaded, so taps before onSuccess are ignored.
	 */
	private void openReportAbuseDialog() {
		if (mTreasure == null)
			return;
		ReportAbuseDialogManager.showDialog(this, mTreasure);
	}

	/**
	 * Skips the map setup when the record has no coordinates or when the fragment or its GoogleMap
	 * is not available. Otherwise it disables the zoom controls, uses the normal map type and
	 * places a marker through MapManager at building zoom.
	 */
	private void setUpMiniMapFragment(Treasure _treasure) {
		if (_treasure.getLatLng() == null)
			return;
		MapFragment mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.map);
		if (mapFragment != null) {
			GoogleMap map = mapFragment.getMap();
			if (map != null) {
				map.getUiSettings().setZoomControlsEnabled(false);
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				MapManager.setMark(map, _treasure.getLatLng(), MapManager.ZOOM_LEVEL_BUILDINGS);
			}
		}
	}

	/**
	 * Refreshes the message count each time the screen comes back. On the first resume mTreasure
	 * is still null, so nothing is requested until onSuccess calls it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		downloadMessageCount();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The order of steps matters. setMessageContainerVisibility runs before downloadMessageCount,
	 * which skips the request while the container is GONE. checkImages runs before
	 * setDownloadedDataToUI because the title container reads the placeholder's visibility, and
	 * initVisibility runs last so the content appears only once filled. The found-it button and
	 * the images are handled only when a network is available, so offline loads show no downloaded
	 * images.
	 */
	@Override
	public void onSuccess(ParseObject _parseObject) {
		mDownloaded = true;
		mTreasure = new Treasure(_parseObject, this);
		setSendBtnVisibility();
		setMessageContainerVisibility();
		downloadMessageCount();
		if (NetworkUtils.isNetworkAvailable(this)) {
			setFindButtonVisibility();
			dowloadimages();
		}
		checkImages();
		setUpMiniMapFragment(mTreasure);
		setDownloadedDataToUI();
		setLostTime();
		initVisibility();
	}

	/**
	 * Marks the load as done so the progress bar gives way to content views that hold no record
	 * data, and shows the exception text in a toast; mTreasure stays null.
	 */
	@Override
	public void onError(ParseException _parseException) {
		mDownloaded = true;
		initVisibility();
		Toast.makeText(this, _parseException.toString(), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Only the owner of the treasure gets the messages container. Without an owner or a signed-in
	 * user it stays hidden, and so does the send button below.
	 */
	private void setMessageContainerVisibility() {
		if (mTreasure.getOwner() != null && ParseUser.getCurrentUser() != null
				&& mTreasure.getOwner().getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
			llMessagesContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the action button only when both the owner and the signed-in user are known and
	 * differ, the mirror of setMessageContainerVisibility.
	 */
	private void setSendBtnVisibility() {
		if (mTreasure.getOwner() != null && ParseUser.getCurrentUser() != null
				&& !mTreasure.getOwner().getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
			setActionButtonVisible(true);
		}
	}

	private void setLostTime() {
		tvLostTime.setText(mTreasure.getmDateDifference());
	}

	/**
	 * Requests the count only with a network, a loaded record and a messages container that is not
	 * GONE; this class only ever sets that container VISIBLE. A successful reply writes the number
	 * to the counter and shows it, and a failure shows a toast.
	 */
	private void downloadMessageCount() {
		if (NetworkUtils.isNetworkAvailable(this) && mTreasure != null) {
			if (llMessagesContainer.getVisibility() == View.GONE)
				return;

			MessagesWorker.getMessagesCountByTreasureId(
					mTreasure.getParseObject(), new ApiCountCallback() {

						@Override
						public void onSuccess(int count) {
							tvMessageCounter.setText(String.valueOf(count));
							tvMessageCounter.setVisibility(View.VISIBLE);

						}

						@Override
						public void onFailure(String error) {
							Toast.makeText(TreasureDetailsActivity.this,
									"Error when load message count" + error,
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * Starts the chain: with a first image it calls loadImage1, otherwise it finalizes at once
	 * with an empty list, which leaves the pager as it is.
	 */
	private void dowloadimages() {
		mImageList = new ArrayList<Object>();
		imageLoader = ImageLoaderProvider.getInstance(this
				.getApplicationContext());
		if (this.mTreasure.getImage1() != null) {
			loadImage1();

		} else {
			finalizeImageLoading();
		}
	}

	/**
	 * Each step decodes its bytes, appends the bitmap and asks for the next image only if it
	 * exists, so the list holds images in the order 1, 2, 3. A failure shows a toast and ends the
	 * chain without reaching finalizeImageLoading, so bitmaps already loaded are not shown.
	 */
	private void loadImage1() {
		TreasureWorker.getTreasureImage(mTreasure.getParseObject(),
				Treasure.IMAGE1_DATA_PROPERTY, new ApiCallbackImage() {

					@Override
					public void onSuccess(byte[] _imageArray) {
						Bitmap bt = imageLoader.decodeFile(_imageArray);
						mImageList.add(bt);

						if (mTreasure.getImage2() != null) {
							loadImage2();
						} else {
							finalizeImageLoading();
						}

					}

					@Override
					public void onFailure(String error) {
						Toast.makeText(mActivity,
								"Failed load image 1" + error,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Checks image 2 again although loadImage1 already did; when it is absent nothing happens
	 * here.
	 */
	private void loadImage2() {
		if (mTreasure.getImage2() != null) {
			TreasureWorker.getTreasureImage(mTreasure.getParseObject(),
					Treasure.IMAGE2_DATA_PROPERTY, new ApiCallbackImage() {

						@Override
						public void onSuccess(byte[] _imageArray) {
							Bitmap bt = imageLoader.decodeFile(_imageArray);
							mImageList.add(bt);

							if (mTreasure.getImage3() != null) {
								loadImage3();
							} else {
								finalizeImageLoading();
							}
						}

						@Override
						public void onFailure(String error) {
							Toast.makeText(mActivity,
									"Failed load image 2" + error,
									Toast.LENGTH_SHORT).show();

						}
					});
		}
	}

	/**
	 * Last link in the chain; a success always finalizes, since no fourth image is requested.
	 */
	private void loadImage3() {
		TreasureWorker.getTreasureImage(mTreasure.getParseObject(),
				Treasure.IMAGE3_DATA_PROPERTY, new ApiCallbackImage() {

					@Override
					public void onSuccess(byte[] _imageArray) {
						Bitmap bt = imageLoader.decodeFile(_imageArray);
						mImageList.add(bt);
						finalizeImageLoading();

					}

					@Override
					public void onFailure(String error) {
						Toast.makeText(mActivity,
								"Failed load image 3" + error,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Shows the pager and its container and hands the list to the adapter only when at least one
	 * bitmap loaded; an empty list changes nothing.
	 */
	private void finalizeImageLoading() {

		if (mImageList.size() > 0) {
			ivNoImage.setVisibility(View.GONE);
			vpViewPAger.setVisibility(View.VISIBLE);
			touchImageAdapter.setImagesList(mImageList);
			rlContainerViewPager.setVisibility(View.VISIBLE);

		}

	}

	private void setMessageCountContainerVisibility() {
		if (mBroadcastMessage != null) {
			tvLostTime.setText(mBroadcastMessage.getLostTime(this));
		} else {
			llWhatHappenedContainer.setVisibility(View.GONE);
		}

	}

	/**
	 * initTresaureAdapters must run before the two setDataTo methods, which add rows through the
	 * adapters it creates.
	 */
	private void setDownloadedDataToUI() {
		initWhatHappenedText();
		initTresaureAdapters();
		setDataToTitleContainer();
		setDataToListContainer();
	}

	/**
	 * Leaves the view unchanged when the text is null or empty. Otherwise it builds "label\nbody"
	 * and colours everything from the end of the label to the end of the string black. For a label
	 * of 5 chars and a body of 10, the text has 16 chars and the span covers 5 to 16, which is the
	 * newline and the body.
	 */
	private void initWhatHappenedText() {
		String whatHappened = mTreasure.getWhatHappened();
		if (whatHappened == null || whatHappened.isEmpty()) {
			return;
		}

		String label = TreasureDetailsActivity.this
				.getString(R.string.what_happened);
		Spannable whatHappenedText = new SpannableString(label + "\n"
				+ whatHappened);
		whatHappenedText.setSpan(
				new ForegroundColorSpan(Color.BLACK), label.length(),
				label.length() + whatHappened.length() + 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvWhatHappened.setText(whatHappenedText);

	}

	/**
	 * Each adapter wraps one LinearLayout and adds rows to it; both are created anew on each load.
	 */
	private void initTresaureAdapters() {
		mTreasureDetailsListAdapter = new TreasureDetailsAdapter(
				llTresaureDetailsListContainer);
		mTreasureDetailsTitleAdapter = new TreasureDetailsAdapter(
				llTreasureDetailsTitleContainer);
	}

	/**
	 * The name row is added with the adapter's divider turned off, which is then turned back on
	 * for any later rows. An extra divider view is appended when the placeholder image is GONE.
	 * The whole title container is hidden when there is no name, even if that divider was added.
	 */
	private void setDataToTitleContainer() {
		boolean hide = true;
		if (mTreasure.getName() != null) {
			mTreasureDetailsTitleAdapter.setDivider(false);
			mTreasureDetailsTitleAdapter.addView(getResources().getString(
					R.string.name), mTreasure.getName());
			mTreasureDetailsTitleAdapter.setDivider(true);
			hide = false;
		}
		if (this.ivNoImage.getVisibility() == View.GONE) {
			View divider = new View(this);
			divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					this.getResources().getDimensionPixelSize(
							R.dimen.divider_height)));
			divider.setBackgroundColor(this.getResources().getColor(
					R.color.lightGreyBorder));
			this.llTreasureDetailsTitleContainer.addView(divider);
		}
		if (hide)
			this.llTreasureDetailsTitleContainer.setVisibility(View.GONE);
	}

	/**
	 * Builds the detail list in a fixed order, adding a row only for each field that is present.
	 * The reward goes to its own view, and its container is hidden when the reward is null.
	 * Gender, size, hair, eye and skin colour are mapped through their enums' findByParseValue and
	 * skipped when that returns null.
	 */
	private void setDataToListContainer() {
		if (mTreasure.getReward() != null) {
			tvReward.setText(mTreasure.getReward());
		} else {
			this.llRewardContainer.setVisibility(View.GONE);
		}
		if (mTreasure.getGender() != null) {
			Gender gender = Gender.findByParseValue(mTreasure.getGender());
			if (gender != null) {
				this.mTreasureDetailsListAdapter.addView(
						getResources().getString(R.string.gender),
						gender.getDrawableResource());
			}
		}
		if (mTreasure.getBreed1() != null) {
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.breed), mTreasure.getBreed1());
		}
		if (mTreasure.getBreed2() != null) {
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.breed_2), mTreasure.getBreed2());
		}
		if (mTreasure.getDescription() != null) {
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.description), mTreasure.getDescription());
		}
		if (mTreasure.getMane() != null) {
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.mane), mTreasure.getMane());
		}
		if (mTreasure.getPlate() != null) {
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.plate), mTreasure.getPlate());
		}
		if (mTreasure.getFuel() != null) {
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.fuel), mTreasure.getFuel());
		}
		if (mTreasure.getStarter() != null) {
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.starter), mTreasure.getStarter());
		}
		if (mTreasure.getDrive() != null) {
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.drive), mTreasure.getDrive());
		}

		// An empty colours value adds no row. Vehicles show getColors() as it is, while other
		// categories pass getColorsList() to a different addView form.
		if (mTreasure.getColors() != null && !mTreasure.getColors().isEmpty()) {
			if (mTreasure.getCategory() == Category.VEHICLE.getCategoryId()) {
				this.mTreasureDetailsListAdapter.addView(getResources()
						.getString(R.string.colors), mTreasure.getColors());
			} else {
				this.mTreasureDetailsListAdapter.addView(getResources()
						.getString(R.string.colors), mTreasure.getColorsList());
			}

		}
		if (mTreasure.getWithers() != null) {
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.withers), mTreasure.getWithers());
		}
		if (mTreasure.getRider() != null) {
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.rider), mTreasure.getRider());
		}
		if (mTreasure.getShifters() != null) {
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.shifters), mTreasure.getShifters());
		}
		if (mTreasure.getSeat() != null) {
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.seat), mTreasure.getSeat());
		}
		if (mTreasure.getWheels() != null) {
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.wheels), mTreasure.getWheels());
		}
		// Size is read from the weight field. The map holds a drawable under "drawable_id" and a
		// string under "string_id" for the adapter.
		Size size = Size.findByParseValue(mTreasure.getWeight());
		if (size != null) {
			HashMap<String, Integer> sizeVal = new HashMap<String, Integer>();
			sizeVal.put("drawable_id", size.getDrawableResource());
			sizeVal.put("string_id", size.getStringResource());
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.size), sizeVal);
		}
		HairColor hairColor = HairColor
				.findByParseValue(mTreasure.getHairColor());
		if (hairColor != null) {
			HashMap<String, Integer> hairColorVal = new HashMap<String, Integer>();
			hairColorVal.put("drawable_id", hairColor.getDrawableResource());
			hairColorVal.put("string_id", hairColor.getStringResource());
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.hair_color), hairColorVal);
		}
		// Eye colour puts only a drawable in its map, with no "string_id" entry.
		EyeColor eyeColor = EyeColor.findByParseValue(mTreasure.getEyeColor());
		if (eyeColor != null) {
			HashMap<String, Integer> eyeColorVal = new HashMap<String, Integer>();
			eyeColorVal.put("drawable_id", eyeColor.getDrawableResource());
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.eye_color), eyeColorVal);
		}
		SkinColor skinColor = SkinColor.findByParseValue(mTreasure
				.getSkinColor());
		if (skinColor != null) {
			HashMap<String, Integer> skincolorVal = new HashMap<String, Integer>();
			skincolorVal.put("drawable_id", skinColor.getDrawableResource());
			skincolorVal.put("string_id", skinColor.getStringResource());
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.skin_color), skincolorVal);
		}
		if (mTreasure.getAge() != null) {
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.age), mTreasure.getAge());
		}
		if (mTreasure.getHeight() != null) {
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.height), mTreasure.getHeight());
		}
		if (mTreasure.getChip() != null) {
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.chip), mTreasure.getChip());
		}
		if (mTreasure.getCondition() != null) {
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.condition), mTreasure.getCondition());
		}

		if (mTreasure.getSpoiler() != null) {
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.spoiler), mTreasure.getSpoiler());
		}

		if (mTreasure.getSerial() != null) {
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.serial), mTreasure.getSerial());
		}

		if (mTreasure.getMarks() != null) {
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.marks), mTreasure.getMarks());
		}
		if (mTreasure.getCharacteristic() != null) {
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.physique), mTreasure.getCharacteristic());
		}
		if (mTreasure.getType() != null) {
			this.mTreasureDetailsListAdapter.addView(getResources().getString(
					R.string.type), mTreasure.getType());
		}

	}

}
