// Stand-in for the Helpshift support SDK (com.helpshift.Helpshift), a help-desk service that is not served.
// Its FAQ screen comes from the service, which can't be reached, so nothing is shown.
package com.helpshift;

import android.app.Activity;

public final class Helpshift {

    private Helpshift() {
    }

    public static void showFAQs(Activity activity) {
    }
}
