/*
 * Shows an Arabic text field whose text is sent to a vocalization service once it holds at least
 * two characters, with the vocalized result shown below it. Text comes from typing, speech
 * recognition or the photo recognition screen. Typing fires afterTextChanged, which sets the
 * screen state and calls getData, which starts a VocalizeTask. updateView drives every visibility
 * change from one TranslateStatus stored in mTranslateStatus, which the touch listener also reads.
 * Click and text listeners are attached in onStart and removed in onStop, and the activity's font
 * and share buttons are shown in setData and hidden in onDestroyView.
 */
package com.torbetor.harakat.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.torbetor.harakat.HarakatApplication;
import com.torbetor.harakat.R;
import com.torbetor.harakat.api.ApiClient;
import com.torbetor.harakat.exception.DuduException;
import com.torbetor.harakat.model.Translation;
import com.torbetor.harakat.ui.activities.CreateImageActivity;
import com.torbetor.harakat.ui.activities.PhotoRecognitionActivity;
import com.torbetor.harakat.ui.activities.TranslateActivity;
import com.torbetor.harakat.ui.dialogs.FontsSelectDialog;
import com.torbetor.harakat.util.LanguageDetection;
import com.torbetor.harakat.util.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class HarakatFragment extends BaseFragment implements FontsSelectDialog.FontSelectedListener,
    TextWatcher, View.OnClickListener {
  /**
   * Request codes that onActivityResult matches to tell speech and photo results apart; IMAGE_CODE
   * is sent with the share screen request and has no case there.
   */
  private static final int PHOTO_CODE = 5678;
  private static final int VOICE_CODE = 1234;
  private static final int IMAGE_CODE = 9101;
  private TextView mTranslation;
  private EditText mTextFrom;
  private ImageView mFromListen, mFromCopy, mToListen, mToCopy, mClear;
  /**
   * Last status passed to updateView; ViewTouchListener reads it to decide whether a tap on the
   * field moves the screen from empty to focused.
   */
  private TranslateFragment.TranslateStatus mTranslateStatus;
  /**
   * The vocalization request in flight, kept so a newer request can cancel it before starting
   * another.
   */
  private VocalizeTask mVocalizeTask;

  public static HarakatFragment getInstance() {
    return new HarakatFragment();
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_harakat;
  }

  @Override protected boolean setLanguageTitle() {
    return false;
  }

  @Override protected boolean showReadyBtn() {
    return false;
  }

  /**
   * Sets the shared title, reveals the activity's font and share buttons, looks up the views,
   * starts in the empty state and hooks touch handling on every view under main_layout. updateView
   * must come after the lookups because it touches mClear and the copy and listen buttons.
   */
  @Override protected void setData(Bundle savedInstanceState) {
    ((TextView) mActivity.findViewById(R.id.history_title)).setText(
        mActivity.getText(R.string.title_harakat));
    mActivity.findViewById(R.id.harakat_font).setVisibility(View.VISIBLE);
    mActivity.findViewById(R.id.harakat_share).setVisibility(View.VISIBLE);

    mClear = (ImageView) mView.findViewById(R.id.clear);
    mFromListen = (ImageView) mView.findViewById(R.id.listen_from);
    mFromCopy = (ImageView) mView.findViewById(R.id.copy_from);
    mToListen = (ImageView) mView.findViewById(R.id.listen_to);
    mToCopy = (ImageView) mView.findViewById(R.id.copy_to);
    mTextFrom = (EditText) mView.findViewById(R.id.from_text);
    mTranslation = (TextView) mView.findViewById(R.id.to_text);

    updateView(TranslateFragment.TranslateStatus.empty);
    setupUI(mView.findViewById(R.id.main_layout));

    prepareLanguagesDetection();
    updateFont();
  }

  /**
   * The font and share buttons belong to the activity, so they are hidden here or they would stay
   * visible after this screen's view is gone.
   */
  @Override public void onDestroyView() {
    mActivity.findViewById(R.id.harakat_font).setVisibility(View.GONE);
    mActivity.findViewById(R.id.harakat_share).setVisibility(View.GONE);
    super.onDestroyView();
  }

  /**
   * Copies the "profiles" asset folder into app storage and initialises language detection from
   * that copy; any failure is swallowed so the screen still opens. Files already at the
   * destination are not copied again (see copyAsset).
   */
  private void prepareLanguagesDetection() {
    try {
      String destPath = mActivity.getFilesDir().getPath() + mActivity.getPackageName();
      copyAssetFolder(mActivity.getAssets(), "profiles", destPath);

      LanguageDetection languageDetection = new LanguageDetection();

      languageDetection.init(destPath);
    } catch (Exception e) {
    }
  }

  /**
   * Recursively installs a ViewTouchListener on the view and every descendant, flagging EditText
   * views so the listener can treat taps on the field apart from taps elsewhere.
   */
  public void setupUI(final View view) {
    view.setOnTouchListener(new ViewTouchListener(this, view instanceof EditText));
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View innerView = ((ViewGroup) view).getChildAt(i);
        setupUI(innerView);
      }
    }
  }

  /**
   * Does nothing below two characters. Text over 16 lines is first cut to its first 16 lines;
   * setting that text fires afterTextChanged, which calls back here, and the shortened text then
   * takes the else branch. For example, a 20-line paste becomes 16 lines and is vocalized on that
   * second pass.
   */
  @Override protected void getData() {
    try {
      if (mTextFrom.getText().length() >= 2) {
        // A cancelled AsyncTask does not run onPostExecute, so an older reply cannot overwrite a
        // newer one.
        if (mVocalizeTask != null) {
          mVocalizeTask.cancel(true);
        }
        //removing html tags
        String source = Html.fromHtml(mTextFrom.getText().toString().trim()).toString();

        if (mTextFrom.getLineCount() > 16) {
          int start = mTextFrom.getLayout().getLineStart(0);
          // The end of line index 15, which is the 16th line, before its line break; with the
          // break the clipped text would end in a 17th, empty line and be clipped again.
          int end = mTextFrom.getLayout().getLineVisibleEnd(15);
          // start and end come from the field's layout, so they index the field's own text.
          try {
            String clipText = mTextFrom.getText().toString().substring(start, end);
            mTextFrom.setText(clipText);
          } catch (Exception ex) {
            // An emptied field makes afterTextChanged switch to the requestFocus state.
            mTextFrom.setText("");
          }
          // Puts the cursor at the end of the clipped text.
          mTextFrom.setSelection(mTextFrom.getText().length());
        } else {
          // The request uses the HTML-stripped, trimmed text, not the raw field content.
          mVocalizeTask = new VocalizeTask(this, source.trim());
          mVocalizeTask.execute();
        }
      }
    } catch (Exception ignored) {
    }
  }

  @Override public void onStart() {
    super.onStart();
    setOnClickListener(this);
  }

  @Override public void onStop() {
    super.onStop();
    setOnClickListener(null);
  }

  /**
   * Passing a listener wires every button; passing null unwires them. The same call adds or
   * removes the TextWatcher, so edits only trigger requests between onStart and onStop.
   */
  private void setOnClickListener(View.OnClickListener clickListener) {
    mView.findViewById(R.id.home_text).setOnClickListener(clickListener);
    mView.findViewById(R.id.home_speak).setOnClickListener(clickListener);
    mView.findViewById(R.id.home_camera).setOnClickListener(clickListener);
    mView.findViewById(R.id.photo_min).setOnClickListener(clickListener);
    mView.findViewById(R.id.speak_from).setOnClickListener(clickListener);
    mActivity.findViewById(R.id.harakat_font).setOnClickListener(clickListener);
    mActivity.findViewById(R.id.harakat_share).setOnClickListener(clickListener);

    mClear.setOnClickListener(clickListener);
    mFromListen.setOnClickListener(clickListener);
    mFromCopy.setOnClickListener(clickListener);
    mToListen.setOnClickListener(clickListener);
    mToCopy.setOnClickListener(clickListener);

    mView.findViewById(R.id.share).setOnClickListener(clickListener);
    mView.findViewById(R.id.suggest_translator).setOnClickListener(clickListener);
    mView.findViewById(R.id.unvocalize).setOnClickListener(clickListener);

    if (clickListener != null) {
      mTextFrom.addTextChangedListener(this);
    } else {
      mTextFrom.removeTextChangedListener(this);
    }
  }

  /**
   * empty shows the home buttons and hint and hides everything else; requestFocus hides the home
   * buttons, the clear button and the source buttons; noTranslation shows the clear and source
   * buttons but hides the result; hasTranslation also shows the result area and arrow and enables
   * the source listen and copy buttons.
   */
  private void updateView(TranslateFragment.TranslateStatus status) {
    if (mView == null) {
      return;
    }
    mTranslateStatus = status;
    mClear.setVisibility(status == TranslateFragment.TranslateStatus.empty
        || status == TranslateFragment.TranslateStatus.requestFocus ? View.GONE : View.VISIBLE);

    mView.findViewById(R.id.home_btn_layout)
        .setVisibility(status == TranslateFragment.TranslateStatus.empty ? View.VISIBLE : View.GONE);
    mView.findViewById(R.id.enter_text)
        .setVisibility(status == TranslateFragment.TranslateStatus.empty ? View.VISIBLE : View.GONE);
    mView.findViewById(R.id.button_from_layout)
        .setVisibility(status == TranslateFragment.TranslateStatus.empty
            || status == TranslateFragment.TranslateStatus.requestFocus ? View.GONE : View.VISIBLE);
    mView.findViewById(R.id.translation_layout)
        .setVisibility(status == TranslateFragment.TranslateStatus.hasTranslation ? View.VISIBLE
            : View.GONE);
    mView.findViewById(R.id.point_down)
        .setVisibility(status == TranslateFragment.TranslateStatus.hasTranslation ? View.VISIBLE
            : View.GONE);

    // Source listen and copy stay disabled and dimmed to 0.3 until a result exists.
    mFromListen.setEnabled(status == TranslateFragment.TranslateStatus.hasTranslation);
    mFromListen.setAlpha(status == TranslateFragment.TranslateStatus.hasTranslation ? 1f : 0.3f);
    mFromCopy.setEnabled(status == TranslateFragment.TranslateStatus.hasTranslation);
    mFromCopy.setAlpha(status == TranslateFragment.TranslateStatus.hasTranslation ? 1f : 0.3f);
  }

  /**
   * Both listen buttons call the host's readText with "ar". The casts assume the host activity is
   * a TranslateActivity.
   */
  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.home_camera:
      case R.id.photo_min:
        startActivityForResult(
            new Intent(mActivity, PhotoRecognitionActivity.class).putExtra("is_Harakat", true),
            PHOTO_CODE);
        break;
      case R.id.home_speak:
      case R.id.speak_from:
        startVoiceRecognitionActivity();
        break;
      case R.id.home_text:
        mTextFrom.requestFocus();
        updateView(TranslateFragment.TranslateStatus.requestFocus);
        new UIUtils().showSoftKeyboard(mActivity);
        break;

      case R.id.clear:
        resetView();
        break;
      case R.id.copy_to:
        copyTranslation(mTranslation, false);
        break;
      case R.id.copy_from:
        copyTranslation(mTextFrom, true);
        break;
      case R.id.listen_from:
        ((TranslateActivity) mActivity).readText(mTextFrom.getText().toString(),
            "ar");
        break;
      case R.id.listen_to:
        ((TranslateActivity) mActivity).readText(mTranslation.getText().toString(),
            "ar");
        break;
      case R.id.share:
        startActivityForResult(new Intent(mActivity, CreateImageActivity.class).putExtra("text",
            mTranslation.getText().toString().trim()), IMAGE_CODE);
        break;
      case R.id.suggest_translator:
        ((TranslateActivity) mActivity).addFragment(
            SuggestTranslationFragment.getInstance(true, mTranslation.getText().toString(),
                mTextFrom.getText().toString().trim()));
        break;
      case R.id.unvocalize:
        // Unvocalize sends the current result, not the source text, and its reply replaces the
        // result.
        new UnvocalizeTask(this, mTranslation.getText().toString().trim()).execute();
        break;
      case R.id.harakat_share:
        new UIUtils().share(mActivity, mTranslation.getText().toString());
        break;
      case R.id.harakat_font:
        new FontsSelectDialog(mActivity, this);
        break;
    }
  }

  /**
   * Clearing the field fires afterTextChanged, which sets requestFocus; the updateView after it
   * runs last and returns the screen to empty.
   */
  private void resetView() {
    mTextFrom.getText().clear();
    mTranslation.setText("");
    updateView(TranslateFragment.TranslateStatus.empty);
  }

  /**
   * Copies the text, shows a notice under the copied side and swaps its copy icon to the pressed
   * one, then after 2000 ms hides the notice and restores the icon. Only the result side sets its
   * notice text here.
   */
  public void copyTranslation(TextView textView, final boolean isFrom) {
    new UIUtils().copyToClipboard(mActivity, textView.getText().toString());
    final TextView text = ((TextView) mView.findViewById(
        isFrom ? R.id.from_notification : R.id.to_notification));
    text.setVisibility(View.VISIBLE);
    if (isFrom) {
      mFromCopy.setImageResource(R.drawable.ic_copy_pressed);
    } else {
      text.setText(mActivity.getString(R.string.text_copied));
      mToCopy.setImageResource(R.drawable.ic_copy_pressed);
    }
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        text.setVisibility(View.GONE);
        if (isFrom) {
          mFromCopy.setImageResource(R.drawable.ic_copy);
        } else {
          mToCopy.setImageResource(R.drawable.ic_copy);
        }
      }
    }, 2000);
  }

  /**
   * Forces Arabic only when automatic language detection is off in preferences. If no activity
   * handles speech recognition, it opens the store page for packageName, first through the market
   * scheme and then, if that also fails, through the web URL.
   */
  private void startVoiceRecognitionActivity() {
    String packageName = "com.google.android.googlequicksearchbox";
    try {
      Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
      if (!HarakatApplication.getPref().isAutoDetectLanguages()) {
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ar");
      }
      intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
      intent.putExtra(RecognizerIntent.EXTRA_PROMPT, mActivity.getString(R.string.speak));
      startActivityForResult(intent, VOICE_CODE);
    } catch (ActivityNotFoundException e) {
      try {
        startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + packageName)));
      } catch (ActivityNotFoundException anfe) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
            "https://play.google.com/store/apps/details?id=" + packageName)));
      }
    }
  }

  /**
   * Only RESULT_OK results are handled here; any other result goes to super.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case VOICE_CODE:
          ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
          if (matches != null && matches.size() > 0) {
            // Setting the text fires afterTextChanged, which vocalizes it through getData.
            mTextFrom.setText(matches.get(0));
          }
          break;
        case PHOTO_CODE:
          updateView(TranslateFragment.TranslateStatus.noTranslation);
          mTextFrom.setText(data.getStringExtra("text"));
          // Any running task is cancelled first. This path sends the raw extra, without getData's
          // HTML stripping, trimming, two-character minimum or 16-line clipping.
          if (mVocalizeTask != null) {
            mVocalizeTask.cancel(true);
          }
          mVocalizeTask = new VocalizeTask(this, data.getStringExtra("text"));
          mVocalizeTask.execute();
          break;
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // no instruction
  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    // no instruction
  }

  /**
   * Each edit sets requestFocus for empty text or noTranslation otherwise, hiding any old result,
   * then asks getData to vocalize.
   */
  @Override public void afterTextChanged(Editable str) {
    updateView(TextUtils.isEmpty(str) ? TranslateFragment.TranslateStatus.requestFocus
        : TranslateFragment.TranslateStatus.noTranslation);
    getData();
  }

  /**
   * Creates toPath and copies each listed entry into it. Returns true only if every copy
   * succeeded, and false if listing throws. The &= lets the loop go on after a failure, so the
   * remaining files are still copied.
   */
  private static boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath,
      String toPath) {
    try {
      String[] files = assetManager.list(fromAssetPath);
      new File(toPath).mkdirs();
      boolean res = true;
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
   * A destination file that already exists is left as it is, so each asset is written once and
   * later launches skip it.
   */
  private static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
    try {
      InputStream in = assetManager.open(fromAssetPath);
      File fileOut = new File(toPath);
      if (fileOut.exists()) {
        in.close();
        return true;
      }
      fileOut.createNewFile();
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
   * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, the caller
   * closes them.
   */
  private static void copyFile(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[1024];
    int read;
    while ((read = in.read(buffer)) != -1) {
      out.write(buffer, 0, read);
    }
  }

  /**
   * Holds the fragment weakly so the views do not keep it alive. A tap on the field while empty
   * focuses it and sets requestFocus. Any other touch, including one on the field in another
   * state, returns an empty field to the empty state and hides the keyboard. Returning false lets
   * the view handle the touch as usual.
   */
  private static class ViewTouchListener implements View.OnTouchListener {

    private WeakReference<HarakatFragment> mWeakReference;
    private boolean isEditText;

    private ViewTouchListener(HarakatFragment harakatFragment, boolean isEditText) {
      mWeakReference = new WeakReference<>(harakatFragment);
      this.isEditText = isEditText;
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
      HarakatFragment harakatFragment = mWeakReference.get();
      if (harakatFragment != null) {
        if (isEditText
            && harakatFragment.mTranslateStatus == TranslateFragment.TranslateStatus.empty) {
          harakatFragment.mTextFrom.requestFocus();
          harakatFragment.updateView(TranslateFragment.TranslateStatus.requestFocus);
        } else {
          if (harakatFragment.mTextFrom.getText().length() == 0) {
            harakatFragment.updateView(TranslateFragment.TranslateStatus.empty);
          }
          new UIUtils().hideSoftKeyboard(harakatFragment.mActivity);
        }
      }
      return false;
    }
  }

  /**
   * Loads the font chosen in preferences from assets and applies it to both the source field and
   * the result; onFontSelected reruns this after the font dialog.
   */
  private void updateFont() {
    Typeface fontTypeface =
        TypefaceUtils.load(mActivity.getAssets(), HarakatApplication.getPref().getFont().getPath());

    //Original Text
    CalligraphyUtils.applyFontToTextView(mTextFrom, fontTypeface);
    //Vocalized text TextView
    CalligraphyUtils.applyFontToTextView(mTranslation, fontTypeface);
  }

  @Override public void onFontSelected() {
    updateFont();
  }

  /**
   * Sends the text off the UI thread and takes "text" from the reply, or an empty string if it is
   * absent. It parses the whole reply into a Translation, sets Arabic as the target, and sets the
   * original and the result before adding it to history. Errors are kept in de for onPostExecute.
   */
  private static class VocalizeTask extends AsyncTask<Void, Void, Void> {
    private WeakReference<HarakatFragment> mWeakRef;
    private String toTranslate, translatedText;
    private DuduException de;

    private VocalizeTask(HarakatFragment harakatFragment, String toTranslate) {
      mWeakRef = new WeakReference<>(harakatFragment);
      this.toTranslate = toTranslate;
    }

    @Override protected Void doInBackground(Void... params) {
      try {
        JSONObject json = ApiClient.vocalizations(toTranslate);
        translatedText = json.optString("text", "");

        Gson gson = new Gson();
        Translation translation = gson.fromJson(json.toString(), Translation.class);
        translation.setLanguageToCode("ar");
        translation.setTranslated(translatedText);
        translation.setOriginal(toTranslate);
        //add the new item to history
        HarakatApplication.getPref().addHistoryItem(translation);
      } catch (DuduException e) {
        e.printStackTrace();
        de = e;
      } catch (Exception e) {
        e.printStackTrace();
        // Any other failure, such as a reply that can't be parsed, shows the error too.
        de = new DuduException(e);
      }
      return null;
    }

    /**
     * Runs on the UI thread. On success it writes the result and shows hasTranslation; on failure
     * it shows the error message in a snackbar. If the fragment is gone, the null dereference is
     * caught and ignored.
     */
    @Override protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      HarakatFragment harakatFragment = mWeakRef.get();
      try {
        if (de == null) {
          harakatFragment.mTranslation.setText(translatedText);
          harakatFragment.updateView(TranslateFragment.TranslateStatus.hasTranslation);
        } else {
          new UIUtils().showSnackbar(harakatFragment.mActivity, de.getErrorMessage(harakatFragment.mActivity));
        }
      } catch (Exception ignored) {

      }
    }
  }

  /**
   * Follows the same flow as VocalizeTask, but calls the unvocalizations endpoint and adds nothing
   * to history.
   */
  private static class UnvocalizeTask extends AsyncTask<Void, Void, Void> {
    private WeakReference<HarakatFragment> mWeakRef;
    private String toTranslate, translatedText;
    private DuduException de;

    private UnvocalizeTask(HarakatFragment harakatFragment, String toTranslate) {
      mWeakRef = new WeakReference<>(harakatFragment);
      this.toTranslate = toTranslate;
    }

    @Override protected Void doInBackground(Void... params) {
      try {
        JSONObject json = ApiClient.unvocalizations(toTranslate);
        translatedText = json.optString("text", "");
      } catch (DuduException e) {
        e.printStackTrace();
        de = e;
      } catch (Exception e) {
        e.printStackTrace();
        de = new DuduException(e);
      }
      return null;
    }

    /**
     * Shows the reply as the new result on success, or the error in a snackbar; a missing fragment
     * is ignored.
     */
    @Override protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      HarakatFragment harakatFragment = mWeakRef.get();
      try {
        if (de == null) {
          harakatFragment.mTranslation.setText(translatedText);
          harakatFragment.updateView(TranslateFragment.TranslateStatus.hasTranslation);
        } else {
          new UIUtils().showSnackbar(harakatFragment.mActivity, de.getErrorMessage(harakatFragment.mActivity));
        }
      } catch (Exception ignored) {
      }
    }
  }
}
