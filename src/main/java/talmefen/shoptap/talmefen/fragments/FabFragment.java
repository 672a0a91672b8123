/*
 * Base for fragments that show the activity's floating action button while visible. onAttach
 * requires the activity to implement FabListener and BrowseTransitionListener, onStart shows the
 * button in the colour and icon the subclass returns, and onDestroyView hides it again.
 */
package talmefen.shoptap.talmefen.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.interfaces.BrowseTransitionListener;
import talmefen.shoptap.talmefen.interfaces.FabListener;

public abstract class FabFragment extends StandardFragment {
    protected BrowseTransitionListener mBrowseTransitionListener;
    protected FabListener mFabListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mFabListener = (FabListener) context;
            mBrowseTransitionListener = (BrowseTransitionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FabListener, BrowseTransitionListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A subclass can return 0 from getFabColor to skip showing the button; the default returns
        // a resource colour, so it always shows.
        if (getFabColor() != 0) {
            mFabListener.displayFab(getFabColor(), getFabIcon());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mFabListener.hideFab();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the FAB listener is cleared here; mBrowseTransitionListener keeps its reference.
        mFabListener = null;
    }

    /**
     * Subclasses override this and getFabIcon to change the button; both read resources through
     * getContext, so they need the fragment to be attached.
     */
    protected int getFabColor() {
        return ContextCompat.getColor(getContext(), R.color.hunt_red);
    }

    protected Drawable getFabIcon() {
        return ContextCompat.getDrawable(getContext(), R.drawable.ic_action_new);
    }
}
