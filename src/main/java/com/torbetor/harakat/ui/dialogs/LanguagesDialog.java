/*
 * Shows a full-screen picker for either the source or the target language of a LanguageController.
 * It has a prefix search box, two shortcut rows for recently chosen languages and, on the source
 * side only, an auto-detect switch. Selection lives in the selected flag of the controller's
 * Language objects, which the adapter's rows read. Every selection path therefore clears the other
 * flags, sets the new one and refreshes the adapter, the title flag and the shortcut rows. Only
 * the ready button marks the choice as successful; on dismissal, success stores preferences, and a
 * non-null listener is told the outcome either way.
 */
package com.torbetor.harakat.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetor.harakat.HarakatApplication;
import com.torbetor.harakat.R;
import com.torbetor.harakat.controller.LanguageController;
import com.torbetor.harakat.model.Language;
import com.torbetor.harakat.ui.activities.BaseActivity;
import com.torbetor.harakat.ui.adapters.LanguagesAdapter;
import com.torbetor.harakat.util.UIUtils;

import java.util.ArrayList;

public class LanguagesDialog implements DialogInterface.OnDismissListener, AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher, CompoundButton.OnCheckedChangeListener {
    /**
     * isFrom selects the source side rather than the target; isSuccess becomes true only when the
     * ready button closes the dialog.
     */
    private boolean isFrom, isSuccess;

    private Dialog mDialog;

    private LanguagesAdapter mAdapter;
    private ImageView mTopFlag, mFirstCheck, mSecondCheck;
    private TextView mFirstLangName, mFirstLangNameOrigin, mSecondLangName, mSecondLangNameOrigin;

    private SwitchCompat mAutoCheck;
    /**
     * mCurrentLanguage is the highlighted choice; the other two are the languages shown in the
     * shortcut rows.
     */
    private Language mCurrentLanguage, mFirstLanguage, mSecondLanguage;
    private LanguagesChangeListener mListener;
    private LanguageController mController;
    private BaseActivity mActivity;

    public LanguagesDialog(BaseActivity activity, boolean isFrom, LanguageController controller, LanguagesChangeListener listener) {
        this.isFrom = isFrom;
        this.isSuccess = false;
        this.mListener = listener;
        this.mController = controller;
        this.mActivity = activity;

        initDialog();
    }

