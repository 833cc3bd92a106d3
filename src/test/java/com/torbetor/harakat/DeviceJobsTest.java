/*
 * Drives TranslateActivity, CreateImageActivity, ClipboardService and the connectivity receiver
 * under Robolectric, and checks what each user action leaves behind in views, started intents, the
 * clipboard, notifications and prefs. Before each test, setUp queues AsyncTasks through AppDriver,
 * so tap, type and startMain run background work to completion before any assertion. waitFor is
 * used where work runs on a thread of its own, such as text-to-speech. All tests read and write
 * the app-wide Prefs from HarakatApplication.getPref(), so a setting changed partway through a
 * test, such as auto-detect, shapes that test's later steps. The private helpers at the end read
 * the clipboard, the intent wrapped in a chooser, drawable resource ids and bitmaps.
 */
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torbetor.harakat.databinding.DialogFontsBinding;
import com.torbetor.harakat.receivers.InternetConnectionStateReceiver;
import com.torbetor.harakat.service.ClipboardService;
import com.torbetor.harakat.ui.activities.CreateImageActivity;
import com.torbetor.harakat.ui.activities.TranslateActivity;
import com.torbetor.harakat.util.FontRetriever.TTFFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Voice, listen, copy, share, fonts, create image, clipboard monitoring and connectivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * The text expected in to_text, in speech and on the created image once "كتب" has been entered
     * on the Harakat screen.
     */
    private static final String VOCALIZED = "كَتَبَ";

    /**
     * Records every boolean the connectivity receiver passes to the listener, in order of arrival.
     */
    private final List<Boolean> reports = new ArrayList<>();
    /**
     * The field holds the listener strongly, so the WeakReference handed to the receiver stays
     * reachable for the whole test.
     */
    private final InternetConnectionStateReceiver.InternetConnectionStateListener listener = reports::add;

    @Before
    public void setUp() {
        // settle() calls runAll on the executor installed here, so this has to happen before
        // startMain or any buildActivity call that settles.
        AppDriver.queueBackgroundWork();
    }

    @Test
    public void speechFillsTheFieldOrWithoutARecognizerOpensTheStoreOrShowsTheError() {
        // Auto-detect is turned off before the activity starts; the test then expects the
        // recognizer intent to carry "ar" as EXTRA_LANGUAGE.
        HarakatApplication.getPref().setAutoDetectLanguages(false);
        TranslateActivity activity = startMain();
        tap(activity, R.id.home_speak);
        Intent speech = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        assertEquals("ar", speech.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // The faked recognizer returns two candidates. Only the first is expected in from_text,
        // and settle() then lets its result fill to_text.
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("كتب", "كتاب"))));
        settle();
        assertEquals("كتب", text(activity, R.id.from_text));
        assertEquals(VOCALIZED, text(activity, R.id.to_text));

        // Once unresolved intents fail, the speak button is expected to fall back to this store
        // intent. Registering a resolver for it lets that startActivity succeed.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.googlequicksearchbox"));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        // From here on, Robolectric throws ActivityNotFoundException for any intent that has no
        // registered resolver. The recognizer intent therefore fails, and only the store intent
        // resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(activity, R.id.speak_from);
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // On the Translator screen the same failure is expected to show up as a snackbar whose
        // text contains the recognizer action, not as a store launch.
        tap(activity, R.id.translator);
        tap(activity, R.id.home_speak);
        assertTrue(snackbar(activity).contains(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
    }

    @Test
    public void listenCopyAndShareOnBothScreensAndTheToolbarShare() throws Exception {
        // Marking Arabic as available lets the shadow engine accept the request to speak the text.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ar"));
        TranslateActivity activity = startMain();
        type(activity, R.id.from_text, "كتب");
        tap(activity, R.id.listen_to);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Speech does not run on the main looper or the paused executor, so waitFor polls: it
        // settles, checks the last spoken text, then sleeps 50 ms. It gives up after 200 tries,
        // about ten seconds.
        waitFor(() -> VOCALIZED.equals(shadowOf(tts).getLastSpokenText()));

        tap(activity, R.id.copy_to);
        assertEquals(VOCALIZED, clip(activity));
        assertTrue(shown(activity, R.id.to_notification));
        assertEquals(R.drawable.ic_copy_pressed, drawableId(activity, R.id.copy_to));
        // Copying shows the notification and swaps in the pressed icon. Idling the main looper for
        // two simulated seconds runs the delayed reset that hides the notification and restores
        // the plain icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(shown(activity, R.id.to_notification));
        assertEquals(R.drawable.ic_copy, drawableId(activity, R.id.copy_to));

        // The toolbar share is expected to send the vocalized result through a chooser; sharedText
        // consumes that started intent.
        tap(activity, R.id.harakat_share);
        assertEquals(VOCALIZED, sharedText(activity));

        tap(activity, R.id.translator);
        // Auto-detect is turned off after switching screens and before typing, so the English text
        // is translated with the stored language pair. The expected output is the text asserted
        // after the share tap.
        HarakatApplication.getPref().setAutoDetectLanguages(false);
        type(activity, R.id.from_text, "good book");
        tap(activity, R.id.copy_from);
        assertEquals("good book", clip(activity));
        assertTrue(shown(activity, R.id.from_notification));
        tap(activity, R.id.share);
        assertEquals("хороший книга", sharedText(activity));
        // The captured tts instance is read again, so the same engine is expected to speak for the
        // from side once "eng" is available.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("eng"));
        tap(activity, R.id.listen_from);
        waitFor(() -> "good book".equals(shadowOf(tts).getLastSpokenText()));
    }

    @Test
    public void fontDialogListsPreviewsAndSavesTheFontForTheHarakatScreen() {
        TranslateActivity activity = startMain();
        tap(activity, R.id.harakat_font);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list);
        // One row is expected for each font HarakatApplication.getFonts() returns. Row 0 is also
        // the font prefs holds by default.
        assertEquals(HarakatApplication.getFonts().size(), list.getAdapter().getCount());
        TTFFile font = (TTFFile) list.getAdapter().getItem(0);
        assertEquals("DejaVu Sans", font.getFullName());
        assertEquals(font.getFullName(), HarakatApplication.getPref().getFont().getFullName());

        // Picking row 0 re-selects the default. What is checked is that Ready writes path and name
        // back, closes the dialog and applies the typeface to to_text.
        shadowOf(list).performItemClick(0);
        dialog.findViewById(R.id.ready).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals(font.getPath(), HarakatApplication.getPref().getFont().getPath());
        assertEquals(font.getFullName(), HarakatApplication.getPref().getFont().getFullName());
        // assertSame holds only if TypefaceUtils.load returns the same Typeface object for a path
        // it has already loaded, as its cache does. Identity therefore shows that to_text uses
        // that loaded font.
        assertSame(TypefaceUtils.load(activity.getAssets(), font.getPath()),
                ((TextView) activity.findViewById(R.id.to_text)).getTypeface());

        // A directly inflated DialogFontsBinding is checked separately: its generated fields must
        // point at the views with the matching ids, and its root must be main_layout.
        DialogFontsBinding binding = DialogFontsBinding.inflate(LayoutInflater.from(activity));
        assertSame(binding.getRoot(), binding.mainLayout);
        assertEquals("Ready", binding.ready.getText().toString());
        assertSame(binding.list, binding.mainLayout.findViewById(R.id.list));
        assertSame(binding.fontTestString, binding.mainLayout.findViewById(R.id.font_test_string));
    }

    @Test
    public void createImageComposesTextAndPicturesAndSharesThem() throws Exception {
        // Both permissions are granted up front, so the gallery and camera buttons launch their
        // intents instead of asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The "text" extra supplies the text drawn on the image. It is checked before any picture
        // is added.
        CreateImageActivity activity = Robolectric.buildActivity(CreateImageActivity.class,
                new Intent().putExtra("text", VOCALIZED)).setup().get();
        settle();
        assertEquals(VOCALIZED, text(activity, R.id.text));

        tap(activity, R.id.gallery);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The gallery result is a 40 by 20 picture built by the picture helper.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(40, 20)));
        tap(activity, R.id.camera);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to the EXTRA_OUTPUT URI the app chose, and the result intent is null.
        // The app therefore has to decode from that URI, which gets 20 by 40 size hints here.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ShadowBitmapFactory.provideWidthAndHeightHints(photo, 20, 40);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        settle();

        // After decoding, the gallery picture is expected 600 wide and the camera photo 1200 wide.
        // The main image still shows the first picture until image_2 is tapped, which moves the
        // check mark.
        assertEquals(600, bitmap(activity, R.id.image_1).getWidth());
        assertEquals(1200, bitmap(activity, R.id.image_2).getWidth());
        assertEquals(600, bitmap(activity, R.id.main_image).getWidth());
        tap(activity, R.id.image_2);
        assertEquals(1200, bitmap(activity, R.id.main_image).getWidth());
        assertTrue(shown(activity, R.id.image_checked_2));
        assertFalse(shown(activity, R.id.image_checked_1));

        tap(activity, R.id.rotate_image);
        // The expected matrix is a 90-degree rotation about (600, 300). Its x is half the 1200
        // width of the selected image.
        Matrix rotated = new Matrix();
        rotated.postRotate(90, 600, 300);
        assertEquals(rotated, ((ImageView) activity.findViewById(R.id.main_image)).getImageMatrix());

        // Fifteen minus taps are expected to end at 10sp, and the eighty-five plus taps that
        // follow to end at 90sp.
        for (int i = 0; i < 15; i++) {
            tap(activity, R.id.minus);
        }
        assertEquals("10sp", text(activity, R.id.text_size));
        for (int i = 0; i < 85; i++) {
            tap(activity, R.id.plus);
        }
        assertEquals("90sp", text(activity, R.id.text_size));

        ((RadioButton) activity.findViewById(R.id.red)).setChecked(true);
        // Checking the red button is expected to recolour the preview text at once. Text typed
        // into text_input is mirrored into the preview without a settle.
        assertEquals(activity.getResources().getColor(R.color.colorRed),
                ((TextView) activity.findViewById(R.id.text)).getCurrentTextColor());
        ((EditText) activity.findViewById(R.id.text_input)).setText("باب");
        assertEquals("باب", text(activity, R.id.text));

        tap(activity, R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void monitoredClipboardIsPastedIntoTheTranslatorAndTheServiceNotifiesEachClip() {
        // The application's clipboard, so clips set here are the ones the activity and the service
        // see.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        TranslateActivity activity = startMain();
        tap(activity, R.id.settings);
        // Turning on the switch is expected both to start ClipboardService and to bind to it,
        // leaving exactly one bound connection.
        tap(activity, R.id.buffer_switch);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ClipboardService.class.getName(), service.getComponent().getClassName());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());

        // A clip set before a new TranslateActivity starts is expected to be pasted into from_text
        // on the Translator screen. Its translation replaces known words and leaves the rest as
        // typed.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "Hello my friend, this is a good book about the world"));
        TranslateActivity next = Robolectric.buildActivity(TranslateActivity.class).setup().get();
        tap(next, R.id.translator);
        assertEquals("Hello my friend, this is a good book about the world", text(next, R.id.from_text));
        assertEquals("привет my друг, this is a хороший книга about the мир", text(next, R.id.to_text));

        // The service is built from the intent the switch started and is only created. Its
        // clipboard listener is then expected to post notification 0 for each new clip, with a
        // content intent that opens TranslateActivity.
        ServiceController<ClipboardService> monitor = Robolectric.buildService(ClipboardService.class, service).create();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "good morning"));
        settle();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("хороший утро", shadowOf(notification).getContentText().toString());
        assertEquals(TranslateActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Each new clip replaces notification 0. Its content intent carries the translation in the
        // "translation" extra.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "good book"));
        settle();
        notification = shadowOf(notifications).getNotification(0);
        assertEquals("хороший книга", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("translation"));
        // After destroy the service must stop listening, so a later clip leaves notification 0
        // holding the previous translation.
        monitor.destroy();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "the world"));
        settle();
        assertEquals("хороший книга", shadowOf(shadowOf(notifications).getNotification(0)).getContentText().toString());
    }

    @Test
    public void connectivityReceiverReportsToItsListenerAndIsRegisteredWhileResumed() {
        // Three broadcasts go in: one with a connected network reports true, and one with
        // EXTRA_NO_CONNECTIVITY reports false. One with neither extra reports nothing, which gives
        // [true, false].
        InternetConnectionStateReceiver receiver = new InternetConnectionStateReceiver(new WeakReference<>(listener));
        Context context = RuntimeEnvironment.getApplication();
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        receiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connected));
        receiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        receiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(Arrays.asList(true, false), reports);

        // setup() runs the activity up to resume, where exactly one connectivity receiver is
        // expected to be registered. pause() is expected to unregister it.
        ActivityController<TranslateActivity> controller = Robolectric.buildActivity(TranslateActivity.class).setup();
        assertEquals(1, connectivityReceivers());
        controller.pause();
        assertEquals(0, connectivityReceivers());
    }

    /**
     * Counts the receivers registered with the application that are
     * InternetConnectionStateReceiver and whose filter has CONNECTIVITY_ACTION. Any other receiver
     * is ignored.
     */
    private static int connectivityReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            IntentFilter filter = wrapper.getIntentFilter();
            if (wrapper.broadcastReceiver instanceof InternetConnectionStateReceiver
                    && filter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                count++;
            }
        }
        return count;
    }

    private static String clip(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip. If no clip has been set, getPrimaryClip
        // returns null and this throws.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String sharedText(Activity activity) {
        // Consumes the next started activity, which is expected to be a chooser, and returns the
        // EXTRA_TEXT of the intent wrapped inside it. Each call takes one intent, so calls must
        // follow the order in which shares happen.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static int drawableId(Activity activity, int id) {
        // Returns the resource id the view's current drawable was created from, as the shadow
        // records it. This is how the pressed and plain copy icons are told apart.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Bitmap bitmap(Activity activity, int id) {
        // Casts to BitmapDrawable, so it throws if the view holds any other kind of drawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /** A picked picture of the given size (Robolectric's legacy graphics decode only its size). */
    private static Uri picture(int width, int height) throws Exception {
        // The temp file stays empty; the decoder reports the size hints registered for its URI.
        Uri uri = Uri.fromFile(File.createTempFile("picture", ".png"));
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, width, height);
        return uri;
    }
}
