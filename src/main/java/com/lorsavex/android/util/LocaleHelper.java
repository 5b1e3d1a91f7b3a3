/*
 * Persists a language and country pair through PrefsHelper and pushes a chosen locale into a
 * Context's resource configuration. applySavedLocale chains the two steps: it rebuilds the stored
 * Locale, or uses the system default when no language is saved, and then applies it. How the
 * locale is applied depends on the API level. Below API 24, only Chinese or English reach the
 * configuration.
 */
package com.lorsavex.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lorsavex.android.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocaleHelper {

    public static Locale getSavedLocale() {
        final String lang = PrefsHelper.getString("key_language");
        Logger.log("LocaleHelper", "getLocale, language is " + lang);
        final String country = PrefsHelper.getString("key_country");
        Logger.log("LocaleHelper", "getLocale, country is " + country);
        // Only the language decides the fallback; an empty country is fine and gives a
        // language-only Locale.
        return (TextUtils.isEmpty(lang))
                ? Locale.getDefault()
                : safeCreateLocale(lang, country);
    }

    /**
     * Wraps the constructor so that a failure gives the system default instead of an exception.
     */
    private static Locale safeCreateLocale(String language, String country) {
        try {
            return new Locale(language, country);
        } catch (Exception e) {
            return Locale.getDefault();
        }
    }

    public static void applySavedLocale(Context context) {
        Locale locale = getSavedLocale();
        applyLocale(context, locale);
    }

    public static void applyLocale(Context context, Locale locale) {
        Logger.log("LocaleHelper", "applyChange, locale is " + locale.getLanguage());
        Resources resources = context.getResources();

        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            // Sets the process-wide default list as well as this configuration, so later locale
            // lookups anywhere in the process see the new choice.
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            configuration.setLocale(locale);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Anything other than Chinese falls back to English
            configuration.setLocale(Locale.CHINA.getLanguage().equals(locale.getLanguage()) ? Locale.CHINA
                    : Locale.ENGLISH.getLanguage().equals(locale.getLanguage()) ? Locale.ENGLISH : Locale.ENGLISH);
            // The JVM default gets the requested locale even though the configuration got Chinese
            // or English, so the two can differ. For example, French gives English resources here
            // but a French default.
            Locale.setDefault(locale);

        } else {
            configuration.locale = Locale.CHINA.getLanguage().equals(locale.getLanguage()) ? Locale.CHINA
                    : Locale.ENGLISH.getLanguage().equals(locale.getLanguage()) ? Locale.ENGLISH : Locale.ENGLISH;
            Locale.setDefault(locale);
        }

        // Nothing takes effect until this call writes the edited configuration back into the
        // resources.
        resources.updateConfiguration(configuration, displayMetrics);
    }

    public static void saveLocale(Locale locale) {
        PrefsHelper.putString("key_language", locale.getLanguage());
        PrefsHelper.putString("key_country", locale.getCountry());
    }

    public static List<Locale> getSupportedLocales() {
        List<Locale> list = new ArrayList<>();
        // Both entries have an empty country, so saving either one stores an empty key_country.
        list.add(Locale.CHINESE);
        list.add(Locale.ENGLISH);
        return list;
    }

    public static Locale getCurrentLocale(Context context) {
        Locale locale = null;
        try {
            // Only above API 24 does this read the first entry of the locale list; at 24 and below
            // it reads the single locale field. A failure or a null result falls back to the JVM
            // default.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        locale = (locale == null) ? Locale.getDefault() : locale;
        return locale;
    }
}
