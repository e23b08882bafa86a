/*
 * Reads the default locale and its country and language codes, returning null instead of throwing.
 * A null locale makes both code getters return null too, because the dereference fails inside
 * their try blocks.
 */
package co.dalrizo.util.device;

import java.util.Locale;

public class LocaleInfo {
    public static Locale getLocale() {
        Locale locale = null;
        try {
            locale = Locale.getDefault();
        } catch (Exception e) {
        }
        return locale;
    }

    public static String getCountry2() {
        String countryCode = null;
        try {
            countryCode = getLocale().getCountry();
        } catch (Exception e) {
        }
        return countryCode;
    }

    public static String getLanguage2() {
        String LanguageCode = null;
        try {
            LanguageCode = getLocale().getLanguage();
        } catch (Exception e) {
        }
        return LanguageCode;
    }
}
