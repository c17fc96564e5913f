// Stand-in for Google+ sign-in (Play services' Plus API: the signed-in account's name and its Person), a
// sign-in service that is not rebuilt here. There is no Google account on this device: signIn answers
// "not available" unless a test has named the account it would yield (setAccount).
package com.google.android.gms.plus;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    private static String sAccountName;
    private static Person sPerson;

    private Plus() {
    }

    /** The Google account that sign-in yields (tests only): its e-mail and profile; null: not available. */
    public static void setAccount(String accountName, Person person) {
        sAccountName = accountName;
        sPerson = person;
    }

    /** Signs in with the device's Google account; the callback answers on the main thread. */
    public static void signIn(final SignInCallback callback) {
        final String accountName = sAccountName;
        final Person person = sPerson;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accountName == null || person == null) {
                    callback.onSignInFailed();
                } else {
                    callback.onSignedIn(accountName, person);
                }
            }
        });
    }

    public interface SignInCallback {
        /** The account's e-mail and its Google+ profile. */
        void onSignedIn(String accountName, Person person);

        void onSignInFailed();
    }
}
