/*
 * Shows and saves the user's account preferences: a language spinner, a local-content switch, and
 * a linked-account section that offers a disconnect dialog. The user model travels in the
 * arguments from newInstance to onCreate, which records the starting language and switch values;
 * onCreateView binds the views and fills them. The two change handlers track current values and
 * enable the save menu item only when they differ from the starting ones. Tapping save shows a
 * progress wheel and sends the preferences; on success translations are re-fetched, and their
 * callbacks update the stored user, leave the screen and report to the host activity. The host
 * activity must implement both AccountDetailsFragmentInteractionListener and SettingsListener.
 */
package talmefen.shoptap.talmefen.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnItemSelected;

import org.json.JSONObject;

import java.util.List;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.helpers.ErrorHelper;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.interfaces.SettingsListener;
import talmefen.shoptap.talmefen.interfaces.TranslationCompletion;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;
import talmefen.shoptap.talmefen.views.IconlessEditText;

/**
 * Implements TranslationCompletion so that fetchTranslations can hand this fragment to
 * Translations as the callback for the fetch that follows a successful save.
 */
@FragmentStyle()
public class SettingsAccountDetailsFragment extends StandardFragment implements TranslationCompletion {
    /**
     * Key under which newInstance parcels the user model and onCreate reads it back.
     */
    private static final String ACCOUNT_DETAILS_ARG_USER_MODEL = "ACCOUNT_DETAILS_USER_MODEL";

    /**
     * These bound views are set by the ViewBinder during onCreateView and are null again after
     * onDestroyView.
     */
    @Bind(R.id.tvMyAccount) TextView titleTextView;
    @Bind(R.id.spinner) Spinner spinner;
    @Bind(R.id.accountDetailsGooglePlusWrapper) RelativeLayout googlePlusDetails;

    @Bind(R.id.localContentTextView) TextView localContentTextView;
    @Bind(R.id.accountDetailsContentBasedSwitch) SwitchCompat accountDetailsContentBasedSwitch;
    /**
     * Save menu item; it stays null until onCreateOptionsMenu runs, so every helper that touches
     * it checks for null first.
     */
    private MenuItem mMenuItem;
    /**
     * Starting and current values are compared in enableOrDisableMenuItem: with a starting value
     * of false, switching on makes the current value true and enables save, and switching back off
     * disables it again.
     */
    private boolean initialSwitchCheck;
    private boolean currentSwitchCheck;
    /**
     * Starting code comes from the "currentLanguage" translation key; the current code follows the
     * spinner and is the one sent by save.
     */
    private String initialLanguageCode;
    private String currentLanguageCode;
    /**
     * Both listeners are taken from the context in onAttach and cleared in onDetach.
     */
    AccountDetailsFragmentInteractionListener mInteractionListener;
    /**
     * Read from the arguments in onCreate; onCreateView and setUserDetails use its fields
     * directly, so the fragment must be built with newInstance and a model.
     */
    CurrentUserModel mCurrentUserModel;
    SettingsListener mSettingsListener;


    @OnCheckedChanged(R.id.accountDetailsContentBasedSwitch)
    public void onAccountDetailsContentBasedSwitchChanged(CompoundButton button, boolean checked) {
        currentSwitchCheck = checked;
        enableOrDisableMenuItem();
    }

    @OnItemSelected(R.id.spinner)
    public void onSpinnerItemSelected() {
        currentLanguageCode = Translations.getCodeForLanguage((String) spinner.getSelectedItem());
        enableOrDisableMenuItem();
    }

