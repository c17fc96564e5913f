package com.pritaro.api_billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;

import com.android.vending.billing.StoreBillingService;
import com.android.vending.billing.StoreBinding;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.global.PurchaseID;
import com.pritaro.listener.BillingHelperListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The product listing and the owned-products clean-up, as PurchaseActivity runs them on its BillingProcessor. */
public class BillingHelperTest extends BackendTest {

	/**
	 * JUnit makes a new instance per test, so each test gets a fresh latch. A second processor in
	 * the same test would not wait.
	 */
	private final CountDownLatch mInitialized = new CountDownLatch(1);

	private final BillingProcessor.IBillingHandler mHandler = new BillingProcessor.IBillingHandler() {
		@Override
		public void onProductPurchased(String productId, TransactionDetails details) {
		}

		@Override
		public void onPurchaseHistoryRestored() {
		}

		@Override
		public void onBillingError(int errorCode, Throwable error) {
		}

		@Override
		public void onBillingInitialized() {
			mInitialized.countDown();
		}
	};

	/** A BillingProcessor made as PurchaseActivity makes it, once its bind has connected. */
	private BillingProcessor initializedProcessor() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Every test binds the store before it makes this processor.
		BillingProcessor billingProcessor = new BillingProcessor(context, context.getString(R.string.in_app_purchase_id), mHandler);
		await(mInitialized);
		return billingProcessor;
	}

	/** Runs a BillingHelper as PurchaseActivity does; null means the listener heard onError. */
	private static List<SkuDetails> list(BillingProcessor billingProcessor, boolean isTreasure) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		// Holds the single outcome the callback delivers, because the anonymous listener cannot
		// assign a local.
		final List<List<SkuDetails>> result = new ArrayList<>();
		new BillingHelper(billingProcessor, new BillingHelperListener() {
			@Override
			public void onSuccess(ArrayList<SkuDetails> skuDetailList) {
				result.add(skuDetailList);
				done.countDown();
			}

			@Override
			public void onError() {
				result.add(null);
				done.countDown();
			}
		}, isTreasure).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		await(done);
		return result.get(0);
	}

	@Test
	public void listsTheTreasureProductsInPurchaseIdOrder() throws Exception {
		StoreBinding.bind();
		// true asks for the treasure products.
		List<SkuDetails> products = list(initializedProcessor(), true);

		List<String> ids = new ArrayList<>();
		for (SkuDetails product : products) {
			ids.add(product.productId);
		}
		// The store answers in its own catalogue order; position 0 must be the weekly product (7 days)
		// and the last the repeat alert.
		assertEquals(PurchaseID.getTreasureProductIds(), ids);
	}

	@Test
	public void troubleProductsAreAnEmptyListAndNoStoreIsAnError() throws Exception {
		// Trouble mode asks for no store product: an empty list, which PurchaseLayer fills with the
		// free help messages.
		StoreBinding.bind();
		BillingProcessor billingProcessor = initializedProcessor();
		assertTrue(list(billingProcessor, false).isEmpty());

		// Once the store is gone the listing fails, so no empty treasure list gets cached.
		billingProcessor.release();
		assertNull(list(billingProcessor, true));
	}

	@Test
	public void ownedProductsAreConsumedSoTheyCanBeBoughtAgain() throws Exception {
		StoreBillingService store = StoreBinding.bind();
		String weekly = PurchaseID.getTreasureProductIds().get(0);
		// The purchase is recorded before the processor is made, so the owned list loaded below
		// contains it.
		store.recordPurchase(RuntimeEnvironment.getApplication().getPackageName(), weekly);
		BillingProcessor billingProcessor = initializedProcessor();
		// Fills the processor's owned-products cache, which the helper walks.
		assertTrue(billingProcessor.loadOwnedPurchasesFromGoogle());

		// get() blocks until every owned product has been consumed.
		new PurchaseOwnProductsHelper(billingProcessor).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();

		assertFalse(store.isOwned(weekly));
		assertTrue(billingProcessor.listOwnedProducts().isEmpty());
	}
}
