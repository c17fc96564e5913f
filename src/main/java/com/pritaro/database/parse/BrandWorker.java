package com.pritaro.database.parse;

import com.pritaro.listener.ApiStringListCallback;
import com.pritaro.utils.BrandAsyncTask;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Brand and model names for the autocomplete fields, from the List*Brand and List*Modell tables.
 */
public class BrandWorker extends BaseWorker {

    public static void getBrands(String _table, ApiStringListCallback _callback) {
        new BrandAsyncTask(_table, _callback).execute();
    }

    /**
     * The model names of one brand. The model tables' columns appear nowhere else in the app: the
     * brand is taken to be in "brandName", as in the brand tables, and the model in "modellName".
     */
    public static void getVehicleModels(String _modelTable, String _brandName, final ApiStringListCallback _callback) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(_modelTable);
        query.whereEqualTo("brandName", _brandName);
        query.orderByAscending("modellName");
        // Parse returns 100 rows unless a limit is set, and 1000 is the most one query returns. A
        // brand with more models than that is cut off.
        query.setLimit(1000);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> models, ParseException e) {
                if (e == null) {
                    List<String> names = new ArrayList<>();
                    for (ParseObject model : models) {
                        // A row without modellName adds null to the list.
                        names.add(model.getString("modellName"));
                    }
                    _callback.onSuccess(names);
                } else {
                    _callback.onError(e);
                }
            }
        });
    }
}
