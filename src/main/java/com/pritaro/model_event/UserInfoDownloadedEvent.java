/*
 * Event that carries downloaded UserInfo, plus a flag that tells whether it belongs to the current
 * user.
 */
package com.pritaro.model_event;

import com.pritaro.model.UserInfo;

public final class UserInfoDownloadedEvent {

    public UserInfo userInfo;
    public boolean isCurrentUser;

    public UserInfoDownloadedEvent(UserInfo _userInfo, boolean _isCurrentUser){
        userInfo = _userInfo;
        isCurrentUser = _isCurrentUser;
    }
}
