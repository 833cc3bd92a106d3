package com.torbetor.harakat;

import static com.torbetor.harakat.AppDriver.settle;
import static com.torbetor.harakat.AppDriver.shown;
import static com.torbetor.harakat.AppDriver.snackbar;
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

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import com.torbetor.harakat.model.Dictionary;
import com.torbetor.harakat.model.Language;
import com.torbetor.harakat.model.Translation;
import com.torbetor.harakat.prefs.Prefs;
import com.torbetor.harakat.service.WorkerService;
import com.torbetor.harakat.ui.activities.PhotoRecognitionActivity;
import com.torbetor.harakat.ui.activities.TranslateActivity;
import com.torbetor.harakat.ui.adapters.DictionaryAdapter;
import com.torbetor.harakat.ui.fragments.SuggestTranslationFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * The jobs that reach the servers, run against stubs/StubServer.java.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private static final String WRITTEN = "كتب";
    private static final String VOCALIZED = "كَتَبَ";

    private Prefs prefs;

    @Before
    public void setUp() {
        AppDriver.queueBackgroundWork();
        prefs = HarakatApplication.getPref();
    }

    @Test
    public void languageListReachesTheSelectorsAndTheCache() {
        TranslateActivity activity = startMain();
        tap(activity, R.id.translator);

        assertEquals("Auto-detect", text(activity, R.id.language_from));
        assertEquals("Русский", text(activity, R.id.language_to));
        assertTrue(prefs.areLangsLoaded());
        assertFalse(prefs.cacheExpired());
        assertEquals(codes(prefs.getLanguages()), codes(activity.mController.getLanguageList()));
    }

    @Test
    public void cachedListIsUsedUnderTwoHoursAndFetchedAgainAfter() {
        prefs.saveLanguagesJson("{\"deu\":{\"code\":\"deu\",\"original\":\"Deutsch\"},"
                + "\"fra\":{\"code\":\"fra\",\"original\":\"Français\"}}");
        prefs.setLangsLoaded(true);
        prefs.setLangsLoadDate(System.currentTimeMillis() - 60 * 60 * 1000);
        assertEquals("[deu, fra]", codes(startMain().mController.getLanguageList()));

        prefs.setLangsLoadDate(System.currentTimeMillis() - 3 * 60 * 60 * 1000);
        assertEquals("[eng, rus, ara]", codes(startMain().mController.getLanguageList()));
    }

    @Test
    public void noServerShowsNoConnectionAndAServerErrorShowsSorry() throws Exception {
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
        }
        try {
            assertEquals("No internet connection", snackbar(startMain()));
        } finally {
            System.setProperty("http.proxyPort", port);
        }

        TranslateActivity activity = startMain();
        tap(activity, R.id.translator);
        prefs.setAutoDetectLanguages(false);
        activity.mController.setFrom(language(activity, "rus"));
        activity.mController.setTo(language(activity, "ara"));
        type(activity, R.id.from_text, "привет");
        assertEquals("Sorry, something went wrong", snackbar(activity));
    }

    @Test
    public void vocalizeShowsTheResultAndKeepsItInHistoryThenUnvocalizeStripsIt() {
        TranslateActivity activity = startMain();
        type(activity, R.id.from_text, WRITTEN);

        assertEquals(VOCALIZED, text(activity, R.id.to_text));
        assertTrue(shown(activity, R.id.translation_layout));
        Translation item = prefs.getHistory().get(0);
        assertEquals(WRITTEN, item.getOriginal());
        assertEquals(VOCALIZED, item.getTranslated());
        assertNull(item.getLanguage());

        tap(activity, R.id.unvocalize);
        assertEquals(WRITTEN, text(activity, R.id.to_text));
    }

    @Test
    public void textsUnderTwoCharactersSendNothing() {
        TranslateActivity activity = startMain();
        type(activity, R.id.from_text, "ك");
        tap(activity, R.id.translator);
        type(activity, R.id.from_text, "a");

        assertEquals("", text(activity, R.id.to_text));
        assertTrue(prefs.getHistory().isEmpty());
    }

    @Test
    public void translateDetectsTheSourceAndShowsTheDictionaryOfAWord() {
        TranslateActivity activity = startMain();
        tap(activity, R.id.translator);
        type(activity, R.id.from_text, "Hello world, this is a good morning and the book of my friend");

        assertEquals("привет мир, this is a хороший утро and the книга of my друг", text(activity, R.id.to_text));
        assertFalse(shown(activity, R.id.dictionary_list));
        Translation item = prefs.getHistory().get(0);
        assertEquals("eng", item.getLanguage());
        assertEquals("rus", item.getLanguageToCode());

        prefs.setAutoDetectLanguages(false);
        type(activity, R.id.from_text, "book");
        assertEquals("книга", text(activity, R.id.to_text));
        assertTrue(shown(activity, R.id.dictionary_list));
        ListView list = activity.findViewById(R.id.dictionary_list);
        assertEquals(1, list.getAdapter().getCount());
        Dictionary entry = new Gson().fromJson("{\"text\":\"book\",\"sample_phrases\":[\"a novel\",\"my Book\"]}", Dictionary.class);
        Spanned usage = (Spanned) ((TextView) new DictionaryAdapter(activity, Arrays.asList(entry))
                .getView(0, null, list).findViewById(R.id.usage)).getText();
        StyleSpan[] bold = usage.getSpans(0, usage.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(11, usage.getSpanStart(bold[0]));

        type(activity, R.id.from_text, "  good\n".repeat(17));
        assertEquals("  good\n".repeat(15) + "  good", text(activity, R.id.from_text));
        assertEquals("хороший ".repeat(16).trim(), text(activity, R.id.to_text));
    }

    @Test
    public void choosingLanguagesUpdatesTheSelectorsAndSwapRetranslates() {
        TranslateActivity activity = startMain();
        tap(activity, R.id.translator);
        type(activity, R.id.from_text, "book");

        tap(activity, R.id.container_from);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((android.widget.EditText) dialog.findViewById(R.id.search_text)).setText("En");
        ListView list = dialog.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        dialog.findViewById(R.id.ready).performClick();
        settle();

        assertFalse(prefs.isAutoDetectLanguages());
        assertEquals("English", text(activity, R.id.language_from));
        assertEquals("книга", text(activity, R.id.to_text));
        assertTrue(shown(activity, R.id.dictionary_list));

        tap(activity, R.id.swap_languages);
        assertEquals("Русский", text(activity, R.id.language_from));
        assertEquals("English", text(activity, R.id.language_to));
        assertEquals("книга", text(activity, R.id.from_text));
        assertEquals("book", text(activity, R.id.to_text));
    }

    @Test
    public void suggestionIsSentAndLeavesTheScreenOrShowsTheError() throws Exception {
        TranslateActivity activity = startMain();
        type(activity, R.id.from_text, WRITTEN);
        tap(activity, R.id.suggest_translator);
        assertTrue(AppDriver.screen(activity) instanceof SuggestTranslationFragment);
        assertEquals(WRITTEN, text(activity, R.id.original_text));

        type(activity, R.id.user_suggestion, "");
        send(activity);
        waitFor(() -> "Sorry, something went wrong".equals(snackbar(activity)));

        type(activity, R.id.user_suggestion, "كُتُب");
        send(activity);
        waitFor(() -> !(AppDriver.screen(activity) instanceof SuggestTranslationFragment));
        List<String> log = Files.readAllLines(Paths.get("target", "complaints.log"), StandardCharsets.UTF_8);
        assertEquals("from=ar\tto=ar\ttext=" + WRITTEN + "\ttranslation=" + VOCALIZED + "\tuser_text=كُتُب",
                log.get(log.size() - 1));
    }

    @Test
    public void photoTextComesBackAndIsVocalized() throws Exception {
        TranslateActivity activity = startMain();
        tap(activity, R.id.home_camera);
        Intent photoRequest = shadowOf(activity).getNextStartedActivity();
        assertTrue(photoRequest.getBooleanExtra("is_Harakat", false));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PhotoRecognitionActivity photo = Robolectric.buildActivity(PhotoRecognitionActivity.class, photoRequest)
                .setup().get();
        settle();
        tap(photo, R.id.gallery);
        Intent pick = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(null)));
        settle();
        assertEquals("Sorry, something went wrong", snackbar(photo));
        assertFalse(photo.isFinishing());

        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(WRITTEN)));
        settle();
        assertTrue(photo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        Intent result = shadowOf(photo).getResultIntent();
        assertEquals(WRITTEN, result.getStringExtra("text"));

        shadowOf(activity).receiveResult(photoRequest, Activity.RESULT_OK, result);
        settle();
        assertEquals(VOCALIZED, text(activity, R.id.to_text));
    }

    private static void send(TranslateActivity activity) throws Exception {
        activity.findViewById(R.id.history_ready).performClick();
        Intent work = shadowOf(activity).getNextStartedService();
        assertEquals(WorkerService.class.getName(), work.getComponent().getClassName());
        Robolectric.buildService(WorkerService.class, work).create().startCommand(0, 1);
    }

    private static Language language(TranslateActivity activity, String code) {
        for (Language language : activity.mController.getLanguageList()) {
            if (language.getCode().equals(code)) {
                return language;
            }
        }
        throw new AssertionError(code);
    }

    private static String codes(List<Language> languages) {
        List<String> codes = new ArrayList<>();
        for (Language language : languages) {
            codes.add(language.getCode());
        }
        return codes.toString();
    }

    /** A 1x1 PNG file, with an iTXt chunk holding text unless text is null. */
    private static Uri picture(String text) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, 1, 0, 0, 0, 1, 8, 0, 0, 0, 0});
        if (text != null) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write("Description\0\0\0\0\0".getBytes(StandardCharsets.ISO_8859_1));
            data.write(text.getBytes(StandardCharsets.UTF_8));
            chunk(png, "iTXt", data.toByteArray());
        }
        chunk(png, "IDAT", new byte[]{0x78, (byte) 0x9c, 0x63, 0x60, 0, 0, 0, 2, 0, 1});
        chunk(png, "IEND", new byte[0]);
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png.toByteArray());
        }
        return Uri.fromFile(file);
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws Exception {
        byte[] header = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(header);
        crc.update(data);
        png.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        png.write(header);
        png.write(data);
        long c = crc.getValue();
        png.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