    /**
     * Android re-creates fragments through this constructor, which is why the model is passed in
     * the arguments bundle.
     */
    public SettingsAccountDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Parcels the model into the arguments so it survives re-creation of the fragment.
     */
    public static SettingsAccountDetailsFragment newInstance(CurrentUserModel currentUserModel) {
        SettingsAccountDetailsFragment fragment = new SettingsAccountDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ACCOUNT_DETAILS_ARG_USER_MODEL, currentUserModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialLanguageCode = Translations.getStringFromKey("currentLanguage");
        // Current starts equal to the initial value, so enableOrDisableMenuItem sees no change
        // until the user acts.
        currentLanguageCode = initialLanguageCode;
        // Without arguments the model stays null and both switch values keep their default of
        // false.
        if (getArguments() != null) {
            mCurrentUserModel = getArguments().getParcelable(ACCOUNT_DETAILS_ARG_USER_MODEL);
            initialSwitchCheck = mCurrentUserModel.showLocalContent;
            currentSwitchCheck = initialSwitchCheck;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mThisView = inflater.inflate(R.layout.fragment_account_details, container, false);
        // Binding must come first, because setUserDetails and setLocalizedStrings use the bound
        // fields.
        ButterKnife.bind(this, mThisView);
        setUserDetails();
        setLocalizedStrings();

        // The language row is shown only for countries that see local content; otherwise it keeps
        // the visibility the layout gives it.
        if (mCurrentUserModel.countrySeesLocalContent) {
            View languageRelativeLayout = mThisView.findViewById(R.id.accountDetailsLanguageWrapper);
            languageRelativeLayout.setVisibility(View.VISIBLE);
        }

        return mThisView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_account_details, menu);
        mMenuItem = menu.findItem(R.id.account_info_load);
        // The item is enabled here; enableOrDisableMenuItem only adjusts it after a later change.
        mMenuItem.setEnabled(true);
        // Clears any progress wheel, so the item shows its normal icon whenever the menu is
        // rebuilt.
        stopMenuLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by returning true, but only the save item starts a
        // request.
        if (item.getItemId() == R.id.account_info_load) {
            // The progress wheel stays up until onTranslationsLoaded or onTranslationsFailed
            // clears it.
            setMenuLoading();
            save();
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        hideKeyboard();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mInteractionListener = (AccountDetailsFragmentInteractionListener) context;
            mSettingsListener = (SettingsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " +
                    "AccountDetailsFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mInteractionListener = null;
        mSettingsListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    public void hideKeyboard() {
        super.onStart();
        // Acts only when the activity has a focused view, whose window token is needed to hide the
        // soft keyboard.
        if (this.getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getWindowToken(),
                    0);
        }
    }

    public void setMenuLoading() {
        if (mMenuItem != null) {
            // Replacing the action view with the progress layout hides the item's icon while a
            // request runs.
            mMenuItem.setActionView(R.layout.progress_wheel);
        }
    }

    public void stopMenuLoading() {
        if (mMenuItem != null) {
            // A null action view restores the item's normal icon.
            mMenuItem.setActionView(null);
        }
    }

    public void setUserDetails() {
        // The switch reflects the stored model, not currentSwitchCheck.
        accountDetailsContentBasedSwitch.setChecked(mCurrentUserModel.showLocalContent);

        // The supported-language list supplies both the spinner entries and the index of the
        // current language.
        List<String> languages = Translations.getSupportedLanguages();
        int languageIndex = languages.indexOf(Translations.getCurrentLanguage());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.language_spinner_item, languages);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Selects the current language by its position in the same list the adapter uses.
        spinner.setSelection(languageIndex);

        setGooglePlusDetails();
    }

    private void setGooglePlusDetails() {
        // The linked-account section is filled and shown only for linked users; otherwise the
        // wrapper is left untouched.
        if (mCurrentUserModel.isGooglePlusUser) {
            googlePlusDetails.setVisibility(View.VISIBLE);
            TextView googlePlusTitleTextView = (TextView) googlePlusDetails.findViewById(
                    R.id.accountDetailsGooglePlusTitleTextView);
            TextView googlePlusAccountTextView = (TextView) googlePlusDetails.findViewById(
                    R.id.googlePlusAccountTextView);

            googlePlusTitleTextView.setText(Translations.getStringFromKey("googlePlusAccount"));

            // The text is the connected message, then the email, then the disconnect text, so the
            // tappable part is always at the end.
            SpannableString spannable = new SpannableString(
                    Translations.getStringFromKey("googlePlusConnected") +
                    mCurrentUserModel.email +
                    Translations.getStringFromKey("googlePlusDisconnect"));
            /* The disconnect text is at the end of the string; the spans cover it
            without its first three characters. */
            final int disconnectCharactersLength = Translations.getStringFromKey(
                    "googlePlusDisconnect").length() - 3;

            // Tapping the disconnect text builds and shows a dialog that asks for an email and
            // password.
            ClickableSpan clickableSpan = new ClickableSpan() {
                // The enclosing fragment is captured so onClick can reach its activity.
                final StandardFragment context = SettingsAccountDetailsFragment.this;

                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context.getActivity());

                    LayoutInflater inflater = context.getActivity().getLayoutInflater();

                    View dialogLayout = inflater.inflate(R.layout.disconnect_gplus_dialog, null);
                    builder.setView(dialogLayout);
                    TextView disconnectTextView = (TextView) dialogLayout.findViewById(R.id.disconnectTextView);
                    final IconlessEditText emailIconlessEditText = (IconlessEditText)
                            dialogLayout.findViewById(R.id.emailIconlessEditText);
                    final IconlessEditText passwordIconlessEditText = (IconlessEditText) dialogLayout.findViewById(
                            R.id.passwordIconlessEditText);
                    final TextView cancelTextView = (TextView) dialogLayout.findViewById(R.id.disconnectCancelTextView);
                    final TextView submitTextView = (TextView) dialogLayout.findViewById(R.id.disconnectSubmitTextView);

                    disconnectTextView.setText(Translations.getStringFromKey("signupWithoutGooglePlus"));
                    emailIconlessEditText.setHintText(Translations.getStringFromKey(
                            "googlePlusDisconnectEmailHint"));
                    emailIconlessEditText.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    passwordIconlessEditText.setHintText(Translations.getStringFromKey(
                            "googlePlusDisconnectPasswordHint"));
                    passwordIconlessEditText.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordIconlessEditText.setTypeface(Typeface.SANS_SERIF);
                    cancelTextView.setText(Translations.getStringFromKey("googlePlusDisconnectCancel"));
                    submitTextView.setText(Translations.getStringFromKey("googlePlusDisconnectSubmit"));

                    // The dialog is created before the watchers so they can capture it and pass it
                    // on to enableClickableTextView.
                    final AlertDialog dialog = builder.create();

                    // Each watcher clears its own field's error and enables submit only while both
                    // fields are non-empty, for example "a@b" and "x", and disables it when either
                    // is emptied.
                    emailIconlessEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            emailIconlessEditText.setErrorText("");
                            if (emailIconlessEditText.getText().length() > 0 &&
                                    passwordIconlessEditText.getText().length() > 0) {
                                enableClickableTextView(dialog, submitTextView);
                            } else {
                                disableClickableTextView(submitTextView);
                            }
                        }
                    });

