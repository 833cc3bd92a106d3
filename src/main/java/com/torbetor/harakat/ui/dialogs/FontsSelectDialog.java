/*
 * Shows a full-screen font picker whose list comes from the application's font collection, and
 * previews the chosen font on a sample text view. Picking a row only changes the in-memory choice
 * and the preview. Pressing the ready button writes that font to preferences and dismisses the
 * dialog; the dismiss handler notifies the listener only in that case. Constructing the object
 * builds and shows the dialog at once.
 */
package com.torbetor.harakat.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetor.harakat.HarakatApplication;
import com.torbetor.harakat.R;
import com.torbetor.harakat.ui.activities.BaseActivity;
import com.torbetor.harakat.ui.adapters.FontAdapter;
import com.torbetor.harakat.util.FontRetriever.TTFFile;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class FontsSelectDialog implements DialogInterface.OnDismissListener, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Set only by the ready button, so closing the dialog any other way skips both saving and the
     * callback.
     */
    private boolean isSuccess = false;

    private Dialog mDialog;

    private FontAdapter mAdapter;
    private FontSelectedListener mListener;
    private BaseActivity mActivity;

    /**
     * Starts as the font stored in preferences and follows each list click until it is saved.
     */
    private TTFFile mCurrentFont;

    public FontsSelectDialog(BaseActivity activity, FontSelectedListener listener) {
        mListener = listener;
        mActivity = activity;
        mCurrentFont = HarakatApplication.getPref().getFont();

        initDialog();
    }

    /**
     * Needs mDialog's content view already set, because it looks up the sample text view inside
     * it.
     */
    private void updateFont() {
        TextView testStringText = (TextView) mDialog.findViewById(R.id.font_test_string);

        CalligraphyUtils.applyFontToTextView(testStringText, TypefaceUtils.load(mActivity.getAssets(), mCurrentFont.getPath()));
    }

    private void initDialog() {
        mDialog = new Dialog(mActivity, android.R.style.Theme_NoTitleBar);
        mDialog.setContentView(R.layout.dialog_fonts);
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mDialog.getWindow().setWindowAnimations(R.style.DialogTheme);
        }

        // Runs after setContentView so the sample text exists, and previews the saved font before
        // any click.
        updateFont();

        ListView optionsList = (ListView) mDialog.findViewById(R.id.list);

        mAdapter = new FontAdapter(mActivity, HarakatApplication.getFonts());

        mAdapter.setCurrentFont(mCurrentFont);
        optionsList.setAdapter(mAdapter);

        optionsList.setOnItemClickListener(this);

        mDialog.findViewById(R.id.ready).setOnClickListener(this);
        mDialog.setOnDismissListener(this);

        mDialog.show();

        // Scrolls to the first font whose full name matches the saved font's full name; if none
        // matches, no scroll happens.
        for (int i = 0; i < HarakatApplication.getFonts().size(); i++) {
            if (HarakatApplication.getFonts().get(i).getFullName().equals(HarakatApplication.getPref().getFont().getFullName())) {
                optionsList.smoothScrollToPosition(i);
                break;
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mListener != null && isSuccess) {
            mListener.onFontSelected();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ready:
                isSuccess = true;
                HarakatApplication.getPref().setFont(mCurrentFont);
                mDialog.dismiss();
                break;
        }
    }

    /**
     * Updates the preview and the adapter's highlighted font but leaves preferences unchanged.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mCurrentFont = (TTFFile) parent.getItemAtPosition(position);

        updateFont();

        mAdapter.setCurrentFont(mCurrentFont);
        mAdapter.notifyDataSetChanged();
    }

    public interface FontSelectedListener {
        void onFontSelected();
    }
}
