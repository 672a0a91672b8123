/*
 * Shows a tag picker with translated header texts, then loads recommended tags from the server and
 * falls back to locally stored onboarding tags when the server returns none. The list is passed
 * through TagsDB.reconcileTagSelectionsWithHippoTags before being handed to the adapter, and the
 * view switcher moves to its next child once data arrives. Tapping a tag posts a follow request
 * for its name. The X icon plays a circular reveal and finishes the activity when the animation
 * ends.
 */
package talmefen.shoptap.talmefen.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.TagPickerLayoutAdapter;
import talmefen.shoptap.talmefen.databases.TagsDB;
import talmefen.shoptap.talmefen.interfaces.TagPickerLayoutListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.TagModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;
import talmefen.shoptap.talmefen.services.TagFollowService;
import talmefen.shoptap.talmefen.util.CustomAnimation;
import talmefen.shoptap.talmefen.views.TagPickerLayout;

public class TagPickerFragment extends Fragment {

    ViewSwitcher mViewSwitcher;
    TagPickerLayout mTagPickerLayout;
    private TextView mHeaderTextView;
    private TextView mSubHeaderTextView;
    View mCircularRevealOverlayView;
    ImageView mXImageView;
    TagPickerLayoutAdapter mTagPickerLayoutAdapter;
    /**
     * Created in onCreate, so it exists before the server response arrives and appends to it.
     */
    List<TagModel> mTagModels;

    public static TagPickerFragment newInstance(){
        return new TagPickerFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTagModels = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_tag_picker, container, false);
        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.tag_picker_vs);
        mTagPickerLayout = (TagPickerLayout) view.findViewById(R.id.tag_picker_tpl);
        mHeaderTextView = (TextView) view.findViewById(R.id.tag_picker_title_tv);
        mSubHeaderTextView = (TextView) view.findViewById(R.id.tag_picker_description_tv);
        mCircularRevealOverlayView = view.findViewById(R.id.colored_reveal_overlay_v);
        mXImageView = (ImageView) view.findViewById(R.id.tag_picker_x_iv);

        mHeaderTextView.setText(Translations.getStringFromKey("editTagsTitle"));
        mSubHeaderTextView.setText(Translations.getStringFromKey("editTagsSubtitle"));

        mTagPickerLayout.shouldWiggle(true);

        mTagPickerLayout.setTagPickerLayoutListener(
                new TagPickerLayoutListener() {
                    @Override
                    public void onTagClicked(TagModel tagModel) {
                        // Each tap builds a TagFollowService from the tag's name and posts it;
                        // long clicks are ignored.
                        TagFollowService.fromTagName(tagModel.getName()).post();
                    }

                    @Override
                    public void onTagLongClicked(TagModel tagModel) {

                    }
                }
        );

        // The request is asynchronous: the view is returned first and the picker is filled later
        // in onSuccess. Only onSuccess is handled here.
        new APIClient(getActivity()).getRecommendedTags(new APIClientResponseHandler() {
            @Override public void onSuccess(int statusCode, JSONObject response) {
                try {
                    JSONArray availableTags = response.getJSONArray("tags");

                    // Each array entry is read as a tag name string and becomes one TagModel; for
                    // example, ["a","b"] yields two models.
                    if (availableTags.length() > 0) {
                        for (int availableTagsIterator = 0; availableTagsIterator < availableTags.length(); availableTagsIterator++) {
                            mTagModels.add(new TagModel(availableTags.getString(availableTagsIterator)));
                        }

                        // The switcher advances before the adapter is set, in both branches.
                        mViewSwitcher.showNext();
                        // The adapter shows the list returned by the reconcile call, not
                        // mTagModels directly.
                        mTagPickerLayoutAdapter = new TagPickerLayoutAdapter(TagsDB.reconcileTagSelectionsWithHippoTags(mTagModels));
                        mTagPickerLayout.setAdapter(mTagPickerLayoutAdapter);
                    } else {
                        // No remote tags; we'll use the local onboarding tags
                        mViewSwitcher.showNext();
                        // With an empty remote array, tags stored under the "onboarding" source
                        // type are used instead.
                        mTagModels.addAll(TagsDB.getTagsBySourceType("onboarding"));
                        mTagPickerLayoutAdapter = new TagPickerLayoutAdapter(TagsDB.reconcileTagSelectionsWithHippoTags(mTagModels));
                        mTagPickerLayout.setAdapter(mTagPickerLayoutAdapter);
                    }
                } catch (JSONException e) {
                    // A missing "tags" array or a non-string entry ends here: showNext runs only
                    // after the loop, so the switcher is not advanced and no adapter is set.
                    e.printStackTrace();
                }
            }
        });

        mXImageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The X icon, the overlay view and the white color are passed to
                        // CustomAnimation.circularReveal, with a listener that runs when the
                        // animation ends.
                        CustomAnimation.circularReveal(mXImageView, mCircularRevealOverlayView, ContextCompat.getColor(getContext(), R.color.white),
                                new AnimatorListenerAdapter(){
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        // getActivity() returns null if the fragment detached
                                        // during the animation, so finish is called only while
                                        // attached.
                                        if(getActivity() != null) getActivity().finish();
                                    }
                                });
                    }
                }
        );

        return view;
    }
}
