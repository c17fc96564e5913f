/*
 * Links a user to a group as a Parse object of class "FLGroupMember", storing both as pointers
 * under the "groupID" and "userID" keys. getGroup builds a new GroupInfo wrapper on every call and
 * returns null when no group is set.
 */
package com.pritaro.model;

import com.parse.ParseObject;
import com.parse.ParseUser;

public class GroupMember {

    private static final String KEY_GROUP = "groupID";
    private static final String KEY_USER = "userID";

    private final ParseObject mParseObject;

    public GroupMember() {
        mParseObject = new ParseObject("FLGroupMember");
    }

    public GroupMember(ParseObject parseObject) {
        this.mParseObject = parseObject;
    }

    public GroupInfo getGroup() {
        ParseObject parseObject = this.mParseObject.getParseObject(KEY_GROUP);
        return parseObject != null ? new GroupInfo(parseObject) : null;
    }

    public ParseUser getUser() {
        return this.mParseObject.getParseUser(KEY_USER);
    }

    public void setGroup(GroupInfo groupInfo) {
        // A null group stores a null pointer, clearing the link.
        mParseObject.put(KEY_GROUP, groupInfo != null ? groupInfo.getParseObject() : null);
    }

    public void setUser(ParseUser user) {
        mParseObject.put("userID", user);
    }

}