    private void initDialog() {
        mDialog = new Dialog(mActivity, android.R.style.Theme_NoTitleBar);

        // With no language list, the dialog is dismissed before any content, field or listener is
        // set up, and it is never shown.
        if (mController.getLanguageList() == null) {
            mDialog.dismiss();
        } else {
            mCurrentLanguage = isFrom ? mController.getFromLanguage() : mController.getToLanguage();
            mCurrentLanguage.setSelected(true);
            mDialog.setContentView(R.layout.dialog_languages);
            if (mDialog.getWindow() != null) {
                mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                mDialog.getWindow().setWindowAnimations(R.style.DialogTheme);
            }

            ((TextView) mDialog.findViewById(R.id.language)).setText(mActivity.getString(isFrom ? R.string.select_from_language : R.string.select_to_language));

            ListView optionsList = (ListView) mDialog.findViewById(R.id.list);

            mTopFlag = (ImageView) mDialog.findViewById(R.id.icon_language);
            EditText searchText = (EditText) mDialog.findViewById(R.id.search_text);
            mAutoCheck = (SwitchCompat) mDialog.findViewById(R.id.auto_check_language);

            View firstLang = mDialog.findViewById(R.id.resent_lang_one),
                    secondLang = mDialog.findViewById(R.id.resent_lang_two);

            mFirstLangNameOrigin = (TextView) firstLang.findViewById(R.id.language_origin);
            mFirstLangName = (TextView) firstLang.findViewById(R.id.language);
            mFirstCheck = (ImageView) firstLang.findViewById(R.id.check);

            mSecondLangNameOrigin = (TextView) secondLang.findViewById(R.id.language_origin);
            mSecondLangName = (TextView) secondLang.findViewById(R.id.language);
            mSecondCheck = (ImageView) secondLang.findViewById(R.id.check);

            // Marks only entries whose code matches the current language, clearing flags that an
            // earlier selection left on these shared objects.
            for (Language lang : mController.getLanguageList()) {
                lang.setSelected(lang.getCode().equals(mCurrentLanguage.getCode()));
            }

            // The adapter gets a shallow copy because the search filter clears and refills the
            // adapter's own list. The controller's list stays complete, while the Language objects
            // and their selected flags are shared.
            mAdapter = new LanguagesAdapter(mActivity, false, new ArrayList<>(mController.getLanguageList()));

            optionsList.setAdapter(mAdapter);

            optionsList.setOnItemClickListener(this);

            mDialog.findViewById(R.id.ready).setOnClickListener(this);
            searchText.addTextChangedListener(this);

            UIUtils uiUtils = new UIUtils();

            uiUtils.loadImage(mActivity, mCurrentLanguage.getIcon(), mTopFlag);

            // Uses the first stored recent language, or the activity controller's source language
            // when none is stored.
            mFirstLanguage = HarakatApplication.getPref().getLastSelectedLanguages().isEmpty() ?
                    mActivity.mController.getFromLanguage() : HarakatApplication.getPref().getLastSelectedLanguages().get(0);

            mFirstLangNameOrigin.setText(mFirstLanguage.getOriginalName());
            mFirstLangName.setText(mFirstLanguage.getEnglishName());

            uiUtils.loadImage(mActivity, mFirstLanguage.getIcon(), (ImageView) firstLang.findViewById(R.id.icon_language));

            firstLang.setOnClickListener(this);

            // Needs at least two stored entries; with fewer, it falls back to the activity
            // controller's target language.
            mSecondLanguage = HarakatApplication.getPref().getLastSelectedLanguages().size() < 2 ?
                    mActivity.mController.getToLanguage() : HarakatApplication.getPref().getLastSelectedLanguages().get(1);

            mSecondLangNameOrigin.setText(mSecondLanguage.getOriginalName());
            mSecondLangName.setText(mSecondLanguage.getEnglishName());

            uiUtils.loadImage(mActivity, mSecondLanguage.getIcon(), (ImageView) secondLang.findViewById(R.id.icon_language));

            secondLang.setOnClickListener(this);

            mAutoCheck.setVisibility(!isFrom ? View.GONE : View.VISIBLE);

            uiUtils.hideSoftKeyboard(mActivity);

            mActivity.setupUI(mDialog.findViewById(R.id.main_layout));

            // The listener is attached before setChecked, so restoring a saved true state also
            // greys the recent rows and updates the adapter; the target dialog never restores it.
            mAutoCheck.setOnCheckedChangeListener(this);
            mAutoCheck.setChecked(isFrom && HarakatApplication.getPref().isAutoDetectLanguages());

            mDialog.setOnDismissListener(this);

            mDialog.show();
        }
    }

    /**
     * Compares by code, so a shortcut row is highlighted even when it holds a different Language
     * object than the list entry.
     */
    private void updateLastSelected() {
        mFirstCheck.setImageResource(mCurrentLanguage.getCode().equals(mFirstLanguage.getCode()) ? R.drawable.ic_check : R.drawable.ic_check_grey);
        mFirstLangName.setTextColor(ActivityCompat.getColor(mActivity, mCurrentLanguage.getCode().equals(mFirstLanguage.getCode()) ? R.color.colorBlue : R.color.colorDarkGrey));
        mFirstLangNameOrigin.setTextColor(ActivityCompat.getColor(mActivity, mCurrentLanguage.getCode().equals(mFirstLanguage.getCode()) ? R.color.colorBlue : R.color.colorDarkGrey));

        mSecondCheck.setImageResource(mCurrentLanguage.getCode().equals(mSecondLanguage.getCode()) ? R.drawable.ic_check : R.drawable.ic_check_grey);
        mSecondLangName.setTextColor(ActivityCompat.getColor(mActivity, mCurrentLanguage.getCode().equals(mSecondLanguage.getCode()) ? R.color.colorBlue : R.color.colorDarkGrey));
        mSecondLangNameOrigin.setTextColor(ActivityCompat.getColor(mActivity, mCurrentLanguage.getCode().equals(mSecondLanguage.getCode()) ? R.color.colorBlue : R.color.colorDarkGrey));
    }

