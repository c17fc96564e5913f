// Stand-in for Google+'s com.google.android.gms.plus.model.people.Person (Play services), a sign-in service
// that is not rebuilt here: the profile of a signed-in Google user. Nothing produces one; a test implements it.
package com.google.android.gms.plus.model.people;

public interface Person {

    String getId();

    Name getName();

    /** The profile photo, or null. */
    Image getImage();

    interface Name {
        String getGivenName();

        String getFamilyName();
    }

    interface Image {
        String getUrl();
    }
}
