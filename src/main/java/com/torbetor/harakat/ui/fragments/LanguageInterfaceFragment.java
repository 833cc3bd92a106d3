/*
 * Lets the user pick the app's interface language from the stored language list, with a search box
 * that filters it by name. setData marks the saved language, fills the adapter and looks up the
 * views. onStart and onStop attach and detach the listeners. A row tap records the choice and
 * moves the selected flag, and the Done button saves the choice, applies the locale and reloads
 * the app.
 */
package com.torbetor.harakat.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetor.harakat.HarakatApplication;
import com.torbetor.harakat.R;
import com.torbetor.harakat.model.Language;
import com.torbetor.harakat.ui.adapters.LanguagesAdapter;
import com.torbetor.harakat.util.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

public class LanguageInterfaceFragment extends BaseFragment implements AdapterView.OnItemClickListener,
                                                                       View.OnClickListener,
                                                                       TextWatcher {

    /**
     * Full language list from preferences, and the source that each search refills the adapter
     * from.
     */
    private List<Language> mLanguages;

    private ListView mListView;

    private LanguagesAdapter mAdapter;

    private TextView mReady;

    private EditText mSearch;

    /**
     * Row last tapped; it stays null until a tap, so Done does nothing before the user picks a
     * language.
     */
    private Language mCurrentLanguage;

    public LanguageInterfaceFragment() {
        // empty
    }

    @Override
    protected boolean showReadyBtn() {
        return true;
    }

    @Override
    protected boolean setLanguageTitle() {
        return false;
    }

    public static LanguageInterfaceFragment getInstance() {
        return new LanguageInterfaceFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_language_interface;
    }

    @Override
    protected void setData(Bundle savedInstance) {
        mReady = (TextView) mActivity.findViewById(R.id.history_ready);
        mReady.setText(mActivity.getString(R.string.btn_done));
        ((TextView) mActivity.findViewById(R.id.history_title)).setText(mActivity.getText(R.string.tb_set_interface_language));

        mListView = (ListView) mView.findViewById(R.id.list);

        mLanguages = HarakatApplication.getPref().getLanguages();

        // With no stored languages the method stops here, leaving mAdapter and mSearch null.
        if (mLanguages == null) {
            return;
        }

        String myLanguage = HarakatApplication.getPref().getMyLanguage();

        // Set selected language
        for (Language lang : mLanguages) {
            // Prefix match, so a saved code like "en" also selects "en-US"; only the first match
            // is flagged.
            if (lang.getCode().startsWith(myLanguage)) {
                lang.setSelected(true);
                break;
            }
        }

        // The adapter gets its own list of the same Language objects, so filtering changes what it
        // shows while mLanguages keeps every entry, and a selected flag set through either list is
        // seen by both.
        mAdapter = new LanguagesAdapter(mActivity, true, new ArrayList<Language>(mLanguages));

        mListView.setAdapter(mAdapter);

        mSearch = (EditText) mView.findViewById(R.id.search_text);
    }

    @Override
    public void onStart() {
        super.onStart();
        // If setData stopped early, mSearch is null and the first call throws, so the catch leaves
        // no listener attached and afterTextChanged never reaches the null adapter.
        try {
            mSearch.addTextChangedListener(this);
            mReady.setOnClickListener(this);
            mListView.setOnItemClickListener(this);
        } catch (Exception e){}
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            mSearch.removeTextChangedListener(this);
            mReady.setOnClickListener(null);
            mListView.setOnItemClickListener(null);
        } catch (Exception e){}
    }

    @Override
    public void onClick(View view) {
        if (mCurrentLanguage == null)
            return;

        // The code is saved first, then the locale is switched, then the app reloads so the
        // rebuilt screens use the new language.
        HarakatApplication.getPref().setMyLanguage(mCurrentLanguage.getCode());
        LocaleHelper.setLocale(mActivity, mCurrentLanguage.getCode());
        reloadApp();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        mCurrentLanguage = (Language) adapterView.getItemAtPosition(i);

        // Flags are cleared across the whole list, not only the filtered rows, so at most one
        // language stays marked.
        for (Language lang : mLanguages) {
            lang.setSelected(false);
        }

        mCurrentLanguage.setSelected(true);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // empty
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // empty
    }

    @Override
    public void afterTextChanged(Editable text) {
        mAdapter.clear();
        for (Language lang : mLanguages) {
            // Case-insensitive prefix filter on the native name: typing "de" keeps "Deutsch" and
            // drops "English".
            if (lang.getOriginalName().toLowerCase().startsWith(text.toString().toLowerCase()))
                mAdapter.add(lang);
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void getData() {
        // empty
    }

}
