/*
 * Wraps a Parse object of class FLMessage. Sender, recipient, text, subject, location, read and
 * removed flags and a linked treasure are exposed as typed getters and setters over string keys.
 * Setters change only the local object; nothing is sent until save pins it to the local datastore
 * and then queues a server save. The treasure wrapper is built lazily and cached.
 */
package com.pritaro.model;

import android.content.Context;

import com.pritaro.utils.DateUtil;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;
import java.util.UUID;

public class FLMessage {

	private ParseObject parseObject;
	private Treasure treasure;

	public FLMessage() {
		this.parseObject = ParseObject.create("FLMessage");
	}

	public FLMessage(ParseObject parseObject) {
		this.parseObject = parseObject;
	}

	public ParseObject getParseObject() {
		return this.parseObject;
	}

	/**
	 * Writes a fresh random UUID on each call, so a second call replaces the first value.
	 */
	public void setUuidString() {
		UUID uuid = UUID.randomUUID();

		this.parseObject.put("uuid", uuid.toString());
	}

	public String getUuidString() {
		return this.parseObject.getString("uuid");
	}

	public String getId() {
		return this.parseObject.getObjectId();
	}

	public String getFromDisplayName() {
		return this.parseObject.getString("fromDisplayName");
	}

	public void setFromDisplayName(String fromDisplayName) {
		this.parseObject.put("fromDisplayName", fromDisplayName);
	}

	public ParseUser getFromUser() {
		return this.parseObject.getParseUser("fromUser");
	}

	public void setFromUser(ParseUser fromUser) {
		this.parseObject.put("fromUser", fromUser);
	}

	public ParseUser getToUser() {
		return this.parseObject.getParseUser("toUser");
	}

	public void setToUser(ParseUser toUser) {
		this.parseObject.put("toUser", toUser);
	}

	public boolean isUnread() {
		return this.parseObject.getBoolean("isUnread");
	}

	public void setUnread(boolean _isUnread) {
		this.parseObject.put("isUnread", _isUnread);
	}

	public void setSharedUserInfo(boolean _isShared) {
		this.parseObject.put("isSharedUserInfo", _isShared);
	}

	public boolean isSharedUserInfo() {
		return this.parseObject.getBoolean("isSharedUserInfo");
	}

	public ParseGeoPoint getLocation() {
		return this.parseObject.getParseGeoPoint("location");
	}

	public void setLocation(ParseGeoPoint _location) {
		this.parseObject.put("location", _location);
	}

	/**
	 * Converts a Maps LatLng to a ParseGeoPoint under the same key as the other overload, so
	 * getLocation and getLatLng see either form.
	 */
	public void setLocation(LatLng _location) {
		ParseGeoPoint geo = new ParseGeoPoint(_location.latitude,
				_location.longitude);
		this.parseObject.put("location", geo);
	}

	public String getText() {
		return this.parseObject.getString("text");
	}

	public void setText(String _text) {
		this.parseObject.put("text", _text);
	}

	/**
	 * Returns parse object for treasure. Use getTreasureObject() to get
	 * Treasure object.
	 */
	public ParseObject getTreasure() {
		return this.parseObject.getParseObject("treasure");
	}
	
	/**
	 * The wrapper is built on the first call that finds a treasure pointer and is reused
	 * afterwards; setTreasure does not touch this cached wrapper. Returns null while no treasure
	 * is set.
	 */
	public Treasure getTreasureObject() {
		if (this.treasure == null) {
			ParseObject treasure = this.parseObject.getParseObject("treasure");
			if (treasure != null) {
				this.treasure = new Treasure(treasure);
			}
		}
		
		return this.treasure;
	}

	public void setTreasure(ParseObject _treasure) {
		this.parseObject.put("treasure", _treasure);
	}

	public Date getCreatedDate() {
		return this.parseObject.getCreatedAt();
	}

	public LatLng getLatLng() {
		ParseGeoPoint parseLocation = getLocation();
		if (parseLocation != null) {
			LatLng position = new LatLng(parseLocation.getLatitude(),
					parseLocation.getLongitude());

			return position;
		}

		return null;
	}

	public void save() {
		// pin stores the object in the local datastore synchronously. If pin throws, the exception
		// is printed and saveEventually is skipped. saveEventually retries the upload later if the
		// device is offline.
		try {
			this.parseObject.pin();
			this.parseObject.saveEventually();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void pinInBackground() {
		this.parseObject.pinInBackground();
	}

	/**
	 * Measures from the server creation time to now; an object that has never been saved has no
	 * creation time.
	 */
	public String getLostTime(Context context) {
		return DateUtil.getDateDifference(this.getCreatedDate(), new Date(),
				context);
	}

	public void setSubject(String subject) {
		this.parseObject.put("subject", subject);
	}

	public String getSubject() {
		return this.parseObject.getString("subject");
	}

	public void setIsRemoved(boolean b) {
		this.parseObject.put("isRemoved", b);
	}

	public void setMessageType(int type) {
		this.parseObject.put("messageType", type);
	}

	/**
	 * Writes the same isSharedUserInfo key as setSharedUserInfo.
	 */
	public void setIsSharedUserInfo(boolean isSharedUserInfo) {
		this.parseObject.put("isSharedUserInfo", isSharedUserInfo);
	}

}
