/*
 * Shows one poll card in a feed and turns taps into ZineFeedListener calls. A tap on the card
 * passes the poll together with its image view, and a tap on the user row passes the creator. A
 * long press flips the follow state and plays an animation. bindPollViewHolder fills the views
 * from a PollModel, stores that model for the handlers and sets both follow views from the model.
 * It also computes the feed image height once per model, caches it on the model, and cancels image
 * loads still pending on the holder before starting new ones.
 */
package talmefen.shoptap.talmefen.holders;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.anim.AnimationEndListener;
import talmefen.shoptap.talmefen.helpers.UIHelper;
import talmefen.shoptap.talmefen.interfaces.ZineFeedListener;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.transforms.CircleTransform;

public class PollFeedHolder extends StandardHolder implements View.OnClickListener, View.OnLongClickListener {
    public TextView tvTag;
    public TextView pollQuestion;
    public TextView displayName;
    public TextView numVotes;
    public TextView numFollows;

    public ImageView avatar;
    public ImageButton ibFollow;
    public ImageView image;
    public TextView pollAction;

    public RelativeLayout voteActionLayout;
    public RelativeLayout userRow;
    public RelativeLayout feedImageBackground;

    public CardView cardView;

    public PollModel pollModel;
    public ZineFeedListener zineFeedListener;
    public TextView title;

    // For following an item
    public ImageView followAnimView;
    /**
     * Flash overlay shown together with followAnimView during a long press; it is hidden again
     * when its own animation ends.
     */
    public View followFlashView;


