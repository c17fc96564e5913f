package com.pritaro.enums;

/**
 * The state of a treasure, stored as an int in FLTreasure "status". The lists group ids up to 2 as
 * the user's own treasures and ids above 2 as found ones.
 */
public enum Status {

    /**
     * These ids are stored in FLTreasure. Renumbering them changes the meaning of saved rows and
     * the split between own and found treasures at 2.
     */
    HAVE(1),
    LOST(2),
    FOUND(3);

    private final int mStatusId;

    Status(int statusId) {
        mStatusId = statusId;
    }

    public int getStatusId() {
        return mStatusId;
    }

    /**
     * An unknown id gives HAVE, the status a new treasure starts with, so callers can switch on
     * the result.
     */
    public static Status findByStatusId(int statusId) {
        for (Status status : values()) {
            if (status.mStatusId == statusId) {
                return status;
            }
        }
        return HAVE;
    }
}
