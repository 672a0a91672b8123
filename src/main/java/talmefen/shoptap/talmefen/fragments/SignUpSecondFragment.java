package talmefen.shoptap.talmefen.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.otto.Subscribe;

import java.io.File;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.events.ImageEvent;
import talmefen.shoptap.talmefen.events.LocationPermissionEvent;
import talmefen.shoptap.talmefen.helpers.AfterTextChangedWatcher;
import talmefen.shoptap.talmefen.helpers.HardTranslations;
import talmefen.shoptap.talmefen.helpers.LocationHelper;
import talmefen.shoptap.talmefen.interfaces.LocationHelperListener;
import talmefen.shoptap.talmefen.interfaces.MenuButtonTextWatcherListener;
import talmefen.shoptap.talmefen.interfaces.PhotoChooserInterface;
import talmefen.shoptap.talmefen.interfaces.SignUpFieldsInterface;
import talmefen.shoptap.talmefen.interfaces.SignUpListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.transforms.CircleTransform;
import talmefen.shoptap.talmefen.views.IconEditText;
import talmefen.shoptap.talmefen.views.UsernameIconEditText;

/**
 * Second sign-up page: avatar, username and location. A picked avatar is shown at once and
 * uploaded through the container. The first time the page is shown it offers to fill the location
 * from the device; without the location permission a short primer asks first, and the system
 * request's answer comes back from the activity as a LocationPermissionEvent.
 */
@FragmentStyle(
        iconUpState = MaterialMenuDrawable.IconState.ARROW
)
public class SignUpSecondFragment extends StandardFragment implements SignUpFieldsInterface, LocationHelperListener {

    private static final int LOCATION_PERMISSION_REQUEST_CODE = 3;

    ImageButton avatarButton;
    UsernameIconEditText usernameField;
    IconEditText locationField;

    SignUpListener mSignUpListener;
    MenuButtonTextWatcherListener mMenuButtonTextWatcherListener;
    PhotoChooserInterface mPhotoChooser;

