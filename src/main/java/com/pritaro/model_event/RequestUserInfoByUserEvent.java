/*
 * Event that carries the ParseUser whose user info is being requested.
 */
package com.pritaro.model_event;

import com.parse.ParseUser;

public final class RequestUserInfoByUserEvent {

    public ParseUser parseUser;

    public RequestUserInfoByUserEvent(ParseUser _user){
        parseUser = _user;
    }
}
