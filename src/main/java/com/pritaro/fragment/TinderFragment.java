/*
 * Shows one treasure at a time from the shared TreasureLayer list as a card with picture,
 * distance, date and optional reward. Pressing cancel starts a slide-in animation whose start
 * callback advances to the next entry with a title and owner, wrapping around, and refills the
 * card; pressing ok opens MessageActivityV2 to reply about the current treasure. The action bar
 * gets a switcher back to the list this card view came from and an action button that opens
 * SetLocationActivity. onCreate reads the arguments, then sets the position and date format, then
 * the current treasure, then the animation. If the layer has no list it swaps in
 * MissingTreasuresFragment instead and leaves the card empty.
 */
package com.pritaro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pritaro.R;
import com.pritaro.activity.BaseActivity;
import com.pritaro.activity.MessageActivityV2;
import com.pritaro.activity.SetLocationActivity;
import com.pritaro.fragment.message.reply_message.ReplyMessageFragment;
import com.pritaro.model.Treasure;
import com.pritaro.model.layers.TreasureLayer;
import com.pritaro.utils.FragmentReplacer;
import com.pritaro.utils.ImageUtil;
import com.pritaro.utils.LocationUtil;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Handles the card's cancel and ok buttons and also the action bar's switcher, which initActionBar
 * points at this fragment.
 */
