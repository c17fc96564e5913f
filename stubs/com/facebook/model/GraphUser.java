// Stand-in for the Facebook SDK 3 (com.facebook.model.GraphUser), a sign-in service that is not rebuilt here:
// the profile of a signed-in Facebook user. Nothing in the stand-in produces one; a test implements it.
package com.facebook.model;

public interface GraphUser {

    String getId();

    String getFirstName();

    String getLastName();

    /** A profile field by its name, such as "email"; null when the profile lacks it. */
    Object getProperty(String propertyName);
}
