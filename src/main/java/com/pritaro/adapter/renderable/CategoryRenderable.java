/*
 * Settings row for one scanner category that toggles a push channel subscription when tapped.
 * getView inflates or reuses the scanner row, caches its views in a ViewHolder tag, and shows the
 * category's icon, title and selected state. handleOnClick flips the category's selected flag,
 * asks Parse to subscribe or unsubscribe the category's channel in the background, and tells the
 * optional listener the new state. The ScannerCategory object is mutated in place, so its selected
 * flag is the state that both getView and handleOnClick read.
 */
package com.pritaro.adapter.renderable;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritaro.R;
import com.pritaro.enums.ScannerCategory;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;

public class CategoryRenderable implements BaseSettingsRenderable {

    private final ScannerCategory mScannerCategory;
    /**
     * Optional; when null, no one is told about changes.
     */
    private final CategoryChangeListener mListener;

    public CategoryRenderable(final ScannerCategory scannerCategory, final CategoryChangeListener listener) {
        this.mScannerCategory = scannerCategory;
        this.mListener = listener;
    }

    public interface CategoryChangeListener {
        void onCategoryStatusChange(final ScannerCategory category, final boolean enabled);
    }

    /**
     * A non-static inner class, so each holder also holds a reference to the renderable that
     * created it.
     */
    public class ViewHolder {
        public final ImageView imageView;
        public final ImageView checkView;
        public final TextView titleTextView;

        public ViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.scanner_item_imageView);
            checkView = (ImageView) view.findViewById(R.id.scanner_item_check_imageView);
            titleTextView = (TextView) view.findViewById(R.id.scanner_item_textView);
        }
    }

    @Override
    public int getViewType() {
        // Kind id 0. A reused convertView must come from a row of this kind, since getView casts
        // its tag to this class's ViewHolder.
        return 0;
    }

    @Override
    public View getView(final View convertView, final ViewGroup parent, LayoutInflater inflater) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.scanner_listview_item, parent, false);
            // The holder is made once per inflated view, so later binds skip the findViewById
            // lookups.
            view.setTag(new ViewHolder(view));
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        holder.imageView.setImageResource(mScannerCategory.getDrawableResource());
        holder.titleTextView.setText(mScannerCategory.getStringResource());
        holder.checkView.setSelected(mScannerCategory.isSelected());

        return view;
    }

    @Override
    public void handleOnClick() {
        // The order depends on the direction. When turning off, the listener hears first, then the
        // flag is cleared and the unsubscribe starts. When turning on, the subscribe starts and
        // the flag is set first, and the listener hears last.
        if (mScannerCategory.isSelected()) {
            if (null != mListener) {
                mListener.onCategoryStatusChange(mScannerCategory, false);
            }
            mScannerCategory.setSelected(false);
            subscribeForChannel(false, mScannerCategory.getChannel());
        } else {
            subscribeForChannel(true, mScannerCategory.getChannel());
            mScannerCategory.setSelected(true);
            if (null != mListener) {
                mListener.onCategoryStatusChange(mScannerCategory, true);
            }
        }
    }

    /**
     * Both calls return at once; the callbacks only log success or the ParseException.
     */
    private void subscribeForChannel(final boolean _isChecked, final String _channel) {
        if (_isChecked) {
            Log.d("Channels", "Channel: " + _channel);
            ParsePush.subscribeInBackground(_channel, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        Log.d("Channels", "Error in subscribed: ", e);
                    } else {
                        Log.d("Channels", "Channels was subscribed: " + _channel);
                    }
                }
            });
        } else {
            ParsePush.unsubscribeInBackground(_channel, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        Log.d("Channels", "Channels was unsubscribed: " + _channel);
                    } else {
                        Log.d("Channels", "Error in unsubscribed: ", e);
                    }
                }
            });
        }
    }
}
