/*
 * Binds a yes/no poll that shows one image to a recycled list row, and lets the user cast one vote
 * from it. bindPollViewHolder fills the user and tag sections, the labels and the image. It then
 * either wires a VoteClickListener to each button or, when the model says voting is not allowed,
 * draws the results at once through displayVotes. A VoteClickListener marks the chosen
 * PollChoiceModel, calls displayVotes with animation, and reports the choice index to the
 * listener. Choice index 0 is handled as the no choice and index 1 as the yes choice throughout.
 * showVoteButtons reveals the buttons once the image has loaded or the results are drawn.
 */
package talmefen.shoptap.talmefen.holders;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;

import java.util.List;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.interfaces.PollHolderListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.PollChoiceModel;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.util.CustomAnimation;

/**
 * Poll view holder for single image yes/no polls
 */
public class SingleImagePollViewHolder extends PollDetailHolder implements View.OnClickListener {

    private static final String TAG = SingleImagePollViewHolder.class.getSimpleName();

    //Yes/No
    public TextView mNoButtonTextView;
    public TextView mYesButtonTextView;

    public FrameLayout mPollSectionContainerFrameLayout;
    public FrameLayout mNoFrameLayout;
    public FrameLayout mYesFrameLayout;

    public TextView mNoYourAdviceTextView;
    public TextView mYesYourAdviceTextView;

    /**
     * Overlay bars whose Y position encodes a percentage: displayVotes moves each bar's top edge
     * up from the image's bottom by that share of the image height.
     */
    public View mNoPercentBarView;
    public View mYesPercentBarView;
    public ImageView mPollImageView;
    /**
     * A second image stacked with the feed image; on Lollipop and later it receives the first
     * choice's image 500 ms after the feed image load finishes.
     */
    public ImageView mPollImageDetailView;
    public ImageView mNoButtonImageView;
    public ImageView mYesButtonImageView;

    /**
     * The agree layout is looked up from the no button id and its VoteClickListener votes for
     * choice 0; the disagree layout is the yes button and votes for choice 1.
     */
    public RelativeLayout mAgreeButtonRelativeLayout;
    public RelativeLayout mDisagreeButtonRelativeLayout;

    public ProgressBar mProgressBar;

