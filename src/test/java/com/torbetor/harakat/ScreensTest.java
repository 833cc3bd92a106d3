/*
 * Drives history, settings, interface language, about, tell friends and the rate dialog through
 * TranslateActivity's tabs, using AppDriver, so each tap or type settles queued background work.
 * setUp installs that queue and takes the app-wide Prefs the activity itself uses, so tests can
 * preset values and inspect what the screens saved. confirm() presses the latest AlertDialog's
 * positive button, and mail() checks and consumes a started SENDTO intent. Checks on started
 * intents each consume one intent, so their order follows the taps.
 */
package com.torbetor.harakat;

import static com.torbetor.harakat.AppDriver.screen;
import static com.torbetor.harakat.AppDriver.settle;
import static com.torbetor.harakat.AppDriver.shown;
import static com.torbetor.harakat.AppDriver.startMain;
import static com.torbetor.harakat.AppDriver.tap;
import static com.torbetor.harakat.AppDriver.text;
import static com.torbetor.harakat.AppDriver.type;
import static com.torbetor.harakat.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetor.harakat.model.Language;
import com.torbetor.harakat.prefs.Prefs;
import com.torbetor.harakat.ui.activities.CreateImageActivity;
import com.torbetor.harakat.ui.activities.FirstRunActivity;
import com.torbetor.harakat.ui.activities.TranslateActivity;
import com.torbetor.harakat.ui.fragments.AboutAppFragment;
import com.torbetor.harakat.ui.fragments.LanguageInterfaceFragment;
import com.torbetor.harakat.ui.fragments.TellFriendsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

