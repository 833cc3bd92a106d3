/*
 * Takes a camera shot or a gallery image and returns the text recognized in it. A click starts the
 * camera or the gallery chooser. If permissions are missing, they are requested, and
 * onRequestPermissionsResult runs the same step again once they are granted. onActivityResult
 * picks the image URI and starts RecognizeTask, which uploads the image off the main thread. Its
 * onPostExecute either finishes with the text or shows the error and leaves the screen open.
 */
package com.torbetor.harakat.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torbetor.harakat.R;
import com.torbetor.harakat.api.ApiClient;
import com.torbetor.harakat.exception.DuduException;
import com.torbetor.harakat.util.PermissionUtils;
import com.torbetor.harakat.util.UIUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Turns a photographed or picked picture into text. The text comes back to the caller as the
 * "text" extra of a RESULT_OK; the extra "is_Harakat" asks for Arabic.
 */
public class PhotoRecognitionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * All four request codes differ, so onActivityResult and onRequestPermissionsResult can tell
     * which flow an answer belongs to.
     */
    private static final int GALLERY_IMAGE_REQUEST = 1;
    private static final int CAMERA_IMAGE_REQUEST = 3;
    private static final int GALLERY_PERMISSIONS_REQUEST = 0;
    private static final int CAMERA_PERMISSIONS_REQUEST = 2;
    /**
     * Where the camera writes its picture; read back in onActivityResult.
     */
    private static Uri sCameraImageUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_recognition);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.camera).setOnClickListener(this);
        findViewById(R.id.gallery).setOnClickListener(this);
    }

    /**
     * Left empty, because nothing on this screen reacts to changes of the language selectors.
     */
    @Override
    protected void updateFromSelector() {
    }

    @Override
    protected void updateToSelector() {
    }

    @Override
    public void onClick(View v) {
        // Only the camera and gallery buttons have this listener, so every other click comes from
        // the gallery button.
        if (v.getId() == R.id.camera) {
            startCamera();
        } else {
            startGalleryChooser();
        }
    }

    private void startGalleryChooser() {
        if (PermissionUtils.requestPermission(this, GALLERY_PERMISSIONS_REQUEST,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Runs only when the permission is already granted. Otherwise the request goes out,
            // and a grant calls this method again from onRequestPermissionsResult.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY_IMAGE_REQUEST);
        }
    }

    private void startCamera() {
        if (PermissionUtils.requestPermission(this, CAMERA_PERMISSIONS_REQUEST,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, System.currentTimeMillis() + ".jpg");
            // Creates a MediaStore entry for the camera to write the picture into. The URI is kept
            // in a static field, so a new instance of this activity can still read it in
            // onActivityResult.
            sCameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, sCameraImageUri);
            // Lets the camera app use the content URI passed as EXTRA_OUTPUT.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, CAMERA_IMAGE_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each check also requires the request code to match, so at most one branch runs. A denied
        // or empty result starts nothing.
        if (PermissionUtils.permissionGranted(requestCode, GALLERY_PERMISSIONS_REQUEST, grantResults)) {
            startGalleryChooser();
        } else if (PermissionUtils.permissionGranted(requestCode, CAMERA_PERMISSIONS_REQUEST, grantResults)) {
            startCamera();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or chooser returns here silently, without an error message.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // For the camera, the URI chosen in startCamera is used. For the gallery, the URI comes
        // from the returned intent, and a null intent gives null, which leads to the error
        // snackbar.
        Uri picture = requestCode == CAMERA_IMAGE_REQUEST ? sCameraImageUri : data == null ? null : data.getData();
        if (picture == null) {
            new UIUtils().showSnackbar(this, getString(R.string.error_sorry));
            return;
        }
        showProgressDialog();
        // The hint is "ara" only when the caller set is_Harakat. Null makes recognizeText send no
        // lang parameter.
        new RecognizeTask(this, picture, getIntent().getBooleanExtra("is_Harakat", false) ? "ara" : null).execute();
    }

    private static class RecognizeTask extends AsyncTask<Void, Void, String> {

        private WeakReference<PhotoRecognitionActivity> mWeakRef;
        private Uri mPicture;
        private String mLanguage;
        /**
         * Set in doInBackground and read in onPostExecute. Null means success, even when the text
         * is empty.
         */
        private DuduException de;

        private RecognizeTask(PhotoRecognitionActivity activity, Uri picture, String language) {
            mWeakRef = new WeakReference<>(activity);
            mPicture = picture;
            mLanguage = language;
        }

        @Override
        protected String doInBackground(Void... params) {
            // If the activity is already gone there is no ContentResolver to read from, so the
            // task ends without uploading.
            PhotoRecognitionActivity activity = mWeakRef.get();
            if (activity == null) {
                return null;
            }
            try {
                InputStream picture = activity.getContentResolver().openInputStream(mPicture);
                // recognizeText closes the stream. A reply without "text" gives an empty string
                // instead of null.
                return ApiClient.recognizeText(picture, mLanguage).optString("text", "");
            } catch (DuduException e) {
                de = e;
            } catch (IOException | RuntimeException e) {
                de = new DuduException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String text) {
            PhotoRecognitionActivity activity = mWeakRef.get();
            if (activity == null) {
                return;
            }
            // The dialog is dismissed before either outcome, so it never stays up over the error
            // snackbar.
            activity.dismissProgressDialog();
            if (de == null) {
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("text", text));
                activity.finish();
            } else {
                new UIUtils().showSnackbar(activity, de.getErrorMessage(activity));
            }
        }
    }
}
