/*
 * Stateless helpers, each wrapping one Android or library call for the activity or context passed
 * in. No helper depends on another, so a new instance can be made at each use. initFonts is the
 * only one that reads app state, namely the font saved in Prefs, and it needs
 * HarakatApplication.onCreate to have created Prefs.
 */
package com.torbetor.harakat.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.torbetor.harakat.HarakatApplication;
import com.torbetor.harakat.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Small UI helpers shared by the screens.
 */
public class UIUtils {

    /**
     * Builds the progress dialog without showing it; the caller decides when to show it.
     */
    public ProgressDialog showProgressDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.loading));
        // Back does not close it, so the caller must call dismiss itself once the work ends.
        dialog.setCancelable(false);
        return dialog;
    }

    public void hideSoftKeyboard(Activity activity) {
        // Works on the focused view. With nothing focused, the keyboard is left as it is.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            inputMethodManager(activity).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
        if (focus != null) {
            inputMethodManager(activity).showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private InputMethodManager inputMethodManager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void showSnackbar(Activity activity, String message) {
        // The snackbar is anchored to the activity's content root, so it works on any screen
        // without a layout-specific view.
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    public void loadImage(Context context, String url, ImageView imageView) {
        // Picasso loads the image asynchronously and places it into the view when it arrives.
        Picasso.with(context).load(url).into(imageView);
    }

    /**
     * Makes the font saved in Prefs Calligraphy's default font.
     */
    public void initFonts(Activity activity) {
        // The path is read when this is called, so a font saved later takes effect only after
        // initFonts runs again.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(HarakatApplication.getPref().getFont().getPath())
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    public void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The app name becomes the clip's label, and the text is the clip's content.
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), text));
    }

    public void share(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser is shown every time instead of letting a default app take the text.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via)));
    }

    /**
     * Asks a yes/no question; only Yes runs onYes.
     */
    public void showDialog(Activity activity, String title, String message, DialogInterface.OnClickListener onYes) {
        // No has a null listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes, onYes)
                .setNegativeButton(R.string.no, null)
                .show();
    }

    public void openEmail(Activity activity, String subject) {
        // A mailto: URI with no address lets only mail apps handle the intent, and the user enters
        // the recipient there.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        activity.startActivity(intent);
    }

    public void openLink(Activity activity, String url) {
        // Opens the URL in whatever app handles it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
