/*
 * Lists the saved history from preferences, with a change/done toggle that puts the adapter into
 * delete mode, a select-all toggle, and a delete button that asks for confirmation in a dialog.
 * The adapter reports selection changes through onSelectionChanged, which keeps the select-all
 * label in step. clearHistory returns the screen to normal mode and shows the empty placeholder
 * when nothing is left. The controls live in the activity, so their listeners are set in onStart
 * and cleared in onStop.
 */
package com.torbetor.harakat.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetor.harakat.HarakatApplication;
import com.torbetor.harakat.R;
import com.torbetor.harakat.model.Translation;
import com.torbetor.harakat.ui.activities.TranslateActivity;
import com.torbetor.harakat.ui.adapters.HistoryAdapter;
import com.torbetor.harakat.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HistoryFragment extends BaseFragment implements View.OnClickListener,
    HistoryAdapter.CountSelectionListener {
  private ListView mList;
  private TextView mChange, mSelectAll;
  private ImageView mDelete;
  private HistoryAdapter mAdapter;
  /**
   * Whether every item was checked at the last updateSelectAll; select-all sets all items to the
   * opposite of this.
   */
  private boolean isAllChecked;

  public static HistoryFragment getInstance() {
    return new HistoryFragment();
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_list;
  }

  @Override protected boolean setLanguageTitle() {
    return false;
  }

  @Override protected boolean showReadyBtn() {
    return true;
  }

  /**
   * Loads the history once. clearHistory(items.isEmpty()) also puts a non-empty list into normal
   * mode with the change label.
   */
  @Override protected void setData(Bundle savedInstanceState) {
    isAllChecked = false;
    ArrayList<Translation> items = HarakatApplication.getPref().getHistory();
    mChange = (TextView) mActivity.findViewById(R.id.history_ready);
    mSelectAll = (TextView) mActivity.findViewById(R.id.bottom_select_all);
    mDelete = (ImageView) mActivity.findViewById(R.id.bottom_delete);
    mList = (ListView) mView.findViewById(R.id.list_view);
    ((TextView) mActivity.findViewById(R.id.history_title)).setText(
        mActivity.getText(R.string.title_history));
    mAdapter = new HistoryAdapter((TranslateActivity) mActivity, items, this);
    mList.setAdapter(mAdapter);

    mSelectAll.setText(mActivity.getString(R.string.btn_select_all));
    clearHistory(items.isEmpty());
  }

  @Override protected void getData() {
    //No instruction
  }

  /**
   * An empty history dims the change button to 0.3, and onClick ignores it while the adapter has
   * no items.
   */
  private void clearHistory(boolean isCleared) {
    mAdapter.setDeleteMode(false);
    mView.findViewById(R.id.empty_list_layout).setVisibility(isCleared ? View.VISIBLE : View.GONE);
    mChange.setAlpha(isCleared ? 0.3f : 1f);
    mChange.setText(mActivity.getString(R.string.btn_change));
    mList.setVisibility(isCleared ? View.GONE : View.VISIBLE);
    ((TranslateActivity) mActivity).showTabLayout(true);
  }

  @Override public void onStart() {
    super.onStart();
    mChange.setOnClickListener(this);
    mSelectAll.setOnClickListener(this);
    mDelete.setOnClickListener(this);
  }

  @Override public void onStop() {
    super.onStop();
    mChange.setOnClickListener(null);
    mSelectAll.setOnClickListener(null);
    mDelete.setOnClickListener(null);
  }

  @Override public void onDestroyView() {
    ((TranslateActivity) mActivity).showTabLayout(true);
    super.onDestroyView();
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.history_ready:
        // Toggles only when there are items; the tab bar is hidden while delete mode is on.
        if (mAdapter.getCount() > 0) {
          mAdapter.setDeleteMode(!mAdapter.isDeleteMode());
          mChange.setText(mActivity.getString(
              mAdapter.isDeleteMode() ? R.string.btn_done : R.string.btn_change));
          ((TranslateActivity) mActivity).showTabLayout(!mAdapter.isDeleteMode());
        }
        break;
      case R.id.bottom_delete:
        // The dialog's listener reaches deleteItems through a weak reference, so a fragment that
        // is gone is neither kept alive nor touched.
        new UIUtils().showDialog(mActivity, mActivity.getString(R.string.clear_history),
            mActivity.getString(R.string.sure_clear_history), new DialogClickListener(this));
        break;
      case R.id.bottom_select_all:
        // For example, with 2 of 3 items checked isAllChecked is false, so all three become
        // checked; updateSelectAll then sets it true and the label becomes deselect all.
        for (Translation item : mAdapter.getAllItems()) {
          item.setChecked(!isAllChecked);
        }
        mAdapter.notifyDataSetChanged();
        updateSelectAll();
        break;
    }
  }

  private static class DialogClickListener implements DialogInterface.OnClickListener {
    private WeakReference<HistoryFragment> mWeakRef;

    private DialogClickListener(HistoryFragment fragment) {
      mWeakRef = new WeakReference<>(fragment);
    }

    @Override public void onClick(DialogInterface dialog, int which) {
      HistoryFragment historyFragment = mWeakRef.get();
      if (historyFragment != null) {
        historyFragment.deleteItems();
      }
    }
  }

  /**
   * Passes every adapter item to removeHistoryItems and reloads the adapter from stored history;
   * if nothing remains, the screen returns to the empty state.
   */
  private void deleteItems() {
    HarakatApplication.getPref().removeHistoryItems(mAdapter.getAllItems());
    mAdapter.reCreate(HarakatApplication.getPref().getHistory());
    if (mAdapter.getCount() == 0) {
      clearHistory(true);
    }
  }

  /**
   * Stops at the first unchecked item. With no items the flag keeps its old value, and
   * clearHistory shows the empty state.
   */
  private void updateSelectAll() {
    for (Translation item : mAdapter.getAllItems()) {
      if (!item.isChecked()) {
        isAllChecked = false;
        break;
      } else {
        isAllChecked = true;
      }
    }
    mSelectAll.setText(
        mActivity.getString(isAllChecked ? R.string.btn_deselect_all : R.string.btn_select_all));
    if (mAdapter.getCount() == 0) {
      clearHistory(true);
    }
  }

  @Override public void onSelectionChanged() {
    updateSelectAll();
  }
}
