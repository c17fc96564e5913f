/*
 * Holder for the inputs of a nearby group-member search: a group id, the searcher's position and a
 * radius. All three are set once in the constructors and only read afterwards.
 */
package com.pritaro.database.parse;

import com.google.android.gms.maps.model.LatLng;

public class NearbyGroupMemberParams {

        private String mGroupId;
        /**
         * The two-argument constructor stores this value; -1 cannot be a real radius, so it marks
         * the radius as not given.
         */
        public static final int INVALID_RADIUS = -1;
        private int mRadius;
        private LatLng currentPosition;


    public NearbyGroupMemberParams(String groupId, LatLng currentLng, int radius) {
            mGroupId = groupId;
            mRadius = radius;
            currentPosition = currentLng;
        }

    public NearbyGroupMemberParams(String groupId, LatLng currentLng) {
            this(groupId, currentLng, INVALID_RADIUS);
        }


    public String getGroupId() {
        return mGroupId;
    }

    public int getRadius() {
        return mRadius;
    }

    public LatLng getCurrentPosition() {
        return currentPosition;
    }
}
