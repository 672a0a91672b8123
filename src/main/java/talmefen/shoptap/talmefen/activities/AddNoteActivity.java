/*
 * Runs a multi-step add-note flow inside one activity. On a fresh start it begins with a web view
 * step, loading the URL from the launching intent. The steps then call back through the
 * AddNoteListener methods to switch to the image picker or the edit form, passing data on in
 * argument bundles. The post URL is read from the launching intent only when the edit form is
 * built. onFindAddedSuccess ends the flow by returning RESULT_OK to the caller.
 */
package talmefen.shoptap.talmefen.activities;

import android.os.Bundle;
import android.view.Menu;

import com.balysv.materialmenu.MaterialMenuDrawable;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.interfaces.AddNoteListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.transactions.AddNoteTransaction.EditFormTransaction;
import talmefen.shoptap.talmefen.transactions.AddNoteTransaction.ImagePickerTransaction;
import talmefen.shoptap.talmefen.transactions.AddNoteTransaction.WebViewTransaction;

public class AddNoteActivity extends StandardActivity implements AddNoteListener {

    /**
     * Intent extra key for the first page to load. It is read once, in onCreate, and only on a
     * fresh start.
     */
    public static String ARG_STARTING_URL = "STARTING_URL";
    public static String ARG_POST_URL = "POST_URL";

    /**
     * Request code that BrowseActivity passes to startActivityForResult; its onActivityResult
     * matches on it to show the success snackbar.
     */
    public static final int ADD_FIND_ACTIVITY_REQUEST_CODE = 1010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_anote);
        buildToolbar(MaterialMenuDrawable.IconState.X);
        mSlideOutAnim = R.anim.slide_out_activity;
        // The first step is started only when there is no saved state, so a recreated activity
        // does not push a second web view step on top of its earlier one.
        if (savedInstanceState == null) {
            //if we have not already created the activity (new entry point)

            String startingURL = getIntent().getStringExtra(ARG_STARTING_URL);

            Bundle args = new Bundle();
            // The URL is re-keyed from the intent's extra key to the transaction's own key; it is
            // null if the caller set no extra.
            args.putString(WebViewTransaction.ARG_STARTING_URL, startingURL);
            new WebViewTransaction().startTransaction(this, args);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setToolbarTitle(Translations.getStringFromKey("addANotePageTitle"));
    }

    //============================================================================================
    // Cycle Methods
    //============================================================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_a_note, menu);
        return true;
    }

    //============================================================================================
    // AddNoteListener Methods
    //============================================================================================




    @Override
    public void changeToEditForm(String imageResults, String url, String name, String domain) {
        // The note is seeded only with page data from the web step: URL, name and domain. The edit
        // form fills in the rest.
        NoteModel note = new NoteModel();
        note.product_page_url = url;
        note.product_name = name;
        note.domain = domain;

        Bundle args = new Bundle();
        args.putString(EditFormTransaction.ARG_IMAGE_RESULTS, imageResults);
        // This key is a literal here, so whatever reads the model from these args must use the
        // same "MODEL" string.
        args.putParcelable("MODEL", note);
        // The post URL is taken from the launching intent each time the form is built, so it
        // survives any number of back-and-forth steps.
        args.putString(EditFormTransaction.ARG_POST_URL, getIntent().getStringExtra(ARG_POST_URL));

        new EditFormTransaction().startTransaction(this, args);
    }

    @Override
    public void changeToImagePicker(String imageResults, Bundle noteBundle) {

        Bundle args = new Bundle();
        args.putString(ImagePickerTransaction.ARG_IMAGE_RESULTS, imageResults);
        args.putParcelable(ImagePickerTransaction.ARG_NOTE_RESULTS, noteBundle);

        new ImagePickerTransaction().startTransaction(this, args);
    }


    /**
     * Returns RESULT_OK so the caller can react (BrowseActivity shows a success snackbar).
     * overridePendingTransition comes after finish so the slide-out applies to this closing
     * activity.
     */
    public void onFindAddedSuccess() {
        setResult(RESULT_OK);
        finish();

        overridePendingTransition(R.anim.hold_activity, R.anim.slide_out_activity);
    }

}
