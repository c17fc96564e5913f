package com.pritaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pritaro.R;
import com.pritaro.fragment.ProfileFragment;
import com.pritaro.utils.FragmentReplacer;

/**
 * Shows the profile of the user id passed under KEY_USER_ID.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {
	private static final String KEY_USER_ID = "user-id";
	
	private String mUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		
		// Must run before the fragment is created, because the fragment is built from mUserId.
		checkExtra();
		setUpActionBar();
		
		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			FragmentReplacer.addFragment(this, ProfileFragment.newInstance(mUserId, false));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The instance on top is reused for another user's profile, so it shows that one instead.
		setIntent(intent);
		checkExtra();
		FragmentReplacer.replace(this, ProfileFragment.newInstance(mUserId, false));
	}

	private void checkExtra() {
		Intent intent = getIntent();
		mUserId = intent.getStringExtra(KEY_USER_ID);
	}

	private void setUpActionBar() {
		initActionBar();
		setActionBarMenuButtonListener(this);
		setActionBarBackButtonEnable(true);
	}

	@Override
	public int getContainerId() {
		return R.id.wrapper_fragment_profile;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_bar_menu_imageView: {
				onBackPressed();
				break;
			}

			default:
				break;
		}
	}
	
	public static Intent newIntent(Context _context, String userId) {
	    Intent intent = new Intent(_context, ProfileActivity.class);
	    // With SINGLE_TOP, an instance already on top is reused without calling onCreate; it gets
	    // the new user id in onNewIntent.
	    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    intent.putExtra(KEY_USER_ID, userId);
	    return intent;
	}
}
