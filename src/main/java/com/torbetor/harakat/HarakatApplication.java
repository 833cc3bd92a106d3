/*
 * Creates the shared Prefs and the font list when the process starts, and other code reads both
 * through the static getters below. Both are null until onCreate has run.
 */
package com.torbetor.harakat;

import android.app.Application;

import com.torbetor.harakat.prefs.Prefs;
import com.torbetor.harakat.util.FontRetriever;
import com.torbetor.harakat.util.FontRetriever.TTFFile;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds the one Prefs instance and the list of fonts bundled under assets/fonts.
 */
public class HarakatApplication extends Application {

    private static Prefs sPref;
    private static ArrayList<TTFFile> sFonts;

    @Override
    public void onCreate() {
        super.onCreate();
        sPref = new Prefs(this);
        try {
            // If the fonts folder can't be listed, the catch stores an empty list instead of null,
            // so callers can loop over getFonts() without a null check.
            sFonts = FontRetriever.getFonts(getAssets(), "fonts");
        } catch (IOException e) {
            sFonts = new ArrayList<>();
        }
    }

    public static Prefs getPref() {
        return sPref;
    }

    public static ArrayList<TTFFile> getFonts() {
        return sFonts;
    }
}
