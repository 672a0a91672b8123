/*
 * Runs the first sign-up step, with email, confirm-email, password and birthday inputs and a
 * contact-us link. onAttach takes the parent fragment as both the SignUpListener, which receives
 * each entered value, and the MenuButtonTextWatcherListener, which enables the toolbar check
 * button. onCreateView binds the views, pre-fills the device email, then localizes, configures and
 * wires the fields. Each text watcher pushes its value to the parent, re-runs the mismatch or
 * length check, and recomputes hasActiveErrors, so the check button stays disabled until all four
 * fields are filled and error-free.
 */
package talmefen.shoptap.talmefen.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialmenu.MaterialMenuDrawable;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.helpers.AfterTextChangedWatcher;
import talmefen.shoptap.talmefen.helpers.Common;
import talmefen.shoptap.talmefen.helpers.UserDeviceHelper;
import talmefen.shoptap.talmefen.interfaces.MenuButtonTextWatcherListener;
import talmefen.shoptap.talmefen.interfaces.SignUpFieldsInterface;
import talmefen.shoptap.talmefen.interfaces.SignUpListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.views.EmailIconEditText;
import talmefen.shoptap.talmefen.views.IconEditText;

@FragmentStyle(
        iconUpState = MaterialMenuDrawable.IconState.ARROW
)
public class SignUpFirstFragment extends StandardFragment implements SignUpFieldsInterface {

    /**
     * Passwords of one to four characters get the too-short error; an empty password does not.
     */
    private static final int minPasswordLength = 5;

    @Bind(R.id.signup_email)
    EmailIconEditText emailField;
    @Bind(R.id.signup_confirm_email)
    IconEditText confirmEmailField;
    @Bind(R.id.signup_password)
    IconEditText passwordField;
    @Bind(R.id.signup_birthday)
    IconEditText birthdayField;
    @Bind(R.id.signup_contact_us_line1)
    TextView contactUs1;
    @Bind(R.id.signup_contact_us_line2)
    TextView contactUs2;

    /**
     * Both listener fields point at the parent fragment from onAttach until onDetach. The watchers
     * and onCreateView call them without null checks, so they rely on the fragment being attached.
     */
    MenuButtonTextWatcherListener mMenuButtonTextWatcherListener;
    SignUpListener mSignUpListener;