    public SingleImagePollViewHolder(View itemView, PollHolderListener pollHolderListener) {
        super(itemView, pollHolderListener);

        //Wrapper of the entire poll section
        mPollSectionContainerFrameLayout = (FrameLayout) itemView.findViewById(R.id.poll_yes_no_fl);

        //Binary no/yes sections
        mNoFrameLayout = (FrameLayout) itemView.findViewById(R.id.poll_binary_no_fl);
        mYesFrameLayout = (FrameLayout) itemView.findViewById(R.id.poll_binary_yes_fl);

        //Just placeholder views for the values
        mNoButtonTextView = (TextView) itemView.findViewById(R.id.poll_binary_no_percent_tv);
        mYesButtonTextView = (TextView) itemView.findViewById(R.id.poll_binary_yes_percent_tv);

        mNoYourAdviceTextView = (TextView) itemView.findViewById(R.id.poll_binary_no_your_advice_tv);
        mYesYourAdviceTextView = (TextView) itemView.findViewById(R.id.poll_binary_yes_your_advice_tv);

        mNoPercentBarView = itemView.findViewById(R.id.poll_binary_no_percent_bar_v);
        mYesPercentBarView = itemView.findViewById(R.id.poll_binary_yes_percent_bar_v);

        //Main image view and the detail image view
        mPollImageView = (ImageView) itemView.findViewById(R.id.poll_yes_no_zine_iv);
        mPollImageDetailView = (ImageView) itemView.findViewById(R.id.poll_yes_no_zine_iv_detail);

        //Images for the voting buttons
        mNoButtonImageView = (ImageView) itemView.findViewById(R.id.poll_binary_no_button_iv);
        mYesButtonImageView = (ImageView) itemView.findViewById(R.id.poll_binary_yes_button_iv);

        //Buttons for voting
        mAgreeButtonRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.poll_binary_no_button_rl);
        mDisagreeButtonRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.poll_binary_yes_button_rl);

        //Progress bar that spins while image loads
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.poll_single_image_pb);
    }

    @Override
    public void onClick(View v) {
        // The holder is registered only on the poll image, so this id check routes that tap to
        // onImageClicked with image index 0, the only image this layout has.
        if (v.getId() == mPollImageView.getId()) {
            mPollHolderListener.onImageClicked(0);
        }
    }

    /**
     * Binds the poll's user and tag sections, image, voting buttons and results.
     */
    public static void bindPollViewHolder(final SingleImagePollViewHolder holder, final PollModel pollModel) {
        // Inherited helpers fill the user and tag sections before anything poll-specific is bound.
        bindUserSection(holder, pollModel);
        bindTagSection(holder, pollModel);

        //Hide progress bar
        if (pollModel.isValid()) {
            // The spinner is hidden only when the model reports valid; otherwise it keeps whatever
            // visibility it already had.
            holder.mProgressBar.setVisibility(View.GONE);
        }

        holder.mPollImageView.setOnClickListener(holder);

        //Set the no/yes
        holder.mNoButtonTextView.setText(Translations.getStringFromKey("pollVoteNo"));
        holder.mYesButtonTextView.setText(Translations.getStringFromKey("pollVoteYes"));

        // Both labels get their text here, but displayVotes decides which one becomes visible.
        holder.mNoYourAdviceTextView.setText(Translations.getStringFromKey("pollYourVote"));
        holder.mYesYourAdviceTextView.setText(Translations.getStringFromKey("pollYourVote"));

        //Bind the listeners and set the vote counts
        if (pollModel.isEligibleToVote()) {
            //Hide other items
            holder.mNoPercentBarView.setVisibility(View.INVISIBLE);
            // Bars stay invisible until a vote is cast, so the results are not revealed before
            // voting.
            holder.mYesPercentBarView.setVisibility(View.INVISIBLE);

            holder.mAgreeButtonRelativeLayout.setOnClickListener(new VoteClickListener(holder, pollModel, true));
            holder.mDisagreeButtonRelativeLayout.setOnClickListener(new VoteClickListener(holder, pollModel, false));
        } else {
            //User is not eligible to vote
            holder.mAgreeButtonRelativeLayout.setOnClickListener(null);
            // Both listeners are dropped because rows are recycled, and a listener left from an
            // earlier votable poll would otherwise fire on this one.
            holder.mDisagreeButtonRelativeLayout.setOnClickListener(null);

            // Results are already known at bind time, so they are drawn without animation.
            displayVotes(holder, pollModel, false);
        }

        // With no choices the image and buttons are left untouched, and displayVotes has also done
        // nothing.
        if (!pollModel.pollChoiceModels.isEmpty()) {

            //We want to grab the URL for the image after the image from the feed loads
            final String imageUrl = pollModel.pollChoiceModels.get(0).imageUrl;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setTransitionName exists only from API 21, hence the version check; adding
                // serverId makes the name distinct per poll, so a shared-element transition can
                // pair this image with a view of the same name.
                holder.mPollImageView.setTransitionName("FeedTrans:" + pollModel.serverId);
                //Prepare the fade from feed item to detail item
                MainApplication.getPicasso()
                        .load(pollModel.feedImageUrl)
                        .noPlaceholder()
                        .noFade()
                        .into(holder.mPollImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                //Load the detail image after a short delay
                                new Handler().postDelayed(() -> {
                                    // new Handler() binds to the looper of the thread running the
                                    // callback, which Picasso calls on the main thread, so the
                                    // delayed load also runs there.
                                    MainApplication.getPicasso()
                                            .load(imageUrl)
                                            .noPlaceholder()
                                            .noFade()
                                            .into(holder.mPollImageDetailView);
                                }, 500);

                                holder.showVoteButtons();
                            }

                            @Override
                            public void onError() {
                                //Load the detail image after a short delay
                                new Handler().postDelayed(() -> {
                                    // The error path still loads the first choice's image into the
                                    // detail view after the same delay.
                                    MainApplication.getPicasso()
                                            .load(imageUrl)
                                            .noPlaceholder()
                                            .noFade()
                                            .into(holder.mPollImageDetailView);
                                }, 500);
                            }
                        });
            } else {
                //Pre-lollipop picasso calls
                MainApplication.getPicasso()
                        .load(imageUrl)
                        .placeholder(new ColorDrawable(pollModel.imageColor))
                        .into(holder.mPollImageView);
                // Before Lollipop there is no detail image: the choice image goes straight into
                // the main view over a solid placeholder in the poll's imageColor, and the buttons
                // show at once without waiting for the load.
                holder.showVoteButtons();
            }
        }
    }

    /**
     * Draws results for both choices: it makes the buttons unclickable, removes their backgrounds,
     * enlarges the text, computes rounded percents and positions the bars. The positioning is
     * either immediate or animated over TIME_TO_ANIMATE_OVER, and animate is true only when called
     * right after a vote.
     */
    private static void displayVotes(final SingleImagePollViewHolder holder, PollModel pollModel, boolean animate) {
        //Update values to the normalized vote counts
        if (!pollModel.pollChoiceModels.isEmpty()) {
            //Show the overlays
            holder.mNoPercentBarView.setVisibility(View.VISIBLE);
            holder.mYesPercentBarView.setVisibility(View.VISIBLE);

            //Grab the two choices, no first and yes second
            List<PollChoiceModel> pollChoiceModels = pollModel.pollChoiceModels;
            // Expects the no choice at index 0 and the yes choice at index 1, the same order that
            // VoteClickListener and onVoted use.
            PollChoiceModel noPollChoiceModel = pollChoiceModels.get(0);
            PollChoiceModel yesPollChoiceModel = pollChoiceModels.get(1);

            //Manage background
            holder.mAgreeButtonRelativeLayout.setClickable(false);
            // Turning clickability off stops taps on the results while the listeners stay
            // attached; a later setOnClickListener in bindPollViewHolder makes the layouts
            // clickable again.
            holder.mDisagreeButtonRelativeLayout.setClickable(false);

            //Hide background
            holder.mAgreeButtonRelativeLayout.setBackground(null);
            holder.mDisagreeButtonRelativeLayout.setBackground(null);

            holder.showVoteButtons();

            //Update text sizes
            holder.mNoButtonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
            holder.mYesButtonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);

            // Only the no share is rounded and yes takes the rest, so the two sum to 100 whenever
            // votes exist: 1 no out of 3 votes gives round(33.3) = 33 and yes 67. With zero total
            // votes, 0/0 in double is NaN and Math.round(NaN) returns 0, and the next line sets
            // yes to 0, so both show 0%.
            int noPercent = (int) (Math.round(100d * noPollChoiceModel.voteCount / pollModel.getTotalVoteCount()));
            int yesPercent = pollModel.getTotalVoteCount() > 0 ? 100 - noPercent : 0;

            // Bars are positioned in pixels relative to this height; getDimension converts the
            // dimension resource to pixels.
            float imageViewHeight = holder.getResources().getDimension(R.dimen.zine_detail_image_height);

            //Translate the percent bars
            if (animate) {
                //Start the bars at the bottom before animating
                holder.mNoPercentBarView.setY(imageViewHeight);
                holder.mYesPercentBarView.setY(imageViewHeight);

                // Target Y is the height minus the percent share of the height: with a 300 px
                // image and 75%, the bar's top moves from 300 to 75, so a larger share gives a
                // taller visible bar.
                holder.mNoPercentBarView.animate()
                        .y(imageViewHeight - ((noPercent / 100f) * imageViewHeight))
                        .setDuration(TIME_TO_ANIMATE_OVER)
                        .start();

                holder.mYesPercentBarView.animate()
                        .y(imageViewHeight - ((yesPercent / 100f) * imageViewHeight))
                        .setDuration(TIME_TO_ANIMATE_OVER)
                        .start();

                // Both labels count up from 0 to their percents over the same duration as the
                // bars, so the numbers and bars finish together.
                CustomAnimation.incrementTextViewPercentageOverTimeInterval(holder.mNoButtonTextView, 0, noPercent, TIME_TO_ANIMATE_OVER);
                CustomAnimation.incrementTextViewPercentageOverTimeInterval(holder.mYesButtonTextView, 0, yesPercent, TIME_TO_ANIMATE_OVER);
                // The no flag is checked first, so only one your-vote label fades in, starting
                // fully transparent.
                if (noPollChoiceModel.userVotedForThisItem) {
                    holder.mNoYourAdviceTextView.setVisibility(View.VISIBLE);
                    //Animate alpha
                    holder.mNoYourAdviceTextView.setAlpha(0f);
                    holder.mNoYourAdviceTextView.animate().alpha(1f).start();
                } else if (yesPollChoiceModel.userVotedForThisItem) {
                    holder.mYesYourAdviceTextView.setVisibility(View.VISIBLE);
                    //Animate alpha
                    holder.mYesYourAdviceTextView.setAlpha(0f);
                    holder.mYesYourAdviceTextView.animate().alpha(1f).start();
                }

            } else {
                //Transform the bars
                holder.mNoPercentBarView.setY(imageViewHeight - ((noPercent / 100f) * imageViewHeight));
                holder.mYesPercentBarView.setY(imageViewHeight - ((yesPercent / 100f) * imageViewHeight));
                // Without animation the percents are written directly, so 75 becomes "75%".
                holder.mNoButtonTextView.setText(String.valueOf(noPercent) + "%");
                holder.mYesButtonTextView.setText(String.valueOf(yesPercent) + "%");
                if (noPollChoiceModel.userVotedForThisItem) {
                    holder.mNoYourAdviceTextView.setVisibility(View.VISIBLE);
                } else if (yesPollChoiceModel.userVotedForThisItem) {
                    holder.mYesYourAdviceTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Called from the image load callbacks and from displayVotes, so the buttons also appear when
     * results are drawn before any image has loaded.
     */
    final void showVoteButtons() {
        //Show buttons after picture loads
        mYesButtonTextView.setVisibility(View.VISIBLE);
        mNoButtonTextView.setVisibility(View.VISIBLE);
        mYesButtonImageView.setVisibility(View.VISIBLE);
        mNoButtonImageView.setVisibility(View.VISIBLE);
        mAgreeButtonRelativeLayout.setVisibility(View.VISIBLE);
        mDisagreeButtonRelativeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A static nested class, so it holds only the holder and model passed in, with no reference to
     * an outer instance; a new one is made for each button on every bind.
     */
    private static class VoteClickListener implements View.OnClickListener {

        private SingleImagePollViewHolder holder;
        private boolean agree;
        private PollModel pollModel;

        public VoteClickListener(SingleImagePollViewHolder pollItemViewHolder, PollModel model, boolean positive) {
            this.agree = positive;
            this.holder = pollItemViewHolder;
            this.pollModel = model;
        }

        @Override
        public void onClick(View v) {
            // The hasVoted check ignores repeated taps, since the listener stays attached after a
            // vote.
            if (!pollModel.hasVoted()) {
                PollChoiceModel noPollChoiceModel = pollModel.pollChoiceModels.get(0);
                PollChoiceModel yesPollChoiceModel = pollModel.pollChoiceModels.get(1);

                if (agree) {
                    // toggleHasVoted records the vote on the model, and the flag set next tells
                    // displayVotes which your-vote label to show.
                    pollModel.toggleHasVoted(noPollChoiceModel);
                    noPollChoiceModel.userVotedForThisItem = true;
                } else {
                    pollModel.toggleHasVoted(yesPollChoiceModel);
                    yesPollChoiceModel.userVotedForThisItem = true;
                }

                //Update UI now
                displayVotes(holder, pollModel, true);
                // The listener receives the choice index: 0 when agree is true, 1 otherwise.
                holder.mPollHolderListener.onVoted(agree ? 0 : 1);
            }
        }
    }
}
