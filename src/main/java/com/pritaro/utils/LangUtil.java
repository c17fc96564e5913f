package com.pritaro.utils;

import java.util.Locale;

public abstract class LangUtil {

    /**
     * The device language as a two-letter code, e.g. "en" or "hu".
     */
    public static String getLang() {
        return Locale.getDefault().getLanguage();
    }
}
