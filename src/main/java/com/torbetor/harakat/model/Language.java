/*
 * Describes a language by code, English name, native name, icon and the list of languages it can
 * be translated into, parsed from JSON. The from overloads turn a JSON string, a JSON array or a
 * keyed JSON object into one or more instances. The nested "to" array is parsed by the array
 * overload, so parsing recurses. Equality compares codes only, and the selected flag is UI state
 * kept alongside the data and carried through Parcels.
 */
package com.torbetor.harakat.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Language implements Parcelable {

	private String code;
	private String englishName;
	private String originalName;
	private String icon;
	private List<Language> translateDirections;
	private boolean isSelected = false;

	/**
	 * Built from inline JSON when the class loads; from returns null on a parse error, so these
	 * presets depend on that text staying valid JSON.
	 */
	public static Language ENGLISH = Language.from("{\"to\":[{\"original\":\"Русский\",\"icons\":{\"w48h36\":\"http:\\/\\/static.translate-app.example\\/images\\/ios\\/iphone\\/w48h36\\/rus.png\"},\"name\":\"Russian\",\"code\":\"rus\"}],\"original\":\"English\",\"icons\":{\"w48h36\":\"http:\\/\\/static.translate-app.example\\/images\\/ios\\/iphone\\/w48h36\\/eng.png\"},\"code\":\"eng\",\"name\":\"English\"}");
	public static Language RUSSIAN = Language.from("{\"to\":[{\"original\":\"English\",\"icons\":{\"w48h36\":\"http:\\/\\/static.translate-app.example\\/images\\/ios\\/iphone\\/w48h36\\/eng.png\"},\"name\":\"English\",\"code\":\"eng\"}],\"original\":\"Русский\",\"icons\":{\"w48h36\":\"http:\\/\\/static.translate-app.example\\/images\\/ios\\/iphone\\/w48h36\\/rus.png\"},\"code\":\"rus\",\"name\":\"Russian\"}");

	public Language() {

	}

	/**
	 * The optString defaults make a missing code or name an empty string, not null.
	 */
	private Language(JSONObject jsonObject) {
		code = jsonObject.optString("code", "");
		englishName = jsonObject.optString("name", "");
		originalName = jsonObject.optString("original", "");
		// isNull is true for an absent key as well as a JSON null, so icon and translateDirections
		// stay null in either case.
		if (!jsonObject.isNull("icons")) {
			icon = jsonObject.optJSONObject("icons").optString("w48h36");
		}
		if (!jsonObject.isNull("to")) {
			translateDirections = Language.from(jsonObject.optJSONArray("to"));
		}
	}

	public static Language from(String jsonString) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
		} catch (JSONException e) {
			// Malformed text yields null rather than an exception, so callers must check.
			return null;
		}
		return new Language(jsonObject);
	}

	public static List<Language> from(JSONArray jsonArray) {
		List<Language> languageList = new ArrayList<>();
		for (int i = 0; i < jsonArray.length(); i++) {
			languageList.add(new Language(jsonArray.optJSONObject(i)));
		}
		return languageList;
	}

	public static List<Language> from(JSONObject jsonObject) {
		List<Language> languageList = new ArrayList<>();
		for (Iterator<String> keysIterator = jsonObject.keys(); keysIterator.hasNext(); ) {
			// Each value under any key is read as one language; the keys themselves are dropped.
			JSONObject langJson = jsonObject.optJSONObject(keysIterator.next());
			languageList.add(new Language(langJson));
		}
		return languageList;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getEnglishName() {
		return englishName;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public String getOriginalName() {
		return originalName;
	}

	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<Language> getTranslateDirections() {
		return translateDirections;
	}

	public void setTranslateDirections(List<Language> translateDirections) {
		this.translateDirections = translateDirections;
	}

	@Override
	public String toString() {
		return englishName;
	}

	@Override
	public boolean equals(Object o) {
		if (null != o && o instanceof Language) {
			// Only codes are compared, so two entries with code eng but different names or
			// selection are equal; list.contains in Prefs goes through this.
			return code.equals(((Language) o).getCode());
		}
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order matches the Parcel constructor; translateDirections is not written, so an
		// unparceled copy has it null.
		dest.writeString(code);
		dest.writeString(englishName);
		dest.writeString(originalName);
		dest.writeString(icon);
		// The boolean travels as 1 or 0.
		dest.writeInt(isSelected ? 1 : 0);
	}

	private Language(Parcel in) {
		code = in.readString();
		englishName = in.readString();
		originalName = in.readString();
		icon = in.readString();
		isSelected = (in.readInt() == 1);
	}

	public static final Parcelable.Creator<Language> CREATOR
			= new Parcelable.Creator<Language>() {
		@Override
		public Language createFromParcel(Parcel in) {
			return new Language(in);
		}

		@Override
		public Language[] newArray(int size) {
			return new Language[size];
		}
	};
}
