/*
 * Feeds a RecyclerView for a poll detail screen. Row 0 shows the poll, row 1 shows a facepile of
 * voters, and later rows show comments from the inherited cursor. The poll sits in slot 0 of the
 * model list and is mirrored in mPollModel, which setPollModel and setVoters merge voters into;
 * addVoter edits the slot-0 model directly. setPollModel must run before getViewCount or the
 * creation of the poll row, because both read the poll.
 */
package talmefen.shoptap.talmefen.adapters.detail;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.CursorAdapter;
import talmefen.shoptap.talmefen.databases.CommentsDB;
import talmefen.shoptap.talmefen.enums.FeedTypes;
import talmefen.shoptap.talmefen.holders.CommentHolder;
import talmefen.shoptap.talmefen.holders.FacepileViewHolder;
import talmefen.shoptap.talmefen.holders.MultiImagePollViewHolder;
import talmefen.shoptap.talmefen.holders.SingleImagePollViewHolder;
import talmefen.shoptap.talmefen.interfaces.PollHolderListener;
import talmefen.shoptap.talmefen.models.serverModels.CommentModel;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;

public class PollDetailDataAdapter extends CursorAdapter
{
	private static final int POLL_MODEL_POS = 0;
    private static final int POLL_VOTERS_POS = POLL_MODEL_POS + 1;
	/**
	 * Counts the facepile row, which has no model of its own, between the models and the comments.
	 */
	private static final int MODEL_OFFSET = 1;

	private PollModel mPollModel;
	private PollHolderListener mPollHolderListener;

	public PollDetailDataAdapter(PollHolderListener mPollHolderListener)
	{
		super();
		this.mPollHolderListener = mPollHolderListener;
	}

	@Override
	public RecyclerView.ViewHolder createFeedHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder holder = null;
		if(viewType == FeedTypes.POLL_ITEM.ordinal())
		{
			// Picks the layout from the poll's type. A type other than binary or multi-choice
			// leaves the holder null.
			PollModel pollModel = (PollModel)getModels().get(POLL_MODEL_POS);
			if(pollModel.pollType == PollModel.PollType.BINARY)
			{
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_header_poll_single_image, parent, false);
				holder = new SingleImagePollViewHolder(view, mPollHolderListener);
			}
			else if(pollModel.pollType == PollModel.PollType.MULTI_CHOICE)
			{
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_header_poll_multi_image, parent, false);
				holder = new MultiImagePollViewHolder(view, mPollHolderListener);
			}
		}
		else if(viewType == FeedTypes.FACEPILE.ordinal())
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.poll_detail_voter_facepile, parent, false);
			holder = new FacepileViewHolder(view, mPollHolderListener);
		}
		else if(viewType == FeedTypes.COMMENT_ITEM.ordinal())
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_feed_item, parent, false);
			holder = new CommentHolder(view, mPollHolderListener, mPollHolderListener);
		}
		return holder;
	}

	@Override
	public void bindFeedItem(RecyclerView.ViewHolder holder, int position)
	{
		if(holder instanceof SingleImagePollViewHolder)
			SingleImagePollViewHolder.bindPollViewHolder((SingleImagePollViewHolder)holder, (PollModel)getModels().get(POLL_MODEL_POS));
		else if(holder instanceof MultiImagePollViewHolder)
			MultiImagePollViewHolder.bindPollViewHolder((MultiImagePollViewHolder)holder, (PollModel)getModels().get(POLL_MODEL_POS));
		else if(holder instanceof FacepileViewHolder)
			FacepileViewHolder.bindFacepileViewHolder((FacepileViewHolder)holder, (PollModel)getModels().get(POLL_MODEL_POS));
		else if(holder instanceof CommentHolder)
		{
			// Skips the models and the facepile row. With the single poll model, row 2 reads
			// cursor row 0.
			CommentModel commentModel = CommentsDB.getCommentModelForIndex(mCursor, position - (getModels().size() + MODEL_OFFSET));
			CommentHolder.bindComment((CommentHolder)holder, commentModel);
		}

	}

	public int getBaseViewItemForPos(int position)
	{
		return position == POLL_MODEL_POS ? FeedTypes.POLL_ITEM.ordinal() : (position == POLL_VOTERS_POS ? FeedTypes.FACEPILE.ordinal() : FeedTypes.COMMENT_ITEM.ordinal());
	}

	@Override
	public int getViewCount()
	{
		// Throws if no poll has been set. While the user may still vote, comment rows are left out
		// and only the poll and facepile count; otherwise the superclass count gains one for the
		// facepile.
		return mPollModel.isEligibleToVote() ? getModels().size() + MODEL_OFFSET : super.getViewCount() + MODEL_OFFSET;
	}

	public void setPollModel(PollModel pollModel)
	{
		// Carries over voters already loaded, so refreshing the poll does not empty the facepile.
		if(mPollModel != null && mPollModel.voters.size() > 0)
			pollModel.voters = mPollModel.voters;
		mPollModel = pollModel;
		if(getModels().isEmpty())
			getModels().add(pollModel);
		else
			getModels().set(POLL_MODEL_POS, pollModel);
		// The second argument is an item count: 2 here, covering the poll row and the facepile
		// row.
		notifyItemRangeChanged(POLL_MODEL_POS, POLL_VOTERS_POS + 1);
	}

	public void setVoters(PollModel voters)
	{
		// Appends the fetched voters to the current poll. If no poll is set yet, the given model
		// becomes the poll.
		if(mPollModel != null)
		{
			mPollModel.voters.addAll(voters.voters);
			getModels().set(POLL_MODEL_POS, mPollModel);
		}
		else
			setPollModel(voters);
		notifyItemChanged(POLL_VOTERS_POS);
	}

	public void addVoter(UserModel user)
	{
		// Puts the new voter first in the list. Does nothing until a poll model exists.
		if(!getModels().isEmpty())
		{
			PollModel pollModel = (PollModel)getModels().get(POLL_MODEL_POS);
			pollModel.voters.add(0, user);
			notifyItemChanged(POLL_VOTERS_POS);
		}
	}
}
