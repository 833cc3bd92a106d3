package com.torbetor.harakat.model;

import java.util.Arrays;

/**
 * One history item, read by Gson from the server's reply and stored in Prefs. language is the
 * source language the server names; harakat items have none.
 */
public class Translation {

    private String original;
    private String translated;
    private String language;
    private String languageToCode;
    private boolean checked;

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getTranslated() {
        return translated;
    }

    public void setTranslated(String translated) {
        this.translated = translated;
    }

    public String getLanguage() {
        return language;
    }

    public String getLanguageToCode() {
        return languageToCode;
    }

    public void setLanguageToCode(String languageToCode) {
        this.languageToCode = languageToCode;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Items are equal by content, so a copy read again from Prefs finds its stored twin; the
     * checked mark of the delete mode is left out.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Translation)) {
            return false;
        }
        Translation other = (Translation) o;
        return Arrays.equals(fields(), other.fields());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fields());
    }

    private Object[] fields() {
        return new Object[]{original, translated, language, languageToCode};
    }
}
