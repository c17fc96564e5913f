// Stand-in for the Microsoft Translator client (com.memetix.mst.translate.Translate). Its service is out of
// reach and the served client's address is fixed, so this hands back the text it was given, untranslated.
package com.memetix.mst.translate;

import com.memetix.mst.language.Language;

public final class Translate {

    private Translate() {
    }

    public static String execute(String text, Language to) throws Exception {
        return text;
    }
}
