/*
 * Builds the settings screen: a version line, an interface-language line, a clipboard-monitoring
 * switch and rows that open other screens, email, app rating or an external page. setData fills
 * the views from preferences and, on the first run, saves the device language as the interface
 * language. onStart and onStop attach and detach every listener, so setData has to run before
 * onStart. Toggling the switch stores the value and has the activity update its clipboard service,
 * while row clicks are dispatched by view id.
 */
package com.torbetor.harakat.ui.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torbetor.harakat.HarakatApplication;
import com.torbetor.harakat.R;
import com.torbetor.harakat.model.Language;
import com.torbetor.harakat.ui.activities.TranslateActivity;
import com.torbetor.harakat.util.UIUtils;

import java.util.List;
import java.util.Locale;

public class SettingsFragment extends BaseFragment implements View.OnClickListener,
                                                              CompoundButton.OnCheckedChangeListener {

    private SwitchCompat mSwitchCompat;

    public static SettingsFragment getInstance() {
        return new SettingsFragment();
    }

    @Override
    protected void getData() {
        // empty
    }

    @Override
    protected boolean showReadyBtn() {
        return false;
    }

    @Override
    protected boolean setLanguageTitle() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    protected void setData(Bundle savedInstanceState) {
        ((TextView)mActivity.findViewById(R.id.history_title)).setText(mActivity.getText(R.string.title_settings));

        try {
            // Flag 0 asks for no extra package data, since only versionName is used; a
            // NameNotFoundException only skips the version line.
            PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            ((TextView) mView.findViewById(R.id.version_name))
                    .setText(Html.fromHtml("<font color =\"black\">" +
                            mActivity.getString(R.string.tb_set_info) +
                            "</font>" +
                            "<font color =\"grey\">" +
                            mActivity.getString(R.string.tb_set_version) + packageInfo.versionName + "</font>"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mSwitchCompat = (SwitchCompat) mView.findViewById(R.id.buffer_switch);
        // The saved state is set before onStart attaches the change listener, so restoring it does
        // not write the preference back or update the clipboard service.
        mSwitchCompat.setChecked(HarakatApplication.getPref().isClipboardMonitored());

        List<Language> languages = HarakatApplication.getPref().getLanguages();

        if (languages == null) {
            return;
        }

        String myLanguage;
        // On the first run the device locale's language, such as "fr" on a French device, becomes
        // the saved interface language, and the flag is cleared so later visits read the saved
        // value instead.
        if (HarakatApplication.getPref().isFirstSetup()) {
            myLanguage = Locale.getDefault().getLanguage().toLowerCase();
            HarakatApplication.getPref().setMyLanguage(myLanguage);

            // My language set
            HarakatApplication.getPref().setFirstSetup(false);
        } else {
            myLanguage = HarakatApplication.getPref().getMyLanguage();
        }

        // Find my language
        for (Language lang : languages) {
            // Same prefix rule as the language picker, so saved "pt" matches "pt-BR"; if nothing
            // matches, the row keeps its layout text.
            if (lang.getCode().startsWith(myLanguage)) {
                ((TextView) mView.findViewById(R.id.interface_language_text))
                        .setText(Html.fromHtml("<font color =\"black\">" +
                                mActivity.getString(R.string.tb_set_interface_language) +
                                "</font>" +
                                "<font color =\"grey\">" +
                                lang.getOriginalName() + "</font>"));
                break;
            }
        }
    }

    /**
     * One helper serves attach and detach, so passing null in onStop clears exactly the rows that
     * onStart set.
     */
    private void setOnClickListener(View.OnClickListener listener) {
        mView.findViewById(R.id.interface_language).setOnClickListener(listener);
        mView.findViewById(R.id.feedback).setOnClickListener(listener);
        mView.findViewById(R.id.about_app).setOnClickListener(listener);
        mView.findViewById(R.id.report).setOnClickListener(listener);
        mView.findViewById(R.id.rate).setOnClickListener(listener);
        mView.findViewById(R.id.tell_friends).setOnClickListener(listener);
        mView.findViewById(R.id.view_facebook).setOnClickListener(listener);
    }

    @Override
    public void onStart() {
        super.onStart();
        mSwitchCompat.setOnCheckedChangeListener(this);
        setOnClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mSwitchCompat.setOnCheckedChangeListener(null);
        setOnClickListener(null);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The preference is stored first, then the activity is asked to update its clipboard
        // service to match.
        HarakatApplication.getPref().setClipboardMonitored(isChecked);
        ((TranslateActivity) mActivity).updateClipboardService();
    }

    @Override
    public void onClick(View view) {
        // The language, about and tell-friends rows replace this fragment in the activity;
        // feedback and report both open an email but with different subjects.
        switch (view.getId()) {
            case R.id.interface_language:
                ((TranslateActivity)mActivity).replaceFragment(LanguageInterfaceFragment.getInstance());
                break;
            case R.id.feedback:
                new UIUtils().openEmail(mActivity, mActivity.getString(R.string.feedback_subject));
                break;
            case R.id.about_app:
                ((TranslateActivity)mActivity).replaceFragment(AboutAppFragment.getInstance());
                break;
            case R.id.report:
                new UIUtils().openEmail(mActivity, mActivity.getString(R.string.mistake_subject));
                break;
            case R.id.rate:
                mActivity.rateApp();
                break;
            case R.id.tell_friends:
                ((TranslateActivity)mActivity).replaceFragment(TellFriendsFragment.getInstance());
                break;
            case R.id.view_facebook:
                new UIUtils().openLink(mActivity, "https://www.facebook.com/exampleapp/");
                break;
        }
    }

}
