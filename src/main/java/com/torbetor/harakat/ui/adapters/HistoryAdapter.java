/*
 * Backs the history list of past translations, with per-row buttons to listen, copy, share and
 * delete, and a delete mode that replaces the button bar with a checkbox. Each bind gives the row
 * a fresh ItemClickListener tied to its Translation; listeners reach the adapter only through a
 * WeakReference. After a checkbox, listen, copy or share click they call the
 * CountSelectionListener. Delete first asks for confirmation, then DialogClickListener removes the
 * item from preferences, reloads the whole list from there and notifies. The adapter keeps the
 * list reference it is given, so getAllItems returns that same list.
 */
package com.torbetor.harakat.ui.adapters;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbetor.harakat.HarakatApplication;
import com.torbetor.harakat.R;
import com.torbetor.harakat.model.Translation;
import com.torbetor.harakat.ui.activities.CreateImageActivity;
import com.torbetor.harakat.ui.activities.TranslateActivity;
import com.torbetor.harakat.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Manage the list of History of Translations
 */
public class HistoryAdapter extends BaseAdapter {

    /**
     * This empty list is overwritten in the constructor, and reCreate replaces it later.
     */
    private ArrayList<Translation> mData = new ArrayList<>();
    private TranslateActivity mActivity;
    /**
     * Applies to every row at once; setDeleteMode redraws the list so all rows switch together.
     */
    private boolean isDeleteMode;

    private CountSelectionListener mListener;


    public HistoryAdapter(TranslateActivity activity, ArrayList<Translation> data, @NonNull CountSelectionListener listener) {
        mActivity = activity;
        mData = data;
        mListener = listener;
        isDeleteMode = false;
    }

    public boolean isDeleteMode() {
        return isDeleteMode;
    }

    public ArrayList<Translation> getAllItems() {
        return mData;
    }

    /**
     * Swaps in the new list reference and redraws; the old list is no longer read.
     */
    public void reCreate(ArrayList<Translation> arrayList) {

        mData = arrayList;
        notifyDataSetChanged();
    }

    public void setDeleteMode(boolean deleteMode) {

        isDeleteMode = deleteMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return mData.size(); }

