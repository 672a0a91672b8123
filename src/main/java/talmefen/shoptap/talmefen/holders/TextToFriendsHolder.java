/*
 * Renders a row with a vote count phrased by number and a text-to-friends link, and passes taps on
 * the link to an optional TextToFriendsHolderListener.
 */
package talmefen.shoptap.talmefen.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.interfaces.TextToFriendsHolderListener;
import talmefen.shoptap.talmefen.models.Translations;

/**
 * Holder for the text-to-friends cell.
 */
public class TextToFriendsHolder extends RecyclerView.ViewHolder {

    public TextView numberOfVotesTextView;
    public TextView textToFriendsLinkTextView;
    private TextToFriendsHolderListener mTextToFriendsHolderListener;


    public TextToFriendsHolder(View itemView, TextToFriendsHolderListener textToFriendsHolderListener) {
        super(itemView);
        this.mTextToFriendsHolderListener = textToFriendsHolderListener;
        this.numberOfVotesTextView = (TextView) itemView.findViewById(R.id.textToFriendsNumberOfVotesTextView);
        this.textToFriendsLinkTextView = (TextView) itemView.findViewById(R.id.textToFriendsLinkTextView);
    }

    public void bindTextToFriendsData(int numberOfVotes) {
        // For 0 the row shows a message with no number, and for 1 the count plus the singular
        // text. Any other value, negatives included, gets the plural form, so 3 shows "3 "
        // followed by the plural text.
        switch (numberOfVotes) {
            case 0:
                this.numberOfVotesTextView.setText(Translations.getStringFromKey("pollVoterDetailNoVotesViaTextYet"));
                break;
            case 1:
                this.numberOfVotesTextView.setText(numberOfVotes + " " + Translations.getStringFromKey("pollVoterDetailVotesViaTextSingular"));
                break;
            default:
                this.numberOfVotesTextView.setText(numberOfVotes + " " + Translations.getStringFromKey("pollVoterDetailVotesViaTextPlural"));
                break;
        }
        this.textToFriendsLinkTextView.setText(Translations.getStringFromKey("pollVoterDetailTextToFriends"));
        // The lambda replaces any listener from a previous bind and checks the field on each tap,
        // so a holder built with a null listener ignores taps.
        this.textToFriendsLinkTextView.setOnClickListener(v -> {
            if (mTextToFriendsHolderListener != null) {
                mTextToFriendsHolderListener.onTextToFriendsClicked();
            }
        });
    }
}
