/*
 * Binds one ZineModel to a feed card and forwards taps on it to a ZineFeedListener. The
 * constructor looks up the child views once. It registers the holder as click listener on the card
 * and user row, and as long-click listener on the card. The static bindZineViewHolder must run
 * before taps are handled, because it stores the model that the handlers read; it also cancels
 * pending Picasso loads and caches the computed image height on the model. A long press plays a
 * follow animation and a flash, flips the follow state and notifies the listener.
 */
package talmefen.shoptap.talmefen.holders;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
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
import talmefen.shoptap.talmefen.models.serverModels.ServerDataModel;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.models.serverModels.ZineModel;
import talmefen.shoptap.talmefen.transforms.CircleTransform;

public class ZineFeedHolder extends StandardHolder implements View.OnClickListener, View.OnLongClickListener {

    public ImageView image;
    public TextView title;
    public ImageView avatar;
    public TextView displayName;
    public TextView tvTag;
    public TextView numFinds;
    public TextView numFollows;
    public ImageButton ibFollow;
    public CardView cardView;
    public RelativeLayout userRow;
    /**
     * Its enabled flag carries the follow state: set from the model on bind, flipped at once by a
     * long press, then copied to ibFollow when the animation ends.
     */
    public ImageView followAnimView;
    public RelativeLayout feedImageBackground;
    public View followFlashView;

    /**
     * Null until the first bind; the card click and long-click paths do nothing while it is null.
     */
    public ZineModel zineModel;

    public ZineFeedListener zineFeedListener;

