/*
 * Checks the treasure worker's save, list queries, local-datastore reads and sale flow against the
 * backend, all in the cat subcategory. save builds a Treasure as the editor does and places it a
 * given number of kilometres due north of the test's base point. Each list query reports to an
 * Items collector whose latch the test waits on. A test sets the current user, and in most cases
 * the device location, before it queries. The sale test switches users by logging out and in
 * between the seller's and the buyer's steps.
 */
package com.pritaro.database.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.pritaro.enums.ScannerCategory;
import com.pritaro.enums.Status;
import com.pritaro.global.SharedPreferences;
import com.pritaro.listener.ApiCallbackImage;
import com.pritaro.listener.ApiCallbackTreasureSaleAccept;
import com.pritaro.listener.ApiCallbackTreasureSaleReject;
import com.pritaro.listener.ApiCallbackTreasureSaleRequest;
import com.pritaro.listener.OnItemsLoadCallback;
import com.pritaro.listener.TreasureHistoryCallback;
import com.pritaro.model.FilterParams;
import com.pritaro.model.Treasure;
import com.pritaro.model.TreasureSale;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class TreasureWorkerTest extends WorkerTest {

	/**
	 * Milliseconds in one day, as a long so that days * DAY cannot overflow int.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final int CAT = ScannerCategory.CAT.getSubCategoryId();

	/** Collects what a treasure list screen is handed. */
	static class Items implements OnItemsLoadCallback {
		/**
		 * Both branches release the latch, so ids() does not wait forever. A failure leaves items
		 * null, and ids() then reports a failed query.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		List<Treasure> items;

		@Override
		public void onSuccess(List<Treasure> items) {
			this.items = items;
			done.countDown();
		}

		@Override
		public void onFailure(String error) {
			done.countDown();
		}

		List<String> ids() throws Exception {
			await(done);
			assertNotNull("the query failed", items);
			List<String> ids = new ArrayList<>();
			for (Treasure treasure : items) {
				ids.add(treasure.getId());
			}
			return ids;
		}
	}

	/** Saves a treasure the way the editor does, kilometres north of this test's spot. */
	private Treasure save(int status, String name, double kmNorth, Date expiration, File photo) {
		Treasure treasure = new Treasure();
		treasure.setStatus(status);
		treasure.setName(name);
		treasure.setSubCategory(CAT);
		// One degree of latitude is about 111.2 km, so kmNorth 2.5 moves the point 2.5 / 111.2 ≈
		// 0.0225 degrees north, with the longitude unchanged.
		treasure.setLocation(new ParseGeoPoint(lat + kmNorth / 111.2, lng));
		treasure.setExpirationDate(expiration);
		HashMap<String, File> files = new HashMap<>();
		// A null photo is still put under the first image key; the later tests save this way.
		files.put(Treasure.IMAGE1_DATA_PROPERTY, photo);
		TreasureWorker.saveTreasure(treasure, files, context());
		return treasure;
	}

	private static Date inDays(int days) {
		// Negative counts give past dates; inDays(-1) is 24 hours ago.
		return new Date(System.currentTimeMillis() + days * DAY);
	}

	private File photo() throws Exception {
		File file = File.createTempFile("photo", ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		// An 8 by 8 JPEG is enough to give the stored image non-empty bytes.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	@Test
	public void savedTreasureIsFoundByEveryList() throws Exception {
		register("Owner");
		deviceAt(lat, lng);
		// A lost treasure 2.5 km north of the base, expiring in a week.
		Treasure saved = save(Status.LOST.getStatusId(), "Cirmi", 2.5, inDays(7), photo());
		String id = saved.getId();
		assertNotNull(id);

		final byte[][] image = new byte[1][];
		final CountDownLatch imageRead = new CountDownLatch(1);
		TreasureWorker.getTreasureImage(saved.getParseObject(), Treasure.IMAGE1_DATA_PROPERTY, new ApiCallbackImage() {
			@Override
			public void onSuccess(byte[] byteArray) {
				image[0] = byteArray;
				imageRead.countDown();
			}

			@Override
			public void onFailure(String errorMessage) {
				imageRead.countDown();
			}
		});
		await(imageRead);
		// Non-empty bytes show that the photo was stored with the treasure and can be read back.
		assertTrue(image[0].length > 0);

		Items byStatus = new Items();
		TreasureWorker.getTreasuresByStatus(context(), Status.LOST.getStatusId(), byStatus);
		assertEquals(Arrays.asList(id), byStatus.ids());
		// Every non-digit is stripped from the distance label, so its digits must be exactly 2. A
		// label showing 2.5 would leave 25, so this passes only for a whole-kilometre label.
		assertEquals("2", byStatus.items.get(0).getmDistanceBetween().replaceAll("\\D", ""));

		Items byCategory = new Items();
		// The same treasure is reached through the category query, with only the cat subcategory
		// asked for.
		TreasureWorker.getTreasuresByCategory(context(), new ArrayList<>(Arrays.asList(CAT)), Status.LOST.getStatusId(), byCategory);
		assertEquals(Arrays.asList(id), byCategory.ids());

		Items mine = new Items();
		TreasureWorker.getMyTreasures(mine);
		assertEquals(Arrays.asList(id), mine.ids());

		// The filter search: the name matches in any case, within the radius of the given point.
		FilterParams near = new FilterParams();
		near.setFilterList(new ArrayList<>(Arrays.asList(CAT)));
		// cirm is a lower-case prefix of Cirmi.
		near.setName("cirm");
		near.setCurrentPossition(new LatLng(lat, lng));
		// A radius of 10 around the base point takes in the treasure 2.5 km north.
		near.setRadius(10);
		Items filtered = new Items();
		TreasureWorker.getFilteredMissingTreasures(context(), near, Status.LOST.getStatusId(), filtered);
		assertEquals(Arrays.asList(id), filtered.ids());

		// One degree south is about 111.2 km from the base, so the treasure is about 113.7 km
		// away, outside the radius of 10.
		near.setCurrentPossition(new LatLng(lat - 1, lng));
		Items far = new Items();
		TreasureWorker.getFilteredMissingTreasures(context(), near, Status.LOST.getStatusId(), far);
		assertFalse(far.ids().contains(id));

		// Offline the lists read what the fetches pinned; fetching the (empty) found list keeps my treasures.
		Items foundList = new Items();
		TreasureWorker.getTreasuresByStatus(context(), Status.FOUND.getStatusId(), foundList);
		assertTrue(foundList.ids().isEmpty());
		// Idles the main looper and sleeps 40 times 50 ms, about two seconds, so the background
		// pinning can finish before the local store is read.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		Items offlineMine = new Items();
		// This reads only the local datastore, so it returns just what the earlier fetches pinned.
		TreasureWorkerLocal.getMyTreasuresFromLocalDataStore(offlineMine);
		assertEquals(Arrays.asList(id), offlineMine.ids());
		Items offlineLost = new Items();
		TreasureWorkerLocal.getTreasuresByStatus(context(), Status.LOST.getStatusId(), offlineLost);
		assertEquals(Arrays.asList(id), offlineLost.ids());
	}

	/** Expired lost treasures drop out of the lists; found ones stay however old they are. */
	@Test
	public void expiredLostTreasuresAreHiddenFoundOnesAreNot() throws Exception {
		register("Finder");
		String lost = save(Status.LOST.getStatusId(), "Fresh", 1, inDays(3), null).getId();
		// Expired ran out a day ago. The found treasure below expired thirty days ago, yet it is
		// still expected in the found list.
		save(Status.LOST.getStatusId(), "Expired", 1, inDays(-1), null);
		String found = save(Status.FOUND.getStatusId(), "Old find", 1, inDays(-30), null).getId();

		ParseUser.logOut();
		// The lists are read as a second user, so the finder's treasures are seen the way other
		// users see them.
		register("Searcher");
		deviceAt(lat, lng);
		Items lostList = new Items();
		TreasureWorker.getTreasuresByStatus(context(), Status.LOST.getStatusId(), lostList);
		assertEquals(Arrays.asList(lost), lostList.ids());
		Items foundList = new Items();
		TreasureWorker.getTreasuresByStatus(context(), Status.FOUND.getStatusId(), foundList);
		assertEquals(Arrays.asList(found), foundList.ids());
	}

	/** Sorted by distance, the nearest treasure comes first. */
	@Test
	public void distanceSortPutsTheNearestFirst() throws Exception {
		register("Sorter");
		deviceAt(lat, lng);
		// They are saved in middle, near, far order (30, 5 and 60 km), so the expected near,
		// middle, far order can come only from the sort.
		String middle = save(Status.LOST.getStatusId(), "Middle", 30, inDays(5), null).getId();
		String near = save(Status.LOST.getStatusId(), "Near", 5, inDays(5), null).getId();
		String far = save(Status.LOST.getStatusId(), "Far", 60, inDays(5), null).getId();

		// The stored sort preference is set to distance before the query runs.
		SharedPreferences.setTreasureSortBy(ScannerCategory.DISTANCE);
		Items byDistance = new Items();
		TreasureWorker.getTreasuresByStatus(context(), Status.LOST.getStatusId(), byDistance);
		assertEquals(Arrays.asList(near, middle, far), byDistance.ids());
	}

	/** Seller hands two treasures to a buyer, who accepts one and rejects the other. */
	@Test
	public void saleIsRequestedAcceptedAndRejected() throws Exception {
		ParseUser buyer = register("Buyer");
		ParseUser.logOut();
		ParseUser seller = register("Seller");
		String kept = save(Status.HAVE.getStatusId(), "Bike", 0, inDays(5), null).getId();
		String returned = save(Status.HAVE.getStatusId(), "Lamp", 0, inDays(5), null).getId();
		request(kept, buyer.getObjectId());
		// Both offers are made while the seller is still the current user.
		request(returned, buyer.getObjectId());

		ParseUser.logOut();
		ParseUser.logIn(buyer.getUsername(), PASSWORD);
		Items mine = new Items();
		TreasureWorker.getMyTreasures(mine);
		// Both offered treasures show in the buyer's own list before any answer.
		assertEquals(2, mine.ids().size());
		for (Treasure treasure : mine.items) {
			assertTrue(treasure.isWaitingForBuy());
			final CountDownLatch answered = new CountDownLatch(1);
			final boolean[] ok = new boolean[1];
			// Bike is accepted and Lamp rejected; ok stays false if a failure branch runs.
			if (treasure.getId().equals(kept)) {
				TreasureWorker.acceptTreasureRequest(treasure, new ApiCallbackTreasureSaleAccept() {
					@Override
					public void onAcceptSuccess(TreasureSale sale) {
						// An accept counts only when the sale is marked accepted and carries an
						// accepted date.
						ok[0] = sale.isAccepted() && sale.getAcceptedDate() != null;
						answered.countDown();
					}

					@Override
					public void onAcceptFailed() {
						answered.countDown();
					}
				});
			} else {
				TreasureWorker.rejectTreasureRequest(treasure, new ApiCallbackTreasureSaleReject() {
					@Override
					public void onRejectSuccess(TreasureSale sale) {
						ok[0] = true;
						answered.countDown();
					}

					@Override
					public void onRejectFailed() {
						answered.countDown();
					}
				});
			}
			await(answered);
			// The title names the failing treasure in the assertion message.
			assertTrue(treasure.getTitle(), ok[0]);
		}

		// Fetched fresh, the accepted treasure now belongs to the buyer and is no longer waiting
		// for a buyer.
		ParseObject keptTreasure = ParseObject.createWithoutData("FLTreasure", kept).fetch();
		assertEquals(buyer.getObjectId(), keptTreasure.getParseUser("owner").getObjectId());
		assertFalse(keptTreasure.getBoolean("waitingForBuy"));
		ParseObject returnedTreasure = ParseObject.createWithoutData("FLTreasure", returned).fetch();
		// The rejected treasure stays with the seller.
		assertEquals(seller.getObjectId(), returnedTreasure.getParseUser("owner").getObjectId());

		List<TreasureSale> keptHistory = history(kept);
		assertEquals(1, keptHistory.size());
		assertEquals(seller.getObjectId(), keptHistory.get(0).getSeller().getObjectId());
		// Only the accepted sale leaves a history entry, with the seller recorded; the rejection
		// leaves none.
		assertTrue(history(returned).isEmpty());
	}

	private List<TreasureSale> history(String treasureId) throws Exception {
		final List<TreasureSale> sales = new ArrayList<>();
		final CountDownLatch done = new CountDownLatch(1);
		TreasureWorker.getTreasureHistory(treasureId, new TreasureHistoryCallback() {
			@Override
			public void onHistoryReady(List<TreasureSale> result) {
				sales.addAll(result);
				done.countDown();
			}

			// The failure branch does not count down, so a failed history fetch leaves await
			// blocking.
			@Override
			public void onHistoryFailed() {
			}
		});
		await(done);
		return sales;
	}

	private void request(String treasureId, String buyerId) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final boolean[] ok = new boolean[1];
		TreasureWorker.transactTreasure(treasureId, buyerId, new ApiCallbackTreasureSaleRequest() {
			@Override
			public void onTransactionSuccess() {
				ok[0] = true;
				done.countDown();
			}

			@Override
			public void onTransactionFailed() {
				done.countDown();
			}
		});
		await(done);
		// The request must succeed, so the sale test starts from two pending offers.
		assertTrue(ok[0]);
	}
}
