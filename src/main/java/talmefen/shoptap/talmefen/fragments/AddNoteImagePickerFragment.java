package talmefen.shoptap.talmefen.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.picasso.Callback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.transactions.AddNoteTransaction.ImagePickerTransaction;

@FragmentStyle(iconUpState = MaterialMenuDrawable.IconState.ARROW)
public class AddNoteImagePickerFragment extends StandardFragment {
    private View mView;
    private Bundle mBundle;
    private NoteModel mUpdatedNoteModel;
    private String[] mImageSize;
    private ImagePickerDataAdapter mImagePickerAdapter;


    @Bind(R.id.addFind_imagePickerList) GridView mlvImagePicker;
    @Bind(R.id.tvNoImagesFound) TextView mtvNoImagesFound;
    @Bind(R.id.tvReportAProblem) TextView mtvReportAProblem;
    @Bind(R.id.rlNoImages) RelativeLayout rlNoImages;

    @Override
    public void setLocalizedStrings() {
        if (mtvNoImagesFound != null) {
            mtvNoImagesFound.setText(Translations.getStringFromKey("addNoteImagePickerEmpty"));
        }

        if (mtvReportAProblem != null) {
            mtvReportAProblem.setText(Translations.getStringFromKey("reportAProblem"));
        }
    }

    @OnClick(R.id.tvReportAProblem)
    public void reportProblem() {
        // Fetch the note model
        NoteModel note = mBundle.getParcelable(AddNoteFragment.ARG_NOTE_MODEL);

        HashMap<String, String> properties = new HashMap<>();
        properties.put("url", note.domain);

        // Report a bad image domain
        StandardTracker.track("Android: AAF Report a Problem", properties);

        // Change the button to done and make sure they cant hit it again
        mtvReportAProblem.setText(Translations.getStringFromKey("reportAProblemDone"));
        mtvReportAProblem.setEnabled(false);
    }

    /**
     * Return a new AddNoteImagePickerFragment object with the proper bundle variables.
     * We'll need the crawl results to know which images are available and we'll need to
     * send a return bundle with the NoteModel as it's updated.
     */
    public static AddNoteImagePickerFragment newInstance(String crawlResults, Bundle noteResults) {
        AddNoteImagePickerFragment fragment = new AddNoteImagePickerFragment();
        Bundle args = new Bundle();
        args.putString(ImagePickerTransaction.ARG_IMAGE_RESULTS, crawlResults);
        args.putParcelable(ImagePickerTransaction.ARG_NOTE_RESULTS, noteResults);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_note_image_picker, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Fetch the image results from the image crawling
            String imageCrawlResults = getArguments().getString(ImagePickerTransaction.ARG_IMAGE_RESULTS);

            // Fetch the NoteModel and objects associated with it
            mBundle = getArguments().getParcelable(ImagePickerTransaction.ARG_NOTE_RESULTS);
            setCrawlResults(imageCrawlResults);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_add_note_image_picker, container, false);
        ButterKnife.bind(this, mView);

        mlvImagePicker.setAdapter(mImagePickerAdapter);

        if (mImagePickerAdapter != null && mImagePickerAdapter.getCount() <= 1) {
            rlNoImages.setVisibility(View.VISIBLE);
        }

        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public String getTitle() {
        return Translations.getStringFromKey("addANoteImagePickerTitle");
    }

    private void setCrawlResults(String jsonString) {
        mImagePickerAdapter = new ImagePickerDataAdapter(getContext(), R.layout.image_picker_item, R.id.imagePickerButton);
        NoteModel noteModel = mBundle.getParcelable(AddNoteFragment.ARG_NOTE_MODEL);

        try {
            if (jsonString != null && new JSONObject(jsonString).has("images")) {
                // Fetch all the crawled images from the server
                JSONArray images = new JSONObject(jsonString).getJSONArray("images");
                mImageSize = new String[images.length() + 1];

                for (int imgIndex = 0; imgIndex < images.length(); imgIndex++) {
                    // Grab the image URL and store it
                    String url = images.getJSONObject(imgIndex).getString("url");
                    mImagePickerAdapter.add(url);

                    // Set the default position for the selected value
                    if (url.equals(noteModel.imageUrl)) {
                        mImagePickerAdapter.setSelectedPos(imgIndex);
                    }

                    // Combine the width and height and store it
                    String imageSize = images.getJSONObject(imgIndex).getString("width") + "x" + images.getJSONObject(imgIndex).getString("height");
                    mImageSize[imgIndex] = imageSize;
                }
            } else {
                mImageSize = new String[1];
            }
        } catch (JSONException e) {
            // Silent failure but report it
            Log.e("Add Find", "Failed to parse image crawling results");
            if (mImageSize == null) {
                mImageSize = new String[1];
            }
        }

        // Add "none" to the list on the bottom
        mImagePickerAdapter.add(null);
        mImageSize[mImageSize.length - 1] = "1000x1000";
    }

