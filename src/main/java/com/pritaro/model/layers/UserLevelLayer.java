/*
 * Holds one shared UserInfo for the process, created lazily by get() without locking. getUserInfo
 * returns null until setUserInfo has been called.
 */
package com.pritaro.model.layers;

import com.pritaro.model.UserInfo;

public class UserLevelLayer {

    private static UserLevelLayer sInstance;
    private UserInfo mUserInfo;

    private UserLevelLayer() {
    }

    public static UserLevelLayer get() {
        if (sInstance == null) {
            sInstance = new UserLevelLayer();
        }
        return sInstance;
    }

    public final void setUserInfo(UserInfo _info) {
        mUserInfo = _info;
    }

    public final UserInfo getUserInfo() {
        return mUserInfo;
    }
}