    private LocationHelper mLocationHelper;
    private AlertDialog mOpenDialog;
    /**
     * The location is offered once per fragment, not each time the page comes back into view.
     */
    private boolean mLocationOffered;
    /**
     * Kept so a rebuilt view shows the picked avatar again.
     */
    private String mImagePath;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // As on the first page, both listeners are the parent fragment.
            mSignUpListener = (SignUpListener) getParentFragment();
            mMenuButtonTextWatcherListener = (MenuButtonTextWatcherListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                    " must implement MenuButtonTextWatcherListener, SignUpListener");
        }
        // Without a photo chooser in the activity the avatar cannot be changed.
        if (context instanceof PhotoChooserInterface) {
            mPhotoChooser = (PhotoChooserInterface) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_sign_up_second, container, false);
        avatarButton = (ImageButton) rootView.findViewById(R.id.avatarImageButton);
        usernameField = (UsernameIconEditText) rootView.findViewById(R.id.signup_username);
        locationField = (IconEditText) rootView.findViewById(R.id.signup_location);

        if (mImagePath != null) {
            showAvatar(mImagePath);
        }
        locationField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        setLocalizedStrings();
        bindListenersToInputFields();
        setTags();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            offerLocation();
        }
    }

    /**
     * The pager marks the page visible when it becomes the current one, possibly before it is
     * resumed; onResume covers that case.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            offerLocation();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mOpenDialog != null && mOpenDialog.isShowing()) {
            mOpenDialog.dismiss();
        }
        mOpenDialog = null;
        if (mLocationHelper != null) {
            mLocationHelper.cleanUp();
            mLocationHelper = null;
        }
        usernameField.cleanUp();
        avatarButton = null;
        usernameField = null;
        locationField = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mSignUpListener = null;
        mMenuButtonTextWatcherListener = null;
        mPhotoChooser = null;
    }

    private void setTags() {
        // Must match the field names of error responses, which ErrorHelper maps onto the fields.
        usernameField.setErrorTag("username");
        locationField.setErrorTag("location");
    }

    private void bindListenersToInputFields() {
        usernameField.setMenuButtonTextWatcherListener(mMenuButtonTextWatcherListener);
        usernameField.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (mSignUpListener != null) {
                    mSignUpListener.setUsername(usernameField.getText().toString());
                }
                updateMenuItem();
            }
        });
        locationField.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit clears a server error on the location.
                locationField.setErrorText("");
                if (mSignUpListener != null) {
                    mSignUpListener.setLocation(locationField.getText().toString());
                }
                updateMenuItem();
            }
        });
        // The keyboard action on the last field submits through the menu checkmark.
        locationField.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (mMenuButtonTextWatcherListener != null) {
                mMenuButtonTextWatcherListener.pressMenuCheckmark();
            }
            return false;
        });
        avatarButton.setOnClickListener(v -> onAvatarButtonPressed());
    }

    private void updateMenuItem() {
        if (mMenuButtonTextWatcherListener != null) {
            mMenuButtonTextWatcherListener.setMenuItemEnabled(!hasActiveErrors());
        }
    }

    /**
     * With no camera the choice would offer nothing beyond the gallery, so the gallery opens
     * directly.
     */
    final void onAvatarButtonPressed() {
        if (mPhotoChooser == null) {
            return;
        }
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            mPhotoChooser.chooseImageFromGallery();
            return;
        }
        final CharSequence[] items = {Translations.getStringFromKey("takePhoto"),
                Translations.getStringFromKey("chooseFromGallery"),
                Translations.getStringFromKey("cancelUploadAvatar")};
        mOpenDialog = new AlertDialog.Builder(getActivity())
                .setTitle(Translations.getStringFromKey("setProfilePhotoTitle"))
                .setItems(items, (dialog, item) -> {
                    if (mPhotoChooser == null) {
                        dialog.dismiss();
                    } else if (item == 0) {
                        mPhotoChooser.takePhotoFromCamera();
                    } else if (item == 1) {
                        mPhotoChooser.chooseImageFromGallery();
                    } else {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The cropped photo from the image picker: shown as the avatar and uploaded by the container.
     */
    @Subscribe
    public void onImagePicked(ImageEvent event) {
        if (event.filePath != null && mSignUpListener != null) {
            mImagePath = event.filePath;
            showAvatar(mImagePath);
            mSignUpListener.uploadPhotoToS3(mImagePath);
        }
    }

    private void showAvatar(String path) {
        if (avatarButton != null) {
            MainApplication.getPicasso().load(new File(path))
                    .placeholder(R.drawable.profile_placeholder)
                    .centerCrop()
                    .fit()
                    .transform(new CircleTransform())
                    .into(avatarButton);
        }
    }

    /**
     * With the permission the device location is looked up at once; without it the primer asks,
     * and "share" starts the system request.
     */
    private void offerLocation() {
        if (mLocationOffered || getActivity() == null || locationField == null || !locationField.isEmpty()) {
            return;
        }
        mLocationOffered = true;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startLocationHelper();
        } else {
            mOpenDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(HardTranslations.locationPermissionPrimer)
                    .setPositiveButton(HardTranslations.locationPrimerPostiveButton, (dialog, which) -> {
                        if (getActivity() != null) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                    LOCATION_PERMISSION_REQUEST_CODE);
                        }
                    })
                    .setNegativeButton(HardTranslations.locationPrimerNegativeButton, (dialog, which) -> dialog.dismiss())
                    .show();
        }
    }

    @Subscribe
    public void onLocationPermissionGranted(LocationPermissionEvent event) {
        startLocationHelper();
    }

    private void startLocationHelper() {
        if (mLocationHelper == null) {
            mLocationHelper = new LocationHelper(this);
        }
    }

    /**
     * Fills the location only while the user has typed none, so a typed one is never replaced.
     */
    @Override
    public void currentLocation(String locationString) {
        if (locationField != null && locationField.isEmpty() && locationString != null) {
            locationField.setText(locationString);
        }
    }

    @Override
    public IconEditText[] getSignUpFields() {
        return new IconEditText[]{usernameField, locationField};
    }

    /**
     * The username is required; the location is not, but must show no error.
     */
    @Override
    public boolean hasActiveErrors() {
        return usernameField == null || usernameField.isEmpty() || usernameField.hasError()
                || locationField.hasError();
    }

    @Override
    public void setLocalizedStrings() {
        if (usernameField != null) {
            usernameField.setHintText(Translations.getStringFromKey("signUpUsernameField"));
        }
        if (locationField != null) {
            locationField.setHintText(Translations.getStringFromKey("signUpLocationField"));
            locationField.setTipText(Translations.getStringFromKey("signUpLocationVisibilityOn"));
        }
    }
}