    class ImagePickerDataAdapter extends ArrayAdapter<String> {
        private int mSelectedPos, mResource, mImagePickerResource;
        private LinearLayout mOldView;

        public ImagePickerDataAdapter(Context context, int resource, int imagePickerResource) {
            super(context, resource);
            mResource = resource;
            mImagePickerResource = imagePickerResource;
        }

        /**
         * Set the selected value of the position right away.
         */
        public void setSelectedPos(int position) {
            mSelectedPos = position;

            notifyDataSetChanged();
        }

        /**
         * This method is called when a user selects a specific view. We make sure
         * this view remains set to visible and the old view is no longer visible
         * to the user.
         */
        public void selectView(LinearLayout newView, int position) {
            newView.setVisibility(View.VISIBLE);

            // Hide the old view if it was set previously and if it's
            // not identical to the newView
            if (mOldView != null && mOldView != newView) {
                mOldView.setVisibility(View.GONE);
            }

            notifyDataSetChanged();
            mOldView = newView;
            mSelectedPos = position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Create a new object and assign the imageUrl
            final NoteModel singleNoteModel = new NoteModel();
            singleNoteModel.imageUrl = getItem(position);

            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(mResource, parent, false);
            }

            // Fetch the button and select view
            final ImageView bImagePicker = (ImageView) view.findViewById(mImagePickerResource);
            final ProgressBar pbImageLoading = (ProgressBar) view.findViewById(R.id.pbImageLoading);
            final LinearLayout llSelected = (LinearLayout) view.findViewById(R.id.llSelected);
            llSelected.setVisibility(View.GONE);

            // Make the progress bar visible
            if (bImagePicker.getBackground() == null && getCount() != 1 && position != getCount() - 1) {
                pbImageLoading.setVisibility(View.VISIBLE);
            }

            // Check to see if this is the default selected image
            if (position == mSelectedPos && getCount() != 1) {
                llSelected.setVisibility(View.VISIBLE);
                mOldView = llSelected;
            }

            // Set the width and height of the image
            TextView imageSize = (TextView) view.findViewById(R.id.tvImageSize);
            imageSize.setText(mImageSize[position]);

            // Assign the image URL we're using to the tag of the bImagePicker object
            bImagePicker.setTag(singleNoteModel);

            // Load the given imageUrl. If there is none, load the not-found image.
            (singleNoteModel.imageUrl != null ? MainApplication.getPicasso().load(singleNoteModel.imageUrl)
                    : MainApplication.getPicasso().load(R.drawable.img_not_found))
                    .placeholder(R.drawable.image_picker_placeholder)
                    .fit()
                    .centerCrop()
                    .into(bImagePicker, new Callback() {
                        @Override
                        public void onSuccess() {
                            pbImageLoading.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            pbImageLoading.setVisibility(View.INVISIBLE);
                        }
                    });

            // Listen for when this button gets clicked
            bImagePicker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Grab the model from the given button
                    mUpdatedNoteModel = (NoteModel) v.getTag();

                    // Update the selected view
                    selectView(llSelected, position);

                    // Fetch the original model and assign the imageUrl variable
                    NoteModel oldNoteModel = mBundle.getParcelable(AddNoteFragment.ARG_NOTE_MODEL);
                    oldNoteModel.imageUrl = mUpdatedNoteModel.imageUrl;

                    // Return to AddNoteFragment with the proper bundle arguments
                    mStandardActivityListener.onBackPressed();
                }
            });

            return view;
        }
    }
}
