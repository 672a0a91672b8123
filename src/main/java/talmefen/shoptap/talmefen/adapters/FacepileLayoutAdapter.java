/*
 * Keeps at most MAX_NUMBER_OF_FACES voters copied from the given list, together with a separate
 * total vote count, and hands both to a FacepileLayout once it is bound.
 */
package talmefen.shoptap.talmefen.adapters;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import talmefen.shoptap.talmefen.interfaces.FacepileLayoutAdapterListener;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.views.FacepileLayout;

public class FacepileLayoutAdapter {
    public static final int MAX_NUMBER_OF_FACES = 20;
    private FacepileLayoutAdapterListener mFacepileLayoutAdapterListener;
    private List<UserModel> voters;
    private int numVoters;

    public void setDataSetChangedListener (FacepileLayoutAdapterListener listener) {
        mFacepileLayoutAdapterListener = listener;
    }

    public FacepileLayoutAdapter (@NonNull List<UserModel> voters, int numVoters) {
        // The total is kept as given, so it can exceed the faces kept: passing 35 voters and a
        // count of 35 keeps 20 faces while numVoters stays 35.
        final int nVotersToShow = Math.min(voters.size(), MAX_NUMBER_OF_FACES);

        this.voters = new ArrayList<>(nVotersToShow);
        this.numVoters = numVoters;
        for (int i = 0; i < nVotersToShow; i++) {
            this.voters.add(voters.get(i));
        }
    }

    public void notifyHasBeenBoundToLayout (FacepileLayout layout) {
        layout.notifyVotersAdded (voters, false, numVoters);
    }
}
