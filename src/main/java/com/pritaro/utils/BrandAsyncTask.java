/*
 * Downloads all rows of the Parse class named by type on a background thread, in pages of 1000,
 * and passes the collected names to onSuccess on the UI thread. Paging recurses while the list
 * size is a multiple of 1000 and the last page was non-empty, and it uses the size as the skip
 * value. The field read depends on the type: brandName for the three vehicle classes and en for
 * the three animal classes. Rows of any other type add nothing.
 */
package com.pritaro.utils;

import android.os.AsyncTask;

import com.pritaro.listener.ApiStringListCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class BrandAsyncTask extends AsyncTask<Void, Void, List<String>> {

    private final static int PARSE_MAX_LIMIT = 1000;
    private final ApiStringListCallback mListener;

    private final List<String> mAllBrandList;

    private final String mType;

    public BrandAsyncTask(String type, ApiStringListCallback modelCallback) {
        mType = type;
        mListener = modelCallback;
        mAllBrandList = new ArrayList<>();
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        return downloadBrands();
    }

    @Override
    protected void onPostExecute(List<String> strings) {
        if (mListener != null) {
            mListener.onSuccess(strings);
        }
    }

    private List<String> downloadBrands() {
        if (mAllBrandList.size() % PARSE_MAX_LIMIT == 0) {
            List<String> page = downloadBrands(mAllBrandList.size());
            mAllBrandList.addAll(page);
            // an empty page means there is nothing left to fetch
            if (!page.isEmpty()) {
                return downloadBrands();
            }
        }
        return mAllBrandList;
    }

    private List<String> downloadBrands(int skip) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(mType);
        query.setSkip(skip);
        query.setLimit(PARSE_MAX_LIMIT);
        List<String> brands = new ArrayList<>();
        try {
            List<ParseObject> parseObjects = query.find();
            for (ParseObject model : parseObjects) {
                if (mType.equals("ListCarBrand")
                        || mType.equals("ListBikeBrand")
                        || mType.equals("ListBicycleBrand")) {
                    brands.add(model.getString("brandName"));
                } else if (mType.equals("ListCatBrand")
                        || mType.equals("ListDogBrand")
                        || mType.equals("ListHorseBrand")) {
                    brands.add(model.getString("en"));
                }

            }
        } catch (ParseException e) {
            // onError runs on the background thread. The empty page then stops the paging, and
            // onPostExecute still calls onSuccess with whatever was collected before the failure.
            e.printStackTrace();
            mListener.onError(e);
        }

        return brands;
    }
}