public final class TinderFragment extends Fragment implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvDistance;
    private TextView tvTime;
    private TextView tvReward;

    private RelativeLayout rlRewardContainer;

    private ScrollView swRootContainer;

    private ImageView ivCancel;
    private ImageView ivOk;
    private ImageView ivImage;
    private ImageView ivNoImage;

    private ProgressBar progressBar;

    private BaseActivity mActivity;
    private SimpleDateFormat mSimpleDateFormat;
    private List<Treasure> mListOfTreasure;
    private Animation mAnimation;
    private Treasure mTreasure;
    /**
     * Index of the card shown; onAnimation moves it forward and wraps it.
     */
    private int mPosition;
    /**
     * Last valid index, fixed at creation: with three treasures it is 2, so entries added to the
     * layer later are never reached.
     */
    private int mLastTresaure;

    /**
     * Simple class name of the list fragment that opened this one; it picks the title, the static
     * text and where the switcher returns.
     */
    private String mFromFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
    }

    /**
     * Fragments need a public no-argument constructor for recreation; newInstance is the way to
     * pass the source fragment.
     */
    @Deprecated
    public TinderFragment() {
    }

    public static TinderFragment newInstance(String _fromFragment) {
        TinderFragment fragment = new TinderFragment();
        Bundle args = new Bundle();
        args.putString("extra_fragment", _fromFragment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initModel reads the position set by initValues, and initAnimation is
        // skipped when the layer has no list.
        checkExtra();
        initValues();
        initModel();
        initAnimation();
    }

    private void checkExtra() {
        Bundle args = getArguments();
        if(args != null && args.size() != 0) {
            mFromFragment = args.getString("extra_fragment");
        }
    }

    private void initValues() {
        if (TreasureLayer.getInstance(mActivity).getTreasures() == null) {
            // mTreasure stays null in this branch, so fillData leaves the card untouched.
            FragmentReplacer.replace(mActivity, new MissingTreasuresFragment());
        } else {
            mPosition = 0;
            mLastTresaure = TreasureLayer.getInstance(mActivity).getTreasures().size() - 1;
            // Full weekday name, day of month, full month name and four-digit year, in the default
            // locale.
            mSimpleDateFormat = new SimpleDateFormat("EEEE, d MMMM, yyyy");
        }
    }

    private void initModel() {
        if (TreasureLayer.getInstance(mActivity).getTreasures() != null) {
            mListOfTreasure = TreasureLayer.getInstance(mActivity).getTreasures();
            // Starts on the first entry even if it lacks a title or owner; the skip rule applies
            // only when moving on.
            mTreasure = mListOfTreasure.get(mPosition);
        }
    }

    /**
     * Moves to the next treasure and wraps to 0 after the last one. Entries without a title or
     * owner are skipped; back at the card shown, it stays.
     */
    private void onAnimation() {
        // With three treasures and the last one shown, the position goes 2 to 3, then wraps to 0.
        mPosition++;
        if (mPosition > mLastTresaure) {
            mPosition = 0;
        }
        Treasure treasure = mListOfTreasure.get(mPosition);

        // An entry is accepted if it has both title and owner, or if it is the treasure already
        // shown, which ends the search after a full lap.
        if ((treasure.getTitle() == null || treasure.getOwner() == null) && treasure != mTreasure) {
            // The recursive call moves one position on, so the entry right after this one is
            // tried next.
            onAnimation();
        } else {
            mTreasure = treasure;
        }
        // Refills the card from whichever treasure ended up current.
        fillData();
    }

    private void initAnimation() {
        if(TreasureLayer.getInstance(mActivity).getTreasures() != null) {
            // Loaded only when a list exists; otherwise mAnimation stays null.
            mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.left_in);
            mAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Advancing at the start means the next treasure's content is what slides in.
                    onAnimation();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    // --------------------------------------------------
    // Lifecycle
    // --------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is shared through the activity, so this fragment's title and switcher are
        // reapplied on every resume.
        initActionBar();
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tinder, container, false);

        initActionBar();
        findUI(rootView);
        setListeners();
        fillStaticData();
        fillData();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the switcher and its gravity so the next screen starts without them.
        mActivity.hideTinderSwitcher();
        mActivity.setTinderGravityToNull();
    }

    private void initActionBar() {
        // Both branches end up with left gravity, because the end of this method sets it again.
        if (mFromFragment.equals(MissingTreasuresFragment.class.getSimpleName())) {
            mActivity.setActionBarTitle(mActivity.getString(R.string.tinder_view_title));
            mActivity.setTinderGravityToLeft();
        } else {
            mActivity.setActionBarTitle(mActivity.getString(R.string.found_ILI));
        }
        // The switcher shows a list icon; tapping it reaches onClick with ivTinderSwitch_ABL.
        mActivity.showTinderSwitcher();
        mActivity.setDrawableToTinderSwitcher(R.drawable.ic_list);
        mActivity.setListenerToTinderSwitcher(this);
        mActivity.setActionButtonBackground(R.drawable.icon_scanner);
        // The action button opens SetLocationActivity, tagged with the list the cards came from.
        mActivity.setActionBarActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.startActivity(SetLocationActivity.newIntent(mActivity,
                        mFromFragment, true));
            }
        });
        mActivity.setTinderGravityToLeft();
    }

    // --------------------------------------------------
    // UI
    // --------------------------------------------------

    private void findUI(View _rootView) {
        tvTitle = (TextView) _rootView.findViewById(R.id.tvTitle_FT);
        tvDistance = (TextView) _rootView.findViewById(R.id.tvDistance_FT);
        tvTime = (TextView) _rootView.findViewById(R.id.tvTime_FT);
        tvReward = (TextView) _rootView.findViewById(R.id.tvReward_FT);

        rlRewardContainer = (RelativeLayout) _rootView.findViewById(R.id.rlRewardContainer_FT);

        ivImage = (ImageView) _rootView.findViewById(R.id.ivImage_FT);
        ivCancel = (ImageView) _rootView.findViewById(R.id.ivCancel_FT);
        ivOk = (ImageView) _rootView.findViewById(R.id.ivOk_FT);
        ivNoImage = (ImageView) _rootView.findViewById(R.id.ivNoImage_FT);

        progressBar = (ProgressBar) _rootView.findViewById(R.id.progress_FT);

        swRootContainer = (ScrollView) _rootView.findViewById(R.id.swRootContainer_FT);
    }

    private void setListeners() {
        ivCancel.setOnClickListener(this);
        ivOk.setOnClickListener(this);
    }

    private void fillStaticData() {
        // Only the found-treasure source changes the title; other sources keep the layout's text.
        if (mFromFragment.equals(FoundTreasureFragment.class.getSimpleName())) {
            tvTitle.setText(mActivity.getString(R.string.tinder_found_treasure));
        }
    }

    private void fillData() {
        // Null when the layer had no list, leaving the views as inflated.
        if (mTreasure != null) {
            loadPicture(ImageUtil.getImageUrlFromTreasure(mTreasure), ivImage);
            tvDistance.setText(LocationUtil.getDistanceString(mActivity, mTreasure));

            if (mTreasure.getLostAt() == null) {
                // A missing lost-at date shows this fixed text instead of a formatted one.
                tvTime.setText("Invalid date");
            } else {
                tvTime.setText(getDateInStringFormat(mTreasure.getLostAt()));
            }

            // A null or empty reward hides the whole reward block; any other text shows it.
            if (mTreasure.getReward() == null || mTreasure.getReward().length() == 0) {
                rlRewardContainer.setVisibility(View.GONE);
            } else {
                rlRewardContainer.setVisibility(View.VISIBLE);
                tvReward.setText(mTreasure.getReward());
            }
        }
    }

    private String getDateInStringFormat(Date _date) {
        return mSimpleDateFormat.format(_date);
    }

    // --------------------------------------------------
    // Picture
    // --------------------------------------------------

    private void loadPicture(String _url, ImageView _imageView) {
        // Without a URL the no-image icon replaces the progress bar; with one the progress bar
        // shows and Picasso falls back to no_image on failure.
        if (_url != null) {
            ivNoImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            Picasso.with(mActivity)
                    .load(_url)
                    .fit()
                    .centerCrop()
                    .error(R.drawable.no_image)
                    .into(_imageView);
        } else {
            progressBar.setVisibility(View.GONE);
            ivNoImage.setVisibility(View.VISIBLE);
        }
    }

    // --------------------------------------------------
    // onClick
    // --------------------------------------------------

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCancel_FT:
                cancelClicked();
                break;
            case R.id.ivOk_FT:
                openMessageActivity();
                break;
            case R.id.ivTinderSwitch_ABL:
                openMissingTreasure();
                break;
        }
    }

    private void openMissingTreasure() {
        Fragment fragment;
        // Null-safe: only the found-treasure source returns to FoundTreasureFragment; any other
        // value goes to the missing list.
        if (mFromFragment != null && mFromFragment.equals(FoundTreasureFragment.class.getSimpleName())) {
            fragment = new FoundTreasureFragment();
        } else {
            fragment = new MissingTreasuresFragment();
        }
        FragmentReplacer.replace(mActivity, fragment);
    }

    private void openMessageActivity() {
        Intent intent = new Intent(mActivity, MessageActivityV2.class);
        // Passes the current treasure's id and tells MessageActivityV2 to show
        // ReplyMessageFragment.
        intent.putExtra("treasureId", mTreasure.getId());
        intent.putExtra("extra_fragment", ReplyMessageFragment.class.getSimpleName());
        startActivity(intent);
    }

    private final void cancelClicked() {
        // Starting the animation fires onAnimationStart, which advances to and fills the next
        // card.
        swRootContainer.startAnimation(mAnimation);
    }

}
