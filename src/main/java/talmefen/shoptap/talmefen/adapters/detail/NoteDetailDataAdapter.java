/*
 * Feeds a RecyclerView that shows one note followed by its comments. The note sits in slot 0 of
 * the model list and takes row 0; every later row is a comment read from the cursor inherited from
 * CursorAdapter. Row 0 only binds once setNoteModel has supplied a model. Both holder kinds share
 * the listener given to the constructor.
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
import talmefen.shoptap.talmefen.holders.NoteDetailHolder;
import talmefen.shoptap.talmefen.holders.StandardHolder;
import talmefen.shoptap.talmefen.interfaces.NoteHolderListener;
import talmefen.shoptap.talmefen.models.serverModels.CommentModel;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;

public class NoteDetailDataAdapter extends CursorAdapter
{
	private NoteModel mNoteModel;
	public NoteHolderListener noteHolderListener;

	public NoteDetailDataAdapter(NoteHolderListener noteHolderListener)
	{
		super();
		this.noteHolderListener = noteHolderListener;
	}

	@Override
	public RecyclerView.ViewHolder createFeedHolder(ViewGroup parent, int viewType)
	{
		StandardHolder holder = null;
		// Any view type other than note or comment leaves the holder null.
		if(viewType == FeedTypes.NOTE_ITEM.ordinal())
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_detail_item, parent, false);
			holder = new NoteDetailHolder(view, this.noteHolderListener);
		}
		else if(viewType == FeedTypes.COMMENT_ITEM.ordinal())
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_feed_item, parent, false);
			// The same listener fills both listener parameters of the comment holder.
			holder = new CommentHolder(view, this.noteHolderListener, this.noteHolderListener);
		}
		return holder;
	}

	@Override
	public void bindFeedItem(RecyclerView.ViewHolder holder, int position)
	{
		if(holder instanceof NoteDetailHolder && getModels().size() > 0)
		{
			NoteDetailHolder noteHolder = (NoteDetailHolder)holder;
			NoteDetailHolder.bindNoteDetailHolder(noteHolder, (NoteModel)getModels().get(0));
			// Shows the comment hint only when there is at most one row, which means no comments
			// follow the note.
			noteHolder.toggleCommentHintTextVisiblity(getItemCount() <= 1);
		}
		else if(holder instanceof CommentHolder)
		{
			// Comment rows come after the models, so the cursor index is the row minus the model
			// count. With the note loaded, row 1 reads cursor row 0.
			CommentModel commentModel = CommentsDB.getCommentModelForIndex(mCursor, position - getModels().size());
			CommentHolder.bindComment( (CommentHolder)holder, commentModel);
		}

	}

	public int getBaseViewItemForPos(int position)
	{
		return position == 0 ? FeedTypes.NOTE_ITEM.ordinal() : FeedTypes.COMMENT_ITEM.ordinal();
	}

	public void setNoteModel(NoteModel noteModel)
	{
		mNoteModel = noteModel;
		// Replaces the note already in slot 0, so repeated calls never add a second model.
		if(getModels().isEmpty())
			getModels().add(noteModel);
		else
			getModels().set(0, noteModel);
		notifyItemChanged(0);
	}

}
