/*
 * Hosts the main screen: a toolbar with "from" and "to" language selectors and a swap button, a
 * tab bar that swaps the top-level fragment in the container, and a back button shown only while
 * the fragment back stack has entries. onCreate builds the views, starts the text-to-speech
 * engine, shows the Harakat fragment, schedules or shows the rate dialog and starts the clipboard
 * service when monitoring is on. Click listeners, the back-stack listener and the connectivity
 * receiver are attached in onResume and detached in onPause, so input is handled only while the
 * activity is in the foreground. Language changes from the dialog or the swap button go through
 * mController, refresh the selectors and are forwarded to the single registered
 * LanguagesChangeListener.
 */
package com.torbetor.harakat.ui.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbetor.harakat.HarakatApplication;
import com.torbetor.harakat.R;
import com.torbetor.harakat.model.Language;
import com.torbetor.harakat.receivers.InternetConnectionStateReceiver;
import com.torbetor.harakat.service.ClipboardService;
import com.torbetor.harakat.ui.dialogs.LanguagesDialog;
import com.torbetor.harakat.ui.fragments.HarakatFragment;
import com.torbetor.harakat.ui.fragments.HistoryFragment;
import com.torbetor.harakat.ui.fragments.SettingsFragment;
import com.torbetor.harakat.ui.fragments.TranslateFragment;
import com.torbetor.harakat.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;

/**
 * This is main activity that contain main functionality and hosts the main fragments.
 */

