/*
 * Wraps a Parse object of class "FLGroupMessage": setters write fields by key and getters read
 * them back. The group, sender and treasure pointers are wrapped on first request and cached in
 * fields. Setters write only the Parse object and do not reset those cached wrappers, so a wrapper
 * already built keeps pointing at the old value. The sender and treasure setters take raw Parse
 * objects, while the group setter takes a GroupInfo.
 */
package com.pritaro.model;

import android.content.Context;

import com.pritaro.utils.DateUtil;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;
import java.util.UUID;

public class GroupMessage {

    /**
     * The next three fields cache wrappers built from pointers of this object and are filled only
     * by their getters.
     */
    private ParseObject parseObject;
    private GroupInfo group;
    private UserInfo user;
    private Treasure treasure;

    public GroupMessage() {
        parseObject = new ParseObject("FLGroupMessage");
    }

    public GroupMessage(ParseObject parseObject) {
        this.parseObject = parseObject;
    }

    public String getId() {
        return parseObject.getObjectId();
    }

    public String getSubject() {
        return parseObject.getString("subject");
    }

    public void setSubject(String _subject) {
        parseObject.put("subject", _subject);
    }

    public GroupInfo getGroupInfo() {
        // Only a non-null pointer is cached, so when none is set the pointer is read again on each
        // call.
        if (group == null) {
            ParseObject pObject = parseObject.getParseObject("groupID");
            if (pObject != null) {
                group = new GroupInfo(pObject);
            }
        }
        return group;
    }

    public void setGroup(GroupInfo _group) {
        // The group must not be null, because its Parse object is read before storing.
        parseObject.put("groupID", _group.getParseObject());
    }

    public Date getCreatedDate() {
        return parseObject.getCreatedAt();
    }

    public UserInfo getUserInfo() {
        if (user == null) {
            ParseObject pObject = parseObject.getParseObject("senderID");
            if (pObject != null) {
                // The sender's Parse object is wrapped together with the currently logged-in Parse
                // user.
                user = new UserInfo(pObject, ParseUser.getCurrentUser());
            }
        }
        return user;
    }

    public void setUserInfo(ParseObject _userinfo) {
        parseObject.put("senderID", _userinfo);
    }

    public String getBody() {
        return parseObject.getString("body");
    }

    public void setBody(String _body) {
        parseObject.put("body", _body);
    }

    public boolean isGroupToMembers() {
        return parseObject.getBoolean("groupToMembers");
    }

    public void setGroupToMembers(boolean _groupMembers) {
        parseObject.put("groupToMembers", _groupMembers);
    }

    public boolean isRemoved() {
        return parseObject.getBoolean("isRemoved");
    }

    public void setRemoved(boolean _isRemove) {
        parseObject.put("isRemoved", _isRemove);
    }

    public ParseObject getParseObject() {
        return parseObject;
    }

    public ParseGeoPoint getLocation() {
        return parseObject.getParseGeoPoint("location");
    }

    public void setLocation(ParseGeoPoint _location) {
        parseObject.put("location", _location);
    }

    public void setLocation(LatLng latLng) {
        // Copies latitude and longitude unchanged, for example LatLng(51.5, -0.12) becomes a geo
        // point at 51.5, -0.12.
        ParseGeoPoint parseGeoPoint = new ParseGeoPoint(latLng.latitude, latLng.longitude);
        parseObject.put("location", parseGeoPoint);
    }

    /**
     * Returns the raw pointer on each call, unlike getTreasureObject, which wraps it once and
     * caches the wrapper.
     */
    public ParseObject getTreasure() {
        return parseObject.getParseObject("treasure");
    }

    public Treasure getTreasureObject() {
        if (treasure == null) {
            ParseObject pObject = parseObject.getParseObject("treasure");
            if (pObject != null) {
                treasure = new Treasure(pObject);
            }
        }
        return treasure;
    }

    public void setTreasure(ParseObject _treasure) {
        parseObject.put("treasure", _treasure);
    }

    public String getTime(Context _context) {
        // Gives the time between the creation date and now, formatted by DateUtil with the given
        // context.
        return DateUtil.getDateDifference(getCreatedDate(), new Date(), _context);
    }

    public void setImage(ParseFile _image) {
        parseObject.put("image", _image);
    }

    public void setImageNameToUuid() {
        // Each call stores a fresh random UUID string, replacing any earlier image name.
        parseObject.put("imageName", UUID.randomUUID().toString());
    }

    public ParseFile getImage() {
        return parseObject.getParseFile("image");
    }

}
