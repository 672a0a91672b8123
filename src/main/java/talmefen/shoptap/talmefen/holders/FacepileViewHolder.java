/*
 * View holder for a poll's facepile section: a count line, a FacepileLayout of voter faces and a
 * notice telling the user to vote to see comments. The constructor sets the notice's translated
 * text once and makes the whole section clickable, forwarding taps to a
 * FacePileInteractionListener. bindFacepileViewHolder fills the count, a new layout adapter and
 * the notice's visibility from a PollModel on each bind.
 */
package talmefen.shoptap.talmefen.holders;

import android.view.View;
import android.widget.TextView;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.FacepileLayoutAdapter;
import talmefen.shoptap.talmefen.interfaces.FacePileInteractionListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.views.FacepileLayout;

public class FacepileViewHolder extends StandardHolder implements View.OnClickListener {

    protected FacepileLayout mFacepileLayout;
    protected TextView mFacepileVoteFollowCountTextView;
    protected TextView mVoteToSeeComments;
    protected View mFacepileSection;

    private FacePileInteractionListener mFacepileInteractionListener;

    public FacepileViewHolder(View itemView, FacePileInteractionListener facepileInteractionListener) {
        super(itemView);
        mFacepileSection = itemView.findViewById(R.id.llPollFacepile);
        mFacepileVoteFollowCountTextView = (TextView) itemView.findViewById(R.id.tvPollFacepileVotesAndFollowCount);
        mFacepileLayout = (FacepileLayout) itemView.findViewById(R.id.facepileLayout);
        mFacepileSection.setOnClickListener(this);
        mVoteToSeeComments = (TextView) itemView.findViewById(R.id.vote_to_see_comments_tv);
        // Set once because the notice text does not depend on which poll is bound.
        mVoteToSeeComments.setText(Translations.getStringFromKey("gottaVoteFirst"));
        mFacepileInteractionListener = facepileInteractionListener;
    }

    @Override
    public void onClick(View v) {
        mFacepileInteractionListener.onFacePileClicked();
    }

    public static void bindFacepileViewHolder(FacepileViewHolder holder, PollModel pollData) {
        holder.mFacepileVoteFollowCountTextView.setText(pollData.getNumFollowsAndVotesString());
        // A new adapter is created on every bind from the poll's voters and its total vote count.
        FacepileLayoutAdapter facepileAdapter = new FacepileLayoutAdapter(pollData.voters, pollData.getTotalVoteCount());
        holder.mFacepileLayout.setAdapter(facepileAdapter);

        // The notice is visible when isEligibleToVote() returns true and gone otherwise,
        // reflecting the poll's state at bind time.
        if (pollData.isEligibleToVote()) holder.mVoteToSeeComments.setVisibility(View.VISIBLE);
        else holder.mVoteToSeeComments.setVisibility(View.GONE);
    }
}
