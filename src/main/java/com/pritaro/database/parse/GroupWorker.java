/*
 * Queries clubs, memberships and admin roles on Parse, always in the background, and reports each
 * outcome through its own callback type. Membership rows point to both the group and the user, so
 * most lookups query FLGroupMember and pull the group along with include. The current user's group
 * list is also pinned locally, and is read back from that pin when the server query fails. Nearby
 * members come from a single query on FLUserInfo, filtered by a subquery on membership rows.
 */
package com.pritaro.database.parse;

import com.pritaro.enums.AppFlavor;
import com.pritaro.listener.ApiCallbackGroupInfoList;
import com.pritaro.listener.ApiCallbackGroupMember;
import com.pritaro.listener.GroupAdminListCallback;
import com.pritaro.listener.GroupInfoCallback;
import com.pritaro.listener.NearbyGroupMembersCallback;
import com.pritaro.listener.PrivateGroupCallback;
import com.pritaro.listener.UserGroupCallback;
import com.pritaro.model.GroupAdmin;
import com.pritaro.model.GroupInfo;
import com.pritaro.model.GroupMember;
import com.pritaro.model.UserInfo;
import com.pritaro.utils.AllGroupAllMemberAsyncTask;
import com.google.android.gms.maps.model.LatLng;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static helpers over the club classes: "FLGroup", "FLGroupMember" {groupID, userID} and
 * "FLGroupAdmin" {groupID, userID, role}.
 */
public class GroupWorker extends BaseWorker {

    public static final String TAG = "GroupWorker";

    /**
     * The same label is used to pin and to read back, so both sides must keep this value.
     */
    private static final String PIN_USER_GROUPS = "FLGroupMember";

