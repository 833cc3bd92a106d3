/*
 * Changes both the JVM default locale and the locale of the app's resources, so strings looked up
 * afterwards come from the chosen language.
 */
package com.torbetor.harakat.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the interface language of the running app.
 */
public class LocaleHelper {

    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Copies the current configuration and changes only its locale, so all other settings are
        // kept.
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
