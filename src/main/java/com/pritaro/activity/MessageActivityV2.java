/*
 * Hosts one message screen, chosen when the activity is created from the extras of the Intent that
 * started it. onCreate reads every extra into fields through checkExtra, then initFragment
 * compares the "extra_fragment" value with fragment class names and adds a reply, send,
 * private-send or display fragment, each built from some of those fields. The remaining fields
 * stay readable through public fields and getters. Action bar helpers let the hosted fragment set
 * the title, the action button and its listener.
 */
package com.pritaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pritaro.R;
import com.pritaro.fragment.message.MessageDownloader;
import com.pritaro.fragment.message.SendMessageFragment;
import com.pritaro.fragment.message.SendPrivateMessageFragment;
import com.pritaro.fragment.message.display_message.DisplayGroupMessageFragment;
import com.pritaro.fragment.message.display_message.DisplayMessageFragment;
import com.pritaro.fragment.message.reply_message.ReplyMessageFragment;
import com.pritaro.utils.FragmentReplacer;
import com.pritaro.utils.KeyboardHelper;
import com.google.android.gms.maps.MapsInitializer;

import java.io.File;
import java.util.Date;

public class MessageActivityV2 extends BaseActivity {

    /**
     * Simple class name of the fragment to open; it decides which branch of initFragment runs.
     */
    private String mCurrentFragment;

    private String mMessageId;
    private String mTreasureId;


    /**
     * Public and filled once from extras in checkExtra, so other classes read them directly;
     * missing extras leave -1, null or false.
     */
    public int mCategoryId;
    public String mTreasureName, mTreasureImageUrl;
    public Date mExpirationDate;
    public boolean mIsFoundIt;


    private File mLocalImage;
    private int mStatus;
    private String mUserId;
    private String mMessageType;
    private String mGroupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_v2);
        // Maps are initialized before any fragment is added, so a hosted fragment can use map
        // views from its first layout pass.
        MapsInitializer.initialize(getApplicationContext());
        setUpActionBar();
        // Must run before initFragment, which reads mCurrentFragment and mMessageType from these
        // fields.
        checkExtra();
        // A recreated activity gets its fragment back from the saved state, so adding one again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            initFragment();
        }

    }

    @Override
    public final int getContainerId() {
        return R.id.flContainer_AP;
    }

    @Override
    protected void onPause() {
        // Releases the shared MessageDownloader each time the activity pauses, before the base
        // class handles the pause.
        MessageDownloader.release();
        super.onPause();
    }

    private void setUpActionBar() {
        initActionBar();
        setBackBtnListener();
        setBackBtnResource();
    }

    private void setBackBtnListener() {
        setActionBarMenuButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden with the tapped view's window token before leaving, so it
                // does not stay open over the previous screen.
                KeyboardHelper.getInstance(MessageActivityV2.this).hideKeyboard(v.getWindowToken());
                onBackPressed();
            }
        });

    }

    public final void setTitleActonBar(String _title) {
        tvTitle.setText(_title);
    }

    public void setListenerToActionBarViews(View.OnClickListener _listener) {
        setActionBarActionListener(_listener);
    }

    private void setBackBtnResource() {
        setActionBarBackButtonEnable(true);
    }

    public void setActionTextViewResource(int _resource) {
        // Clears any text first so that only the image resource shows on the action button.
        setActionButtonTitle("");
        setActionButtonBackground(_resource);
    }

    public void setActionTextViewResource(String _text) {
        // Sets only the text; a background set by the int overload stays in place.
        setActionButtonTitle(_text);
    }

    public void setActionBtnVisibility(boolean _isVisible) {
        setActionButtonVisible(_isVisible);
    }

    private void checkExtra() {
        Intent intent = getIntent();
        mCurrentFragment = intent.getStringExtra("extra_fragment");
        mMessageId = intent.getStringExtra("messageId");
        mMessageType = intent.getStringExtra("messageType");
        mTreasureId = intent.getStringExtra("treasureId");
        mTreasureName = intent.getStringExtra("extra_name_treasure");
        mTreasureImageUrl = intent.getStringExtra("extra_image");
        mCategoryId = intent.getIntExtra("extra_category_id", -1);
        // getSerializableExtra returns null when the key is missing, so mExpirationDate and
        // mLocalImage may be null.
        mExpirationDate = (Date) intent.getSerializableExtra("extra_date");
        mIsFoundIt = intent.getBooleanExtra("extra_found_it", false);
        mLocalImage = (File) intent.getSerializableExtra("extra_local_image");
        // Reads -1 when no status extra was sent, which getStatus then returns.
        mStatus = intent.getIntExtra("extra_status", -1);
        mUserId = intent.getStringExtra("extra_id");
        mGroupName = intent.getStringExtra("group-name");
    }


    private void initFragment() {
        // Matching is exact and case-sensitive on simple names. For example, MessagesListActivity
        // sends "DisplayMessageFragment", which matches none of the three names, so control falls
        // through to openDisplayMessage.
        if (mCurrentFragment.equals(ReplyMessageFragment.class.getSimpleName())) {
            openReplyMessage();
        } else if (mCurrentFragment.equals(SendMessageFragment.class.getSimpleName())) {
            openSendMessageFragment();
        } else if (mCurrentFragment.equals(SendPrivateMessageFragment.class.getSimpleName())) {
            openSendPrivateMessageFragment();
        } else {
            openDisplayMessage();
        }
    }

    private void openSendPrivateMessageFragment() {
        FragmentReplacer.addFragment(this, SendPrivateMessageFragment.newInstance(mUserId));
    }

    private void openSendMessageFragment() {
        FragmentReplacer.addFragment(this, SendMessageFragment.newInstance(mGroupName));
    }

    private void openReplyMessage() {
        FragmentReplacer.addFragment(this, ReplyMessageFragment.newInstance(mMessageId, mTreasureId));
    }

    private void openDisplayMessage() {
        // Only the exact type string "privatemessage" opens the private display; every other value
        // opens the group display.
        if (mMessageType.equals("privatemessage")) {
            FragmentReplacer.addFragment(this, DisplayMessageFragment.newInstance(mMessageId));
        } else {
            FragmentReplacer.addFragment(this, DisplayGroupMessageFragment.newInstance(mMessageId));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public int getStatus() {
        return mStatus;
    }

    public File getLocalImage() {
        // Never returns null: without a local image extra, the first call creates a File and
        // stores it, and later calls return that same object.
        if (mLocalImage == null) {
            mLocalImage = new File("");
        }
        return mLocalImage;
    }


}
