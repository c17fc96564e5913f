// Stand-in for the Microsoft Translator client's language list (com.memetix.mst.language.Language): the
// target languages by their codes.
package com.memetix.mst.language;

public enum Language {
    ARABIC("ar"), BULGARIAN("bg"), CATALAN("ca"), CHINESE_SIMPLIFIED("zh-CHS"), CHINESE_TRADITIONAL("zh-CHT"),
    CZECH("cs"), DANISH("da"), DUTCH("nl"), ENGLISH("en"), ESTONIAN("et"), FINNISH("fi"), FRENCH("fr"),
    GERMAN("de"), GREEK("el"), HEBREW("he"), HINDI("hi"), HUNGARIAN("hu"), INDONESIAN("id"), ITALIAN("it"),
    JAPANESE("ja"), KOREAN("ko"), LATVIAN("lv"), LITHUANIAN("lt"), NORWEGIAN("no"), PERSIAN("fa"),
    POLISH("pl"), PORTUGUESE("pt"), ROMANIAN("ro"), RUSSIAN("ru"), SLOVAK("sk"), SLOVENIAN("sl"),
    SPANISH("es"), SWEDISH("sv"), THAI("th"), TURKISH("tr"), UKRAINIAN("uk"), VIETNAMESE("vi");

    private final String mCode;

    Language(String code) {
        mCode = code;
    }

    /** The language with the given code, or null if the service has none. */
    public static Language fromString(String code) {
        for (Language language : values()) {
            if (language.mCode.equals(code)) {
                return language;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return mCode;
    }
}
