/*
 * Hosts FilterSearchFragment and holds a treasure list that other code sets and reads through the
 * getter and setter. newIntent stores the source fragment name, and onCreate reads it back before
 * building the fragment. The action-bar menu button works as back.
 */
package com.pritaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pritaro.R;
import com.pritaro.fragment.FilterSearchFragment;
import com.pritaro.model.Treasure;
import com.pritaro.utils.AnalitycUtils;
import com.pritaro.utils.FragmentReplacer;

import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private String mFromFragment;
	/**
	 * Null until setTreasureList is called; this class never fills it itself.
	 */
	private List<Treasure> mTreasureList;
	
	public void setTreasureList(List<Treasure> _treasureList) {
		mTreasureList = _treasureList;
	}
	
	public List<Treasure> getTreasureList() {
		return mTreasureList;
	}
	
	public static Intent newIntent(Context _context, String _fromFragment) {
		Intent intent = new Intent(_context, SearchActivity.class);
		// An instance already at the top of the stack is reused rather than stacked again.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("extra_fragment", _fromFragment);
		return intent;
	}

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.activity_search);
		AnalitycUtils.contentViewEvent("Search", this);

		checkExtra();

		setUpActionBar();

		initFragment();
	}

	private void checkExtra() {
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
		// checkExtra must have run first, or the fragment receives a null source name.
		FragmentReplacer.addFragment(SearchActivity.this, FilterSearchFragment.newInstance(mFromFragment));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.action_bar_menu_imageView:
			onBackPressed();
			break;
		default:
			break;
		}		
	}

}
