package talmefen.shoptap.talmefen.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.activities.AddNoteActivity;
import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.helpers.AfterTextChangedWatcher;
import talmefen.shoptap.talmefen.helpers.CurrencyHelper;
import talmefen.shoptap.talmefen.helpers.ErrorHelper;
import talmefen.shoptap.talmefen.helpers.MenuButtonTextWatcher;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.helpers.TagHelper;
import talmefen.shoptap.talmefen.interfaces.AddNoteListener;
import talmefen.shoptap.talmefen.interfaces.ErrorViewHelper;
import talmefen.shoptap.talmefen.interfaces.MenuButtonTextWatcherListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;
import talmefen.shoptap.talmefen.transactions.AddNoteTransaction.EditFormTransaction;
import talmefen.shoptap.talmefen.views.IconEditText;
import talmefen.shoptap.talmefen.views.IconEditTextMultiline;

/**
 * The add-a-note form: the chosen image, name, description, price in the note's currency, and
 * tags. The image starts as the largest one the page offered; tapping it opens the image picker,
 * which writes its choice into this fragment's NoteModel (passed under ARG_NOTE_MODEL) before
 * coming back. The checkmark posts the note to the post url and, on success, ends the activity
 * through AddNoteActivity.onFindAddedSuccess. A name is required.
 * <p/>
 * The entered values live in the NoteModel (and the tags text here) while the form is off screen,
 * and are put back into the fields each time the view is rebuilt.
 */
@FragmentStyle(iconUpState = MaterialMenuDrawable.IconState.ARROW)
public class AddNoteFragment extends StandardFragment implements MenuButtonTextWatcherListener {

    /**
     * Key of the NoteModel in this fragment's arguments and in the bundle handed to the image
     * picker.
     */
    public static final String ARG_NOTE_MODEL = "NOTE_MODEL";

    private static final int MENU_ITEM_POST_NOTE = Menu.FIRST;
    private static final String STATE_TAGS_TEXT = "TAGS_TEXT";

    ImageView mImageView;
    IconEditText mNameField;
    IconEditTextMultiline mDescriptionField;
    TextView mCurrencyTextView;
    IconEditText mPriceField;
    IconEditText mTagsField;

    private AddNoteListener mAddNoteListener;
    private MenuItem mPostMenuItem;
    private TagHelper mTagHelper;

    private String mImageResults;
    private String mPostUrl;
    private NoteModel mNoteModel;
    /**
     * Holds the NoteModel under ARG_NOTE_MODEL; the same bundle goes to the image picker, so the
     * picker's choice lands in mNoteModel.
     */
    private Bundle mNoteBundle;
    private String mTagsText = "";
    private boolean mPosting;

