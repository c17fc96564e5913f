/*
 * Settings row for a group that shows its logo, name, optional slogan, optional member count and
 * subscription mark; tapping it opens the group's screen. getView inflates or reuses the row,
 * caches its views in a ViewHolder tag, then sets every field again, so nothing from a previous
 * group stays on a recycled view. handleOnClick checks the network first. If it is available, it
 * opens GroupFragment for the group's Parse object id through the activity; if not, it shows a
 * toast.
 */
package com.pritaro.adapter.renderable;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.activity.MainActivity;
import com.pritaro.fragment.GroupFragment;
import com.pritaro.model.GroupInfo;
import com.pritaro.utils.ImageUtil;
import com.pritaro.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GroupRenderable implements BaseSettingsRenderable {

    private final GroupInfo mGroupInfo;
    private MainActivity mActivity;
    /**
     * Member count; null hides the counter line. It is boxed so that no count differs from zero,
     * which shows the empty-group text.
     */
    private final Integer mCounter;

    public GroupInfo getGroupInfo() {
        return mGroupInfo;
    }

    /**
     * Builds a row with no member count.
     */
    public GroupRenderable(final GroupInfo groupInfo, final MainActivity activity) {
        this(groupInfo, activity, null);
    }

    public GroupRenderable(final GroupInfo groupInfo, final MainActivity activity, Integer counter) {
        this.mGroupInfo = groupInfo;
        this.mActivity = activity;
        this.mCounter = counter;
    }

    public class ViewHolder {
        private ImageView mImageViewLogo;
        private View mSelector;
        private TextView mTextViewCounter;
        private TextView mTextViewName;
        private TextView mTextViewSlogan;

        public ViewHolder(View view) {
            mImageViewLogo = (ImageView) view.findViewById(R.id.img_item_group_logo);
            mSelector = view.findViewById(R.id.img_item_group_selector);
            mTextViewCounter = (TextView) view.findViewById(R.id.txt_item_group_member_counter);
            mTextViewName = (TextView) view.findViewById(R.id.txt_item_group_name);
            mTextViewSlogan = (TextView) view.findViewById(R.id.txt_item_group_member_slogan);
        }
    }

    @Override
    public int getViewType() {
        // Kind id 1; getView casts a reused view's tag to this class's ViewHolder, so convertView
        // must come from a row of this kind.
        return 1;
    }

    @Override
    public View getView(final View convertView, final ViewGroup parent, LayoutInflater inflater) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_settings_group, parent, false);
            // The holder is built once per inflated view and read back from the tag on every later
            // bind.
            view.setTag(new ViewHolder(view));
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        // A group with no "logo" file gives a null URL, and the loader then shows no picture.
        ImageLoader.getInstance().displayImage(ImageUtil.getImageUrlFromParseObject("logo", mGroupInfo.getParseObject()), holder.mImageViewLogo);
        holder.mTextViewName.setText(mGroupInfo.getName());
        // The slogan needs both an activity, to format it inside quotation marks, and non-empty
        // text; otherwise the view is GONE and takes no space.
        if (mActivity != null && !TextUtils.isEmpty(mGroupInfo.getSlogan())) {
            holder.mTextViewSlogan.setVisibility(View.VISIBLE);
            holder.mTextViewSlogan.setText(mActivity.getString(R.string.text_in_quotation_marks, mGroupInfo.getSlogan()));
        } else {
            holder.mTextViewSlogan.setVisibility(View.GONE);
        }
        if (mCounter == null) {
            holder.mTextViewCounter.setVisibility(View.GONE);
        } else {
            holder.mTextViewCounter.setVisibility(View.VISIBLE);
            // Picks a phrase by count: 5 uses the plural text with 5, 1 uses the singular text,
            // and 0 or a negative count uses the empty-group text. These branches call mActivity,
            // so a non-null counter needs a non-null activity.
            if (mCounter > 1) {
                holder.mTextViewCounter.setText(mActivity.getString(R.string.text_more_group_members, mCounter));
            } else if (mCounter == 1) {
                holder.mTextViewCounter.setText(mActivity.getString(R.string.text_one_group_member, mCounter));
            } else {
                holder.mTextViewCounter.setText(mActivity.getString(R.string.text_empty_group));
            }
        }
        // The selector's selected state shows whether the user is subscribed to the group.
        holder.mSelector.setSelected(mGroupInfo.isSubscribed());

        return view;
    }

    @Override
    public void handleOnClick() {
        // When offline, the tap stays on this screen and shows a long toast instead of opening the
        // group fragment.
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            mActivity.attachFragmentWithBackStackAdd(GroupFragment.newInstance(mGroupInfo.getParseObject().getObjectId()), true);
        } else {
            Toast.makeText(mActivity, R.string.check_your_connection, Toast.LENGTH_LONG).show();
        }
    }

}
