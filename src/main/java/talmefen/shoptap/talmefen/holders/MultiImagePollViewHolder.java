/*
 * Binds a poll with two or three image choices into a list row and turns a vote tap into on-screen
 * results. bindPollViewHolder is the entry point: it fills the user and tag sections, sets the
 * translated labels, and then does one of two things. If the user may vote, it attaches a
 * VoteClickListener to each choice button. Otherwise it draws the results at once through
 * displayVotes. The choice images are loaded by loadImages only after the feed image request ends,
 * whether it succeeds or fails. A vote tap updates the shared PollModel, redraws the results with
 * animation and reports the choice index to the PollHolderListener, while taps on the images go
 * through onClick.
 */
package talmefen.shoptap.talmefen.holders;

import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Callback;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.interfaces.PollHolderListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.PollChoiceModel;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.util.CustomAnimation;

public class MultiImagePollViewHolder extends PollDetailHolder implements View.OnClickListener {

    public View mRootView;

    public FrameLayout mPollSectionContainerFrameLayout;
    /**
     * Throughout the class, the A, B and C views stand for indices 0, 1 and 2 of
     * pollModel.pollChoiceModels.
     */
    public FrameLayout mAFrameLayout;
    public FrameLayout mBFrameLayout;
    public FrameLayout mCFrameLayout;
    public TextView mAVoteButtonTextView;
    public TextView mBVoteButtonTextView;
    public TextView mCVoteButtonTextView;
    public TextView mALabelTextView;
    public TextView mBLabelTextView;
    public TextView mCLabelTextView;
    public TextView mAYourAdviceTextView;
    public TextView mBYourAdviceTextView;
    public TextView mCYourAdviceTextView;
    public View mAPercentBarView;
    public View mBPercentBarView;
    public View mCPercentBarView;

    /**
     * Receives both the feed image and a per-poll transition name in bindPollViewHolder.
     */
    public ImageView mSharedTransitionImageView;
    public ImageView mPollAImageView;
    public ImageView mPollBImageView;
    public ImageView mPollCImageView;
    public RelativeLayout mAButtonRelativeLayout;
    public RelativeLayout mBButtonRelativeLayout;
    public RelativeLayout mCButtonRelativeLayout;
    public ProgressBar mProgressBar;

