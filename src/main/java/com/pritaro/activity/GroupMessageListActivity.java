/*
 * Shows the messages of one group whose id and name arrive as intent extras, normally built by
 * newIntent. onCreate shows the progress view and asks GroupWorker for the group, passing this
 * activity as the callback. onSuccess then fills the header, loads messages from the remote worker
 * when the network is up or from the local worker otherwise, and starts the admin check. Message
 * results fill the adapter and reveal the content, while either failure shows a toast and closes
 * the screen. Tapping a message or the send button opens MessageActivityV2 with a fragment name
 * extra.
 */
package com.pritaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.adapter.GroupMessageAdapter;
import com.pritaro.database.parse.GroupWorker;
import com.pritaro.database.parse.MessageWorkerLocal;
import com.pritaro.database.parse.MessagesWorker;
import com.pritaro.database.parse.UserWorker;
import com.pritaro.fragment.message.SendMessageFragment;
import com.pritaro.fragment.message.display_message.DisplayMessageFragment;
import com.pritaro.listener.ApiCallbackGroupMessageList;
import com.pritaro.listener.GroupAdminCallback;
import com.pritaro.listener.GroupInfoCallback;
import com.pritaro.model.FLCustomMessage;
import com.pritaro.model.GroupInfo;
import com.pritaro.model.GroupMessage;
import com.pritaro.utils.ActivityAnimationHelper;
import com.pritaro.utils.FLMessageConverter;
import com.pritaro.utils.ImageUtil;
import com.pritaro.utils.NetworkUtils;
import com.pritaro.utils.PicassoTransformator;
import com.parse.ParseException;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GroupMessageListActivity extends BaseActivity implements View.OnClickListener, ApiCallbackGroupMessageList, GroupInfoCallback, AdapterView.OnItemClickListener{

	/**
	 * Extra keys shared by newIntent, checkExtra and sendGroupMessage; a key renamed in one place
	 * must be renamed in all of them.
	 */
	private static final String KEY_GROUP_NAME="group-name";
	private static final String KEY_GROUP_ID="group-id";
	/**
	 * Value of the messageType extra that tells the message screen the id belongs to a group
	 * message.
	 */
	private static final String GROUP_MESSAGE="groupmessage";

	
	private View mWrapperContent;
	private View mHeaderView;

	private ImageView mImageViewGroupIcon;
	private TextView mTextViewGroupName;
	
	private View mProgressView;
	private ListView mListView;
	private GroupMessageAdapter mMessageAdapter;
	private View mButtonSendGroupMessage;
	
	private String mGroupId;
	private String mGroupName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_message_list);
		// Must run before setUpActionBar, which uses mGroupName as the action bar title.
		checkExtra();	
		setUpActionBar();		
		mWrapperContent=findViewById(R.id.wrapper_group_message_content);
		mHeaderView=findViewById(R.id.wrapper_group_message_header);
		
		mImageViewGroupIcon=(ImageView) findViewById(R.id.img_header_group_icon);
		mTextViewGroupName=(TextView) findViewById(R.id.txt_header_group_name);		
		mProgressView=findViewById(R.id.progress_group_message_list);
		mListView=(ListView) findViewById(R.id.list_group_message);	
		mButtonSendGroupMessage=findViewById(R.id.item_send_group_message);
		mButtonSendGroupMessage.setOnClickListener(this);
		
		mMessageAdapter=new GroupMessageAdapter(this);
		mListView.setAdapter(mMessageAdapter);
		mListView.setOnItemClickListener(this);
		
		// Content stays hidden behind the progress view until onSuccessGroupMessage reverses this;
		// on either failure path the activity finishes instead.
		setVisibility(true);
		// The reply arrives through onSuccess or onFailure of this activity.
		GroupWorker.getGroupById(mGroupId,this);
	}

	private void checkExtra() {
		mGroupId=getIntent().getStringExtra(KEY_GROUP_ID);	
		mGroupName=getIntent().getStringExtra(KEY_GROUP_NAME);		
	}

	private void setUpActionBar() {
		initActionBar();
		setActionButtonVisible(false);
		setActionBarBackButtonEnable(true);
		setActionBarMenuButtonListener(this);
		setActionButtonTitle("");
		setActionButtonBackground(0);
		setActionBarTitle(mGroupName);
		setActionBarMenuButtonListener(this);
	}

	@Override
	public int getContainerId() {
		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_send_group_message:
			sendGroupMessage();
			break;
		case R.id.action_bar_menu_imageView:
			onBackPressed();
			break;			
		default:
			break;
		}		
	}

	/**
	 * Wraps the single group in a one-element list because both message workers and the admin
	 * check take a list of groups.
	 */
	@Override
	public void onSuccess(GroupInfo groupInfo) {
		List<GroupInfo> groupInfoList=new ArrayList<GroupInfo>();
		groupInfoList.add(groupInfo);
		loadImages(ImageUtil.getImageUrlFromParseObject("logo",groupInfo.getParseObject()), mImageViewGroupIcon);
		mTextViewGroupName.setText(groupInfo.getName());
		// Without a connection, messages come from MessageWorkerLocal, so the list shows only what
		// that worker can supply offline.
		if (NetworkUtils.isNetworkAvailable(this)) {
			MessagesWorker.getGroupMessages(groupInfoList,this);
		} else {
			MessageWorkerLocal.getGroupMessages(groupInfoList, this);
		}
		// The send button's visibility is set by this asynchronous check, independently of when
		// messages finish loading.
		checkUserIsAdmin(groupInfoList);
	}

	/**
	 * Without the group there is nothing to show, so the user is told and the activity closes.
	 */
	@Override
	public void onFailure(String message) {
		Toast.makeText(this, R.string.text_error_no_group, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onSuccessGroupMessage(List<GroupMessage> _message) {
      // Converted through FLMessageConverter so adapter items expose getFLCustomMessage, which
      // onItemClick relies on.
      mMessageAdapter.setMessageList(FLMessageConverter.convertGroupMessage(_message));
      setVisibility(false);
	}

	@Override
	public void onErrorGroupMessage(ParseException _exception) {
		Toast.makeText(this, R.string.text_error_no_group_message, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FLCustomMessage message=mMessageAdapter.getItem(position).getFLCustomMessage();
		clickMessage(message);
 	}
	/**
	 * Opening a message needs a connection; offline, only a toast is shown and no activity starts.
	 */
	private void clickMessage(FLCustomMessage _message){
		if (!NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.check_your_connection, Toast.LENGTH_SHORT).show();
		} else {
 			Intent intent = new Intent(GroupMessageListActivity.this, MessageActivityV2.class);
 			intent.putExtra("extra_fragment", DisplayMessageFragment.class.getSimpleName());
			intent.putExtra("messageId", _message.messageId);
		    intent.putExtra("messageType", GROUP_MESSAGE);
    	    GroupMessageListActivity.this.startActivity(intent);
		    ActivityAnimationHelper.openActivityWithAnimation(GroupMessageListActivity.this);
		}
	}
	/**
	 * Admins see the send button; non-admins and any lookup error hide it, so an error never
	 * leaves it visible.
	 */
	private void checkUserIsAdmin(List<GroupInfo> group){
		UserWorker.isUserGroupAdmin(group, new GroupAdminCallback() {

			@Override
			public void onSuccess(boolean isAdmin) {
				if(isAdmin){
					mButtonSendGroupMessage.setVisibility(View.VISIBLE);
				}else{
					mButtonSendGroupMessage.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(ParseException _exception) {
				mButtonSendGroupMessage.setVisibility(View.GONE);				
			}
		});
	}

	
	/**
	 * Only the group name is passed, not mGroupId, so the send screen gets the group by name
	 * alone.
	 */
	private void sendGroupMessage(){
			Intent intent = new Intent(GroupMessageListActivity.this, MessageActivityV2.class);
	        intent.putExtra("extra_fragment",SendMessageFragment.class.getSimpleName());
	        intent.putExtra(KEY_GROUP_NAME,mGroupName);
	        startActivity(intent);
	        ActivityAnimationHelper.openActivityWithAnimation(GroupMessageListActivity.this);
	}
	/**
	 * true shows only the progress view and false only the content wrapper; the two are never
	 * visible together.
	 */
	private void setVisibility(boolean isProgress){
		if(isProgress){
			mWrapperContent.setVisibility(View.GONE);
			mProgressView.setVisibility(View.VISIBLE);			
		}else{
			mWrapperContent.setVisibility(View.VISIBLE);
			mProgressView.setVisibility(View.GONE);
		}
	}
	/**
	 * The same no_image drawable serves as placeholder and error image, so a missing or failing
	 * logo URL leaves that drawable in place.
	 */
	private void loadImages(String _url, ImageView _imageView) {
		Picasso.with(this).load(_url)
				.transform(new PicassoTransformator(_url)).fit().centerCrop()
				.placeholder(R.drawable.no_image)
				.error(R.drawable.no_image).into(_imageView);
	}
	 /**
	  * SINGLE_TOP reuses an instance already at the top of the stack instead of adding another;
	  * onCreate then does not run again, so checkExtra never reads the new extras.
	  */
	 public static Intent newIntent(Context _context,GroupInfo info) {
		    Intent intent = new Intent(_context, GroupMessageListActivity.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    intent.putExtra(KEY_GROUP_ID,info.getId());
		    intent.putExtra(KEY_GROUP_NAME,info.getName());
		    return intent;
		  }
}
