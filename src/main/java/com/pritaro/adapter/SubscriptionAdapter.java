/*
 * Shows one row per ProductDetail with its title and price text, reusing row views through a
 * ViewHolder stored as the view tag. The product list is held by reference from the constructor or
 * from setModel, and only setModel notifies the list of the change. getView fills rows through
 * fillData.
 */
package com.pritaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritaro.R;
import com.pritaro.model.ProductDetail;

import java.util.List;

public class SubscriptionAdapter extends BaseAdapter {
    private List<ProductDetail> mListOfProductDetails;
    private Context mContext;
    private boolean mIsTrouble;

    public SubscriptionAdapter(Context _context, List<ProductDetail> _productDetails, boolean _isTrouble) {
        mContext = _context;
        mListOfProductDetails = _productDetails;
        mIsTrouble = _isTrouble;
    }


    /**
     * Replaces the list by reference and redraws. The caller's list is shared, not copied.
     */
    public void setModel(List<ProductDetail> _productDetails) {
        mListOfProductDetails = _productDetails;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListOfProductDetails.size();
    }

    @Override
    public ProductDetail getItem(int position) {
        return mListOfProductDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fragment_subscription, parent, false);

            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice_IFS);
            viewHolder.tvProductTitle = (TextView) convertView.findViewById(R.id.tvProductTitle_IFS);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        fillData(position, viewHolder);

        return convertView;
    }

    private void fillData(int _position, ViewHolder _viewHolder) {
        ProductDetail model = getItem(_position);
        _viewHolder.tvProductTitle.setText(model.title);
        // A price of 0 shows only the currency field's text. Any other price shows the price, a
        // space, and then the currency.
        if (model.price == 0) {
            _viewHolder.tvPrice.setText(model.currency);
        } else {
            _viewHolder.tvPrice.setText(model.price + " " + model.currency);
        }
    }

    /**
     * Unlike fillData, always writes the price followed by the currency, even when the price is 0.
     */
    private void fillDataIfTrouble(int _position, ViewHolder _viewHolder) {
        ProductDetail model = getItem(_position);
        _viewHolder.tvProductTitle.setText(model.title);
        _viewHolder.tvPrice.setText(model.price + " " + model.currency);
    }

    /**
     * Same output as fillDataIfTrouble: the price and currency are always written together.
     */
    private void fillDataIfTreasure(int _position, ViewHolder _viewHolder) {
        ProductDetail model = getItem(_position);
        _viewHolder.tvProductTitle.setText(model.title);
        _viewHolder.tvPrice.setText(model.price + " " + model.currency);
    }

    private class ViewHolder {
        TextView tvProductTitle;
        TextView tvPrice;
    }

}
