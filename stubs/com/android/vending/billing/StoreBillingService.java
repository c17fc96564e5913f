// Stand-in for the Play Store's in-app billing service (package com.android.vending), which the anjlab
// BillingProcessor binds to with the action com.android.vending.billing.InAppBillingService.BIND.
// It implements the library's own IInAppBillingService (version 3) over a small product catalogue,
// products.json beside this file (read from the working directory, the project root). No payment can be
// taken here, so every purchase answers unpaid and nothing is owned; only a test's own call to
// recordPurchase makes a product owned.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StoreBillingService extends Service {

    private static final String CATALOGUE = "stubs/com/android/vending/billing/products.json";

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final List<JSONObject> mCatalogue = new ArrayList<>();
    /** Purchase data of the owned products, as the store reports it. */
    private final List<JSONObject> mOwned = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            JSONArray products = new JSONArray(new String(Files.readAllBytes(Paths.get(CATALOGUE)), StandardCharsets.UTF_8));
            for (int i = 0; i < products.length(); i++) {
                mCatalogue.add(products.getJSONObject(i));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read the product catalogue " + CATALOGUE, e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** Makes the product owned, as a paid purchase would (tests only; the store never pays by itself). */
    public synchronized void recordPurchase(String packageName, String productId) {
        try {
            JSONObject purchase = new JSONObject();
            purchase.put("orderId", "stand-in." + UUID.randomUUID());
            purchase.put("packageName", packageName);
            purchase.put("productId", productId);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("purchaseToken", UUID.randomUUID().toString());
            mOwned.add(purchase);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized boolean isOwned(String productId) {
        return findOwned(productId) != null;
    }

    private JSONObject findProduct(String productId, String type) {
        for (JSONObject product : mCatalogue) {
            if (product.optString("productId").equals(productId) && product.optString("type").equals(type)) {
                return product;
            }
        }
        return null;
    }

    private JSONObject findOwned(String productId) {
        for (JSONObject purchase : mOwned) {
            if (purchase.optString("productId").equals(productId)) {
                return purchase;
            }
        }
        return null;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Only "inapp" is supported in this stub; the Play Store's version 3 service also
            // answers RESULT_OK for "subs".
            return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
            return isBillingSupported(apiVersion, packageName, type);
        }

        /** Answers the requested products that the catalogue holds, in catalogue order. */
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> requested = skusBundle.getStringArrayList("ITEM_ID_LIST");
            ArrayList<String> details = new ArrayList<>();
            for (JSONObject product : mCatalogue) {
                if (requested != null && requested.contains(product.optString("productId"))
                        && product.optString("type").equals(type)) {
                    details.add(product.toString());
                }
            }
            Bundle bundle = response(RESULT_OK);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        /** Nothing is paid here: a product not already owned answers as a purchase the buyer did not pay. */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            synchronized (StoreBillingService.this) {
                if (findProduct(sku, type) == null) {
                    return response(RESULT_ITEM_UNAVAILABLE);
                }
                // No BUY_INTENT is ever put in the bundle, whereas the Play Store returns a
                // pending intent that opens its purchase screen.
                return response(findOwned(sku) != null ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED);
            }
        }

        @Override
        public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                              String developerPayload, Bundle extraParams) {
            return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
        }

        @Override
        public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                               String type, String developerPayload) {
            // Always unavailable in this stub; the Play Store serves subscription replacement
            // here.
            return response(RESULT_BILLING_UNAVAILABLE);
        }

        /** Lists the owned products of the type; the stand-in cannot sign, so signatures are empty. */
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // continuationToken is ignored, and the reply carries every match in one page with no
            // INAPP_CONTINUATION_TOKEN, unlike the Play Store, which may page large lists.
            ArrayList<String> items = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (StoreBillingService.this) {
                for (JSONObject purchase : mOwned) {
                    String productId = purchase.optString("productId");
                    if (findProduct(productId, type) != null) {
                        items.add(productId);
                        data.add(purchase.toString());
                        signatures.add("");
                    }
                }
            }
            Bundle bundle = response(RESULT_OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
                                         Bundle extraParams) {
            // Always unavailable in this stub; the Play Store returns the purchase history.
            return response(RESULT_BILLING_UNAVAILABLE);
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (StoreBillingService.this) {
                for (JSONObject purchase : mOwned) {
                    if (purchase.optString("purchaseToken").equals(purchaseToken)) {
                        mOwned.remove(purchase);
                        return RESULT_OK;
                    }
                }
                return RESULT_ITEM_NOT_OWNED;
            }
        }

        @Override
        public int stub(int apiVersion, String packageName, String type) {
            return RESULT_BILLING_UNAVAILABLE;
        }
    };
}
