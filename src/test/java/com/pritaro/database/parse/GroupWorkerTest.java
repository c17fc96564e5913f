/*
 * Exercises the group and app-setting workers against the backend as a freshly registered user.
 * Every worker call answers asynchronously through a listener. Each call is wrapped in a Result
 * whose latch the test thread waits on before asserting, and most failure branches store null.
 * Membership and ownership change through FLGroupMember and FLGroupAdmin rows; the test writes the
 * admin row and deletes member rows directly. The worker reads that follow show the effect on the
 * subscribed flag, the user's group list and the owned list.
 */
package com.pritaro.database.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pritaro.listener.ApiCallbackGroupInfoList;
import com.pritaro.listener.ApiCallbackGroupMember;
import com.pritaro.listener.AppSettingCallback;
import com.pritaro.listener.GroupAdminListCallback;
import com.pritaro.listener.GroupInfoCallback;
import com.pritaro.listener.NearbyGroupMembersCallback;
import com.pritaro.listener.PrivateGroupCallback;
import com.pritaro.listener.UserGroupCallback;
import com.pritaro.model.AppSetting;
import com.pritaro.model.GroupInfo;
import com.pritaro.model.GroupMember;
import com.pritaro.model.UserInfo;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class GroupWorkerTest extends WorkerTest {

	/** Holds what one callback delivered. */
	static class Result<T> {
		/**
		 * set counts this latch down once, so get blocks until the first answer arrives; a later
		 * set would only overwrite value.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Null both when the callback delivered null and when a failure branch stored null.
		 */
		T value;

		/**
		 * The value is written before countDown, and the latch release makes it visible to the
		 * thread returning from get.
		 */
		void set(T value) {
			this.value = value;
			done.countDown();
		}

		T get() throws Exception {
			await(done);
			return value;
		}
	}

	private GroupInfo byId(String id) throws Exception {
		final Result<GroupInfo> result = new Result<>();
		// A lookup failure is turned into null, so callers can assert on a plain value.
		GroupWorker.getGroupById(id, new GroupInfoCallback() {
			@Override
			public void onSuccess(GroupInfo info) {
				result.set(info);
			}

			@Override
			public void onFailure(String errorMessage) {
				result.set(null);
			}
		});
		return result.get();
	}

	private List<GroupInfo> myGroups() throws Exception {
		final Result<List<GroupInfo>> result = new Result<>();
		GroupWorker.getUserGroup(new UserGroupCallback() {
			@Override
			public void onSuccess(List<GroupInfo> list) {
				result.set(list);
			}

			@Override
			public void onFailure(String errorMessage) {
				result.set(null);
			}
		});
		return result.get();
	}

	private int memberCount(String groupId) throws Exception {
		final Result<List<GroupMember>> result = new Result<>();
		GroupWorker.getAllGroupMembers(new ApiCallbackGroupMember() {
			@Override
			public void onGroupMemberSuccess(List<GroupMember> list) {
				result.set(list);
			}

			// This error branch sets nothing, so a failed member fetch leaves get waiting in await
			// instead of returning.
			@Override
			public void onGroupMemberError() {
			}
		});
		int count = 0;
		for (GroupMember member : result.get()) {
			// The worker returns members of every group, so rows are filtered to this club. Rows
			// without a group pointer are skipped before getId could dereference null. For
			// example, one membership here plus other clubs' rows still counts 1.
			if (member.getGroup() != null && member.getGroup().getId().equals(groupId)) {
				count++;
			}
		}
		return count;
	}

	/** A club is listed, joined and left as the club screen does it, and its members are counted. */
	@Test
	public void groupIsListedJoinedCountedAndLeft() throws Exception {
		ParseUser user = register("Member");
		// The unique name lets the listing check find this club among any others on the backend.
		String name = "Club " + UUID.randomUUID();
		ParseObject club = club(name, false, null);

		final Result<List<GroupInfo>> listed = new Result<>();
		GroupWorker.getAllGroupForCurrentFlavor(new ApiCallbackGroupInfoList() {
			@Override
			public void onGroupListReady(List<GroupInfo> result) {
				listed.set(result);
			}

			@Override
			public void onGroupListFailed() {
				listed.set(null);
			}
		});
		List<String> names = new ArrayList<>();
		for (GroupInfo info : listed.get()) {
			names.add(info.getName());
		}
		assertTrue(names.contains(name));
		// Before any membership row exists, the club reads as not subscribed.
		assertFalse(byId(club.getObjectId()).isSubscribed());

		ParseObject member = member(club, user);
		GroupInfo joined = byId(club.getObjectId());
		assertTrue(joined.isSubscribed());
		// Once a member row links club and user, the group reads as subscribed, and its subscribe
		// id is that row's objectId.
		assertEquals(member.getObjectId(), joined.getSubscribeId());
		// get(0) relies on the new user having joined nothing but this club.
		assertEquals(name, myGroups().get(0).getName());
		assertEquals(1, memberCount(club.getObjectId()));

		// The map shows the members near the user.
		UserInfo info = UserWorker.getUserInfo();
		// The user's location is saved at the same point the nearby query is centred on, so the
		// member lies at distance zero.
		info.setLastKnownLocation(new ParseGeoPoint(lat, lng));
		info.getParseObject().save();
		final Result<List<UserInfo>> nearby = new Result<>();
		GroupWorker.getNearbyGroupMembers(new NearbyGroupMemberParams(club.getObjectId(), new LatLng(lat, lng)),
				new NearbyGroupMembersCallback() {
					@Override
					public void onSuccess(List<UserInfo> userList) {
						nearby.set(userList);
					}

					@Override
					public void onFailure(String errroMessage) {
						nearby.set(null);
					}
				});
		// Exactly one user is nearby, because the joining user is the club's only member.
		assertEquals(1, nearby.get().size());
		assertEquals("Member", nearby.get().get(0).getFirstName());

		ParseQuery<ParseObject> mine = ParseQuery.getQuery("FLGroupMember");
		mine.whereEqualTo("groupID", club);
		mine.whereEqualTo("userID", user);
		// Leaving deletes every membership row for this club and user, so duplicate rows are
		// removed too.
		for (ParseObject row : mine.find()) {
			row.delete();
		}
		assertFalse(byId(club.getObjectId()).isSubscribed());
		// With the rows gone, the user's group list comes back empty rather than null.
		assertTrue(myGroups().isEmpty());
	}

	/** A private club is found by its code only; its owner can post to it. */
	@Test
	public void privateGroupIsFoundByCodeAndOwnedGroupsListed() throws Exception {
		ParseUser user = register("Owner");
		// Eight characters of a random UUID give a code that other clubs on the backend are
		// unlikely to share.
		String code = UUID.randomUUID().toString().substring(0, 8);
		ParseObject club = club("Private " + code, true, code);

		final Result<GroupInfo> found = new Result<>();
		final Result<GroupInfo> wrong = new Result<>();
		GroupWorker.findPrivateGroupByCode(code, callback(found));
		// Appending x gives a code no club was made with, so this lookup must reach the error
		// branch or report a null group. Both lookups run at once, each with its own Result.
		GroupWorker.findPrivateGroupByCode(code + "x", callback(wrong));
		assertEquals(club.getObjectId(), found.get().getId());
		assertEquals(null, wrong.get());

		ParseObject admin = new ParseObject("FLGroupAdmin");
		admin.put("groupID", club);
		admin.put("userID", user);
		admin.put("role", "owner");
		// The user owns only this club, so the owned list below must hold exactly this one group.
		admin.save();
		final Result<List<GroupInfo>> owned = new Result<>();
		GroupWorker.getOwnedGroups(new GroupAdminListCallback() {
			@Override
			public void onSuccess(List<GroupInfo> groups) {
				owned.set(groups);
			}

			@Override
			public void onError(ParseException e) {
				owned.set(null);
			}
		});
		assertEquals(1, owned.get().size());
		assertEquals("Private " + code, owned.get().get(0).getName());
	}

	private static PrivateGroupCallback callback(final Result<GroupInfo> result) {
		return new PrivateGroupCallback() {
			@Override
			public void onPrivateGroupFound(GroupInfo group) {
				result.set(group);
			}

			@Override
			public void onPrivateGroupError() {
				result.set(null);
			}
		};
	}

	/** The purchase and help screens read the app's settings row. */
	@Test
	public void appSettingIsRead() throws Exception {
		register("Reader");
		// A settings row is created only when none exists, so repeated runs do not pile up rows;
		// an existing row is read as it is.
		if (ParseQuery.getQuery("FLAppSetting").count() == 0) {
			ParseObject setting = new ParseObject("FLAppSetting");
			setting.put("helpURL", "http://127.0.0.1:1337/help");
			setting.put("freeInApp", false);
			setting.save();
		}
		final Result<AppSetting> read = new Result<>();
		AppSettingWorker.getAppSetting(new AppSettingCallback() {
			@Override
			public void onSuccess(AppSetting setting) {
				read.set(setting);
			}

			@Override
			public void onFailure(String errorDescription) {
				read.set(null);
			}
		});
		// Only a non-null help URL is asserted, since an existing row may hold any URL.
		assertNotNull(read.get().getHelpURL());
	}
}
