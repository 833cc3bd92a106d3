package com.torbetor.harakat.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torbetor.harakat.R;
import com.torbetor.harakat.ui.activities.BaseActivity;
import com.torbetor.harakat.ui.activities.FirstRunActivity;
import com.torbetor.harakat.ui.activities.TranslateActivity;

/**
 * Screen hosted by TranslateActivity: inflates its layout, sets up the toolbar for it (language
 * selectors or title, ready button) and lets the subclass fill the views.
 */
public abstract class BaseFragment extends Fragment {

    protected BaseActivity mActivity;
    protected View mView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (BaseActivity) getActivity();
        mView = inflater.inflate(getLayoutId(), container, false);
        ((TranslateActivity) mActivity).showLanguagesLayout(setLanguageTitle());
        mActivity.findViewById(R.id.history_ready).setVisibility(showReadyBtn() ? View.VISIBLE : View.GONE);
        setData(savedInstanceState);
        getData();
        return mView;
    }

    /**
     * Starts the app again from its launcher screen, so every screen is built anew.
     */
    protected void reloadApp() {
        Intent intent = new Intent(mActivity, FirstRunActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        mActivity.finish();
    }

    /**
     * Gives a list inside a scroll view the height of all its rows, so none is cut off.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    protected abstract int getLayoutId();

    protected abstract void setData(Bundle savedInstanceState);

    protected abstract void getData();

    /**
     * true shows the language selectors in the toolbar, false the title.
     */
    protected abstract boolean setLanguageTitle();

    protected abstract boolean showReadyBtn();
}