    @Override
    public Translation getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not follow an item across reCreate or a
        // deletion.
        return i;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        Translation item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_history, parent, false);

            holder.mTextFrom = (TextView) convertView.findViewById(R.id.text_from);
            holder.mTextTo = (TextView) convertView.findViewById(R.id.text_to);
            holder.mNotification = (TextView) convertView.findViewById(R.id.notification);
            holder.mListen = (ImageView) convertView.findViewById(R.id.listen_to);
            holder.mCopy = (ImageView) convertView.findViewById(R.id.copy_to);
            holder.mShare = (ImageView) convertView.findViewById(R.id.share);
            holder.mDelete = (ImageView) convertView.findViewById(R.id.delete);
            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.mBottomLayout = (RelativeLayout) convertView.findViewById(R.id.bottom_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item != null) {

            // INVISIBLE rather than GONE keeps the checkbox's space outside delete mode, while the
            // bottom bar is removed from layout in delete mode.
            holder.mCheckBox.setVisibility(isDeleteMode ? View.VISIBLE : View.INVISIBLE);
            holder.mBottomLayout.setVisibility(isDeleteMode ? View.GONE : View.VISIBLE);
            // The check state comes from the Translation, so a recycled row cannot show the
            // previous item's state.
            holder.mCheckBox.setChecked(item.isChecked());
            holder.mTextFrom.setText(item.getOriginal());
            holder.mTextTo.setText(item.getTranslated());

            // One listener per bind, set on each button, replaces whatever a recycled view held,
            // so clicks always act on the item now shown.
            ItemClickListener listener = new ItemClickListener(this, item, holder.mNotification);
            holder.mCheckBox.setOnClickListener(listener);
            // Listening is disabled and dimmed to 0.3 alpha when the target language code is "ar"
            // or "fa".
            holder.mListen.setEnabled(!item.getLanguageToCode().equals("ar") && !item.getLanguageToCode().equals("fa"));
            holder.mListen.setAlpha(!item.getLanguageToCode().equals("ar") && !item.getLanguageToCode().equals("fa") ? 1.0f : 0.3f);
            holder.mListen.setOnClickListener(listener);
            holder.mCopy.setOnClickListener(listener);
            // An item with no language gets the Harakat share icon, and sharing it opens
            // CreateImageActivity with the text instead of the plain share.
            holder.mShare.setImageResource(item.getLanguage() == null ? R.drawable.ic_share_harakat : R.drawable.ic_share);
            holder.mShare.setOnClickListener(listener);
            holder.mDelete.setOnClickListener(listener);
        }

        return convertView;
    }

    private static class ViewHolder {

        private TextView mTextFrom;
        private TextView mTextTo;
        private TextView mNotification;
        private ImageView mListen;
        private ImageView mCopy;
        private ImageView mShare;
        private ImageView mDelete;
        private CheckBox mCheckBox;
        private RelativeLayout mBottomLayout;
    }

    private static class DialogClickListener implements DialogInterface.OnClickListener {

        private Translation mItem;
        private WeakReference<HistoryAdapter> mWeakRef;

        private DialogClickListener(@NonNull HistoryAdapter adapter, Translation item) {
            mWeakRef = new WeakReference<>(adapter);
            mItem = item;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

            // The dialog can outlive the adapter; a cleared reference ends the click without
            // touching stored history.
            HistoryAdapter adapter = mWeakRef.get();
            if (adapter == null) {
                return;
            }

            // remove object from preferences
            HarakatApplication.getPref().removeHistoryItem(mItem);

            // re-create adapter's array
            adapter.reCreate(HarakatApplication.getPref().getHistory());
            // Called only after the reload, so the listener sees the list without the removed
            // item.
            adapter.mListener.onSelectionChanged();
        }
    }

    private static class ItemClickListener implements View.OnClickListener {

        private Translation mItem;
        private TextView mNotification;
        private WeakReference<HistoryAdapter> mWeakRef;

        private ItemClickListener(@NonNull HistoryAdapter adapter, Translation item, TextView notification) {

            mWeakRef = new WeakReference<>(adapter);
            mItem = item;
            mNotification = notification;
        }

        private void showNotification(String text) {

            mNotification.setText(text);
            mNotification.setVisibility(View.VISIBLE);
            // The Handler is created on the clicking thread, which is the UI thread, and hides the
            // notice after 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    mNotification.setVisibility(View.GONE);
                }
            }, 1000);
        }

        @Override
        public void onClick(View view) {

            HistoryAdapter adapter = mWeakRef.get();
            UIUtils utils = new UIUtils();
            if (adapter == null) {
                return;
            }

            switch (view.getId()) {

                case R.id.checkbox:
                    // The flag is toggled on the model rather than read from the CheckBox, and the
                    // redraw then sets the box from it.
                    mItem.setChecked(!mItem.isChecked());
                    adapter.notifyDataSetChanged();
                    break;

                case R.id.listen_to:
                    adapter.mActivity.readText(mItem.getTranslated(),mItem.getLanguageToCode());
                    break;

                case R.id.copy_to:

                    utils.copyToClipboard(adapter.mActivity, mItem.getTranslated());
                    showNotification(adapter.mActivity.getString(R.string.text_copied));
                    break;

                case R.id.share:
                    if (mItem.getLanguage() == null) {
                        adapter.mActivity.startActivity(new Intent(adapter.mActivity, CreateImageActivity.class).putExtra("text", mItem.getTranslated()));
                    } else {
                        utils.share(adapter.mActivity, mItem.getTranslated());
                    }
                    break;

                case R.id.delete:

                    new UIUtils().showDialog(adapter.mActivity, adapter.mActivity.getString(R.string.remove_from_history), adapter.mActivity.getString(R.string.sure_remove_from_history), new DialogClickListener(adapter, mItem));
                    // Returning here skips the selection callback until the user confirms in the
                    // dialog, where DialogClickListener sends it.
                    return;
            }

            // Reached after the checkbox, listen, copy and share actions.
            adapter.mListener.onSelectionChanged();
        }
    }

    /**
     * The host is told to recount after a check toggle or a completed deletion; the constructor
     * requires it to be non-null.
     */
    public interface CountSelectionListener {

        void onSelectionChanged();
    }
}
