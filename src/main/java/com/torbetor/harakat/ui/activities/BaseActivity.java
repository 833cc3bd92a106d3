package com.torbetor.harakat.ui.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torbetor.harakat.HarakatApplication;
import com.torbetor.harakat.api.ApiClient;
import com.torbetor.harakat.controller.LanguageController;
import com.torbetor.harakat.exception.DuduException;
import com.torbetor.harakat.model.Language;
import com.torbetor.harakat.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Subclasses supply the two selector updates; onCreate applies the saved UI language, then starts
 * loading the language list.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public LanguageController mController;
    private ProgressDialog mProgressDialog;
    private LanguagesLoadListener mLanguagesListener;

    public void setLanguagesLoadListener(LanguagesLoadListener listener) {
        mLanguagesListener = listener;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both the default Locale and the resource configuration are set here, before subclasses
        // inflate layouts, so strings resolve in the saved language.
        Locale.setDefault(new Locale(HarakatApplication.getPref().getMyLanguage()));
        Configuration config = new Configuration();
        config.locale = new Locale(HarakatApplication.getPref().getMyLanguage());
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        // The controller must exist before the load starts, because GetLanguagesTask hands its
        // result to mController.
        mController = new LanguageController(new WeakReference<>(this));
        initTranslator();
        mProgressDialog = new UIUtils().showProgressDialog(this);
    }

    public void rateApp() {
        final String appPackageName = getPackageName();
        try {
            // The market: scheme opens the store app; when no app handles it, the web page is
            // opened instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public void initTranslator() {
        new GetLanguagesTask(this).execute();
    }

    public void updateLanguageSelectors() {
        updateFromSelector();
        updateToSelector();
    }

    public void showProgressDialog() {
        try {
            // The isShowing checks make repeated calls harmless, and any exception, such as one
            // raised when the window is gone, is swallowed.
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } catch (Exception ignored) {}
    }

    public void dismissProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Walks the whole view tree: touching any view except an EditText hides the keyboard,
     * replacing that view's previous touch listener.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new ViewTouchListener(this));
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    private static class ViewTouchListener implements View.OnTouchListener {

        private WeakReference<BaseActivity> mWeakReference;

        private ViewTouchListener(BaseActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            BaseActivity activity = mWeakReference.get();
            if (activity != null) {
                new UIUtils().hideSoftKeyboard(activity);
            }
            // Returning false leaves the touch to the view's own handling.
            return false;
        }
    }

    private static class GetLanguagesTask extends AsyncTask<Void, Void, List<Language>> {

        private WeakReference<BaseActivity> mWeakRef;
        private DuduException de;

        private GetLanguagesTask(BaseActivity activity) {
            mWeakRef = new WeakReference<>(activity);
        }

        @Override
        protected List<Language> doInBackground(Void... params) {

            // Cached languages are used while loaded and not expired; otherwise they are fetched,
            // and a failure returns null with de set.
            if (HarakatApplication.getPref().areLangsLoaded() && !HarakatApplication.getPref().cacheExpired()) {
                return HarakatApplication.getPref().getLanguages();
            } else {
                try {
                    return ApiClient.getLanguages();
                } catch (DuduException e) {
                    e.printStackTrace();
                    de = e;
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(List<Language> languages) {
            // Null once the activity is collected; the catch below then drops the result.
            BaseActivity activity = mWeakRef.get();
            try {
                if (de == null) {
                    activity.mController.onLanguagesLoaded(languages);

                    // The listener is notified only after the controller has the languages.
                    if (activity.mLanguagesListener != null) activity.mLanguagesListener.onLanguagesLoaded();
                } else {
                    new UIUtils().showSnackbar(activity, de.getErrorMessage(activity));
                }
            } catch (Exception ignored) {}
        }
    }

    protected abstract void updateFromSelector();

    protected abstract void updateToSelector();

    public interface LanguagesLoadListener {

        void onLanguagesLoaded();
    }
}
