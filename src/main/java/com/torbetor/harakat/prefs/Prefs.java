/*
 * Wraps one private SharedPreferences file with typed getters and setters for settings, the cached
 * language catalogue, translation history, recently picked languages and the chosen font. Scalar
 * values are stored directly. The catalogue is kept as its raw JSON string and parsed by
 * Language.from, while history, recent languages and the font are serialized with Gson. History
 * and recent-language updates read the whole stored list, change it in memory and write it back.
 * Every write uses commit, so it is saved synchronously before the method returns.
 */
package com.torbetor.harakat.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbetor.harakat.model.Language;
import com.torbetor.harakat.model.Translation;
import com.torbetor.harakat.util.FontRetriever.TTFFile;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Prefs {

    private static final String TORBETOR_PREFERENCES = "TorbetorTranslatePreferences";
    private static final String TORBETOR_LANGUAGES_LOAD_DATE = "LANGS_LOAD_DATE";
    private static final String TORBETOR_LANGUAGES_JSON = "LANGS_JSON";
    private static final String TORBETOR_ARE_LANGS_LOADED = "ARE_LANGS_LOADED";
    private static final String TORBETOR_LANGUAGE_FROM = "LANG_TO";
    private static final String TORBETOR_LANGUAGE_TO = "LANG_FROM";
    private static final String HISTORY_ITEMS = "HISTORY";
    private static final String LAST_SELECTED = "LAST_SELECTED";
    private static final String SETTINGS_MONITOR_CLIPBOARD = "MONITOR_CLIPBOARD";
    private static final String SETTINGS_MY_LANGUAGE = "MY_LANGUAGE";
    private static final String SETTINGS_FIRST_SETUP = "FIRST_SETUP";
    private static final String AUTO_DETECT = "AUTO_DETECT";
    private static final String FIRST_LANG_SELECTION = "FIRST_LANG_SELECTION";
    private static final String IS_FIRST_RUN = "IS_FIRST_RUN";
    private static final String FONT_SELECTED = "FONT_SELECTED";
    private static final String NOTIFICATION_TIME = "NOTIFICATION_TIME";
    /**
     * Two hours in milliseconds: 2 × 60 × 60 × 1000 = 7,200,000, which fits in an int before
     * widening to long.
     */
    private static final long CACHE_EXPIRE_TIMEOUT = 2 * 60 * 60 * 1000;
    /**
     * History keeps at most this many entries, newest first.
     */
    private static final int MAX_LIST_ITEMS = 199;
    private SharedPreferences mPref;

    public Prefs(Context context) {
        mPref = context.getSharedPreferences(TORBETOR_PREFERENCES, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor editPrefs() {
        return mPref.edit();
    }

    public void clearPreferences() {
        // Removes every key in this file, including history, recent languages and the saved font.
        editPrefs().clear().commit();
    }

    public boolean areLangsLoaded() {
        return mPref.getBoolean(TORBETOR_ARE_LANGS_LOADED, false);
    }

    public void setLangsLoaded(boolean langsLoaded) {
        editPrefs().putBoolean(TORBETOR_ARE_LANGS_LOADED, langsLoaded).commit();
    }

    private long getLangsLoadDate() {
        // 0 when never saved, which makes cacheExpired true until a load date is stored.
        return mPref.getLong(TORBETOR_LANGUAGES_LOAD_DATE, 0);
    }

    public void setLangsLoadDate(long langsLoadDate) {
        editPrefs().putLong(TORBETOR_LANGUAGES_LOAD_DATE, langsLoadDate).commit();
    }

    public void saveLanguagesJson(String jsonString) {
        editPrefs().putString(TORBETOR_LANGUAGES_JSON, jsonString).commit();
    }

    public List<Language> getLanguages() {
        try {
            // With nothing saved the empty default is not valid JSON, so this returns null, as it
            // does for any parse error.
            return Language.from(new JSONObject(mPref.getString(TORBETOR_LANGUAGES_JSON, "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getLangFromIndex() {
        return mPref.getInt(TORBETOR_LANGUAGE_FROM, 0);
    }

    public void setLangFromIndex(int langFromIndex) {
        editPrefs().putInt(TORBETOR_LANGUAGE_FROM, langFromIndex).commit();
    }

    public int getLangToIndex() {
        // Defaults of 0 for the source index and 1 for the target index keep the two apart on
        // first use.
        return mPref.getInt(TORBETOR_LANGUAGE_TO, 1);
    }

    public void setLangToIndex(int langToIndex) {
        editPrefs().putInt(TORBETOR_LANGUAGE_TO, langToIndex).commit();
    }

    public boolean isFirstSetup() {
        return mPref.getBoolean(SETTINGS_FIRST_SETUP, true);
    }

    public void setFirstSetup(boolean firstSetup) {
        editPrefs().putBoolean(SETTINGS_FIRST_SETUP, firstSetup).commit();
    }

    public String getMyLanguage() {
        // Until set, falls back to the device locale's language code, for example ru on a Russian
        // locale.
        return mPref.getString(SETTINGS_MY_LANGUAGE, Locale.getDefault().getLanguage());
    }

    public void setMyLanguage(String code) {
        editPrefs().putString(SETTINGS_MY_LANGUAGE, code).commit();
    }

    public boolean isClipboardMonitored() {
        return mPref.getBoolean(SETTINGS_MONITOR_CLIPBOARD, false);
    }

    public void setClipboardMonitored(boolean monitor) {
        editPrefs().putBoolean(SETTINGS_MONITOR_CLIPBOARD, monitor).commit();
    }

    public boolean cacheExpired() {
        long langsLoadDate = getLangsLoadDate();
        // The test is strictly greater than: loaded at time t, the cache is still fresh at t +
        // 7,200,000 ms and expired one millisecond later.
        return System.currentTimeMillis() - langsLoadDate > CACHE_EXPIRE_TIMEOUT;
    }

    public void addHistoryItem(Translation item) {
        ArrayList<Translation> list = getHistory();

        //удаляем дубликаты до добавления
        Iterator<Translation> it = list.iterator();
        while (it.hasNext()) {
            // Removal is by substring, not equality: a new item with text good morning drops
            // stored items good and morning but keeps good morning all.
            if (item.getOriginal().trim().contains(it.next().getOriginal().trim())) {
                it.remove();
            }
        }

        // The new item goes first, so index 0 is always the latest addition.
        list.add(0, item);
        if (list.size() > MAX_LIST_ITEMS) {
            // Keeps indices 0 to 198: a list of 200 loses only its last, oldest entry.
            list.subList(MAX_LIST_ITEMS, list.size()).clear();
        }
        editPrefs().putString(HISTORY_ITEMS, new Gson().toJson(list)).commit();
    }

    public ArrayList<Translation> getHistory() {
        ArrayList<Translation> list = new ArrayList<>();
        String json = mPref.getString(HISTORY_ITEMS, null);
        Type type = new TypeToken<ArrayList<Translation>>() {
        }.getType();
        // A missing or empty key gives an empty mutable list.
        if (json != null && !json.isEmpty()) {
            list = new Gson().fromJson(json, type);
        }
        return list;
    }

    public void removeHistoryItems(ArrayList<Translation> items) {
        ArrayList<Translation> result = new ArrayList<>();
        // Stores only the unchecked items of the given list, replacing stored history wholesale;
        // with three items of which one is checked, two are saved.
        for (Translation item : items) {
            if (!item.isChecked()) {
                result.add(item);
            }
        }
        editPrefs().putString(HISTORY_ITEMS, new Gson().toJson(result)).commit();
    }

    public void removeHistoryItem(Translation item) {
        ArrayList<Translation> list = getHistory();
        // remove matches through Translation.equals; the deserialized entries are new objects, so
        // a match depends on how that equals is defined.
        list.remove(item);
        editPrefs().putString(HISTORY_ITEMS, new Gson().toJson(list)).commit();
    }

    /**
     * Unlike the single-language overload, this does not skip languages already stored; for stored
     * A, B, adding C, D gives C, D, A, B, trimmed to C, D.
     */
    public void addLastSelectedLanguage(Language langFrom, Language langTo) {
        ArrayList<Language> list = getLastSelectedLanguages();

        list.add(0, langFrom);
        list.add(1, langTo);

        // The pair becomes the two most recent; older entries are dropped.
        while (list.size() > 2) {
            list.remove(list.size() - 1);
        }

        editPrefs().putString(LAST_SELECTED, new Gson().toJson(list)).commit();
    }

    public void addLastSelectedLanguage(Language language) {
        ArrayList<Language> list = getLastSelectedLanguages();
        // contains uses Language.equals, so a language whose code is already stored leaves the
        // list and its order untouched.
        if (list.contains(language))
            return;

        list.add(0, language);

        // One removal is enough because only one entry is added: stored A, B plus C gives C, A, B,
        // then C, A.
        if (list.size() > 2) {
            list.remove(list.size() - 1);
        }

        editPrefs().putString(LAST_SELECTED, new Gson().toJson(list)).commit();
    }

    public ArrayList<Language> getLastSelectedLanguages() {
        ArrayList<Language> list = new ArrayList<>();
        String json = mPref.getString(LAST_SELECTED, null);
        Type type = new TypeToken<ArrayList<Language>>() {
        }.getType();
        if (json != null && !json.isEmpty()) {
            list = new Gson().fromJson(json, type);
        }
        return list;
    }

    public boolean isAutoDetectLanguages() {
        return mPref.getBoolean(AUTO_DETECT, true);
    }

    public void setAutoDetectLanguages(boolean autoDetect) {
        editPrefs().putBoolean(AUTO_DETECT, autoDetect).commit();
    }

    public boolean isFirstLanguagesSelection() {
        return mPref.getBoolean(FIRST_LANG_SELECTION, true);
    }

    public void setFirstLanguagesSelection(boolean firstLanguagesSelection) {
        editPrefs().putBoolean(FIRST_LANG_SELECTION, firstLanguagesSelection).commit();
    }

    public boolean isFirstRun() {
        return mPref.getBoolean(IS_FIRST_RUN, true);
    }

    public void setFirstRun(boolean isFirstRun) {
        editPrefs().putBoolean(IS_FIRST_RUN, isFirstRun).commit();
    }

    public TTFFile getFont() {
        String json = mPref.getString(FONT_SELECTED, null);
        if (json != null) {
            // Parses the JSON that setFont wrote, using the same Gson type.
            return new Gson().fromJson(json, TTFFile.class);
        } else {
            // The default font is returned but not saved.
            return new TTFFile("fonts/SFUIText-Regular.ttf");
        }
    }

    public void setFont(TTFFile ttfFile) {
        if (ttfFile == null) {
            // A null value removes the key, so getFont falls back to the default.
            editPrefs().putString(FONT_SELECTED, null).commit();
        } else
            editPrefs().putString(FONT_SELECTED, new Gson().toJson(ttfFile, TTFFile.class)).commit();
    }

    public long getShowDialogTime() {
        // 0 when never set.
        return mPref.getLong(NOTIFICATION_TIME, 0);
    }

    public void setShowDialogTime(long mills) {
        editPrefs().putLong(NOTIFICATION_TIME, mills).commit();
    }
}