    /**
     * Loads the group and whether the current user is a member of it.
     */
    public static void getGroupById(final String _groupId, final GroupInfoCallback _callback) {
        // The group is fetched first, and the membership check runs only inside its callback, so
        // the two requests are sequential.
        ParseQuery.getQuery("FLGroup").getInBackground(_groupId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject group, ParseException e) {
                if (e != null) {
                    _callback.onFailure(e.toString());
                    return;
                }
                // The GroupInfo is built before the nested query so that the inner callback can
                // set its subscription fields.
                final GroupInfo groupInfo = new GroupInfo(group);
                ParseQuery<ParseObject> memberQuery = ParseQuery.getQuery("FLGroupMember");
                memberQuery.whereEqualTo("groupID", group);
                memberQuery.whereEqualTo("userID", ParseUser.getCurrentUser());
                memberQuery.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> members, ParseException e) {
                        if (e != null) {
                            _callback.onFailure(e.toString());
                            return;
                        }
                        // Any membership row marks the user as subscribed. With several rows, only
                        // the first row's objectId is kept.
                        groupInfo.setSubscribed(!members.isEmpty());
                        if (!members.isEmpty()) {
                            groupInfo.setSubscribeId(members.get(0).getObjectId());
                        }
                        _callback.onSuccess(groupInfo);
                    }
                });
            }
        });
    }

    /**
     * The current user's groups. They are pinned, and read back from the local datastore when the
     * server cannot be reached.
     */
    public static void getUserGroup(final UserGroupCallback _callback) {
        // The user is read once so that the server query and the local fallback ask about the same
        // user.
        final ParseUser user = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = userGroupQuery(user);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(final List<ParseObject> members, final ParseException e) {
                if (e == null) {
                    // The result is delivered before the pin is refreshed, so the caller does not
                    // wait for the local write.
                    _callback.onSuccess(toGroups(members));
                    // Unpinning the old set before pinning the new one stops memberships that have
                    // since been removed from surviving offline. The pin runs even if the unpin
                    // failed.
                    ParseObject.unpinAllInBackground(PIN_USER_GROUPS, new DeleteCallback() {
                        @Override
                        public void done(ParseException unpinError) {
                            ParseObject.pinAllInBackground(PIN_USER_GROUPS, members);
                        }
                    });
                    return;
                }
                // A fresh query with the same constraints is built and then restricted to the
                // pinned objects.
                ParseQuery<ParseObject> local = userGroupQuery(user);
                local.fromPin(PIN_USER_GROUPS);
                local.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> pinned, ParseException localError) {
                        // An empty pin counts as a failure, because it cannot be told apart from
                        // never having loaded.
                        if (localError == null && !pinned.isEmpty()) {
                            _callback.onSuccess(toGroups(pinned));
                        } else {
                            // The caller sees the original server error, not the local read's
                            // error.
                            _callback.onFailure(e.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * The groups of the user with the given _User objectId.
     */
    public static void getUserGroup(String _userObjectId, final UserGroupCallback _callback) {
        // createWithoutData builds a pointer from the id alone, so no user fetch is needed before
        // the query.
        userGroupQuery(ParseObject.createWithoutData(ParseUser.class, _userObjectId))
                .findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> members, ParseException e) {
                        if (e == null) {
                            _callback.onSuccess(toGroups(members));
                        } else {
                            _callback.onFailure(e.toString());
                        }
                    }
                });
    }

    private static ParseQuery<ParseObject> userGroupQuery(ParseUser _user) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("FLGroupMember");
        query.whereEqualTo("userID", _user);
        // include sends the pointed-to group back in the same response, so the groups can be built
        // without further requests.
        query.include("groupID");
        // This raises the result cap above Parse's default of 100 rows.
        query.setLimit(1000);
        return query;
    }

    private static List<GroupInfo> toGroups(List<ParseObject> _members) {
        List<GroupInfo> groups = new ArrayList<>();
        for (ParseObject member : _members) {
            GroupInfo group = new GroupMember(member).getGroup();
            // Duplicate groups are dropped, as far as GroupInfo's equality treats them as equal.
            // Two membership rows for one group then yield that group once. A row whose group is
            // missing is skipped.
            if (group != null && !groups.contains(group)) {
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * Every membership row of every group, with its group and user.
     */
    public static void getAllGroupMembers(ApiCallbackGroupMember _callback) {
        new AllGroupAllMemberAsyncTask(_callback).execute();
    }

    /**
     * The groups of this app: the vehicle app shows those marked forVehicleApp, the pet app those
     * marked forPetApp, and the general app all of them.
     */
    public static void getAllGroupForCurrentFlavor(final ApiCallbackGroupInfoList _callback) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("FLGroup");
        AppFlavor flavor = AppFlavor.getCurrentAppType();
        // Any flavor other than these two adds no constraint, so every group is returned.
        if (flavor == AppFlavor.KEROAC) {
            query.whereEqualTo("forVehicleApp", true);
        } else if (flavor == AppFlavor.PETRYST) {
            query.whereEqualTo("forPetApp", true);
        }
        query.orderByAscending("name");
        query.setLimit(1000);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> groups, ParseException e) {
                if (e == null) {
                    List<GroupInfo> result = new ArrayList<>();
                    for (ParseObject group : groups) {
                        result.add(new GroupInfo(group));
                    }
                    _callback.onGroupListReady(result);
                } else {
                    _callback.onGroupListFailed();
                }
            }
        });
    }

    /**
     * The private group whose code was entered. The code column's name appears nowhere else in the
     * app; "code" is taken from the caller's use.
     */
    public static void findPrivateGroupByCode(String _code, final PrivateGroupCallback _callback) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("FLGroup");
        query.whereEqualTo("isPrivateGroup", true);
        // Both constraints must match, so a public group with the same code is not returned.
        query.whereEqualTo("code", _code);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject group, ParseException e) {
                if (e == null && group != null) {
                    _callback.onPrivateGroupFound(new GroupInfo(group));
                } else {
                    _callback.onPrivateGroupError();
                }
            }
        });
    }

    public static void updateGroupInfo(GroupInfo _groupInfo, SaveCallback _callback) {
        // The wrapped ParseObject is saved with whatever fields the caller has changed. The
        // outcome goes straight to the caller's SaveCallback.
        _groupInfo.getParseObject().saveInBackground(_callback);
    }

    /**
     * The groups the current user owns or moderates.
     */
    public static void getOwnedGroups(final GroupAdminListCallback _callback) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("FLGroupAdmin");
        query.whereEqualTo("userID", ParseUser.getCurrentUser());
        // Rows with any other role are not matched, so plain members get no group here.
        query.whereContainedIn("role", Arrays.asList("owner", "moderator"));
        query.include("groupID");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> admins, ParseException e) {
                if (e == null) {
                    List<GroupInfo> groups = new ArrayList<>();
                    for (ParseObject admin : admins) {
                        // Groups are deduplicated the same way as in toGroups, so a user holding
                        // two admin rows for one group gets that group once.
                        GroupInfo group = new GroupAdmin(admin).getGroupInfo();
                        if (group != null && !groups.contains(group)) {
                            groups.add(group);
                        }
                    }
                    _callback.onSuccess(groups);
                } else {
                    _callback.onError(e);
                }
            }
        });
    }

    /**
     * The user infos of the group's members, nearest first from the given position, within the
     * radius when one is given.
     */
    public static void getNearbyGroupMembers(NearbyGroupMemberParams _params, final NearbyGroupMembersCallback _callback) {
        ParseQuery<ParseObject> memberQuery = ParseQuery.getQuery("FLGroupMember");
        // The group is matched by a pointer built from its id, without fetching the group itself.
        memberQuery.whereEqualTo("groupID", ParseObject.createWithoutData("FLGroup", _params.getGroupId()));
        // The subquery's limit also caps how many members the outer query can match.
        memberQuery.setLimit(1000);

        LatLng position = _params.getCurrentPosition();
        // ParseGeoPoint takes latitude first and then longitude, the same order LatLng holds them
        // in.
        ParseGeoPoint point = new ParseGeoPoint(position.latitude, position.longitude);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("FLUserInfo");
        // This keeps the FLUserInfo rows whose "user" equals the "userID" of some membership row
        // of the group. The server resolves the subquery in the same request.
        query.whereMatchesKeyInQuery("user", "userID", memberQuery);
        // The radius is in kilometres. INVALID_RADIUS means no limit, and whereNear then only
        // orders the rows by distance without excluding any.
        if (_params.getRadius() != NearbyGroupMemberParams.INVALID_RADIUS) {
            query.whereWithinKilometers("lastKnownLocation", point, _params.getRadius());
        } else {
            query.whereNear("lastKnownLocation", point);
        }
        query.include("user");
        query.setLimit(1000);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> infos, ParseException e) {
                if (e == null) {
                    List<UserInfo> users = new ArrayList<>();
                    for (ParseObject info : infos) {
                        // The user comes from the include above. A row with no user is still
                        // returned, with a null email.
                        ParseUser user = info.getParseUser("user");
                        users.add(new UserInfo(info, user != null ? user.getEmail() : null));
                    }
                    _callback.onSuccess(users);
                } else {
                    _callback.onFailure(e.toString());
                }
            }
        });
    }
}
