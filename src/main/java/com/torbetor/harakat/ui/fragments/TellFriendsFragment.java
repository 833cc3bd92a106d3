/*
 * Shows the tell-friends screen, whose four rows rate the app, share its store page link, open an
 * email and open an external page. Click listeners are attached in onStart and removed in onStop
 * through one helper.
 */
package com.torbetor.harakat.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torbetor.harakat.R;
import com.torbetor.harakat.util.UIUtils;

public class TellFriendsFragment extends BaseFragment implements View.OnClickListener {

    public static TellFriendsFragment getInstance(){
        return new TellFriendsFragment();
    }

    @Override
    protected void getData() {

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
        return R.layout.fragment_tell_friends;
    }

    @Override
    protected void setData(Bundle savedInstanceState) {
        ((TextView)mActivity.findViewById(R.id.history_title)).setText(mActivity.getText(R.string.tell_friends));
    }

    private void setOnClickListener(View.OnClickListener listener) {
        mView.findViewById(R.id.rate).setOnClickListener(listener);
        mView.findViewById(R.id.tell_friends).setOnClickListener(listener);
        mView.findViewById(R.id.write_letter).setOnClickListener(listener);
        mView.findViewById(R.id.view_facebook).setOnClickListener(listener);
    }

    @Override
    public void onStart() {
        super.onStart();
        setOnClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passing null detaches the same four rows, so no click reaches the fragment while it is
        // stopped.
        setOnClickListener(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rate:
                mActivity.rateApp();
                break;
            case R.id.tell_friends:
                // The store link is built from the package name, so it follows the installed app's
                // id.
                new UIUtils().share(mActivity, "https://play.google.com/store/apps/details?id=" +
                        mActivity.getPackageName());
                break;
            case R.id.write_letter:
                new UIUtils().openEmail(mActivity ,"");
                break;
            case R.id.view_facebook:
                new UIUtils().openLink(mActivity, "https://www.facebook.com/exampleapp/");
                break;
        }
    }

}
