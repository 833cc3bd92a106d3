/*
 * Holds one dictionary entry (part of speech, sample phrases, source text and translation) with
 * getters only, and copies it through an Android Parcel. The public constructor leaves every field
 * null.
 */
package com.torbetor.harakat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Dictionary implements Parcelable {

    private String part_of_speech;
    private String[] sample_phrases;
    private String text;
    private String translated_text;

    public Dictionary() {

    }

    public String getPartOfSpeech() {
        return part_of_speech;
    }

    public String[] getSamplePhrases() {
        return sample_phrases;
    }

    public String getText() {
        return text;
    }

    public String getTranslatedText() {
        return translated_text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the same order the Parcel constructor reads: part of speech, phrase array,
        // text, translated text; changing one side alone shifts every field.
        dest.writeString(part_of_speech);
        dest.writeStringArray(sample_phrases);
        dest.writeString(text);
        dest.writeString(translated_text);
    }

    private Dictionary(Parcel in) {
        part_of_speech = in.readString();
        // A null array written above comes back as null.
        sample_phrases = in.createStringArray();
        text = in.readString();
        translated_text = in.readString();
    }

    public static final Creator<Dictionary> CREATOR = new Creator<Dictionary>() {
        @Override
        public Dictionary createFromParcel(Parcel in) {
            return new Dictionary(in);
        }

        @Override
        public Dictionary[] newArray(int size) {
            return new Dictionary[size];
        }
    };
}
