/*
 * Wraps a Parse backend object of class "FLGroup" and reads its fields by key on each call. The
 * subscription id and subscribed flag are kept only in memory and are never written to the Parse
 * object. Equality and hashing go by the Parse object id, so two wrappers of the same stored group
 * are equal. The no-argument constructor makes a new, unsaved Parse object.
 */
package com.pritaro.model;

import com.parse.ParseObject;

public class GroupInfo {

    public static final String IMAGE_DATA_PROPERTY = "logo";
    public static final String MAP_IMAGE_PROPERTY = "mapIcon";

    /**
     * Held only in this wrapper, not in the backing Parse object.
     */
    private String subscribeId;

    private boolean subscribed;

    /**
     * Every getter reads from this object, so values change as soon as the object is fetched or
     * edited elsewhere.
     */
    private ParseObject parseObject;

    public GroupInfo() {
        parseObject = new ParseObject("FLGroup");
    }

    public GroupInfo(ParseObject parseObject) {
        this.parseObject = parseObject;
    }

    public String getSubscribeId() {
        return subscribeId;
    }

    public void setSubscribeId(String subscribeId) {
        this.subscribeId = subscribeId;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public ParseObject getParseObject() {
        return parseObject;
    }

    public String getName() {
        return parseObject.getString("name");
    }

    public String getDescription() {
        return parseObject.getString("desc");
    }

    /**
     * True when a file is stored under the logo key; the file's content is not checked.
     */
    public boolean hasPhoto() {
        return parseObject.getParseFile(IMAGE_DATA_PROPERTY) != null;
    }

    public boolean hasMarer() {
        return parseObject.getParseFile(MAP_IMAGE_PROPERTY) != null;
    }

    public boolean forVehicleApp() {
        // Returns false instead of throwing when no backing object is present.
        return parseObject != null && parseObject.getBoolean("forVehicleApp");
    }

    public boolean forPetApp() {
        return parseObject.getBoolean("forPetApp");
    }

    public String getId() {
        return parseObject.getObjectId();
    }

    @Override
    public boolean equals(Object _o) {
        // Two wrappers are equal when they are the same instance or share a Parse object id,
        // whatever their other fields hold.
        return this == _o || (_o != null && getClass() == _o.getClass() && ((GroupInfo) _o).getId().equals(getId()));
    }

    @Override
    public int hashCode() {
        // Uses 0 when the id is null, so the hash agrees with the id-based equality.
        return getId() == null ? 0 : getId().hashCode();
    }

    public boolean isPrivateGroup() {
        return parseObject.getBoolean("isPrivateGroup");
    }

    public String getSlogan() {
        return parseObject.getString("slogen");
    }

    public void setDescription(String _description) {
        parseObject.put("desc", _description);
    }

}
