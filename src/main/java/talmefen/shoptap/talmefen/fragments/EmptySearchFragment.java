/*
 * Shows an empty-search-results message and, when the creation arguments ask for it, a
 * call-to-action text plus a floating action button driven through the hosting activity.
 * newInstance stores the copy text and a flag in the argument bundle, and onAttach takes the
 * activity as both BrowseTransitionListener and FabListener. onCreateView binds the views and
 * calls setLocalizedStrings, which reads the arguments to either show the button with
 * create-content options or hide it along with the bottom view. The button is hidden again when
 * the view is destroyed, and both listeners are dropped on detach.
 */
package talmefen.shoptap.talmefen.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.helpers.FabOptionsHelper;
import talmefen.shoptap.talmefen.interfaces.BrowseTransitionListener;
import talmefen.shoptap.talmefen.interfaces.FabListener;
import talmefen.shoptap.talmefen.models.Translations;

public class EmptySearchFragment extends StandardFragment {
    private static final String ARG_BUNDLE_COPY = "COPY";
    private static final String ARG_BUNDLE_FAB = "FAB";

    private BrowseTransitionListener mBrowseTransitionListener;
    private FabListener mFabListener;

    @Bind(R.id.tvEmptySearchResultsState) TextView tvEmptySearchResults;
    @Bind(R.id.tvEmptySearchResultsCTA) TextView tvEmptySearchResultsCTA;
    @Bind(R.id.empty_search_bottom_view) View emptySearchBottomView;

    public static EmptySearchFragment newInstance(String emptySearchCopy, boolean shouldShowFab) {
        EmptySearchFragment fragment = new EmptySearchFragment();
        Bundle arguments = new Bundle();

        arguments.putString(EmptySearchFragment.ARG_BUNDLE_COPY, emptySearchCopy);
        arguments.putBoolean(EmptySearchFragment.ARG_BUNDLE_FAB, shouldShowFab);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Both casts share one try, so a context lacking either interface fails here and is
            // rethrown with the context's text in the message.
            mBrowseTransitionListener = (BrowseTransitionListener) context;
            mFabListener = (FabListener) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FabListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_empty, container, false);
        ButterKnife.bind(this, view);

        this.setLocalizedStrings();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mFabListener is still set here because onDetach, which clears it, runs after
        // onDestroyView in the fragment lifecycle.
        mFabListener.hideFab();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mFabListener = null;
        mBrowseTransitionListener = null;

    }

    @Override
    public void setLocalizedStrings() {
        // The null checks let this run when the views are not bound, such as before onCreateView.
        if (tvEmptySearchResults != null) {
            tvEmptySearchResults.setText(Translations.getStringFromKey("searchResultsEmpty"));
        }

        // The call-to-action branch needs arguments, a bound CTA view and a true flag; getBoolean
        // returns false for a missing key, so newInstance(copy, false) or absent arguments fall to
        // the else branch and hide both the button and the bottom view.
        if (getArguments() != null && tvEmptySearchResultsCTA != null && getArguments().getBoolean(ARG_BUNDLE_FAB)) {
            tvEmptySearchResultsCTA.setText(getArguments().getString(ARG_BUNDLE_COPY));

            mFabListener.displayFab(ContextCompat.getColor(getContext(), R.color.hunt_red), ContextCompat.getDrawable(getContext(), R.drawable.ic_action_new));
            // The create-content options are built from the browse listener held since onAttach.
            mFabListener.setFabOptions(FabOptionsHelper.getCreateContentOptions(mBrowseTransitionListener));
        } else {
            mFabListener.hideFab();
            emptySearchBottomView.setVisibility(View.GONE);
        }

    }
}
