/*
 * Shows static text. BaseFragment inflates fragment_about_app, and this class only sets the shared
 * toolbar title, keeps that title instead of the language selectors and hides the ready button.
 */
package com.torbetor.harakat.ui.fragments;

import android.os.Bundle;
import android.widget.TextView;

import com.torbetor.harakat.R;

/**
 * Shows what the app does.
 */
public class AboutAppFragment extends BaseFragment {

    public static AboutAppFragment getInstance() {
        return new AboutAppFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about_app;
    }

    @Override
    protected void setData(Bundle savedInstanceState) {
        ((TextView) mActivity.findViewById(R.id.history_title)).setText(mActivity.getText(R.string.about_app));
    }

    @Override
    protected void getData() {
    }

    @Override
    protected boolean setLanguageTitle() {
        // false shows the toolbar title set in setData instead of the language selectors.
        return false;
    }

    @Override
    protected boolean showReadyBtn() {
        return false;
    }
}
