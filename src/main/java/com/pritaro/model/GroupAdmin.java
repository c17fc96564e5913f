/*
 * Wraps an FLGroupAdmin Parse object that links a user to a group with a role string. Group and
 * user wrappers are built lazily from the groupID and userID pointers and cached after the first
 * non-null read.
 */
package com.pritaro.model;

import com.parse.ParseObject;
import com.parse.ParseUser;

public class GroupAdmin {
	private final ParseObject parseObject;
	private UserInfo user;

	private GroupInfo group;

	public GroupAdmin() {
		this.parseObject = new ParseObject("FLGroupAdmin");
	}

	public GroupAdmin(ParseObject parseObject) {
		this.parseObject = parseObject;
	}

	public String getRole() {
		return this.parseObject.getString("role");
	}

	public void setRole(String role) {
		this.parseObject.put("role", role);
	}

	/**
	 * Returns null while groupID is unset. Once built, the wrapper is reused, and setGroup does
	 * not replace it.
	 */
	public GroupInfo getGroupInfo() {
		if (group == null) {
			ParseObject groupInfo = this.parseObject
					.getParseObject("groupID");
			if (groupInfo != null) {
				group = new GroupInfo(groupInfo);
			}
		}

		return group;
	}
	
	public void setGroup(GroupInfo group) {
		this.parseObject.put("groupID", group.getParseObject());
	}

	public UserInfo getUserInfo() {
		if (user == null) {
			ParseObject userInfo = this.parseObject
					.getParseObject("userID");
			if (userInfo != null) {
				// The user record is paired with the user who is signed in at the time of the
				// first call.
				user = new UserInfo(userInfo, ParseUser.getCurrentUser());
			}
		}

		return user;
	}
	
	public void setUserInfo(ParseObject userInfo) {
		this.parseObject.put("userID", userInfo);
	}

	public ParseObject getParseObject() {
		return this.parseObject;
	}
}
