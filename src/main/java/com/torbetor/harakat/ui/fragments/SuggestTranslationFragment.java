/*
 * Lets the user edit a translation and send the edit as a suggestion through WorkerService.
 * getInstance packs the translation, original text and mode flag into arguments, setData reads
 * them back and adjusts the shared toolbar, and the Done button starts the service with both texts
 * and the language pair. While the fragment is resumed, a local broadcast receiver follows the
 * service's status to show progress, report an error or go back when finished. onDestroyView puts
 * the toolbar back for the screen underneath.
 */
package com.torbetor.harakat.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torbetor.harakat.R;
import com.torbetor.harakat.exception.DuduException;
import com.torbetor.harakat.service.WorkerService;
import com.torbetor.harakat.ui.activities.TranslateActivity;
import com.torbetor.harakat.util.UIUtils;

public class SuggestTranslationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Mode flag from the arguments; in this mode both languages are sent as Arabic and the Harakat
     * toolbar buttons are restored on exit.
     */
    private boolean isHarakat;

    private String mTranslation;

    private String mText;

    private BroadcastReceiver mReceiver;

    public SuggestTranslationFragment() {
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

    /**
     * Arguments, unlike constructor fields, survive the fragment being recreated, so setData reads
     * the values back from them.
     */
    public static SuggestTranslationFragment getInstance(boolean isHarakat,
                                                         String translation,
                                                         String originalText) {
        SuggestTranslationFragment fragment = new SuggestTranslationFragment();
        Bundle args = new Bundle();
        args.putString("translation", translation);
        args.putString("text", originalText);
        args.putBoolean("is_Harakat", isHarakat);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_suggest_translation;
    }

    @Override
    protected void setData(Bundle savedInstance) {
        // The font and share buttons are hidden while editing; onDestroyView shows them again in
        // Harakat mode.
        mActivity.findViewById(R.id.harakat_font).setVisibility(View.GONE);
        mActivity.findViewById(R.id.harakat_share).setVisibility(View.GONE);
        ((TextView) mActivity.findViewById(R.id.history_title)).setText(mActivity.getText(R.string.title_edit));
        ((TextView) mActivity.findViewById(R.id.history_ready)).setText(mActivity.getText(R.string.btn_send));

        Bundle args = getArguments();
        // Without arguments the fields stay null and the edit box stays empty.
        if (args == null)
            return;

        isHarakat = args.getBoolean("is_Harakat");
        mTranslation = args.getString("translation");
        mText = args.getString("text");

        ((EditText) mView.findViewById(R.id.user_suggestion)).setText(mTranslation);
        ((TextView) mView.findViewById(R.id.original_text)).setText(mText);
    }

    @Override
    protected void getData() {
        // empty
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Done button is an activity view shared with other screens, so its listener is set
        // only while this fragment is resumed.
        mActivity.findViewById(R.id.history_ready).setOnClickListener(this);

        setupReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.findViewById(R.id.history_ready).setOnClickListener(null);

        // A new receiver is made on each onResume, so unregistering here keeps at most one
        // registered at a time.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroyView() {
        if (isHarakat) {
            mActivity.findViewById(R.id.harakat_font).setVisibility(View.VISIBLE);
            mActivity.findViewById(R.id.harakat_share).setVisibility(View.VISIBLE);
            mActivity.findViewById(R.id.history_ready).setVisibility(View.GONE);
        }else {
            ((TranslateActivity)mActivity).showLanguagesLayout(true);
        }

        super.onDestroyView();

    }

    private void setupReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Start shows the progress dialog, an exception hides it and shows the error
                // message, and finished hides it and leaves this screen.
                int status = intent.getIntExtra("status", 0);

                switch (status) {
                    case WorkerService.STATUS_EXCEPTION:
                        mActivity.dismissProgressDialog();
                        DuduException exception = (DuduException) intent.getSerializableExtra("exception");
                        new UIUtils().showSnackbar(mActivity, exception.getErrorMessage(mActivity));
                        break;
                    case WorkerService.STATUS_FINISHED:
                        mActivity.dismissProgressDialog();
                        mActivity.onBackPressed();
                        break;
                    case WorkerService.STATUS_START_WORKING:
                        mActivity.showProgressDialog();
                        break;
                }
            }
        };

        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver,
                new IntentFilter(WorkerService.ACTION_REPORT_STATUS));
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(mActivity, WorkerService.class);
        // In Harakat mode both ends are "ar"; otherwise the pair comes from the activity's
        // controller.
        intent.putExtra("to", isHarakat ? "ar" : mActivity.mController.getToLanguage().getCode());
        intent.putExtra("from", isHarakat ? "ar" : mActivity.mController.getFromLanguage().getCode());
        intent.putExtra("text", mText);
        // Both the translation as shown and the user's edited version are sent.
        intent.putExtra("translation", mTranslation);
        intent.putExtra("user_text", getUserTranslation());
        mActivity.startService(intent);
    }

    private String getUserTranslation() {
        return ((EditText) mView.findViewById(R.id.user_suggestion)).getText().toString();
    }

}