    private void disableLastSelected() {
        mFirstCheck.setImageResource(R.drawable.ic_check_grey);
        mFirstLangName.setTextColor(ActivityCompat.getColor(mActivity, R.color.colorDarkGrey));
        mFirstLangNameOrigin.setTextColor(ActivityCompat.getColor(mActivity, R.color.colorDarkGrey));

        mSecondCheck.setImageResource(R.drawable.ic_check_grey);
        mSecondLangName.setTextColor(ActivityCompat.getColor(mActivity, R.color.colorDarkGrey));
        mSecondLangNameOrigin.setTextColor(ActivityCompat.getColor(mActivity, R.color.colorDarkGrey));
    }

    /**
     * Unchecking the switch first re-enables the shortcut rows. The loop then finds the list entry
     * with the same code, so mCurrentLanguage becomes that shared object rather than the
     * shortcut's object. If no entry matches, every flag is cleared and mCurrentLanguage keeps its
     * previous value.
     */
    private void updateFromLastSelected(Language language) {
        mAutoCheck.setChecked(false);

        for (Language lang : mController.getLanguageList()) {
            if (lang.getCode().equals(language.getCode())) {
                lang.setSelected(true);
                mCurrentLanguage = lang;
            } else {
                lang.setSelected(false);
            }
        }

        updateTitleAndAdapter();
    }

    /**
     * Refreshes rows from the selected flags, reloads the title flag for mCurrentLanguage and
     * recolours the shortcut rows, so callers must update the flags and mCurrentLanguage first.
     */
    private void updateTitleAndAdapter() {
        mAdapter.notifyDataSetChanged();

        new UIUtils().loadImage(mActivity, mCurrentLanguage.getIcon(), mTopFlag);

        updateLastSelected();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mListener != null) {

            // Preferences change only when the ready button closed the dialog, and the auto-detect
            // setting is saved only by the source dialog.
            if (isSuccess) {
                if (isFrom) {
                    HarakatApplication.getPref().setAutoDetectLanguages(mAutoCheck.isChecked());
                }

                HarakatApplication.getPref().addLastSelectedLanguage(mCurrentLanguage);
            }

            // Runs on every dismissal that has a listener, so a cancelled dialog reports its last
            // highlighted language with selected false.
            mListener.onLanguagesChanged(mCurrentLanguage, isFrom, isSuccess);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ready:
                isSuccess = true;
                mDialog.dismiss();
                break;

            case R.id.resent_lang_one:
                updateFromLastSelected(mFirstLanguage);
                break;

            case R.id.resent_lang_two:
                updateFromLastSelected(mSecondLanguage);
                break;

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // setAutoSelect also refreshes the adapter rows. While the switch is on, the shortcut rows
        // are greyed; turning it off restores their highlight from mCurrentLanguage.
        mAdapter.setAutoSelect(isChecked);

        if (isChecked) {
            disableLastSelected();
        } else {
            updateLastSelected();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unchecking fires onCheckedChanged, which recolours the shortcuts for the old language;
        // updateTitleAndAdapter below then recolours them for the clicked one. No event fires if
        // the switch was already off.
        mAutoCheck.setChecked(false);

        // The position indexes the adapter's filtered list, not the controller's full list.
        mCurrentLanguage = (Language) parent.getItemAtPosition(position);

        // Clears flags across the full list, including entries filtered out of view, so only the
        // clicked entry stays checked.
        for (Language language : mController.getLanguageList()) {
            language.setSelected(false);
        }

        mCurrentLanguage.setSelected(true);

        updateTitleAndAdapter();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Refills the adapter from the full list with entries whose original name starts with the
        // typed text, ignoring case. For example, "en" keeps a name beginning "En" but not one
        // that only contains it, and empty text keeps every language.
        mAdapter.clear();

        for (Language language : mController.getLanguageList()) {
            if (language.getOriginalName().toLowerCase().startsWith(s.toString().toLowerCase())) {
                mAdapter.add(language);
            }
        }

        mAdapter.notifyDataSetChanged();

        // The additional layout is visible only while the search text is empty.
        mDialog.findViewById(R.id.additional_layout).setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
    }

    public interface LanguagesChangeListener {
        void onLanguagesChanged(Language language, boolean fromTo, boolean selected);
    }
}
