/*
 * Lets the user pick an image from the gallery or take one with the camera, then crop it, and
 * hands the result to the rest of the app as an ImageEvent on the event bus. onStart checks
 * runtime permissions and launches the picker: either a GalleryFragment in the container, or an
 * external camera app that writes into a temp file whose path is kept in mCurrentPhotoPath. Both
 * routes end in onImageSelected, which shows the CropperFragment. onImageCropped then posts the
 * event and closes. The activity is registered on the bus from onCreate until onDestroy.
 */
package talmefen.shoptap.talmefen.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.events.ImageEvent;
import talmefen.shoptap.talmefen.fragments.ImagePicker.CropperFragment;
import talmefen.shoptap.talmefen.fragments.ImagePicker.GalleryFragment;
import talmefen.shoptap.talmefen.helpers.BitmapUtils;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.interfaces.ImagePickerListener;
import talmefen.shoptap.talmefen.models.Translations;

public class ImagePickerActivity extends StandardActivity implements ImagePickerListener {


    public static final String ARG_PICKER_TYPE = "PICKER";
    public static final String ARG_CLASS_NAME = "CLASS";
    private static final String BUNDLE_PHOTO_PATH = "PATH";
    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1011;

    /**
     * Class name passed in by the caller and sent back inside the ImageEvent. It is null when the
     * intent has no extras.
     */
    private String mClassName;
    /**
     * Absolute path of the last file created by getFilePath. The camera writes into this file, and
     * the cropper then opens it.
     */
    private String mCurrentPhotoPath;
    private PickerType mPickerType;

    public enum PickerType {
        Gallery, Camera
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getEventBus().register(this);
        setContentView(R.layout.activity_image_picker);
        setStatusBarColor(ContextCompat.getColor(this,R.color.light_grey));

        // Gallery is the default. Only a Camera value in the ARG_PICKER_TYPE extra switches to the
        // camera.
        mPickerType = PickerType.Gallery;
        if (this.getIntent().getExtras() != null) {
            if (getIntent().getExtras().getSerializable(ARG_PICKER_TYPE) == PickerType.Camera)
                mPickerType = PickerType.Camera;

            mClassName = getIntent().getStringExtra(ARG_CLASS_NAME);
        }

        // A restored photo path means a capture file already existed before recreation. onStart
        // then does not launch the picker again; the camera's result shows the cropper for it.
        if (savedInstanceState != null)
            mCurrentPhotoPath = savedInstanceState.getString(BUNDLE_PHOTO_PATH, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image_picker, menu);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // With no photo path yet, permissions are checked and the picker is launched. Once a path
        // exists, onActivityResult shows the cropper for it.
        if (mCurrentPhotoPath == null) {
            if (mPickerType == PickerType.Gallery) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    dispatchGallery();
                } else {
                    // Write access is requested together with read access. Request code 0 is not
                    // checked in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                }
            } else {
                if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    dispatchCamera();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.getEventBus().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any denied permission closes the picker. With an empty grantResults array the loop never
        // runs, so result stays true and dispatch still happens.
        boolean result = true;
        for (int g : grantResults) {
            if (g != PackageManager.PERMISSION_GRANTED)
                result = false;
        }

        if (result) {
            dispatch();
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the capture path across recreation, because the camera app may run while this
        // activity is destroyed. onCreate restores it.
        outState.putString(BUNDLE_PHOTO_PATH, mCurrentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful capture sends the saved path to the cropper. Any cancelled result closes
        // the picker whatever its request code, and other results are ignored.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            onImageSelected(mCurrentPhotoPath);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The type is read again from the intent rather than taken from mPickerType. Both come
        // from the same extra.
        PickerType pickerType = PickerType.Gallery;
        if ((this.getIntent().getExtras() != null) && (getIntent().getExtras().getSerializable(ARG_PICKER_TYPE) == PickerType.Camera))
            pickerType = PickerType.Camera;

        super.onBackPressed();

        // In camera mode the camera is launched again after the default back handling. Leaving the
        // cropper therefore leads to a fresh capture with a new file.
        if (pickerType == PickerType.Camera) {
            dispatchCamera();
        }
    }

    private File getStorageDir() {
        return getCacheDir();
    }

    @Override
    public File getFilePath() {
        return getFilePath(getStorageDir());
    }

    /**
     * Creates an empty .jpg with a random name prefix in storageDir, creating the directory first
     * if needed, and records its path in mCurrentPhotoPath as a side effect. Any exception is
     * logged and null is returned, which leaves the previous path unchanged.
     */
    public File getFilePath(File storageDir) {
        File image = null;
        try {
            String imageFileName = BitmapUtils.getRandomFilename();
            if (!storageDir.exists())
                storageDir.mkdirs();

            image = File.createTempFile(imageFileName, ".jpg", storageDir);
            mCurrentPhotoPath = image.getAbsolutePath();
        } catch (Exception e) {
            StandardTracker.logException(e);
        }

        return image;
    }

    private void dispatch() {
        if (mPickerType == PickerType.Gallery)
            dispatchGallery();
        else
            dispatchCamera();
    }

    private void dispatchGallery() {
        // The gallery fragment is added only when getCurrentFragment() reports none. onStart can
        // run again, for example after returning from another app, and would otherwise replace the
        // gallery or the cropper.
        if (getCurrentFragment() == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, GalleryFragment.newInstance())
                    .commitAllowingStateLoss();
    }

    private void dispatchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = getFilePath(BitmapUtils.getMediaDir());

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // EXTRA_OUTPUT with a file Uri tells the camera app to write the full image into
                // the file just created. On success the image is therefore found through
                // mCurrentPhotoPath, not in the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            } else {
                Toast.makeText(this, Translations.getStringFromKey("failedToCreateDir"), Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onImageSelected(String path) {
        try {
            // commitAllowingStateLoss lets this run from onActivityResult or a fragment callback
            // even after state was saved, at the risk of the transaction being lost on recreation.
            // The back-stack entry lets Back return from the cropper.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, CropperFragment.newInstance(path))
                    .addToBackStack("cropper")
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            StandardTracker.logException(e);
        }
    }

    @Override
    public void onImageCropped(String path) {
        // The container is hidden before finishing, and the zero transitions close the activity
        // without animation.
        findViewById(R.id.main_fragment_container).setVisibility(View.INVISIBLE);
        // Subscribers receive the cropped file's path together with the caller's class name.
        MainApplication.getEventBus().post(new ImageEvent(path, mClassName));
        finish();
        overridePendingTransition(0, 0);
    }
}
