/*
 * Hosts FilterScannerFragment for a map point and plays a sonar ping on request. newIntent packs
 * the centre point and the source fragment name into extras, and onCreate reads them back before
 * the fragment is built. The action-bar menu button works as back.
 */
package com.pritaro.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import com.pritaro.R;
import com.pritaro.fragment.FilterScannerFragment;
import com.pritaro.utils.AnalitycUtils;
import com.pritaro.utils.FragmentReplacer;
import com.google.android.gms.maps.model.LatLng;

public class ScannerActivity extends BaseActivity implements View.OnClickListener {

	private MediaPlayer mMediaPlayer;
	private LatLng mCentralPoint;
	private String mFromFragment;

	public static Intent newIntent(Context _context, String _fromFragment, LatLng _latLng) {
		Intent intent = new Intent(_context, ScannerActivity.class);
		// With SINGLE_TOP, a launch while this activity is already on top reuses that instance
		// instead of creating another.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("extra_position", _latLng);
		intent.putExtra("extra_fragment", _fromFragment);
		return intent;
	}

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.activity_scanner);

		AnalitycUtils.contentViewEvent("Scanner", this);

		// Must run before initFragment, which passes these fields to the fragment.
		checkExtra();

		// One player is created per activity and reused by every playSound call.
		mMediaPlayer = MediaPlayer.create(this, R.raw.sonar_ping);

		setUpActionBar();

		initFragment();
	}

	private void checkExtra() {
		mCentralPoint = getIntent().getParcelableExtra("extra_position");
		mFromFragment = getIntent().getStringExtra("extra_fragment");
	}

	private final void setUpActionBar() {
		initActionBar();
		setActionBarMenuButtonListener(this);
	}

	@Override
	public int getContainerId() {
		return R.id.flContainer_AP;
	}

	private void initFragment() {
		FragmentReplacer.addFragment(ScannerActivity.this,
				FilterScannerFragment.newInstance(mCentralPoint, mFromFragment));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The action-bar menu image acts as a back button here.
		case R.id.action_bar_menu_imageView:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	public void playSound() {
		mMediaPlayer.start();
	}

	public LatLng getCentralPoint() {
		return mCentralPoint;
	}

}