public class TranslateActivity extends BaseActivity implements InternetConnectionStateReceiver.InternetConnectionStateListener,
        LanguagesDialog.LanguagesChangeListener, View.OnClickListener, TextToSpeech.OnInitListener, FragmentManager.OnBackStackChangedListener, DialogInterface.OnClickListener {

    /**
     * Assigned in onCreate and used by every fragment helper below, so it is null before onCreate
     * runs.
     */
    public FragmentManager mFragmentManager;

    private TextToSpeech mTts;
    private TextView mFromText;
    private TextView mToText;
    private ImageView mFromImage;
    private ImageView mToImage;
    private ImageView mSwap;
    private ServiceConnection mServiceConnection;
    /**
     * Holds one listener at a time; setLanguagesListener replaces it rather than adding. It is
     * told about swaps and about completed language picks, and a null value is skipped.
     */
    private LanguagesChangeListener mListener;
    private ImageView mBackBtn;
    private LinearLayout mFrom;
    private RelativeLayout mTo;
    /**
     * Sees the activity only through a WeakReference. It is registered in onResume and
     * unregistered in onPause, and its callback onChangeConnectionStatus does nothing here.
     */
    private InternetConnectionStateReceiver mConnectionReceiver = new InternetConnectionStateReceiver(new WeakReference<InternetConnectionStateReceiver.InternetConnectionStateListener>(this));

    public void setLanguagesListener(LanguagesChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new UIUtils().initFonts(this);
        // Passing this as the OnInitListener means onInit runs once the engine is ready, and the
        // default speech language is chosen there.
        mTts = new TextToSpeech(this, this);

        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_translate);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        mFragmentManager = getSupportFragmentManager();

        mFromText = (TextView) findViewById(R.id.language_from);
        mToText = (TextView) findViewById(R.id.language_to);
        mFromImage = (ImageView) findViewById(R.id.icon_language_from);
        mToImage = (ImageView) findViewById(R.id.icon_language_to);
        mSwap = (ImageView) findViewById(R.id.swap_languages);
        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mFrom = (LinearLayout) findViewById(R.id.container_from);
        mTo = (RelativeLayout) findViewById(R.id.container_to);
        // replaceMainFragment clears the back stack first, so the app opens on the Harakat tab
        // with the back button hidden.
        replaceMainFragment(HarakatFragment.getInstance());

        // set the rate dialog
        showNotification();

        updateClipboardService();
    }

    /**
     * Starts and binds ClipboardService while clipboard monitoring is on, and unbinds it once the
     * setting is off; the service stops itself a while after its last client has gone.
     */
    public void updateClipboardService() {
        // With monitoring off this unbinds; unbindFromClipboardService does nothing when no
        // connection is held.
        if (!HarakatApplication.getPref().isClipboardMonitored()) {
            unbindFromClipboardService();
        } else if (mServiceConnection == null) {
            Intent intent = new Intent(this, ClipboardService.class);
            // The service is started as well as bound, so under Android's rules unbinding alone
            // does not destroy it; it keeps running until it stops itself.
            startService(intent);
            // Both callbacks are empty: the connection object serves only as the handle later
            // passed to unbindService.
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Set dialog which will show every 7th day. If user answer "yes to rate the app" dialog will not shown again
     */
    private void showNotification() {

        // A stored value of 0 means no time was ever scheduled, which is the first launch; that
        // launch only stores a due time two days ahead and shows nothing.
        long showDialogTime = HarakatApplication.getPref().getShowDialogTime();
        if (showDialogTime == 0) {
            Calendar cal = Calendar.getInstance();
            // add 2 days(first dialog show on 2nd day since first launch)
            cal.add(Calendar.DAY_OF_MONTH, 2);
            HarakatApplication.getPref().setShowDialogTime(cal.getTimeInMillis());

        } else {
            // if current time is later than the stored time than it's time to show dialog
            if (showDialogTime < System.currentTimeMillis()) {
                // After "yes" the stored time is Long.MAX_VALUE, so this comparison can never pass
                // again and the dialog stays hidden.
                showDialog();
            }
        }
    }

    /**
     * Show standard android dialog
     */
    private void showDialog() {

        // The activity itself is the listener for both buttons, so both clicks arrive in
        // onClick(DialogInterface, int).
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getString(R.string.dialog_title));
        adb.setMessage(getString(R.string.dialog_text));
        adb.setNegativeButton(getString(R.string.no), this);
        adb.setPositiveButton(getString(R.string.yes), this);
        AlertDialog dialog = adb.create();
        dialog.show();
    }

    /**
     * Handle Dialog Clicks
     *
     * @param dialog - dialog
     * @param which  - what button is clicked by user
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Only two buttons are set, so any other value means "no". Example: declining schedules
        // the next prompt seven days from now, and it is checked again on the next onCreate after
        // that time.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            rateApp();
            HarakatApplication.getPref().setShowDialogTime(Long.MAX_VALUE);
        } else {

            // if user says no to rate app show dialog again in a week
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, 7);
            HarakatApplication.getPref().setShowDialogTime(cal.getTimeInMillis());
        }
    }

    @Override
    public void onInit(int status) {

        // Any exception here is swallowed, and the engine then keeps whatever language it already
        // had.
        try {
            // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
            if (status != TextToSpeech.ERROR && mController.getLanguageList() != null) {

                // set default language
                mTts.setLanguage(new Locale(mController.getFromLanguage().getCode()));
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Reads text
     *
     * @param toSay        - text that should be readed
     * @param toLangCode   - language in which text should be readed
     */
    public void readText(final String toSay, final String toLangCode) {

        // The availability check and speech run on a new thread, so the toast has to be posted
        // back with runOnUiThread. QUEUE_FLUSH cuts off whatever is currently being spoken.
        new Thread(new Runnable() {
            @Override
            public void run() {


                // The language code becomes a Locale. Only LANG_NOT_SUPPORTED shows the toast; any
                // other result goes on to set the language and speak.
                if (mTts.isLanguageAvailable(new Locale(toLangCode)) == TextToSpeech.LANG_NOT_SUPPORTED) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TranslateActivity.this, "Sorry, your language is not supported", Toast.LENGTH_LONG). show();
                        }
                    });
                } else {

                    mTts.setLanguage(new Locale(toLangCode));
                    mTts.speak(toSay,
                            TextToSpeech.QUEUE_FLUSH,  // Drop all pending entries in the playback queue.
                            null);
                }
            }
        }).start();
    }

    /**
     * The history title and the language bar share one slot, and exactly one of the two is
     * visible.
     */
    public void showLanguagesLayout(boolean show) {

        findViewById(R.id.history_title_layout).setVisibility(show ? View.GONE : View.VISIBLE);
        findViewById(R.id.languages_container_layout).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Same pattern: the selection layout and the tab layout take turns being visible.
     */
    public void showTabLayout(boolean show) {

        findViewById(R.id.selection_layout).setVisibility(show ? View.GONE : View.VISIBLE);
        findViewById(R.id.tab_layout).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Each replaced fragment goes on the back stack under its simple class name, so Back returns
     * to the previous one and onBackStackChanged shows the back button. A null fragment only
     * dismisses the progress dialog.
     */
    public void replaceFragment(Fragment fragment) {

        dismissProgressDialog();

        if (fragment == null) {
            return;
        }

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, fragment.getClass().getSimpleName());
        fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        fragmentTransaction.commit();
    }

    /**
     * Unlike replace, add leaves the current fragment in the container beneath the new one; it is
     * still pushed on the back stack.
     */
    public void addFragment(Fragment fragment) {

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container, fragment, fragment.getClass().getSimpleName());
        fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        fragmentTransaction.commit();
    }

    /**
     * Top-level tabs clear the stack and are not pushed onto it, so switching tabs never builds
     * history and the back button hides. A null fragment only clears the stack and skips the
     * progress-dialog dismissal.
     */
    public void replaceMainFragment(Fragment fragment) {

        clearFragmentStack();

        if (fragment == null) {
            return;
        }

        dismissProgressDialog();

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }

    public void clearFragmentStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; the pop is carried out
        // asynchronously by the FragmentManager.
        mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void unbindFromClipboardService() {

        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
        // Clearing the field lets the next updateClipboardService call start and bind again.
        mServiceConnection = null;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.container_from:

                // The boolean picks the "from" side and this is passed as the change listener, so
                // the chosen language comes back through onLanguagesChanged.
                new LanguagesDialog(this, true, mController, this);
                break;

            case R.id.container_to:

                new LanguagesDialog(this, false, mController, this);
                break;

            case R.id.swap_languages:

                // swap languages
                HarakatApplication.getPref().setAutoDetectLanguages(false);
                // Auto-detect is switched off before the swap, so updateFromSelector then shows a
                // concrete language name and icon instead of the auto-detection label.
                mController.swapLanguages();
                updateLanguageSelectors();
                if (mListener != null) {
                    mListener.onLanguagesSwap();
                }
                break;

            case R.id.harakat:

                replaceMainFragment(HarakatFragment.getInstance());
                break;

            case R.id.translator:

                replaceMainFragment(TranslateFragment.getInstance());
                break;

            case R.id.history:
                replaceMainFragment(HistoryFragment.getInstance());
                break;

            case R.id.settings:
                replaceMainFragment(SettingsFragment.getInstance());
                break;

            default:
                // only clears the fragment back stack
                replaceMainFragment(null);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listeners are attached here and removed in onPause so clicks and broadcasts are handled
        // only in the foreground; any exception is swallowed.
        try {
            mFrom.setOnClickListener(this);
            mTo.setOnClickListener(this);
            mSwap.setOnClickListener(this);

            findViewById(R.id.harakat).setOnClickListener(this);
            findViewById(R.id.translator).setOnClickListener(this);
            findViewById(R.id.history).setOnClickListener(this);
            findViewById(R.id.settings).setOnClickListener(this);

            mBackBtn.setOnClickListener(this);

            mFragmentManager.addOnBackStackChangedListener(this);

            // add connection receiver
            registerReceiver(mConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onPause() {

        // The try mirrors onResume; unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered, and that would be swallowed here.
        try {
            mFrom.setOnClickListener(null);
            mTo.setOnClickListener(null);
            mSwap.setOnClickListener(null);

            findViewById(R.id.harakat).setOnClickListener(null);
            findViewById(R.id.translator).setOnClickListener(null);
            findViewById(R.id.history).setOnClickListener(null);
            findViewById(R.id.settings).setOnClickListener(null);

            mBackBtn.setOnClickListener(null);

            // remove connection receiver
            unregisterReceiver(mConnectionReceiver);

            mFragmentManager.removeOnBackStackChangedListener(this);
        } catch (Exception ignored) {

        }

        super.onPause();
    }

    @Override
    public void onChangeConnectionStatus(boolean hasConnection) {
    }

    @Override
    public void onBackStackChanged() {

        // Example: after replaceFragment the count is 1 and the button shows; after
        // clearFragmentStack the count is 0 and it hides again.
        mBackBtn.setVisibility(mFragmentManager.getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {

        // Don't forget to shutdown text to speech!
        if (mTts != null) {
            // stop ends current speech and shutdown releases the engine; mTts is not used after
            // this.
            mTts.stop();
            mTts.shutdown();
        }

        // Unbinding keeps the connection from outliving the activity; the started service itself
        // is not stopped here.
        unbindFromClipboardService();
        super.onDestroy();
    }

    @Override
    public void onLanguagesChanged(Language language, boolean isFrom, boolean isDone) {

        // Calls with isDone false are ignored, so the controller and listener change only on a
        // final choice.
        if (isDone) {

            if (isFrom) {
                mController.setFrom(language);
            } else {
                mController.setTo(language);
            }

            if (mListener != null) {
                mListener.onLanguagesChanged(language, isFrom);
            }

            updateLanguageSelectors();
        }
    }

    /**
     * Implemented by the hosting fragment that registers through setLanguagesListener, to react to
     * swaps and completed picks.
     */
    public interface LanguagesChangeListener {

        void onLanguagesSwap();
        void onLanguagesChanged(Language languages, boolean isFrom);
    }

    @Override
    protected void updateFromSelector() {

        // In auto-detect mode the icon is cleared with resource 0 and the text shows the
        // auto-detection label instead of a language.
        if (!HarakatApplication.getPref().isAutoDetectLanguages()) {
            new UIUtils().loadImage(this, mController.getFromLanguage().getIcon(), mFromImage);
        } else {
            mFromImage.setImageResource(0);
        }

        mFromText.setText(HarakatApplication.getPref().isAutoDetectLanguages() ?
                getString(R.string.auto_language_detection) : mController.getFromLanguage().getOriginalName());
    }

    @Override
    protected void updateToSelector() {
        // The "to" side has no auto mode and always shows the controller's target language.
        new UIUtils().loadImage(this, mController.getToLanguage().getIcon(), mToImage);
        mToText.setText(mController.getToLanguage().getOriginalName());
    }
}