/**
 * History, settings, interface language, about, tell friends and the rate dialog, driven through
 * TranslateActivity's tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The store link the rate buttons in settings, in tell friends and in the rate dialog are all
     * expected to open.
     */
    private static final String STORE = "market://details?id=com.torbetor.harakat";

    private Prefs prefs;

    @Before
    public void setUp() {
        AppDriver.queueBackgroundWork();
        // The same Prefs instance the app reads, not a new one, so its values match what the UI
        // saved.
        prefs = HarakatApplication.getPref();
    }

    @Test
    public void historyListsItemsAndListensCopiesSharesAndDeletesOne() throws Exception {
        TranslateActivity activity = startMain();
        // Each typed text adds a history entry, newest first. Row 0 is the translation and row 1
        // the Harakat entry.
        type(activity, R.id.from_text, "كتب");
        tap(activity, R.id.translator);
        prefs.setAutoDetectLanguages(false);
        type(activity, R.id.from_text, "good friend");
        tap(activity, R.id.history);
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        View translation = list.getAdapter().getView(0, null, list);
        View harakat = list.getAdapter().getView(1, null, list);
        assertEquals("хороший друг", ((TextView) translation.findViewById(R.id.text_to)).getText().toString());
        // A Harakat row is expected to have its listen button disabled; the translation row's
        // button is used instead.
        assertFalse(harakat.findViewById(R.id.listen_to).isEnabled());

        // Russian is made available so the row's listen is accepted. waitFor polls because speech
        // runs off the main looper.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("rus"));
        translation.findViewById(R.id.listen_to).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        waitFor(() -> "хороший друг".equals(shadowOf(tts).getLastSpokenText()));

        translation.findViewById(R.id.copy_to).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("хороший друг", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(View.VISIBLE, translation.findViewById(R.id.notification).getVisibility());

        translation.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("хороший друг", send.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing a Harakat row is expected to open CreateImageActivity with the vocalized text,
        // whereas a translation row shares plain text through a chooser.
        harakat.findViewById(R.id.share).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("كَتَبَ", image.getStringExtra("text"));

        // Delete asks first; after confirming, both the adapter and prefs are expected to drop the
        // Harakat entry.
        harakat.findViewById(R.id.delete).performClick();
        confirm();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, prefs.getHistory().size());
        assertEquals("good friend", prefs.getHistory().get(0).getOriginal());
    }

    @Test
    public void deleteModeSelectsAllOrSomeAndEmptyHistoryShowsTheEmptyLayout() {
        TranslateActivity activity = startMain();
        // Three entries, none containing another, so all three are kept, with "باب" newest at
        // index 0.
        type(activity, R.id.from_text, "كتب");
        type(activity, R.id.from_text, "قلم");
        type(activity, R.id.from_text, "باب");
        tap(activity, R.id.history);
        assertFalse(shown(activity, R.id.empty_list_layout));

        // history_ready enters delete mode: its label becomes Done, the tabs hide and the
        // selection bar shows. Select all toggles its own label each tap.
        tap(activity, R.id.history_ready);
        assertEquals("Done", text(activity, R.id.history_ready));
        assertFalse(shown(activity, R.id.tab_layout));
        assertTrue(shown(activity, R.id.selection_layout));
        tap(activity, R.id.bottom_select_all);
        assertEquals("Deselect all", text(activity, R.id.bottom_select_all));
        tap(activity, R.id.bottom_select_all);
        assertEquals("Select all", text(activity, R.id.bottom_select_all));

        ListView list = activity.findViewById(R.id.list_view);
        // Checking row 0, the newest entry, and deleting it leaves two entries, with "قلم" first.
        list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox).performClick();
        tap(activity, R.id.bottom_delete);
        confirm();
        assertEquals(2, prefs.getHistory().size());
        assertEquals("قلم", prefs.getHistory().get(0).getOriginal());

        // Select all and delete empties history. The empty layout then shows and the tabs come
        // back.
        tap(activity, R.id.bottom_select_all);
        tap(activity, R.id.bottom_delete);
        confirm();
        assertTrue(prefs.getHistory().isEmpty());
        assertTrue(shown(activity, R.id.empty_list_layout));
        assertTrue(shown(activity, R.id.tab_layout));
    }

    @Test
    public void settingsShowTheirLinesAndOpenEachLink() {
        TranslateActivity activity = startMain();
        tap(activity, R.id.settings);
        assertEquals("Harakat version 2.0.2", text(activity, R.id.version_name));
        assertEquals("Interface language English", text(activity, R.id.interface_language_text));

        tap(activity, R.id.buffer_switch);
        // The switch is expected to write the monitoring flag straight into prefs.
        assertTrue(prefs.isClipboardMonitored());

        tap(activity, R.id.feedback);
        assertEquals("Harakat: feedback", mail(activity));
        tap(activity, R.id.report);
        assertEquals("Harakat: mistake report", mail(activity));
        tap(activity, R.id.rate);
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        tap(activity, R.id.view_facebook);
        assertEquals("https://www.facebook.com/exampleapp/", shadowOf(activity).getNextStartedActivity().getDataString());

        tap(activity, R.id.about_app);
        assertTrue(screen(activity) instanceof AboutAppFragment);
        // Going back and settling returns to settings, so the next tap finds its button.
        activity.onBackPressed();
        settle();
        tap(activity, R.id.tell_friends);
        assertTrue(screen(activity) instanceof TellFriendsFragment);
        activity.onBackPressed();
        settle();
        tap(activity, R.id.interface_language);
        assertTrue(screen(activity) instanceof LanguageInterfaceFragment);
    }

    @Test
    public void interfaceLanguageIsSearchedPickedSavedAndReloadsTheApp() {
        TranslateActivity activity = startMain();
        tap(activity, R.id.settings);
        tap(activity, R.id.interface_language);
        ListView list = activity.findViewById(R.id.list);
        // Row 0 starts selected, as the current interface language.
        assertTrue(((Language) list.getAdapter().getItem(0)).isSelected());

        // The search is expected to narrow the list to a single row; clicking that row marks it
        // selected.
        type(activity, R.id.search_text, "ру");
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Language russian = (Language) list.getAdapter().getItem(0);
        assertTrue(russian.isSelected());

        // Ready is expected to save "rus", change the default Locale and restart through
        // FirstRunActivity while finishing this activity.
        tap(activity, R.id.history_ready);
        assertEquals("rus", prefs.getMyLanguage());
        assertEquals("rus", Locale.getDefault().getLanguage());
        Intent reload = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstRunActivity.class.getName(), reload.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsItsTitleAndTellFriendsFiresItsIntents() {
        TranslateActivity activity = startMain();
        tap(activity, R.id.settings);
        tap(activity, R.id.about_app);
        assertEquals("About the app", text(activity, R.id.history_title));
        assertTrue(shown(activity, R.id.history_title_layout));
        activity.onBackPressed();
        settle();

        tap(activity, R.id.tell_friends);
        assertEquals("Tell friends", text(activity, R.id.history_title));
        tap(activity, R.id.rate);
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        // Inside the tell-friends screen the tell_friends id belongs to its share button. It
        // starts a chooser whose text is the store web link.
        tap(activity, R.id.tell_friends);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.torbetor.harakat",
                share.getStringExtra(Intent.EXTRA_TEXT));
        tap(activity, R.id.write_letter);
        assertEquals("mailto:", shadowOf(activity).getNextStartedActivity().getDataString());
        tap(activity, R.id.view_facebook);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void rateDialogWaitsTwoDaysThenYesOpensTheStoreForGoodAndNoWaitsAWeek() {
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        long day = 24L * 60 * 60 * 1000;
        long before = System.currentTimeMillis();
        startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        long scheduled = prefs.getShowDialogTime();
        // The first start only schedules the dialog. The stored time must lie within one minute of
        // two days after the start window.
        assertTrue(scheduled >= before + 2 * day - 60000 && scheduled <= System.currentTimeMillis() + 2 * day + 60000);

        // A time just in the past makes the next start show the dialog. "No" is expected to push
        // it about seven days ahead, give or take a minute.
        prefs.setShowDialogTime(System.currentTimeMillis() - 1);
        TranslateActivity activity = startMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate the app", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        long next = prefs.getShowDialogTime() - System.currentTimeMillis();
        assertTrue(next > 7 * day - 60000 && next <= 7 * day + 60000);

        prefs.setShowDialogTime(System.currentTimeMillis() - 1);
        activity = startMain();
        confirm();
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        // "Yes" opens the store and stores Long.MAX_VALUE, so the scheduled time is never reached.
        assertEquals(Long.MAX_VALUE, prefs.getShowDialogTime());
        startMain();
        // No new dialog is expected, so the latest one is still the dismissed dialog from before.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private static void confirm() {
        // Confirms whichever AlertDialog was shown last, then settles so work posted by the click
        // finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static String mail(TranslateActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Feedback and report are both expected to send mail through SENDTO and to differ only by
        // subject.
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        return intent.getStringExtra(Intent.EXTRA_SUBJECT);
    }
}
