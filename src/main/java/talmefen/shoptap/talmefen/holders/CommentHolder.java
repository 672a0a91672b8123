/*
 * View holder for one comment row, showing an avatar, author name, timestamp, text and an overflow
 * button. bindComment fills the views from a CommentModel, stores the model on the holder for
 * click handling, and widens the overflow button's tap area once layout has run. Tapping the
 * avatar reports the comment's creator to a UserClickedListener. Tapping the overflow button opens
 * a one-item popup: the comment is deleted if the current user wrote it and flagged otherwise.
 * Either way a background job is queued and then a CommentOverflowMenuListener is notified.
 */
package talmefen.shoptap.talmefen.holders;

import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.helpers.UIHelper;
import talmefen.shoptap.talmefen.interfaces.CommentOverflowMenuListener;
import talmefen.shoptap.talmefen.interfaces.UserClickedListener;
import talmefen.shoptap.talmefen.jobs.DeleteCommentJob;
import talmefen.shoptap.talmefen.jobs.FlagItemJob;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.CommentModel;
import talmefen.shoptap.talmefen.transforms.CircleTransformGlide;

public class CommentHolder extends StandardHolder implements View.OnClickListener {

    /**
     * Set only by bindComment and read by onClick, so a holder must be bound before its clicks are
     * handled.
     */
    protected CommentModel commentModel;
    public ImageView avatar;
    public TextView tvCreated;
    public TextView tvContents;
    public TextView tvUsername;
    public ImageButton ibOverflowIcon;

    // Custom interaction interface
    private UserClickedListener userClickedListener;
    /**
     * Told that a delete or flag happened right after the matching job is queued.
     */
    private CommentOverflowMenuListener commentOverflowMenuListener;

    public CommentHolder(View itemView, UserClickedListener listener, CommentOverflowMenuListener commentOverflowMenuListener) {

        super(itemView);
        avatar = (ImageView) itemView.findViewById(R.id.ivUserProfile);
        tvCreated = (TextView) itemView.findViewById(R.id.tvCreated);
        tvContents = (TextView) itemView.findViewById(R.id.tvCommentContents);
        tvUsername = (TextView) itemView.findViewById(R.id.tvUsername);
        ibOverflowIcon = (ImageButton) itemView.findViewById(R.id.ibOverflowIcon);
        userClickedListener = listener;
        this.commentOverflowMenuListener = commentOverflowMenuListener;

        avatar.setOnClickListener(this);
        ibOverflowIcon.setOnClickListener(this);
    }



    public static void bindComment(CommentHolder holder, CommentModel comment) {
        holder.tvCreated.setText(comment.getFormattedTime());
        holder.tvContents.setText(comment.contents);
        holder.commentModel = comment;
        // With no creator, the username and avatar are left as they were, so they can still show a
        // previously bound comment's author.
        if (comment.creator != null) {
            holder.tvUsername.setText(comment.creator.displayName);
            // Uses the application context, crops the picture to fill the view, then cuts it into
            // a circle; profile_placeholder is shown while it loads.
            Glide.with(MainApplication.getContext())
                    .load(comment.creator.avatarURL)
                    .placeholder(R.drawable.profile_placeholder)
                    .centerCrop()
                    .transform(new CircleTransformGlide(MainApplication.getContext()))
                    .into(holder.avatar);
        }

        // Widens the overflow button's tap area by 50 raw pixels to the right and below. For
        // example, a hit rect of (600,10,648,58) becomes (600,10,698,108). The rect comes from the
        // button's layout, read once layout has happened.
        holder.itemView.post(() -> {
            Rect delegate = new Rect();
            holder.ibOverflowIcon.getHitRect(delegate);
            final int fuzz = 50;
            delegate.right += fuzz;
            delegate.bottom += fuzz;
            holder.itemView.setTouchDelegate(new TouchDelegate(delegate, holder.ibOverflowIcon));
        });
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view's id against the holder's own views; a view matching neither id
        // does nothing.
        if (v.getId() == avatar.getId()) {
            userClickedListener.onUserClicked(commentModel.creator);
        } else if (v.getId() == ibOverflowIcon.getId()) {
            final PopupMenu popup;

            // On KitKat and later the popup is aligned to the right of the button through
            // Gravity.RIGHT; earlier versions use the default alignment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                popup = new PopupMenu(v.getContext(), v, Gravity.RIGHT);
            } else {
                popup = new PopupMenu(v.getContext(), v);
            }
            MenuInflater inflater = popup.getMenuInflater();
            // Item 0 of the inflated menu is reused for both actions: it is retitled and given its
            // handler below depending on who wrote the comment.
            inflater.inflate(R.menu.menu_content_deletion, popup.getMenu());

            // Own comments get the translated "menuItemDelete" title and a DeleteCommentJob. Other
            // users' comments get "menuItemFlag" and a FlagItemJob built from the comment's
            // flagUrl.
            if (commentModel.creator.isCurrentUser()) {
                popup.getMenu().getItem(0).setTitle(Translations.getStringFromKey("menuItemDelete"));
                popup.getMenu().getItem(0).setOnMenuItemClickListener(item -> {
                    // The listener is notified as soon as the job is queued, without waiting for
                    // the job to finish; returning false reports the click as not consumed.
                    MainApplication.getJobManager().addJobInBackground(new DeleteCommentJob(commentModel));
                    commentOverflowMenuListener.onCommentDeleted();
                    return false;
                });
            } else {
                popup.getMenu().getItem(0).setTitle(Translations.getStringFromKey("menuItemFlag"));
                popup.getMenu().getItem(0).setOnMenuItemClickListener(item -> {
                    MainApplication.getJobManager().addJobInBackground(new FlagItemJob(commentModel.flagUrl));
                    commentOverflowMenuListener.onCommentFlagged();
                    return false;
                });
            }

            // The popup is shown first, then passed with its anchor view to
            // UIHelper.offsetPopupMenu.
            popup.show();
            UIHelper.offsetPopupMenu(popup, v);
        }
    }
}