    @OnClick(R.id.signup_contact_us_line2)
    public void onSignUpContactUs(){
        // Builds a mailto intent whose address, subject and body come from Translations and
        // Common, so the mail app opens with a pre-filled message.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                Translations.getStringFromKey("signUpContactEmailAddress"), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, Translations.getStringFromKey("signUpContactEmailSubject"));
        emailIntent.putExtra(Intent.EXTRA_TEXT, Common.setupContactUsEmailBody());
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            // No app on the device handles mailto links.
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both listeners are the parent fragment, so this fragment must be a child of a fragment
        // implementing both interfaces. Any other parent type ends attachment with a
        // ClassCastException.
        try {
            mSignUpListener = (SignUpListener) getParentFragment();
            mMenuButtonTextWatcherListener = (MenuButtonTextWatcherListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                    " must implement MenuButtonTextWatcherListener, " +
                    "LoginTransitionListener, SignUpListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);
        ButterKnife.bind(this, rootView);
        // Pre-fills only while the email field is blank, so existing text is not overwritten. The
        // watchers are added later in bindListenersToInputFields, so these setText calls fire none
        // of them. That is why the email is handed to mSignUpListener directly here. Focus then
        // skips to the password, since both email fields are already done.
        if (emailField.getText().toString().equals("")){
            String emailAddress = UserDeviceHelper.getEmail(getActivity());
            if (emailAddress != null){
                emailField.setText(emailAddress);
                confirmEmailField.setText(emailAddress);
                mSignUpListener.setEmail(emailAddress);
                passwordField.getEditText().requestFocus();
            }
        }
        // All four helpers dereference the bound views, so they must run after ButterKnife.bind.
        setLocalizedStrings();
        initializeFieldBehavior();
        bindListenersToInputFields();
        setTags();
        return rootView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Nulls the view fields through the ViewBinder's unbind. handleSignupConfirmError and
        // checkPasswordLength check their field for null before use.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDetach(){
        super.onDetach();
        mSignUpListener = null;
        mMenuButtonTextWatcherListener = null;
    }

    private void initializeFieldBehavior(){
        // Both email inputs get the email keyboard variation. The password gets the password
        // variation, a sans-serif typeface and a masking transformation.
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        confirmEmailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setTypeface(Typeface.SANS_SERIF);
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    private void setTags(){
        emailField.setErrorTag("email");
        passwordField.setErrorTag("password");
        birthdayField.setErrorTag("birthday");
    }

    private void bindListenersToInputFields(){
        emailField.setMenuButtonTextWatcherListener(mMenuButtonTextWatcherListener);
        // Tapping the birthday field opens BirthdayPickerFragment as a dialog, given that field,
        // under the tag datePicker.
        birthdayField.setOnClickListener(editText -> BirthdayPickerFragment.newInstance(birthdayField)
                .show(getActivity().getSupportFragmentManager(), "datePicker"));
        emailField.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String emailInputString = emailField.getText().toString();
                mSignUpListener.setEmail(emailInputString);
                // When the confirm field is hidden, the first email edit empties it and shows it,
                // so the user must retype the changed address.
                if (confirmEmailField.getVisibility() == View.GONE) {
                    confirmEmailField.setText("");
                    confirmEmailField.setVisibility(View.VISIBLE);
                }
                // Runs the mismatch check once every field holds text, or while an error is
                // showing so it can clear. For example, with only the email filled and no error,
                // nothing is checked yet.
                if (allFieldsNotEmpty() || confirmEmailField.hasError()) {
                    handleSignupConfirmError();
                }
                // Runs after every edit: the check button is enabled exactly when hasActiveErrors
                // is false.
                mMenuButtonTextWatcherListener.setMenuItemEnabled(!hasActiveErrors());
            }
        });
        confirmEmailField.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Only re-check the match once every field is filled, or to clear an existing error.
                if (allFieldsNotEmpty() || confirmEmailField.hasError()) {
                    handleSignupConfirmError();
                }
                mMenuButtonTextWatcherListener.setMenuItemEnabled(!hasActiveErrors());
            }
        });
        passwordField.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                mSignUpListener.setPassword(passwordField.getText().toString());
                // Same gating for the length check. 'abc' is flagged only once every field is
                // filled, but an existing too-short error is re-evaluated on each keystroke, so it
                // clears as soon as the length reaches 5.
                if (allFieldsNotEmpty() || passwordField.hasError()) {
                    checkPasswordLength();
                }
                mMenuButtonTextWatcherListener.setMenuItemEnabled(!hasActiveErrors());
            }
        });
        birthdayField.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Any birthday error is cleared on each change before the parent receives the new
                // text.
                birthdayField.setErrorText("");
                mSignUpListener.setBirthday(birthdayField.getText().toString());
                // Filling the birthday last can complete the form, so the email mismatch check
                // also runs here.
                if (allFieldsNotEmpty()){
                    handleSignupConfirmError();
                }
                mMenuButtonTextWatcherListener.setMenuItemEnabled(!hasActiveErrors());
            }
        });
        confirmEmailField.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                handleSignupConfirmError();
            }
        });
        emailField.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            // Runs on both gaining and losing focus. emailField is read from the fragment rather
            // than from v, so it is null-checked in case the views were unbound.
            if (emailField != null) {
                emailField.checkValid();
            }
        });
        passwordField.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            // Leaving the password field always checks its length, whether or not the other fields
            // are filled.
            if (!hasFocus) {
                checkPasswordLength();
            }
        });
        passwordField.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            // Any editor action on the password, such as the keyboard's done key, presses the
            // toolbar check button. Returning false still lets the default action run.
            mMenuButtonTextWatcherListener.pressMenuCheckmark();
            return false;});
    }

    final void handleSignupConfirmError() {
        if (emailField != null) {
            String email = emailField.getText().toString();
            String confirmEmail = confirmEmailField.getText().toString();
            String currentconfirmError = confirmEmailField.getErrorText();

            if (currentconfirmError.equals("") && !email.equals(confirmEmail) && !confirmEmail.equals("")) {
                confirmEmailField.setErrorText(Translations.getStringFromKey("signUpEmailMismatch"));
            } else if (!currentconfirmError.equals("") && email.equals(confirmEmail)) {
                confirmEmailField.setErrorText("");
            }
        }
    }

    /**
     * 'abcd' (4 < 5) gets the too-short error, while '' and 'abcde' both clear it. An empty
     * password is left for hasActiveErrors to catch.
     */
    final void checkPasswordLength() {
        if (passwordField != null) {
            String passwordInputString = passwordField.getText().toString();
            if (passwordInputString.length() < minPasswordLength && !TextUtils.isEmpty(passwordInputString)) {
                passwordField.setErrorText(Translations.getStringFromKey("passwordValidationsTooShort"));
            } else {
                passwordField.setErrorText("");
            }
        }
    }

    @Override
    public IconEditText[] getSignUpFields(){
        return new IconEditText[]{emailField, passwordField, confirmEmailField, birthdayField};
    }

    @Override
    public boolean hasActiveErrors() {
        return emailField.hasError() || passwordField.hasError()
                || passwordField.isEmpty() ||
                confirmEmailField.hasError() || !allFieldsNotEmpty();
    }


    /**
     * True only if all four inputs hold text; content validity is not checked here.
     */
    final boolean allFieldsNotEmpty() {
        return !emailField.isEmpty() && !passwordField.isEmpty()
                && !birthdayField.isEmpty() && !confirmEmailField.isEmpty();
    }


    @Override
    public void setLocalizedStrings() {
        emailField.setHintText(Translations.getStringFromKey("signUpEmailField"));
        confirmEmailField.setHintText(Translations.getStringFromKey("signUpConfirmEmailField"));
        passwordField.setHintText(Translations.getStringFromKey("signUpPasswordField"));
        birthdayField.setHintText(Translations.getStringFromKey("signUpBirthdayField"));
        contactUs1.setText(Translations.getStringFromKey("signUpContactUsLineOne"));
        contactUs2.setText(Translations.getStringFromKey("signUpContactUsLineTwo"));
    }

}