    public ZineFeedHolder(View itemView, ZineFeedListener listener) {
        super(itemView);

        image = (ImageView)itemView.findViewById(R.id.browse_zine_list_item_image);
        title = (TextView)itemView.findViewById(R.id.browse_zine_list_item_title);
        avatar = (ImageView)itemView.findViewById(R.id.browse_zine_list_item_user_avatar);
        displayName = (TextView)itemView.findViewById(R.id.browse_zine_list_item_user_name);
        tvTag = (TextView)itemView.findViewById(R.id.browse_zine_list_item_tag);
        ibFollow = (ImageButton)itemView.findViewById(R.id.browse_zine_list_item_follow_button);
        numFinds = (TextView)itemView.findViewById(R.id.browse_zine_list_item_find_count);
        numFollows = (TextView)itemView.findViewById(R.id.browse_zine_list_item_follow_count);
        cardView = (CardView)itemView.findViewById(R.id.browse_zine_list_item_card_view);
        userRow = (RelativeLayout)itemView.findViewById(R.id.browse_zine_list_item_user_section);
        followAnimView = (ImageView)itemView.findViewById(R.id.browse_zine_list_item_follow_view);
        followFlashView = itemView.findViewById(R.id.browse_zine_list_item_flash_view);
        feedImageBackground = (RelativeLayout)itemView.findViewById(R.id.browse_zine_list_item_image_background);

        zineFeedListener = listener;

        // Both go to onClick, which tells the card from the user row by the CardView type and by
        // the row's id.
        cardView.setOnClickListener(this);
        userRow.setOnClickListener(this);
        cardView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // cardView is the only CardView registered here, so this branch means the card; userRow is
        // a RelativeLayout and falls through to the id check.
        if(view instanceof CardView) {
            if(zineModel != null) {
                // The image view goes along with the model; on Lollipop and later it carries the
                // per-zine transition name set during binding.
                onCardClick(zineModel, image);
            }
        }
        else if(view.getId() == R.id.browse_zine_list_item_user_section) {
            if(zineModel.creator != null) {
                onUserClick(zineModel.creator);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if(view instanceof CardView) {
            if(zineModel != null) {
                onCardLongClick();
            }
        }

        // The press is consumed for every view, even with no model bound, so the platform does not
        // also deliver a click for it.
        return true;
    }

    /**
     * Flips the follow state, plays the follow animation on followAnimView and the flash on
     * followFlashView side by side, then notifies the listener. Both views are made visible first
     * and hidden again by their own end listeners.
     */
    public void onCardLongClick() {
        // This toggles right away, while ibFollow takes its state only when the follow animation ends.
        followAnimView.setEnabled(!followAnimView.isEnabled());
        // Loaded on each press, so every long press gets fresh Animation objects and listeners.
        Animation followAnimation = AnimationUtils.loadAnimation(MainApplication.getContext(), R.anim.follow_feed_anim);
        Animation flashAnimation = AnimationUtils.loadAnimation(MainApplication.getContext(), R.anim.follow_feed_flash_anim);
        followAnimView.setVisibility(View.VISIBLE);
        followFlashView.setVisibility(View.VISIBLE);

        followAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                followAnimView.setVisibility(View.GONE);
                ibFollow.setEnabled(followAnimView.isEnabled());
                // The follower count is re-read from the model only when the animation ends, after
                // the listener call at the end of this method has returned.
                numFollows.setText(String.valueOf(zineModel.getFollowersCount()));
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

        // Called right away, without waiting for either animation to finish.
        zineFeedListener.zineFeedItemLongClicked(zineModel);
    }

    public void onUserClick(UserModel userModel) {
        zineFeedListener.userClicked(userModel);
    }

    /**
     * Dispatches on the runtime type; a model that is neither a ZineModel nor a PollModel is
     * ignored. From onClick it always receives a ZineModel.
     */
    public void onCardClick(ServerDataModel dataModel, ImageView imageView) {
        if(dataModel instanceof ZineModel) {
            zineFeedListener.zineFeedItemClicked((ZineModel)dataModel, imageView);
        }
        else if(dataModel instanceof PollModel) {
            zineFeedListener.pollFeedItemClicked((PollModel) dataModel, imageView);
        }
    }

    /**
     * Fills a recycled holder from a model; width is the space used to compute the image height
     * the first time this model is bound. NewApi is suppressed because setTransitionName runs only
     * behind the SDK check at the end.
     */
    @SuppressLint("NewApi")
    public static void bindZineViewHolder(ZineFeedHolder holder, ZineModel zineModel, int width) {
        // Stored first so the click handlers act on the model now shown.
        holder.zineModel = zineModel;
        holder.title.setText(zineModel.title);
        holder.numFinds.setText(zineModel.getNumFindsString());
        holder.numFollows.setText(String.valueOf(zineModel.getFollowersCount()));
        holder.cardView.setTag(zineModel);
        // The height is later written straight into the layout params, which does not request a
        // layout by itself; this request climbs the parent chain so the next pass picks up the new
        // height.
        holder.image.requestLayout();
        holder.tvTag.setText(zineModel.getFeedType());

        // A recycled holder may still have loads running for its previous model; cancelling them
        // keeps an old image from landing after the new one is requested.
        MainApplication.getPicasso().cancelRequest(holder.avatar);
        MainApplication.getPicasso().cancelRequest(holder.image);

        // With no creator, the user row is hidden.
        if(zineModel.creator != null) {
            // A creator with no display name hides the row too; the avatar is loaded only when the
            // row is shown.
            if(zineModel.creator.displayName == null){
                holder.userRow.setVisibility(View.GONE);
            }
            else {
                holder.userRow.setVisibility(View.VISIBLE);
                holder.displayName.setText(zineModel.creator.displayName);
                MainApplication.getPicasso()
                    .load(zineModel.creator.avatarURL)
                    .placeholder(R.drawable.profile_placeholder)
                    .centerCrop()
                    .fit()
                    .transform(new CircleTransform())
                    .into(holder.avatar);
            }
        }
        else {
            holder.userRow.setVisibility(View.GONE);
        }

        // -1 marks a height not yet computed. The first bind computes it and caches it on the
        // model, so later binds reuse that value even if width has changed.
        if(zineModel.calFeedHeight == -1) {
            zineModel.calFeedHeight = UIHelper.calculateFeedHeight(zineModel.feedImageHeight, zineModel.feedImageWidth, width);
        }
        // The height sizes the background container around the image, not the image view itself.
        holder.feedImageBackground.getLayoutParams().height = zineModel.calFeedHeight;

        // Both views start from the model's state, so a long press flips from that value.
        boolean isFollowed = zineModel.isFollowed();
        holder.ibFollow.setEnabled(isFollowed);
        holder.followAnimView.setEnabled(isFollowed);
        // getFeedTypeColor yields a color resource id, which ContextCompat.getColor resolves;
        // MULTIPLY tints the tag background and leaves its transparent areas transparent.
        holder.tvTag.getBackground().setColorFilter(ContextCompat.getColor(getContext(), zineModel.getFeedTypeColor()), PorterDuff.Mode.MULTIPLY);

        // RGB_565 stores 2 bytes per pixel and no alpha, half of ARGB_8888, so feed images take
        // less memory.
        MainApplication.getPicasso()
            .load(zineModel.feedImageURL)
            .config(Bitmap.Config.RGB_565)
            .placeholder(new ColorDrawable(zineModel.imageColor)) // Set the color as placeholder
            .into(holder.image);

        // The name is unique per zine, for example FeedTrans:42 for serverId 42, so a
        // shared-element transition can match this image.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.image.setTransitionName("FeedTrans:"+zineModel.serverId);
        }
        else {
            // Before Lollipop, CardView pads its content to keep it off the rounded corners;
            // turning that off lets the image reach the card edges.
            holder.cardView.setPreventCornerOverlap(false);
        }
    }
}
