/*
 * Builds a shareable picture from a chosen photo with editable text laid over it. Photos come from
 * the gallery or the camera after a permission check and return through onActivityResult. Each is
 * scaled so its longer side is 1200 px and pushed to the front of mBitmaps, which feeds a
 * five-slot thumbnail strip and the main image. Text typed into mInputText is mirrored into mText,
 * whose size, colour and font the tool buttons change. Listeners are attached in onResume and
 * detached in onPause, and sharing snapshots root_share_layout into the media store and sends it
 * through a chooser.
 */
package com.torbetor.harakat.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torbetor.harakat.HarakatApplication;
import com.torbetor.harakat.R;
import com.torbetor.harakat.util.PermissionUtils;
import com.torbetor.harakat.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class CreateImageActivity extends BaseActivity
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, TextWatcher {
    /***********************************************************************************************
     * Constants
     * */
    private static final int GALLERY_IMAGE_REQUEST = 1;
    /**
     * The gallery and camera codes are matched in onActivityResult, and the permission codes are
     * matched in onRequestPermissionsResult.
     */
    private static final int CAMERA_IMAGE_REQUEST = 3;
    private static final int GALLERY_PERMISSIONS_REQUEST = 0;
    private static final int CAMERA_PERMISSIONS_REQUEST = 2;
    /**
     * The media-store entry the camera writes into, created in startCamera and read back in
     * onActivityResult because the camera result is not read for a URI here; being static, it is
     * shared by every instance of this activity.
     */
    private static Uri sSelectedImageUri;
    /***********************************************************************************************
     * Variable
     * */
    private ArrayList<Bitmap> mBitmaps;
    /**
     * The preview text size in sp, starting at 20; the minus and plus buttons keep it within 10 to
     * 90.
     */
    private int mTextSize;
    private ImageView mMainImage;
    private EditText mInputText;
    private TextView mText;

    /***********************************************************************************************
     * Override Methods
     * */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBitmaps = new ArrayList<>();
        setContentView(R.layout.activity_create_image);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        mMainImage = (ImageView) findViewById(R.id.main_image);
        mInputText = (EditText) findViewById(R.id.text_input);
        mText = (TextView) findViewById(R.id.text);
        mTextSize = 20;
        // The same starting text goes into both the input box and the preview, so they agree
        // before any typing happens.
        String text = getIntent().getStringExtra("text");
        mInputText.setText(text);
        mText.setText(text);
        updateTextSize();
        updateFont();
        // Walks the whole layout tree from the root so that every view, however deeply nested,
        // gets the keyboard-handling touch listener.
        setupUI(findViewById(R.id.main_layout));

        mInputText.clearFocus();
    }

    @Override
    protected void updateToSelector() {

    }

    @Override
    protected void updateFromSelector() {

    }

    /**
     * Recursive: each view gets its own ViewTouchListener, flagged by whether it is an EditText,
     * and containers then recurse into each child, so a container and its children all carry
     * listeners.
     */
    @Override
    public void setupUI(View view) {

        // Set up touch listener that hides the keyboard unless the view is a text box.
        view.setOnTouchListener(new ViewTouchListener(this, view instanceof EditText));

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Loads the font path chosen in the app preferences and applies that same typeface to both the
     * preview and the input, so what is typed looks like what will be shared.
     */
    private void updateFont() {
        CalligraphyUtils.applyFontToTextView(mText, TypefaceUtils.load(getAssets(),
                HarakatApplication.getPref().getFont().getPath()));
        CalligraphyUtils.applyFontToTextView(mInputText, TypefaceUtils.load(getAssets(),
                HarakatApplication.getPref().getFont().getPath()));
    }

    /**
     * Applies the size in sp to the preview and writes it into the size label, e.g. 20 followed by
     * the sp string.
     */
    private void updateTextSize() {
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        ((TextView) findViewById(R.id.text_size)).setText(mTextSize + getString(R.string.sp));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause, which passes null to detach everything this call attaches.
        setOnClickListener(this);
    }

    /**
     * Each call starts from a fresh matrix, so the rotation is absolute rather than cumulative:
     * two taps still give 90 degrees. The pivot is the image's centre, so it turns in place.
     */
    private void rotateImage(int degree) {
        Matrix matrix = new Matrix();
        // The pivot is half the drawable's intrinsic width and height, so a 1200 x 900 image turns
        // about (600, 450).
        matrix.postRotate(degree, mMainImage.getDrawable().getIntrinsicWidth() / 2f,
                mMainImage.getDrawable().getIntrinsicHeight() / 2f);
        mMainImage.setImageMatrix(matrix);
    }

    /**
     * One method both attaches and detaches: a listener wires every button, the colour group and
     * the text watcher to this activity, while null clears them all. Pairing
     * addTextChangedListener with removeTextChangedListener keeps a single watcher across repeated
     * pause and resume cycles.
     */
    private void setOnClickListener(View.OnClickListener listener) {
        //Actions Bar
        findViewById(R.id.share).setOnClickListener(listener);

        //Image tools
        findViewById(R.id.gallery).setOnClickListener(listener);
        findViewById(R.id.camera).setOnClickListener(listener);
        // Both the thumbnail and its checked overlay take clicks, so a tap on either selects the
        // same slot.
        findViewById(R.id.image_1).setOnClickListener(listener);
        findViewById(R.id.image_checked_1).setOnClickListener(listener);
        findViewById(R.id.image_2).setOnClickListener(listener);
        findViewById(R.id.image_checked_2).setOnClickListener(listener);
        findViewById(R.id.image_3).setOnClickListener(listener);
        findViewById(R.id.image_checked_3).setOnClickListener(listener);
        findViewById(R.id.image_4).setOnClickListener(listener);
        findViewById(R.id.image_checked_4).setOnClickListener(listener);
        findViewById(R.id.image_5).setOnClickListener(listener);
        findViewById(R.id.image_checked_5).setOnClickListener(listener);
        findViewById(R.id.rotate_image).setOnClickListener(listener);

        //Text tools
        findViewById(R.id.minus).setOnClickListener(listener);
        findViewById(R.id.plus).setOnClickListener(listener);
        ((RadioGroup) findViewById(R.id.text_color_group)).setOnCheckedChangeListener(listener == null ? null : this);
        if (listener != null) {
            mInputText.addTextChangedListener(this);
        } else {
            mInputText.removeTextChangedListener(this);
        }
    }

    @Override
    protected void onPause() {
        setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera:
                startCamera();
                break;
            case R.id.gallery:
                startGalleryChooser();
                break;
            case R.id.image_1:
            case R.id.image_checked_1:
                // Slot n shows list index n - 1, and the size check makes a tap on a slot with no
                // photo do nothing, e.g. with two photos, slots 3 to 5 are ignored.
                if (mBitmaps.size() >= 1) {
                    updateMainImage(mBitmaps.get(0));
                    setSelectedImage(findViewById(R.id.image_checked_1));
                }
                break;
            case R.id.image_2:
            case R.id.image_checked_2:
                if (mBitmaps.size() >= 2) {
                    updateMainImage(mBitmaps.get(1));
                    setSelectedImage(findViewById(R.id.image_checked_2));
                }
                break;
            case R.id.image_3:
            case R.id.image_checked_3:
                if (mBitmaps.size() >= 3) {
                    updateMainImage(mBitmaps.get(2));
                    setSelectedImage(findViewById(R.id.image_checked_3));
                }
                break;
            case R.id.image_4:
            case R.id.image_checked_4:
                if (mBitmaps.size() >= 4) {
                    updateMainImage(mBitmaps.get(3));
                    setSelectedImage(findViewById(R.id.image_checked_4));
                }
                break;
            case R.id.image_5:
            case R.id.image_checked_5:
                if (mBitmaps.size() >= 5) {
                    updateMainImage(mBitmaps.get(4));
                    setSelectedImage(findViewById(R.id.image_checked_5));
                }
                break;
            case R.id.rotate_image:
                // Rotation is skipped until at least one photo has been loaded.
                if (!mBitmaps.isEmpty()) {
                    rotateImage(90);
                }
                break;
            case R.id.share:
                // A failure while sharing shows the error and the screen stays as it is.
                try {
                    share();
                } catch (Exception ex) {
                    new UIUtils().showSnackbar(this, getString(R.string.error_sorry));
                }
                break;
            case R.id.minus:
                // The floor is 10: at 11 a tap gives 10, and at 10 a tap leaves the size
                // unchanged.
                if (!(mTextSize <= 10)) {
                    mTextSize--;
                    updateTextSize();
                }
                break;
            case R.id.plus:
                // The ceiling is 90, kept the same way as the floor.
                if (!(mTextSize >= 90)) {
                    mTextSize++;
                    updateTextSize();
                }
                break;
        }
    }

    /***********************************************************************************************
     * Choose Image From Gallery.
     * */
    public void startGalleryChooser() {
        // Opens the picker only when requestPermission returns true; otherwise
        // onRequestPermissionsResult calls this method again once a grant comes back.
        if (PermissionUtils.requestPermission(this, GALLERY_PERMISSIONS_REQUEST,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, GALLERY_IMAGE_REQUEST);
        }
    }

    /***********************************************************************************************
     * Take Image From Camera.
     * */
    public void startCamera() {
        if (PermissionUtils.requestPermission(this, CAMERA_PERMISSIONS_REQUEST,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            // Creates an empty media-store entry titled with the current time in milliseconds, and
            // passes its URI as EXTRA_OUTPUT so the camera saves its picture there.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, System.currentTimeMillis() + ".jpg");
            sSelectedImageUri = getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, sSelectedImageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, CAMERA_IMAGE_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The gallery returns its URI in the result data. The camera result relies on the stored
        // sSelectedImageUri instead.
        if (requestCode == GALLERY_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            // A gallery result with no data is ignored rather than passed on as a null URI.
            if (intent != null) {
                uploadImage(intent.getData());
            }
        } else if (requestCode == CAMERA_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            uploadImage(sSelectedImageUri);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant, each case reruns the matching start method, which checks permission again
        // and then launches the picker or camera.
        switch (requestCode) {
            case GALLERY_PERMISSIONS_REQUEST:
                if (PermissionUtils.permissionGranted(requestCode, GALLERY_PERMISSIONS_REQUEST,
                        grantResults)) {
                    startGalleryChooser();
                }
                break;
            case CAMERA_PERMISSIONS_REQUEST:
                if (PermissionUtils.permissionGranted(requestCode, CAMERA_PERMISSIONS_REQUEST,
                        grantResults)) {
                    startCamera();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Takes a colour resource id, not a colour value, and resolves it through the theme-aware
     * compat lookup before applying it to the preview text.
     */
    private void updateTextColor(int color) {
        ((TextView) findViewById(R.id.text)).setTextColor(ActivityCompat.getColor(this, color));
    }

    //Update Main Image.
    private void updateMainImage(Bitmap bitmap) {
        mMainImage.setImageBitmap(bitmap);
    }

    /**
     * Hides all five check overlays and then shows only the one passed in, so exactly one slot
     * looks selected.
     */
    private void setSelectedImage(View image) {
        findViewById(R.id.image_checked_1).setVisibility(View.GONE);
        findViewById(R.id.image_checked_2).setVisibility(View.GONE);
        findViewById(R.id.image_checked_3).setVisibility(View.GONE);
        findViewById(R.id.image_checked_4).setVisibility(View.GONE);
        findViewById(R.id.image_checked_5).setVisibility(View.GONE);
        image.setVisibility(View.VISIBLE);
    }

    //Update Image tools.
    private void updateImages() {

        // Fills slots 1 to 5 from indices 0 to 4. Since new photos are inserted at index 0, each
        // upload shifts earlier thumbnails one slot to the right; photos past the fifth stay in
        // the list but have no slot.
        for (int i = 0; i < mBitmaps.size() && i < 5; i++) {
            if (i == 0) {
                ((ImageView) findViewById(R.id.image_1)).setImageBitmap(mBitmaps.get(i));
            } else if (i == 1) {
                ((ImageView) findViewById(R.id.image_2)).setImageBitmap(mBitmaps.get(i));
            } else if (i == 2) {
                ((ImageView) findViewById(R.id.image_3)).setImageBitmap(mBitmaps.get(i));
            } else if (i == 3) {
                ((ImageView) findViewById(R.id.image_4)).setImageBitmap(mBitmaps.get(i));
            } else if (i == 4) {
                ((ImageView) findViewById(R.id.image_5)).setImageBitmap(mBitmaps.get(i));
            }
        }
    }

    /**
     * Decodes the full image, scales it, inserts it at the front of the list, shows it as the main
     * image, marks slot 1 and refreshes the strip. A null URI or any exception shows the error
     * snackbar instead.
     */
    public void uploadImage(Uri uri) {
        Bitmap largeBitmap;
        if (uri != null) {
            try {
                //add image to arraylist to make it show in horizontallist for update.
                largeBitmap = MediaStore
                        .Images.Media.getBitmap(getContentResolver(), uri);

                //Set limit for bitmap
                Bitmap smallBitmap = scaleBitmapDown(largeBitmap, 1200);

                //save scaled bitmap
                mBitmaps.add(0, smallBitmap);
                // The new photo is at index 0, so it becomes the main image and slot 1 is marked
                // to match.
                updateMainImage(mBitmaps.get(0));
                setSelectedImage(findViewById(R.id.image_checked_1));
                updateImages();
            } catch (Exception ex) {
                new UIUtils().showSnackbar(this, getString(R.string.error_sorry));
            }
        } else {
            new UIUtils().showSnackbar(this, getString(R.string.error_sorry));
        }
    }

    /**
     * Captures the share layout as drawn on screen, photo and text overlay together, via its
     * drawing cache. It then saves that bitmap into the media store titled with the app name and
     * sends the returned URI through a send chooser. Exceptions are left for onClick to catch.
     */
    private void share() {
        View v = findViewById(R.id.root_share_layout);

        v.setDrawingCacheEnabled(true);

        Bitmap b = v.getDrawingCache();

        Intent sharingIntent = new Intent();
        // insertImage returns null on failure. Uri.parse then throws, and onClick shows the error.
        String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), b, getString(R.string.app_name), null);
        Uri imageUri = Uri.parse(pathofBmp);
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        sharingIntent.setType("image/*");
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
    }


    /**
     * Scales so the longer side equals maxDimension and keeps the aspect ratio. With 1200, a 4000
     * x 3000 image becomes 1200 x 900, a 3000 x 4000 one 900 x 1200, and a square one 1200 x 1200;
     * a 600 x 400 image is scaled up to 1200 x 800.
     */
    public Bitmap scaleBitmapDown(Bitmap bitmap, int maxDimension) {

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int resizedWidth = maxDimension;
        int resizedHeight = maxDimension;

        if (originalHeight > originalWidth) {
            resizedHeight = maxDimension;
            // Float arithmetic keeps the ratio exact until the final cast, which truncates, e.g.
            // 1200 * 3000 / 4000 gives 900.
            resizedWidth = (int) (resizedHeight * (float) originalWidth / (float) originalHeight);
        } else if (originalWidth > originalHeight) {
            resizedWidth = maxDimension;
            resizedHeight = (int) (resizedWidth * (float) originalHeight / (float) originalWidth);
        } else if (originalHeight == originalWidth) {
            resizedHeight = maxDimension;
            resizedWidth = maxDimension;
        }
        // The final false turns off filtering in the resize.
        return Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, false);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each radio button to its colour resource; unknown ids leave the colour unchanged.
        switch (checkedId) {
            case R.id.grey:
                updateTextColor(R.color.colorGrey);
                break;
            case R.id.blue:
                updateTextColor(R.color.colorBlue);
                break;
            case R.id.black:
                updateTextColor(R.color.colorBlack);
                break;
            case R.id.red:
                updateTextColor(R.color.colorRed);
                break;
            case R.id.green:
                updateTextColor(R.color.colorGreen);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Copies the input into the preview on every edit, so the preview always matches what is
        // typed.
        mText.setText(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Static, and holds the activity only weakly, so listeners on views do not by themselves keep
     * a finished activity in memory.
     */
    private static class ViewTouchListener implements View.OnTouchListener {
        private WeakReference<CreateImageActivity> mWeakReference;
        private boolean isEditText;

        private ViewTouchListener(CreateImageActivity activity, boolean isEditText) {
            mWeakReference = new WeakReference<>(activity);
            this.isEditText = isEditText;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Null once the activity has been collected, in which case the touch is ignored.
            CreateImageActivity activity = mWeakReference.get();
            if (activity != null) {
                if (isEditText) {
                    activity.mInputText.requestFocus();
                    // Touching the text box expands it to up to 100 lines for editing; touching
                    // anything else collapses it to one line and hides the keyboard.
                    activity.mInputText.setMaxLines(100);
                } else {
                    activity.mInputText.clearFocus();
                    activity.mInputText.setMaxLines(1);
                    new UIUtils().hideSoftKeyboard(activity);
                }
            }

            // Returning false leaves the touch unconsumed, so clicks, typing and scrolling still
            // reach the view's normal handling.
            return false;
        }
    }
}