    public static AddNoteFragment newInstance(String imageResults, NoteModel noteModel, String postUrl) {
        AddNoteFragment fragment = new AddNoteFragment();
        Bundle args = new Bundle();
        args.putString(EditFormTransaction.ARG_IMAGE_RESULTS, imageResults);
        args.putParcelable(ARG_NOTE_MODEL, noteModel);
        args.putString(EditFormTransaction.ARG_POST_URL, postUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mAddNoteListener = (AddNoteListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AddNoteListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mImageResults = getArguments().getString(EditFormTransaction.ARG_IMAGE_RESULTS);
            mNoteModel = getArguments().getParcelable(ARG_NOTE_MODEL);
            mPostUrl = getArguments().getString(EditFormTransaction.ARG_POST_URL);
        }
        if (mNoteModel == null) {
            mNoteModel = new NoteModel();
        }
        // Chosen once per fragment: a later "no image" pick from the picker must stay null.
        if (savedInstanceState != null) {
            mTagsText = savedInstanceState.getString(STATE_TAGS_TEXT, "");
        } else if (mNoteModel.imageUrl == null) {
            mNoteModel.imageUrl = firstImageUrl(mImageResults);
        }
        mNoteBundle = new Bundle();
        mNoteBundle.putParcelable(ARG_NOTE_MODEL, mNoteModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_add_note, container, false);
        mImageView = (ImageView) rootView.findViewById(R.id.add_note_image);
        mNameField = (IconEditText) rootView.findViewById(R.id.add_note_name);
        mDescriptionField = (IconEditTextMultiline) rootView.findViewById(R.id.add_note_description);
        mCurrencyTextView = (TextView) rootView.findViewById(R.id.add_note_currency);
        mPriceField = (IconEditText) rootView.findViewById(R.id.add_note_price);
        mTagsField = (IconEditText) rootView.findViewById(R.id.add_note_tags);

        mPriceField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mNameField.setErrorTag("product_name");
        mDescriptionField.setErrorTag("contents");
        mPriceField.setErrorTag("price");
        mTagsField.setErrorTag("tags");

        // Setup tag helper to adjust icon and edittext sizes when tags are entered
        mTagHelper = new TagHelper();
        mTagHelper.adjustIconAndEditTextSizeForTags(getActivity(), mTagsField);

        mImageView.setOnClickListener(v -> openImagePicker());
        setLocalizedStrings();
        return rootView;
    }

    /**
     * Runs after the fields restored their own saved text, so the form shows the model's values.
     * The watchers are added afterwards, so filling the fields does not count as editing.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (mNameField != null) {
            showNote();
            bindListenersToInputFields();
            updateMenuItem();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A post in flight was cancelled by StandardFragment.onPause.
        if (mPosting) {
            mPosting = false;
            stopMenuLoading();
            updateMenuItem();
        }
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        readForm();
        outState.putString(STATE_TAGS_TEXT, mTagsText);
    }

    @Override
    public void onDestroyView() {
        // The entered values are kept for the rebuilt view.
        readForm();
        super.onDestroyView();
        mImageView = null;
        mNameField = null;
        mDescriptionField = null;
        mCurrencyTextView = null;
        mPriceField = null;
        mTagsField = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAddNoteListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mPostMenuItem = menu.add(Menu.NONE, MENU_ITEM_POST_NOTE, Menu.NONE,
                Translations.getStringFromKey("actionButtonTitleAAFSubmitCheckmark"));
        mPostMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        updateMenuItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ITEM_POST_NOTE) {
            postNote();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTitle() {
        return Translations.getStringFromKey("addANotePageTitle");
    }

    @Override
    public void setLocalizedStrings() {
        if (mNameField != null) {
            mNameField.setHintText(Translations.getStringFromKey("addNoteHintForName"));
        }
        if (mDescriptionField != null) {
            mDescriptionField.setHintText(Translations.getStringFromKey("addNoteHintForDescription"));
        }
        if (mPriceField != null) {
            mPriceField.setHintText(Translations.getStringFromKey("addNoteHintForPrice"));
        }
        if (mTagsField != null) {
            mTagsField.setHintText(Translations.getStringFromKey("addNoteHintForTags"));
        }
        if (mPostMenuItem != null) {
            mPostMenuItem.setTitle(Translations.getStringFromKey("actionButtonTitleAAFSubmitCheckmark"));
        }
    }

    /**
     * The first image url of the results, which the page hands on largest first; null without
     * images.
     */
    static String firstImageUrl(String imageResults) {
        try {
            if (imageResults != null) {
                JSONArray images = new JSONObject(imageResults).optJSONArray("images");
                if (images != null && images.length() > 0) {
                    return images.getJSONObject(0).getString("url");
                }
            }
        } catch (JSONException e) {
            StandardTracker.logException(e);
        }
        return null;
    }

    private void showNote() {
        (mNoteModel.imageUrl != null ? MainApplication.getPicasso().load(mNoteModel.imageUrl)
                : MainApplication.getPicasso().load(R.drawable.img_not_found))
                .placeholder(R.drawable.image_picker_placeholder)
                .fit()
                .centerInside()
                .into(mImageView);
        mNameField.setText(mNoteModel.product_name == null ? "" : mNoteModel.product_name);
        mDescriptionField.setText(mNoteModel.contents == null ? "" : mNoteModel.contents);
        mPriceField.setText(mNoteModel.price == null ? "" : mNoteModel.price);
        mCurrencyTextView.setText(mNoteModel.getCurrencySymbol());
        mTagsField.setText(new SpannableStringBuilder(mTagsText));
        mTagHelper.addTagSpans(getActivity(), mTagsField.getText());
    }

    private void readForm() {
        if (mNameField != null) {
            mNoteModel.product_name = mNameField.getText().toString().trim();
            mNoteModel.contents = mDescriptionField.getText().toString().trim();
            String price = mPriceField.getText().toString().trim();
            mNoteModel.price = price.isEmpty() ? null : price;
            mTagsText = mTagsField.getText().toString();
        }
    }

    private void bindListenersToInputFields() {
        // Editing a field clears the server error shown on it. These come first, so the
        // checkmark's watcher below no longer sees the old error on the name.
        for (final IconEditText field : new IconEditText[]{mNameField, mDescriptionField, mPriceField, mTagsField}) {
            field.addTextChangedListener(new AfterTextChangedWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    if (field.hasError()) {
                        field.setErrorText("");
                    }
                }
            });
        }
        // A watcher for the only required field keeps the checkmark in step with it.
        mNameField.addTextChangedListener(new MenuButtonTextWatcher(this, Arrays.asList(mNameField)));
        mTagsField.addTextChangedListener(new AfterTextChangedWatcher() {
            private String lastString = mTagsField.getText().toString();

            @Override
            public void afterTextChanged(Editable editable) {
                String currentString = editable.toString();
                // Tag spans are re-applied only when the text really changed.
                if (!lastString.equals(currentString)) {
                    lastString = currentString;
                    mTagHelper.addTagSpans(getActivity(), editable);
                }
            }
        });
    }

    private void openImagePicker() {
        if (mAddNoteListener != null) {
            readForm();
            mAddNoteListener.changeToImagePicker(mImageResults, mNoteBundle);
        }
    }

    @Override
    public void setMenuItemEnabled(boolean enable) {
        if (mPostMenuItem != null) {
            mPostMenuItem.setEnabled(enable && !mPosting);
        }
    }

    @Override
    public void pressMenuCheckmark() {
        if (mPostMenuItem != null && mPostMenuItem.isEnabled()) {
            postNote();
        }
    }

    private void updateMenuItem() {
        setMenuItemEnabled(mNameField != null && !mNameField.isEmpty() && !mNameField.hasError());
    }

    /**
     * Posts the form to the post url. An empty price is sent as none, and then no currency goes
     * with it either.
     */
    final void postNote() {
        if (mPosting || mNameField == null) {
            return;
        }
        readForm();
        if (TextUtils.isEmpty(mNoteModel.product_name)) {
            updateMenuItem();
            return;
        }
        mPosting = true;
        startMenuLoading();

        String price = mNoteModel.price;
        String currencyCode = price == null ? null : CurrencyHelper.currencyCode(mNoteModel.getCurrencySymbol());

        mAPIClient.postNewNote(mPostUrl,
                mNoteModel.product_page_url,
                mNoteModel.imageUrl,
                mNoteModel.product_name,
                mNoteModel.contents,
                mNoteModel.domain,
                price,
                mTagsText,
                currencyCode,
                new APIClientResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        if (getActivity() instanceof AddNoteActivity) {
                            ((AddNoteActivity) getActivity()).onFindAddedSuccess();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, JSONObject response) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (response == null) {
                            Toast.makeText(getActivity(), Translations.getStringFromKey("genericServerFailedError"),
                                    Toast.LENGTH_LONG).show();
                        } else if (mNameField != null) {
                            ErrorViewHelper[] fields = {mNameField, mDescriptionField, mPriceField, mTagsField};
                            ErrorHelper.applyErrors(getActivity(), fields, response);
                        }
                    }

                    @Override
                    public void onFinish() {
                        mPosting = false;
                        stopMenuLoading();
                        updateMenuItem();
                    }
                });
    }

    private void startMenuLoading() {
        if (mPostMenuItem != null) {
            mPostMenuItem.setEnabled(false);
            mPostMenuItem.setActionView(R.layout.progress_wheel);
        }
    }

    private void stopMenuLoading() {
        if (mPostMenuItem != null) {
            mPostMenuItem.setActionView(null);
        }
    }
}
