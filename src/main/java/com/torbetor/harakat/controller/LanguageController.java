/*
 * Receives the language list when loading ends and asks the activity to redraw its selectors. The
 * chosen languages are looked up by reading the indexes from Prefs on each call, and setFrom,
 * setTo and swapLanguages write those indexes back. The activity is held through a weak reference,
 * so the controller does not keep a closed screen alive.
 */
package com.torbetor.harakat.controller;

import com.torbetor.harakat.HarakatApplication;
import com.torbetor.harakat.model.Language;
import com.torbetor.harakat.ui.activities.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Keeps the loaded language list and the chosen source and target languages, which are stored as
 * indexes into that list in Prefs.
 */
public class LanguageController {

    private WeakReference<BaseActivity> mActivity;
    private List<Language> mLanguages;

    public LanguageController(WeakReference<BaseActivity> activity) {
        mActivity = activity;
    }

    public void onLanguagesLoaded(List<Language> languages) {
        // The list is stored before the activity is checked, so the getters still work after the
        // activity has gone.
        mLanguages = languages;
        BaseActivity activity = mActivity.get();
        if (activity != null && languages != null) {
            activity.updateLanguageSelectors();
        }
    }

    public List<Language> getLanguageList() {
        return mLanguages;
    }

    public Language getFromLanguage() {
        // onLanguagesLoaded must first have stored a non-null list. An index in Prefs at or past
        // the list's size makes get throw.
        return mLanguages.get(HarakatApplication.getPref().getLangFromIndex());
    }

    public Language getToLanguage() {
        return mLanguages.get(HarakatApplication.getPref().getLangToIndex());
    }

    /**
     * A language missing from the list leaves the choice as it was.
     */
    public void setFrom(Language language) {
        int index = mLanguages.indexOf(language);
        if (index >= 0) {
            HarakatApplication.getPref().setLangFromIndex(index);
        }
    }

    public void setTo(Language language) {
        int index = mLanguages.indexOf(language);
        if (index >= 0) {
            HarakatApplication.getPref().setLangToIndex(index);
        }
    }

    public void swapLanguages() {
        // The old from index is saved first because the next line overwrites it. For example, from
        // 2 and to 5 become from 5 and to 2.
        int from = HarakatApplication.getPref().getLangFromIndex();
        HarakatApplication.getPref().setLangFromIndex(HarakatApplication.getPref().getLangToIndex());
        HarakatApplication.getPref().setLangToIndex(from);
    }
}