    public PollFeedHolder(View itemView, ZineFeedListener zineFeedListener) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.browse_poll_list_item_image);
        avatar = (ImageView) itemView.findViewById(R.id.browse_poll_list_item_user_avatar);
        displayName = (TextView) itemView.findViewById(R.id.browse_poll_list_item_user_name);
        tvTag = (TextView) itemView.findViewById(R.id.browse_poll_list_item_tag);
        ibFollow = (ImageButton) itemView.findViewById(R.id.browse_poll_list_item_follow_button);
        numVotes = (TextView) itemView.findViewById(R.id.browse_poll_list_item_vote_count);
        numFollows = (TextView) itemView.findViewById(R.id.browse_poll_list_item_follow_count);
        pollQuestion = (TextView) itemView.findViewById(R.id.browse_poll_list_item_question_title);
        cardView = (CardView) itemView.findViewById(R.id.browse_polls_list_item_card_view);
        userRow = (RelativeLayout) itemView.findViewById(R.id.browse_poll_list_item_user_section);

        followAnimView = (ImageView) itemView.findViewById(R.id.browse_poll_list_item_follow_view);
        followFlashView = itemView.findViewById(R.id.browse_poll_list_item_flash_view);

        voteActionLayout = (RelativeLayout) itemView.findViewById(R.id.browse_poll_list_item_vote_section);
        feedImageBackground = (RelativeLayout) itemView.findViewById(R.id.browse_poll_list_item_image_background);

        this.pollAction = (TextView) itemView.findViewById(R.id.browse_poll_list_item_vote);
        this.zineFeedListener = zineFeedListener;
        // Only the card and the user row get click listeners, and only the card gets a long-click
        // listener.
        cardView.setOnClickListener(this);
        cardView.setOnLongClickListener(this);
        userRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The card is matched by its type and the user row by its id. Both branches do nothing
        // when no model has been bound yet.
        if (v instanceof CardView) {
            if(pollModel != null) {
                onCardClick(pollModel, image);
            }
        } else if (v.getId() == R.id.browse_poll_list_item_user_section) {
            if(pollModel != null) {
                onUserClick(pollModel.creator);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes every long press, so Android does not also deliver a click to
        // the card when the finger lifts.
        if (view instanceof CardView) {
            onCardLongClick();
        }
        return true;
    }

    /**
     * Do the animation when the user long presses the card
     */
    public void onCardLongClick() {
        // The enabled state of followAnimView and ibFollow stands for "followed". Bind sets both
        // from isFollowed(). followAnimView flips here at once, but ibFollow takes the state of
        // followAnimView only when the animation ends.
        followAnimView.setEnabled(!followAnimView.isEnabled());
        // Both animations are loaded fresh on each long press, so each run carries its own end
        // listeners.
        final Animation followAnimation = AnimationUtils.loadAnimation(MainApplication.getContext(),
                R.anim.follow_feed_anim);
        final Animation flashAnimation = AnimationUtils.loadAnimation(MainApplication.getContext(),
                R.anim.follow_feed_flash_anim);
        followAnimView.setVisibility(View.VISIBLE);
        followFlashView.setVisibility(View.VISIBLE);
        followAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                followAnimView.setVisibility(View.GONE);
                ibFollow.setEnabled(followAnimView.isEnabled());
                // The count is read from the model only when the animation ends.
                // pollFeedItemLongClicked has run by then, so any change that call made to the
                // model's count is what gets shown.
                numFollows.setText(String.valueOf(pollModel.getFollowersCount()));
            }
        });
        flashAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                followFlashView.setVisibility(View.GONE);
            }
        });
        followAnimView.startAnimation(followAnimation);
        followFlashView.startAnimation(flashAnimation);
        // Called right after both animations start, so it runs before either end listener fires.
        zineFeedListener.pollFeedItemLongClicked(pollModel);
    }

    public void onUserClick(UserModel creator) {
        zineFeedListener.userClicked(creator);
    }

    public void onCardClick(PollModel pollModel, ImageView imageView) {
        zineFeedListener.pollFeedItemClicked(pollModel, imageView);
    }

    /**
     * Suppresses lint's NewApi check for the whole method; the Lollipop-only call below is guarded
     * by an SDK check.
     */
    @SuppressLint("NewApi")
    public static void bindPollViewHolder(PollFeedHolder holder, PollModel pollModel, int feedWidth) {

        // Stored first so that the click and long-click handlers act on this poll.
        holder.pollModel = pollModel;
        holder.displayName.setText(pollModel.creator.displayName);
        holder.tvTag.setText(pollModel.getFeedType());
        holder.pollAction.setText(pollModel.getVoteAction());
        holder.numVotes.setText(pollModel.getVoteCountText());
        // The MULTIPLY mode tints the tag's background drawable with the feed-type colour while
        // keeping the drawable's shape.
        holder.tvTag.getBackground().setColorFilter(getResources().getColor(pollModel.getFeedTypeColor()), PorterDuff.Mode.MULTIPLY);
        holder.numFollows.setText(String.valueOf(pollModel.getFollowersCount()));
        holder.pollQuestion.setText(pollModel.question);
        holder.voteActionLayout.setBackgroundColor(ContextCompat.getColor(getContext(), pollModel.getVoteActionBackgroundColor()));
        holder.pollAction.setTextColor(ContextCompat.getColor(getContext(), pollModel.getVoteActionTextColor()));
        holder.numVotes.setTextColor(ContextCompat.getColor(getContext(), pollModel.getVoteActionTextColor()));
        // Setting both views here discards any follow toggle left by a long press on the item this
        // holder showed before.
        boolean followed = pollModel.isFollowed();
        holder.ibFollow.setEnabled(followed);
        holder.followAnimView.setEnabled(followed);

        // A value of -1 means the feed height is not yet computed. The result is cached on the
        // model, so later binds reuse it, and feedWidth counts only on the first computation.
        if(pollModel.calFeedHeight == -1) {
            pollModel.calFeedHeight = UIHelper.calculateFeedHeight(pollModel.feedImageHeight, pollModel.feedImageWidth, feedWidth);
        }

        // The height is set on the image background before the image loads, so the space for the
        // picture is fixed before it arrives.
        holder.feedImageBackground.getLayoutParams().height = pollModel.calFeedHeight;
        // Pending loads aimed at these two views from an earlier bind are cancelled, so a late
        // result cannot land over this poll's images.
        MainApplication.getPicasso().cancelRequest(holder.avatar);
        MainApplication.getPicasso().cancelRequest(holder.image);

        // No fit() is used here: the image loads at its own size into the view, and the model's
        // imageColor shows as a flat placeholder until it arrives.
        MainApplication.getPicasso().load(pollModel.feedImageUrl).placeholder(new ColorDrawable(pollModel.imageColor))
                .into(holder.image);

        MainApplication.getPicasso().load(pollModel.creator.avatarURL).placeholder(R.drawable.profile_placeholder)
                .centerCrop().fit()
                .transform(new CircleTransform())
                .into(holder.avatar);

        // On Lollipop and later the image gets a transition name that is unique per serverId,
        // which lets the view passed to pollFeedItemClicked take part in a shared-element
        // transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.image.setTransitionName("FeedTrans:" + pollModel.serverId);
        } else {
            // Below Lollipop, corner-overlap padding is turned off. The vote section gets a
            // drawable with rounded bottom corners: white once the user has voted or owns the
            // poll, blue otherwise.
            holder.cardView.setPreventCornerOverlap(false);

            if (pollModel.hasVoted() || pollModel.isPollOwnedByUser()) {
                holder.voteActionLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_bottom_corners_white));
            }else {
                holder.voteActionLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_bottom_corners_blue));
            }
        }
    }
}
