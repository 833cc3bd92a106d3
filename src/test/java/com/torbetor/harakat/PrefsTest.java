/*
 * Calls Prefs directly on the test application's storage and checks its list rules through the
 * getters: how history is trimmed, how checked items are removed, and how the recent language pair
 * is stored.
 */
package com.torbetor.harakat;

import static org.junit.Assert.assertEquals;

import com.torbetor.harakat.model.Language;
import com.torbetor.harakat.model.Translation;
import com.torbetor.harakat.prefs.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The history and recent-language rules of Prefs that the Harakat, Translator and History
 * screens and the language dialog rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    private final Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());

    @Test
    public void historyDropsItemsInsideTheNewTextAndKeepsThe199Newest() {
        // Worked trace: "cats" drops "cat" because it contains it. The second "dog" drops the
        // first one and goes to the front, so the newest-first list is [dog, cats].
        prefs.addHistoryItem(item("cat", false));
        prefs.addHistoryItem(item("dog", false));
        prefs.addHistoryItem(item("cats", false));
        prefs.addHistoryItem(item("dog", false));
        assertEquals("[dog, cats]", originals(prefs.getHistory()));

        // The "#" on each side keeps every new text from containing another, so "#1#" is not
        // inside "#12#". Only the 199 cap trims the list, so the oldest kept is #249 minus 198,
        // which is #51.
        for (int i = 0; i < 250; i++) {
            prefs.addHistoryItem(item("#" + i + "#", false));
        }
        assertEquals(199, prefs.getHistory().size());
        assertEquals("#249#", prefs.getHistory().get(0).getOriginal());
        assertEquals("#51#", prefs.getHistory().get(198).getOriginal());
    }

    @Test
    public void removeHistoryItemsKeepsOnlyTheUncheckedOnes() {
        ArrayList<Translation> items = new ArrayList<>();
        // Only the unchecked items of the list passed in are expected to remain as the history, in
        // their order: [two, four].
        items.add(item("one", true));
        items.add(item("two", false));
        items.add(item("three", true));
        items.add(item("four", false));
        prefs.removeHistoryItems(items);
        assertEquals("[two, four]", originals(prefs.getHistory()));
    }

    @Test
    public void aPairOfRecentLanguagesReplacesTheTwoStored() {
        prefs.addLastSelectedLanguage(Language.ENGLISH, Language.RUSSIAN);
        // The second pair is expected to replace the first, so the stored codes are ara then eng.
        // The Language built from JSON carries only a code.
        prefs.addLastSelectedLanguage(Language.from("{\"code\":\"ara\"}"), Language.ENGLISH);
        List<String> codes = new ArrayList<>();
        for (Language language : prefs.getLastSelectedLanguages()) {
            codes.add(language.getCode());
        }
        assertEquals("[ara, eng]", codes.toString());
    }

    private static Translation item(String original, boolean checked) {
        Translation item = new Translation();
        item.setOriginal(original);
        item.setTranslated(original.toUpperCase());
        item.setLanguageToCode("rus");
        item.setChecked(checked);
        return item;
    }

    private static String originals(List<Translation> items) {
        List<String> originals = new ArrayList<>();
        for (Translation item : items) {
            originals.add(item.getOriginal());
        }
        return originals.toString();
    }
}