    /**
     * Every view is looked up by id in itemView, so the layout must contain each id with a
     * matching view type, or the casts throw ClassCastException.
     */
    public MultiImagePollViewHolder(View itemView, PollHolderListener listener) {
        super(itemView, listener);

        mRootView = itemView.findViewById(R.id.poll_multi_image_root_rl);

        mPollSectionContainerFrameLayout = (FrameLayout) itemView.findViewById(R.id.poll_multi_image_fl);
        mAFrameLayout = (FrameLayout) itemView.findViewById(R.id.poll_multi_image_a_fl);
        mBFrameLayout = (FrameLayout) itemView.findViewById(R.id.poll_multi_image_b_fl);
        mCFrameLayout = (FrameLayout) itemView.findViewById(R.id.poll_multi_image_c_fl);

        mAVoteButtonTextView = (TextView) itemView.findViewById(R.id.poll_multi_image_a_percent_tv);
        mBVoteButtonTextView = (TextView) itemView.findViewById(R.id.poll_multi_image_b_percent_tv);
        mCVoteButtonTextView = (TextView) itemView.findViewById(R.id.poll_multi_image_c_percent_tv);

        mALabelTextView = (TextView) itemView.findViewById(R.id.poll_multi_image_a_tv);
        mBLabelTextView = (TextView) itemView.findViewById(R.id.poll_multi_image_b_tv);
        mCLabelTextView = (TextView) itemView.findViewById(R.id.poll_multi_image_c_tv);
        
        mAYourAdviceTextView = (TextView) itemView.findViewById(R.id.poll_multi_image_a_your_advice_tv);
        mBYourAdviceTextView = (TextView) itemView.findViewById(R.id.poll_multi_image_b_your_advice_tv);
        mCYourAdviceTextView = (TextView) itemView.findViewById(R.id.poll_multi_image_c_your_advice_tv);

        mAPercentBarView = itemView.findViewById(R.id.poll_multi_image_a_percent_bar_v);
        mBPercentBarView = itemView.findViewById(R.id.poll_multi_image_b_percent_bar_v);
        mCPercentBarView = itemView.findViewById(R.id.poll_multi_image_c_percent_bar_v);

        mSharedTransitionImageView = (ImageView) itemView.findViewById(R.id.poll_multi_image_transition_iv);
        mPollAImageView = (ImageView) itemView.findViewById(R.id.poll_multi_image_a_iv);
        mPollBImageView = (ImageView) itemView.findViewById(R.id.poll_multi_image_b_iv);
        mPollCImageView = (ImageView) itemView.findViewById(R.id.poll_multi_image_c_iv);

        mAButtonRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.poll_multi_image_a_button_rl);
        mBButtonRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.poll_multi_image_b_button_rl);
        mCButtonRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.poll_multi_image_c_button_rl);

        mProgressBar = (ProgressBar) itemView.findViewById(R.id.poll_multi_image_pb);
    }

    /**
     * Static so the same holder can be re-bound to any PollModel. Each call resets the listeners
     * and labels from that model.
     */
    public static void bindPollViewHolder(final MultiImagePollViewHolder holder, final PollModel pollModel) {
        bindUserSection(holder, pollModel);
        bindTagSection(holder, pollModel);

        // Only hides the spinner; for an invalid model its visibility is left as it was.
        if (pollModel.isValid()) {
            holder.mProgressBar.setVisibility(View.GONE);
        }

        // Set the I/II/III choice label text
        holder.mALabelTextView.setText(Translations.getStringFromKey("multiImagePollFirstChoice"));
        holder.mBLabelTextView.setText(Translations.getStringFromKey("multiImagePollSecondChoice"));
        holder.mCLabelTextView.setText(Translations.getStringFromKey("multiImagePollThirdChoice"));

        // Set the button text
        holder.mAVoteButtonTextView.setText(Translations.getStringFromKey("pollFeedAction"));
        holder.mBVoteButtonTextView.setText(Translations.getStringFromKey("pollFeedAction"));
        holder.mCVoteButtonTextView.setText(Translations.getStringFromKey("pollFeedAction"));

        // Set the your advice label text
        holder.mAYourAdviceTextView.setText(Translations.getStringFromKey("pollYourVote"));
        holder.mBYourAdviceTextView.setText(Translations.getStringFromKey("pollYourVote"));
        holder.mCYourAdviceTextView.setText(Translations.getStringFromKey("pollYourVote"));

        // The holder itself handles image taps, and onClick tells the three images apart by view
        // id.
        holder.mPollAImageView.setOnClickListener(holder);
        holder.mPollBImageView.setOnClickListener(holder);
        holder.mPollCImageView.setOnClickListener(holder);

        // Display the poll buttons
        if (!pollModel.pollChoiceModels.isEmpty()) {
            holder.mAVoteButtonTextView.setVisibility(View.VISIBLE);
            holder.mBVoteButtonTextView.setVisibility(View.VISIBLE);

            // C's button is made visible only when there are exactly three choices.
            if (pollModel.pollChoiceModels.size() == 3) {
                holder.mCVoteButtonTextView.setVisibility(View.VISIBLE);
            }

            // Listeners go on all three buttons even when there are only two choices. For index 2
            // with no third choice, VoteClickListener records no vote.
            if (pollModel.isEligibleToVote()) {
                holder.mAButtonRelativeLayout.setOnClickListener(new VoteClickListener(0, holder, pollModel));
                holder.mBButtonRelativeLayout.setOnClickListener(new VoteClickListener(1, holder, pollModel));
                holder.mCButtonRelativeLayout.setOnClickListener(new VoteClickListener(2, holder, pollModel));

                holder.mALabelTextView.setVisibility(View.VISIBLE);
                holder.mBLabelTextView.setVisibility(View.VISIBLE);
                holder.mCLabelTextView.setVisibility(View.VISIBLE);
            } else {
                // Clearing the listeners removes any VoteClickListener left from an earlier bind.
                // The results are then drawn without animation.
                holder.mAButtonRelativeLayout.setOnClickListener(null);
                holder.mBButtonRelativeLayout.setOnClickListener(null);
                holder.mCButtonRelativeLayout.setOnClickListener(null);

                displayVotes(holder, pollModel, false);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The name includes serverId, so each poll's image gets its own transition name.
                // setTransitionName exists only from Lollipop on, hence the version check.
                holder.mSharedTransitionImageView.setTransitionName("FeedTrans:" + pollModel.serverId);
            }

            if (pollModel.feedImageUrl != null) {
                // Both callbacks call loadImages, so the choice images load after the feed image
                // request ends, whichever way it ends.
                MainApplication.getPicasso()
                        .load(pollModel.feedImageUrl)
                        .into(holder.mSharedTransitionImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                loadImages(holder, pollModel);
                            }

                            @Override
                            public void onError() {
                                loadImages( holder, pollModel);
                            }
                        });
            } else {
                loadImages(holder, pollModel);
            }
        }
    }

    /**
     * Needs at least two choices, otherwise get(1) throws. Hides C's frame when there is no third
     * choice and shows it when there is.
     */
    static void loadImages(final MultiImagePollViewHolder holder, final PollModel pollModel) {
        boolean hasThirdChoice = (pollModel.pollChoiceModels.size() == 3);

        final String aImageUrl = pollModel.pollChoiceModels.get(0).imageUrl;
        final String bImageUrl = pollModel.pollChoiceModels.get(1).imageUrl;
        final String cImageUrl = hasThirdChoice ? pollModel.pollChoiceModels.get(2).imageUrl : "";

        Glide.with(getContext())
                .load(aImageUrl)
                .fitCenter()
                .into(holder.mPollAImageView);

        Glide.with(getContext())
                .load(bImageUrl)
                .fitCenter()
                .into(holder.mPollBImageView);

        if(hasThirdChoice) {
            holder.mCFrameLayout.setVisibility(View.VISIBLE);
            Glide.with(getContext())
                    .load(cImageUrl)
                    .fitCenter()
                    .into(holder.mPollCImageView);
        } else {
            holder.mCFrameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the row from voting mode to results mode. It turns the vote buttons into large
     * percentage readouts, places each bar by its share, and marks the choice the user voted for.
     * With animated true, the text counts up and the bars slide. With false, both are set at once.
     */
    private static void displayVotes(final MultiImagePollViewHolder holder, final PollModel pollModel, boolean animated) {
        holder.mAPercentBarView.setVisibility(View.VISIBLE);
        holder.mBPercentBarView.setVisibility(View.VISIBLE);
        holder.mCPercentBarView.setVisibility(View.VISIBLE);

        boolean hasThirdChoice = (pollModel.pollChoiceModels.size() == 3);

        PollChoiceModel aPollChoiceModel = pollModel.pollChoiceModels.get(0);
        PollChoiceModel bPollChoiceModel = pollModel.pollChoiceModels.get(1);
        PollChoiceModel cPollChoiceModel = hasThirdChoice ? pollModel.pollChoiceModels.get(2) : null;

        // Stops further taps on the buttons once the results are shown.
        holder.mAButtonRelativeLayout.setClickable(false);
        holder.mBButtonRelativeLayout.setClickable(false);
        holder.mCButtonRelativeLayout.setClickable(false);

        // Removes the button backgrounds so the percentage shows as plain text.
        holder.mAVoteButtonTextView.setBackground(null);
        holder.mBVoteButtonTextView.setBackground(null);
        holder.mCVoteButtonTextView.setBackground(null);

        // Hide the labels
        holder.mALabelTextView.setVisibility(View.GONE);
        holder.mBLabelTextView.setVisibility(View.GONE);
        holder.mCLabelTextView.setVisibility(View.GONE);

        // Reset the padding
        holder.mAVoteButtonTextView.setPadding(0, holder.mAVoteButtonTextView.getPaddingTop(), 0, holder.mAVoteButtonTextView.getPaddingBottom());
        holder.mBVoteButtonTextView.setPadding(0, holder.mBVoteButtonTextView.getPaddingTop(), 0, holder.mBVoteButtonTextView.getPaddingBottom());
        holder.mCVoteButtonTextView.setPadding(0, holder.mCVoteButtonTextView.getPaddingTop(), 0, holder.mCVoteButtonTextView.getPaddingBottom());

        // Increase the font sizes
        holder.mAVoteButtonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        holder.mBVoteButtonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        holder.mCVoteButtonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

        int aPercentNumeric = 0;
        int bPercentNumeric = 0;
        int cPercentNumeric = 0;
        // Travel range of the bars. A bar's y is imageViewHeight minus its share of imageViewHeight: at 0% it sits
        // at imageViewHeight, at 100% at 0. With imageViewHeight 300 and 40%, y is 180.
        float imageViewHeight = getResources().getDimension(R.dimen.zine_detail_image_height);

        if (hasThirdChoice) {
            // Calculate the percents
            aPercentNumeric = (int) Math.round(100 * (double)aPollChoiceModel.voteCount / (double)pollModel.getTotalVoteCount());
            // The cap keeps a plus b at most 100, so c can't go negative. With a total of 200 and
            // votes of 91 and 109, a rounds 45.5 to 46, b would round 54.5 to 55, and the cap
            // makes it 54, leaving c at 0.
            bPercentNumeric = (int) Math.min(100 - aPercentNumeric, Math.round(100 * (double)bPollChoiceModel.voteCount / (double)pollModel.getTotalVoteCount()));
            // C takes the remainder, so the three add up to 100. With votes of 3, 3 and 2 out of
            // 8, a is 38, b is min(62, 38) = 38 and c is 24.
            cPercentNumeric = pollModel.getTotalVoteCount() > 0 ? 100 - aPercentNumeric - bPercentNumeric : 0;
        } else {
            // Calculate the percents
            aPercentNumeric = (int) Math.round(100 * (double)aPollChoiceModel.voteCount / (double)pollModel.getTotalVoteCount());
            // B is the remainder, so the two add up to 100 whenever the total is above 0.
            bPercentNumeric = pollModel.getTotalVoteCount() > 0 ? 100 - aPercentNumeric : 0;
        }

        if (animated) {
            // Each readout counts up from 0 to its percent over TIME_TO_ANIMATE_OVER, the same
            // length of time the bars take to move.
            CustomAnimation.incrementTextViewPercentageOverTimeInterval(holder.mAVoteButtonTextView, 0, aPercentNumeric, TIME_TO_ANIMATE_OVER);
            CustomAnimation.incrementTextViewPercentageOverTimeInterval(holder.mBVoteButtonTextView, 0, bPercentNumeric, TIME_TO_ANIMATE_OVER);

            if (hasThirdChoice) {
                CustomAnimation.incrementTextViewPercentageOverTimeInterval(holder.mCVoteButtonTextView, 0, cPercentNumeric, TIME_TO_ANIMATE_OVER);
            }

            // Reset the height to original state only during animation
            holder.mAPercentBarView.setY(imageViewHeight);
            holder.mBPercentBarView.setY(imageViewHeight);
            holder.mCPercentBarView.setY(imageViewHeight);

            holder.mAPercentBarView.animate().y(imageViewHeight - (imageViewHeight * ((float) aPercentNumeric / 100)))
                    .setDuration(TIME_TO_ANIMATE_OVER)
                    .start();
            holder.mBPercentBarView.animate().y(imageViewHeight - (imageViewHeight * ((float) bPercentNumeric / 100)))
                    .setDuration(TIME_TO_ANIMATE_OVER)
                    .start();

            if (hasThirdChoice) {
                holder.mCPercentBarView.animate().y(imageViewHeight - (imageViewHeight * ((float) cPercentNumeric / 100)))
                        .setDuration(TIME_TO_ANIMATE_OVER)
                        .start();
            }

            // Only the first choice flagged userVotedForThisItem, checked in the order A, B, C,
            // gets the fading-in "your vote" label.
            if (aPollChoiceModel.userVotedForThisItem) {
                holder.mAYourAdviceTextView.setVisibility(View.VISIBLE);
                holder.mAYourAdviceTextView.setAlpha(0.0f);
                holder.mAYourAdviceTextView.animate().alpha(1.0f).start();
            } else if (bPollChoiceModel.userVotedForThisItem) {
                holder.mBYourAdviceTextView.setVisibility(View.VISIBLE);
                holder.mBYourAdviceTextView.setAlpha(0.0f);
                holder.mBYourAdviceTextView.animate().alpha(1.0f).start();
            } else if (hasThirdChoice) {
                // cPollChoiceModel is non-null here because hasThirdChoice guarded its assignment.
                if (cPollChoiceModel.userVotedForThisItem) {
                    holder.mCYourAdviceTextView.setVisibility(View.VISIBLE);
                    holder.mCYourAdviceTextView.setAlpha(0.0f);
                    holder.mCYourAdviceTextView.animate().alpha(1.0f).start();
                }
            }
        } else {
            // The "%s%%" format gives a string such as "40%" for a value of 40.
            holder.mAVoteButtonTextView.setText(String.format("%s%%", String.valueOf(aPercentNumeric)));
            holder.mBVoteButtonTextView.setText(String.format("%s%%", String.valueOf(bPercentNumeric)));
            // With two choices C stays 0, so it reads 0% and its bar rests at imageViewHeight; the C frame
            // is hidden by loadImages.
            holder.mCVoteButtonTextView.setText(String.format("%s%%", String.valueOf(cPercentNumeric)));

            holder.mAPercentBarView.setY(imageViewHeight - (imageViewHeight * ((float) aPercentNumeric / 100)));
            holder.mBPercentBarView.setY(imageViewHeight - (imageViewHeight * ((float) bPercentNumeric / 100)));
            holder.mCPercentBarView.setY(imageViewHeight - (imageViewHeight * ((float) cPercentNumeric / 100)));

            if (aPollChoiceModel.userVotedForThisItem) {
                holder.mAYourAdviceTextView.setVisibility(View.VISIBLE);
            } else if (bPollChoiceModel.userVotedForThisItem) {
                holder.mBYourAdviceTextView.setVisibility(View.VISIBLE);
            } else if (hasThirdChoice) {
                if (cPollChoiceModel.userVotedForThisItem) {
                    holder.mCYourAdviceTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Any view other than images A and B is reported as index 2. In this file the holder is
        // registered only on the three choice images.
        if (view.getId() == mPollAImageView.getId()) {
            mPollHolderListener.onImageClicked(0);
        } else if (view.getId() == mPollBImageView.getId()) {
            mPollHolderListener.onImageClicked(1);
        } else {
            mPollHolderListener.onImageClicked(2);
        }
    }

    /**
     * Holds the holder, the model and a fixed choice index from the bind that created it. On the
     * first tap it records the vote on the model and switches the row to results.
     */
    private static class VoteClickListener implements View.OnClickListener {
        private MultiImagePollViewHolder holder;
        private PollModel pollModel;
        private int choice;

        public VoteClickListener(int choice, MultiImagePollViewHolder multiImagePollViewHolder, PollModel pollModel) {
            this.choice = choice;

            holder = multiImagePollViewHolder;
            this.pollModel = pollModel;
        }

        @Override
        public void onClick(View view) {
            // Once the model reports a vote, later taps do nothing.
            if (!pollModel.hasVoted()) {
                PollChoiceModel aPollChoiceModel = pollModel.pollChoiceModels.get(0);
                PollChoiceModel bPollChoiceModel = pollModel.pollChoiceModels.get(1);
                PollChoiceModel cPollChoiceModel = null;

                if (pollModel.pollChoiceModels.size() == 3) {
                    cPollChoiceModel = pollModel.pollChoiceModels.get(2);
                }

                switch (choice) {
                    case 0:
                        // The choice is flagged after toggleHasVoted, so displayVotes can put the
                        // "your vote" label on it.
                        pollModel.toggleHasVoted(aPollChoiceModel);
                        aPollChoiceModel.userVotedForThisItem = true;
                        break;
                    case 1:
                        pollModel.toggleHasVoted(bPollChoiceModel);
                        bPollChoiceModel.userVotedForThisItem = true;
                        break;
                    case 2:
                        // With only two choices, index 2 records nothing, but displayVotes and
                        // onVoted(2) still run below.
                        if (cPollChoiceModel != null) {
                            pollModel.toggleHasVoted(cPollChoiceModel);
                            cPollChoiceModel.userVotedForThisItem = true;
                        }
                        break;
                }

                // Animated, so the vote just cast shows the counts rising and the bars sliding.
                MultiImagePollViewHolder.displayVotes(holder, pollModel, true);

                // The listener is told only after the row already shows the results.
                holder.mPollHolderListener.onVoted(choice);
            }
        }
    }
}