                    passwordIconlessEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            passwordIconlessEditText.setErrorText("");
                            if (emailIconlessEditText.getText().length() > 0 &&
                                    passwordIconlessEditText.getText().length() > 0) {
                                enableClickableTextView(dialog, submitTextView);
                            } else {
                                disableClickableTextView(submitTextView);
                            }
                        }
                    });

                    // Cancel closes the dialog without sending anything.
                    cancelTextView.setOnClickListener(whatever -> dialog.cancel());

                    dialog.show();
                }

            };
            // All four spans cover the same tail: with a 12-character disconnect text,
            // disconnectCharactersLength is 9 and the spans cover the last 9 characters of the
            // combined string.
            spannable.setSpan(clickableSpan, spannable.length() - disconnectCharactersLength,
                    spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                    spannable.length() - disconnectCharactersLength, spannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A second, inert ClickableSpan turns off the underline, while the first one handles
            // taps.
            spannable.setSpan(new ClickableSpanNoUnderline(), spannable.length() - disconnectCharactersLength,
                    spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                    R.color.dark_grey)), spannable.length() - disconnectCharactersLength,
                            spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            googlePlusAccountTextView.setText(spannable);

            // stops the highlight when tapping the disconnect link
            googlePlusAccountTextView.setHighlightColor(0);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps in the TextView.
            googlePlusAccountTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Greys out submit and stops it from taking clicks; it is re-enabled by the watchers once both
     * fields have text again.
     */
    final void disableClickableTextView(final TextView submitTextView) {
        submitTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.light_grey));
        submitTextView.setClickable(false);
    }

    /**
     * Called on each qualifying text change, so every call replaces the submit listener with a
     * fresh one.
     */
    final void enableClickableTextView(final AlertDialog dialog, final TextView submitTextView) {
        submitTextView.setClickable(true);
        submitTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.hunt_blue));
        submitTextView.setOnClickListener(whatever -> {
            // The fields are found again through the dialog, since this listener only receives the
            // dialog.
            final IconlessEditText emailIconlessEditText = (IconlessEditText)
                    dialog.findViewById(R.id.emailIconlessEditText);
            final IconlessEditText passwordIconlessEditText = (IconlessEditText)
                    dialog.findViewById(R.id.passwordIconlessEditText);
            // The fields are tagged and cleared before each attempt, and on failure both are
            // handed to ErrorHelper.applyErrors with the server response.
            emailIconlessEditText.setErrorTag("email");
            passwordIconlessEditText.setErrorTag("password");
            emailIconlessEditText.setErrorText("");
            passwordIconlessEditText.setErrorText("");

            String email = emailIconlessEditText.getText().toString();
            String password = passwordIconlessEditText.getText().toString();
            mAPIClient.disconnectFromGoogle(email, password, new APIClientResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // On success the user is marked as no longer linked and saved to
                    // MainApplication. The section fades over 400 ms, is hidden, and a snackbar
                    // confirms.
                    dialog.dismiss();
                    mCurrentUserModel.isGooglePlusUser = false;
                    MainApplication.setCurrentUser(mCurrentUserModel);
                    Animation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(400);
                    googlePlusDetails.startAnimation(animation);
                    googlePlusDetails.setVisibility(View.GONE);
                    mSettingsListener.showSnackbar(Translations.getStringFromKey("googlePlusDisconnectSuccess"));
                }

                @Override
                public void onFailure(int statusCode, JSONObject response) {
                    // Errors from the response are applied to both fields, and submit stays
                    // disabled until the next edit re-enables it.
                    IconlessEditText[] editTextsThatMayHaveBeenHit = {
                            emailIconlessEditText,
                            passwordIconlessEditText
                    };
                    ErrorHelper.applyErrors(getActivity(),  editTextsThatMayHaveBeenHit, response);
                    disableClickableTextView(submitTextView);
                }

                @Override
                public void onFinish() {

                }
            });
        });
    }

    final void fetchTranslations() {
        // Passes this fragment as the completion, so the result arrives in onTranslationsLoaded or
        // onTranslationsFailed.
        Translations.fetchTranslations(mAPIClient, this);
    }

    @Override
    public void onTranslationsLoaded() {
        stopMenuLoading();
        if (mMenuItem != null) {
            mMenuItem.setActionView(null);
        }
        // Only the switch value is written into the stored current user here; the language change
        // reaches the rest of the app through the observers.
        CurrentUserModel model = MainApplication.getCurrentUser();
        model.showLocalContent = currentSwitchCheck;
        MainApplication.setCurrentUser(model);
        Translations.notifyLanguageChangeObservers();
        // Leaves this screen first, then tells the host activity that the save succeeded.
        this.getActivity().onBackPressed();
        mInteractionListener.onAccountDetailsSaved();
    }

    @Override
    public void onTranslationsFailed() {
        stopMenuLoading();
        if (mMenuItem != null) {
            mMenuItem.setActionView(null);
        }
        // On a failed translations fetch it leaves the screen and reports a generic translated
        // error.
        this.getActivity().onBackPressed();
        mInteractionListener.onAccountDetailsFailed(
                Translations.getStringFromKey("genericServerFailedError"));
    }

    @Override
    public void setLocalizedStrings() {
        // The null checks let this run when no view is bound; the toolbar title is set through
        // mStandardActivityListener when present.
        if (titleTextView != null) {
            titleTextView.setText(Translations.getStringFromKey("myAccountInfo"));
        }
        if (localContentTextView != null) {
            localContentTextView.setText(Translations.getStringFromKey("myAccountContent"));
        }
        if (mStandardActivityListener != null) {
            mStandardActivityListener.setToolbarTitle(Translations
                    .getStringFromKey("accountDetails"));
        }
    }

    public void save() {
        // Only the language code and local-content flag are sent; the first three values are null.
        mAPIClient.updateUserPreferences(null, null,
                null, currentLanguageCode,
                currentSwitchCheck, new APIClientResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                StandardTracker.log("AccountDetailsFragment - updateAccountDetailsFragment onSuccess");
                // Translations for the chosen language are fetched next, and that callback
                // completes the save.
                fetchTranslations();
            }

            @Override
            public void onFailure(int statusCode, JSONObject response) {
                StandardTracker.log("AccountDetailsFragment - updateAccountDetailsFragment onFailure");
                // A failed request leaves the screen and reports a generic translated error to the
                // host activity.
                getActivity().onBackPressed();
                mInteractionListener.onAccountDetailsFailed(
                        Translations.getStringFromKey("genericServerFailedError"));
            }

            @Override
            public void onFinish() {
                StandardTracker.log("AccountDetailsFragment - updateAccountDetailsFragment onFinish");
            }
        });
    }

    public void enableOrDisableMenuItem() {
        if (mMenuItem != null) {
            // Save is disabled only when both the switch and the language match their starting
            // values; a change to either enables it.
            if (initialSwitchCheck == currentSwitchCheck &&
                    initialLanguageCode.equals(currentLanguageCode)) {
                mMenuItem.setEnabled(false);
            } else {
                mMenuItem.setEnabled(true);
            }
        }
    }

    /**
     * This interface provides contracts for communication with an activity that contains this fragment.
     */
    public interface AccountDetailsFragmentInteractionListener {
        /**
         * Receives a translated generic error when the save or the translations fetch fails.
         */
        void onAccountDetailsFailed(String message);
        /**
         * Called after the stored user is updated and the screen has been left.
         */
        void onAccountDetailsSaved();
    }

    /**
     * Dummy onClick for clickableSpan to remove the underline.
     */
    private class ClickableSpanNoUnderline extends ClickableSpan {

        public ClickableSpanNoUnderline() {
            super();
        }

        @Override
        public void onClick(View widget) {

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the default link styling from ClickableSpan and only removes the underline.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
