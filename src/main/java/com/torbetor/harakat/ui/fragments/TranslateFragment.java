/*
 * The translator screen: source text arrives by typing, from the clipboard, from speech
 * recognition or from a photo-recognition screen, and each path ends in a TranslationTask that
 * calls ApiClient.translate off the main thread and then shows the translation and an optional
 * dictionary list. updateView turns a TranslateStatus into visibility of layout groups, and that
 * status is the state shared with the touch listener that each view gets. setData must run first
 * because it binds the view fields that the start/stop hooks and every handler dereference. Click
 * and text listeners are attached in onStart and removed in onStop. Language-detection profiles
 * are copied from assets into the app's files directory at setup and used by the task when
 * auto-detect is on.
 */
package com.torbetor.harakat.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybozu.labs.langdetect.LangDetectException;
import com.google.gson.Gson;
import com.torbetor.harakat.HarakatApplication;
import com.torbetor.harakat.R;
import com.torbetor.harakat.api.ApiClient;
import com.torbetor.harakat.exception.DuduException;
import com.torbetor.harakat.model.Dictionary;
import com.torbetor.harakat.model.Language;
import com.torbetor.harakat.model.Translation;
import com.torbetor.harakat.ui.activities.BaseActivity;
import com.torbetor.harakat.ui.activities.PhotoRecognitionActivity;
import com.torbetor.harakat.ui.activities.TranslateActivity;
import com.torbetor.harakat.ui.adapters.DictionaryAdapter;
import com.torbetor.harakat.util.LanguageDetection;
import com.torbetor.harakat.util.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class TranslateFragment extends BaseFragment implements
        View.OnClickListener,
        TextWatcher, TranslateActivity.LanguagesChangeListener,
        BaseActivity.LanguagesLoadListener {

    /**
     * Request codes that tell the two activity results apart in onActivityResult; any two distinct
     * ints would do.
     */
    private static final int VOICE_CODE = 1234;
    private static final int PHOTO_CODE = 5678;

    private ImageView mHomeText;
    private ImageView mHomeSpeak;
    private ImageView mHomePhoto;
    private ImageView mClear;
    private ImageView mFromListen;
    private ImageView mFromSpeak;
    private ImageView mFromCopy;
    private ImageView mToListen;
    private ImageView mToCopy;
    private ImageView mShare;
    private ImageView mSuggest;
    private ImageView mMinPhoto;

    private EditText mTextFrom;
    private TextView mTranslation;
    private ListView mList;

    /**
     * Last state passed to updateView; ViewTouchListener reads it to decide whether a tap on the
     * field starts editing.
     */
    private TranslateStatus mTranslateStatus;
    /**
     * Written by the background task and also saved to history there.
     */
    private Translation mLastTranslation;
    private LanguageDetection mLangDetect;

    /**
     * Only the latest task is referenced; each new request cancels the previous one first, and
     * AsyncTask skips onPostExecute for a cancelled task, so an older reply does not overwrite the
     * screen.
     */
    private TranslationTask mTranslationTask;

    /**
     * empty shows the home buttons, requestFocus is an empty focused field, noTranslation means
     * text is present but no result yet, hasTranslation shows the result.
     */
    public enum TranslateStatus {
        empty, hasTranslation, noTranslation, requestFocus
    }

    public static TranslateFragment getInstance() {
        return new TranslateFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_translator;
    }

    /**
     * The activity casts mean this fragment assumes a TranslateActivity host. Views are bound
     * before updateView because it dereferences them.
     */
    @Override
    protected void setData(Bundle savedInstance) {

        mActivity.setLanguagesLoadListener(this);

        ((TranslateActivity) mActivity).setLanguagesListener(this);

        mHomeText = (ImageView) mView.findViewById(R.id.home_text);
        mHomeSpeak = (ImageView) mView.findViewById(R.id.home_speak);
        mHomePhoto = (ImageView) mView.findViewById(R.id.home_camera);
        mClear = (ImageView) mView.findViewById(R.id.clear);
        mFromListen = (ImageView) mView.findViewById(R.id.listen_from);
        mFromSpeak = (ImageView) mView.findViewById(R.id.speak_from);
        mFromCopy = (ImageView) mView.findViewById(R.id.copy_from);
        mToListen = (ImageView) mView.findViewById(R.id.listen_to);
        mToCopy = (ImageView) mView.findViewById(R.id.copy_to);
        mShare = (ImageView) mView.findViewById(R.id.share);
        mSuggest = (ImageView) mView.findViewById(R.id.suggest_translator);
        mMinPhoto = (ImageView) mView.findViewById(R.id.photo_min);
        mTextFrom = (EditText) mView.findViewById(R.id.from_text);
        mTranslation = (TextView) mView.findViewById(R.id.to_text);
        mList = (ListView) mView.findViewById(R.id.dictionary_list);

        updateView(TranslateStatus.empty, false);

        setupUI(mView.findViewById(R.id.main_layout));

        prepareLanguagesDetection();
    }

    /**
     * Copies the "profiles" asset folder under the files directory, then initialises the detector
     * from there; any exception is swallowed so the screen still opens if this fails.
     */
    private void prepareLanguagesDetection() {
        // Load language profiles
        mLangDetect = new LanguageDetection();
        try {
            String appDir = mActivity.getFilesDir().getPath() + mActivity.getPackageName();
            copyAssetFolder(mActivity.getAssets(), "profiles", appDir);
            mLangDetect.init(appDir);
        }catch (Exception e){

        }
    }

    /**
     * Recursive walk that puts a ViewTouchListener on every view in the tree, flagging EditText
     * instances; the listener returns false, so normal touch handling still runs.
     */
    public void setupUI(View view) {

        view.setOnTouchListener(new ViewTouchListener(this, view instanceof EditText));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    @Override
    protected boolean showReadyBtn() {
        return false;
    }

    /**
     * Called once languages are available, which TranslationTask needs for its codes. Each step
     * has its own try so a failing paste does not skip seeding the last-selected language pair
     * when that list is empty.
     */
    @Override
    public void onLanguagesLoaded() {

        try {
            if (HarakatApplication.getPref().isClipboardMonitored()) {
                pasteText();
            }
        } catch (Exception e) {
            //ignore
        }

        try {
            if (HarakatApplication.getPref().getLastSelectedLanguages().isEmpty()) {
                HarakatApplication.getPref().addLastSelectedLanguage(mActivity.mController.getFromLanguage(), mActivity.mController.getToLanguage());
            }
        } catch (Exception e) {
            // just ignore
        }

    }

    /**
     * Paired with onStop so the text watcher is added once per start and not stacked on repeated
     * starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            mHomeText.setOnClickListener(this);
            mHomeSpeak.setOnClickListener(this);
            mHomePhoto.setOnClickListener(this);
            mClear.setOnClickListener(this);
            mFromListen.setOnClickListener(this);
            mFromSpeak.setOnClickListener(this);
            mFromCopy.setOnClickListener(this);
            mToListen.setOnClickListener(this);
            mToCopy.setOnClickListener(this);
            mShare.setOnClickListener(this);
            mSuggest.setOnClickListener(this);
            mMinPhoto.setOnClickListener(this);
            mTextFrom.addTextChangedListener(this);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Detaching here means no clicks or text changes are handled while the fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            mHomeText.setOnClickListener(null);
            mHomeSpeak.setOnClickListener(null);
            mHomePhoto.setOnClickListener(null);
            mClear.setOnClickListener(null);
            mFromListen.setOnClickListener(null);
            mFromSpeak.setOnClickListener(null);
            mFromCopy.setOnClickListener(null);
            mToListen.setOnClickListener(null);
            mToCopy.setOnClickListener(null);
            mShare.setOnClickListener(null);
            mSuggest.setOnClickListener(null);
            mMinPhoto.setOnClickListener(null);
            mTextFrom.removeTextChangedListener(this);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Example: noTranslation shows clear and the source buttons but hides the home buttons, the
     * hint and the translation, with listen/copy disabled; hasTranslation also shows the
     * translation and arrow and enables listen/copy.
     */
    private void updateView(TranslateStatus status, boolean hasDictionary) {
        // Returns before the layout exists, when none of the views can be found.
        if (mView == null) {
            return;
        }

        mTranslateStatus = status;

        mClear.setVisibility(status == TranslateStatus.empty || status == TranslateStatus.requestFocus ? View.GONE : View.VISIBLE);
        mView.findViewById(R.id.home_btn_layout).setVisibility(status == TranslateStatus.empty ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.enter_text).setVisibility(status == TranslateStatus.empty ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.button_from_layout).setVisibility(status == TranslateStatus.empty || status == TranslateStatus.requestFocus ? View.GONE : View.VISIBLE);
        mView.findViewById(R.id.translation_layout).setVisibility(status == TranslateStatus.hasTranslation ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.point_down).setVisibility(status == TranslateStatus.hasTranslation ? View.VISIBLE : View.GONE);

        // Listening to or copying the source only works once a translation exists; otherwise both
        // are dimmed to 30% opacity.
        mFromListen.setEnabled(status == TranslateStatus.hasTranslation);
        mFromListen.setAlpha(status == TranslateStatus.hasTranslation ? 1f : 0.3f);
        mFromCopy.setEnabled(status == TranslateStatus.hasTranslation);
        mFromCopy.setAlpha(status == TranslateStatus.hasTranslation ? 1f : 0.3f);

        // The dictionary list and its header are shown or hidden together, only when the last
        // reply had dictionary entries.
        mList.setVisibility(hasDictionary ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.dictionary_header).setVisibility(hasDictionary ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Speak and photo buttons share handlers with their home-screen counterparts.
        switch (view.getId()) {
            case R.id.home_text:
                mTextFrom.requestFocus();
                updateView(TranslateStatus.requestFocus, false);
                new UIUtils().showSoftKeyboard(mActivity);
                break;

            case R.id.home_speak:
            case R.id.speak_from:
                startVoiceRecognitionActivity();
                break;

            case R.id.home_camera:
            case R.id.photo_min:
                // The recognised text comes back through onActivityResult under PHOTO_CODE.
                startActivityForResult(new Intent(mActivity, PhotoRecognitionActivity.class), PHOTO_CODE);
                break;

            case R.id.clear:
                resetView();
                break;

            case R.id.listen_from:
                ((TranslateActivity) mActivity).readText(mTextFrom.getText().toString(), mActivity.mController.getFromLanguage().getCode());
                break;

            case R.id.copy_from:
                copyTranslation(mTextFrom, true);
                break;

            case R.id.listen_to:
                ((TranslateActivity) mActivity).readText(mTranslation.getText().toString(), mActivity.mController.getToLanguage().getCode());
                break;

            case R.id.copy_to:
                copyTranslation(mTranslation, false);
                break;

            case R.id.share:
                new UIUtils().share(mActivity, mTranslation.getText().toString());
                break;

            case R.id.suggest_translator:
                ((TranslateActivity) mActivity).addFragment(SuggestTranslationFragment.getInstance(false,
                        mTranslation.getText().toString(),
                        mTextFrom.getText().toString().trim()));
                break;

            default:
                break;
        }
    }

    private void resetView() {
        // Clearing fires afterTextChanged, which sets requestFocus and calls getData (a no-op
        // under two characters); the updateView below then overrides that with empty.
        mTextFrom.getText().clear();
        mTranslation.setText("");

        updateView(TranslateStatus.empty, false);
    }

    /**
     * Any language change re-requests a translation of the current text.
     */
    @Override
    public void onLanguagesChanged(Language lang, boolean fromLanguage) {
        getData();
    }

    @Override
    public void onLanguagesSwap() {
        // The translation becomes the new source; resetView first drops the old result, and
        // setText then fires afterTextChanged, which starts a fresh translation.
        String text = mTranslation.getText().toString().trim();
        resetView();
        mTextFrom.setText(text);
        // Puts the cursor at the end of the moved text.
        mTextFrom.setSelection(mTextFrom.getText().length());
    }

    /**
     * Copies the text, shows the matching notice and a pressed copy icon, then restores both after
     * two seconds; only the target notice gets its text set here.
     */
    public void copyTranslation(final TextView text, final boolean isFrom) {
        new UIUtils().copyToClipboard(mActivity, text.getText().toString());
        final TextView alert = (TextView) mView.findViewById(isFrom ? R.id.from_notification : R.id.to_notification);
        alert.setVisibility(View.VISIBLE);
        if (isFrom) {
            mFromCopy.setImageResource(R.drawable.ic_copy_pressed);
        } else {
            alert.setText(mActivity.getString(R.string.text_copied));
            mToCopy.setImageResource(R.drawable.ic_copy_pressed);
        }
        // The Handler is created on the calling UI thread, so the restore runs there after 2000
        // ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                alert.setVisibility(View.GONE);
                if (isFrom) {
                    mFromCopy.setImageResource(R.drawable.ic_copy);
                } else {
                    mToCopy.setImageResource(R.drawable.ic_copy);
                }
            }
        }, 2000);
    }

    @Override
    protected void getData() {
        try {
            // Fewer than two characters starts nothing; for example "a" leaves any earlier result
            // on screen.
            if (mTextFrom.getText().length() >= 2) {

                if (mTranslationTask != null) {
                    mTranslationTask.cancel(true);
                }

                // Html.fromHtml strips markup and decodes entities, so "&amp;" is sent as "&".
                String source = Html.fromHtml(mTextFrom.getText().toString().trim()).toString();

                // getLineCount counts laid-out lines, wrapped ones included, so one long paragraph
                // can exceed 16. This branch only trims; setText fires afterTextChanged, which
                // calls getData again with at most 16 lines and starts the task then.
                if (mTextFrom.getLineCount() > 16) {

                    // The offsets come from the EditText layout, so they are applied to the field's
                    // own text. The end stops before the 16th line's break, or the clipped text
                    // would end in a 17th, empty line and be clipped again.
                    int start = mTextFrom.getLayout().getLineStart(0);
                    int end = mTextFrom.getLayout().getLineVisibleEnd(15);

                    try {
                        String limitedText = mTextFrom.getText().toString().substring(start, end);
                        mTextFrom.setText(limitedText);
                    } catch (Exception e) {
                        mTextFrom.setText("");
                    }
                    // setText moves the cursor to the start, so it is put back at the end.
                    mTextFrom.setSelection(mTextFrom.getText().length());

                } else {
                    mTranslationTask = new TranslationTask(this, source.trim());
                    mTranslationTask.execute();
                }
            }
        }catch (Exception e){
            //ignore
        }

    }

    /**
     * Holds the fragment weakly so the view tree's listeners do not keep it alive. A tap on the
     * field while empty enters requestFocus; any other tap hides the keyboard and, if the field is
     * empty, returns to the home state.
     */
    private static class ViewTouchListener implements View.OnTouchListener{
        private boolean isEditText;
        private WeakReference<TranslateFragment> mWeakReference;

        private ViewTouchListener(final TranslateFragment fragment, boolean isEditText){
            this.mWeakReference = new WeakReference<>(fragment);
            this.isEditText = isEditText;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            TranslateFragment fragment = mWeakReference.get();
            if(fragment != null) {
                if (isEditText && fragment.mTranslateStatus == TranslateStatus.empty) {
                    fragment.mTextFrom.requestFocus();
                    fragment.updateView(TranslateStatus.requestFocus, false);
                } else {
                    if (fragment.mTextFrom.getText().length() == 0) {
                        fragment.updateView(TranslateStatus.empty, false);
                    }
                    new UIUtils().hideSoftKeyboard(fragment.mActivity);
                }
            }
            return false;
        }
    }

    /**
     * The constructor runs on the main thread and resolves language codes; doInBackground fills
     * the result fields and de, which onPostExecute reads back on the main thread.
     */
    private static class TranslationTask extends AsyncTask<Void, Void, Void>{
        private WeakReference<TranslateFragment> mWeakRef;
        private String from;
        private String to;
        private String toTranslate;
        private String translatedText;
        private Dictionary[] array;
        private DuduException de;

        private TranslationTask(final TranslateFragment fragment, String toTranslate){
            this.mWeakRef = new WeakReference<>(fragment);
            this.toTranslate = toTranslate;

            // Codes are set only once the language list is loaded; otherwise from and to stay
            // null.
            if (fragment.mActivity.mController.getLanguageList() != null) {
                // With auto-detect the source code comes from the text itself, falling back to the
                // selected source language when detection throws.
                if (HarakatApplication.getPref().isAutoDetectLanguages()) {
                    try {
                        from = fragment.mLangDetect.detect(this.toTranslate);
                    } catch (LangDetectException e) {
                        from = fragment.mActivity.mController.getFromLanguage().getCode();
                    }
                } else {
                    from = fragment.mActivity.mController.getFromLanguage().getCode();
                }
                to = fragment.mActivity.mController.getToLanguage().getCode();
            }
        }
        @Override
        protected Void doInBackground(Void... params) {
            TranslateFragment fragment = mWeakRef.get();
            try {
                Gson gson = new Gson();
                // The reply's "translated" string defaults to "" and its optional "dictionary"
                // array becomes Dictionary entries; the whole object is also mapped to a
                // Translation stamped with the target code and original text and added to history.
                JSONObject jObj = ApiClient.translate(from, to, toTranslate);
                translatedText = jObj.optString("translated", "");
                if (jObj.has("dictionary")) {
                    array = gson.fromJson(jObj.getJSONArray("dictionary").toString(), Dictionary[].class);
                }
                fragment.mLastTranslation = gson.fromJson(jObj.toString(), Translation.class);
                fragment.mLastTranslation.setLanguageToCode(to);
                fragment.mLastTranslation.setOriginal(toTranslate);
                HarakatApplication.getPref().addHistoryItem(fragment.mLastTranslation);

            }catch(DuduException e){
                e.printStackTrace();
                de = e;

            }catch (Exception e){
                e.printStackTrace();
                // Any other failure, such as a reply that can't be parsed, shows the error too.
                de = new DuduException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            TranslateFragment fragment = mWeakRef.get();
            try {
                if (de == null) {
                    if (array != null) {
                        fragment.mList.setAdapter(new DictionaryAdapter(fragment.mActivity, Arrays.asList(array)));
                        fragment.setListViewHeightBasedOnChildren(fragment.mList);
                    }
                    fragment.mTranslation.setText(translatedText);
                    fragment.updateView(TranslateStatus.hasTranslation, array != null);

                } else {
                    new UIUtils().showSnackbar(fragment.mActivity, de.getErrorMessage(fragment.mActivity));
                }
            }catch(Exception e){
                e.toString();
            }
        }
    }

    /**
     * Runs only for a plain-text clip whose first item has text. The raw clip text goes to the
     * task directly, without the HTML stripping or 16-line limit in getData.
     */
    private void pasteText() {
        try {
            final ClipboardManager clipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                ClipData.Item clipItem = clipboardManager.getPrimaryClip().getItemAt(0);

                if (clipItem.getText().length() > 0) {
                    mTextFrom.setText(clipItem.getText());
                    updateView(TranslateStatus.noTranslation, false);

                    if (mTranslationTask != null) {
                        mTranslationTask.cancel(true);
                    }

                    mTranslationTask = new TranslationTask(this, clipItem.getText().toString());
                    mTranslationTask.execute();

                    // Replaces the clip with an empty plain-text one, so a later call finds no
                    // text to paste.
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("", ""));
                }
            }
        } catch (Exception e) {
            // just ignore
        }
    }

    /**
     * Needs the language list loaded. The recognizer's language hint is added only when
     * auto-detect is off, so with auto-detect on it uses its default language.
     */
    private void startVoiceRecognitionActivity() {
        if (mActivity.mController.getLanguageList() == null) {
            return;
        }
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            if (!HarakatApplication.getPref().isAutoDetectLanguages()) {
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, mActivity.mController.getFromLanguage().getCode());
            }
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, mActivity.getString(R.string.speak));
            startActivityForResult(intent, VOICE_CODE);

        } catch (ActivityNotFoundException e) {
            // Thrown when no speech-recognition activity is installed; its message is shown
            // instead.
            new UIUtils().showSnackbar(mActivity, e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

            // After the photo screen, stored languages are re-delivered to the controller whatever
            // the result code.
            if(requestCode == PHOTO_CODE) {
                try{
                    mActivity.mController.onLanguagesLoaded(HarakatApplication.getPref().getLanguages());
                }catch (Exception e){
                    //ignore it
                }
            }
            if (resultCode == Activity.RESULT_OK) {
                // The first match fills the field, and afterTextChanged then starts the
                // translation.
                if (requestCode == VOICE_CODE) {
                    final ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (matches != null && matches.size() > 0) {
                        mTextFrom.setText(matches.get(0));
                    }
                }
                // Photo text starts its task directly, after the state is set to noTranslation.
                if (requestCode == PHOTO_CODE) {
                    updateView(TranslateStatus.noTranslation, false);
                    mTextFrom.setText(data.getStringExtra("text"));

                    if (mTranslationTask != null) {
                        mTranslationTask.cancel(true);
                    }

                    mTranslationTask = new TranslationTask(this, data.getStringExtra("text"));
                    mTranslationTask.execute();
                }
            } else {
                // Results that are not RESULT_OK go to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit sets the state from emptiness and re-requests, so typing cancels and restarts
        // the task once two or more characters are present.
        updateView(TextUtils.isEmpty(s) ? TranslateStatus.requestFocus : TranslateStatus.noTranslation, false);
        getData();
    }

    @Override
    protected boolean setLanguageTitle() {
        return true;
    }

    /**
     * Not recursive: each listed entry is opened as a file. res is the AND of all copies, so one
     * failure among three returns false though the others are still copied.
     */
    private static boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath, String toPath) {
        try {
            String[] files = assetManager.list(fromAssetPath);
            boolean res = true;
            (new File(toPath)).mkdirs();

            for (String file : files) {
                res &= copyAsset(assetManager, fromAssetPath + "/" + file, toPath + "/" + file);
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An existing target counts as success and is left untouched, so profiles are copied on the
     * first run only.
     */
    private static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
        try {
            InputStream in = assetManager.open(fromAssetPath);
            File fileToCopy = new File(toPath);
            if (fileToCopy.exists()) {
                in.close();
                return true;
            }
            fileToCopy.createNewFile();
            OutputStream out = new FileOutputStream(toPath);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes read so the last
     * partial chunk is not padded.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

}
