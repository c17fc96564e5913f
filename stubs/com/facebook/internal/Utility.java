// Stand-in for the Facebook SDK 3 (com.facebook.internal.Utility), a sign-in service that is not rebuilt
// here: clearFacebookCookies expires the cookies the web views hold for the Facebook domain.
package com.facebook.internal;

import android.content.Context;
import android.webkit.CookieManager;

public final class Utility {

    private static final String[] DOMAINS = {"facebook.com", ".facebook.com", "https://facebook.com", "https://.facebook.com"};

    private Utility() {
    }

    public static void clearFacebookCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        for (String domain : DOMAINS) {
            String cookies = cookieManager.getCookie(domain);
            if (cookies == null) {
                continue;
            }
            for (String cookie : cookies.split(";")) {
                String[] parts = cookie.split("=");
                if (parts.length > 0) {
                    cookieManager.setCookie(domain, parts[0].trim() + "=;expires=Thu, 01 Jan 1970 00:00:00 GMT;");
                }
            }
        }
    }
}
