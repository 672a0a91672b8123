/*
 * Extends the note browsing feed with a zine header. Slot 0 of the model list holds the zine and
 * its row is the header; the following slots hold notes, shown as regular or sponsored note rows.
 * Regular notes fall through to the superclass for holder creation and binding. Whether the
 * loading bar shows depends on the zine's find count compared with the notes loaded so far.
 */
package talmefen.shoptap.talmefen.adapters.detail;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.feeds.BrowseNotesDataAdapter;
import talmefen.shoptap.talmefen.enums.FeedTypes;
import talmefen.shoptap.talmefen.holders.NoteFeedHolder;
import talmefen.shoptap.talmefen.holders.SponsoredNoteHolder;
import talmefen.shoptap.talmefen.holders.ZineDetailHolder;
import talmefen.shoptap.talmefen.interfaces.ZineDetailListener;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.models.serverModels.ServerDataModel;
import talmefen.shoptap.talmefen.models.serverModels.ZineModel;

public class ZineDetailDataAdapter extends BrowseNotesDataAdapter
{

	private ZineDetailListener zineDetailListener;

	public ZineDetailDataAdapter(ArrayList<ServerDataModel> dataModels, ZineDetailListener zineDetailListener)
	{
		super(dataModels, zineDetailListener, false);
		this.zineDetailListener = zineDetailListener;
	}

	@Override
	public int getViewTypeForPos(int position)
	{
		// Row 0 is always the header; other rows follow the superclass rule.
		return position == 0 ? FeedTypes.HEADER_ITEM.ordinal() : super.getViewTypeForPos(position);
	}

	@Override
	public RecyclerView.ViewHolder createFeedHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder holder = null;
		if(viewType == FeedTypes.HEADER_ITEM.ordinal())
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zine_detail_item, parent, false);
			holder = new ZineDetailHolder(view, this.zineDetailListener);
		}
		else if(viewType == FeedTypes.SPONSORED_NOTE_ITEM.ordinal())
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_feed_item_search, parent, false);
			holder = new SponsoredNoteHolder(view, this.zineDetailListener);
		}
		else
			holder = super.createFeedHolder(parent, viewType);
		return holder;
	}

	@Override
	public int getBaseViewItemForPos(int position)
	{
		// Treats the model at the position as a note, and gives sponsored notes their own view
		// type.
		return ((NoteModel)getModels().get(position)).isSponsored ? FeedTypes.SPONSORED_NOTE_ITEM.ordinal() : FeedTypes.FEED_ITEM.ordinal();
	}

	@Override
	public void bindFeedItem(RecyclerView.ViewHolder holder, int position)
	{
		if(holder instanceof ZineDetailHolder)
		{
			ZineModel zineModel = (ZineModel)getModels().get(position);
			// The header shows its loading state only while loading with no notes yet, when the
			// zine is the only model.
			ZineDetailHolder.bindZineDetailItem((ZineDetailHolder)holder, zineModel, loading && getModels().size() == 1);
		}
		else if(holder instanceof NoteFeedHolder)
		{
			NoteModel noteModel = (NoteModel)getModels().get(position);
			if(holder instanceof SponsoredNoteHolder)
			{
				SponsoredNoteHolder sponsoredNoteHolder = (SponsoredNoteHolder)holder;
				// The holder gets its note before the static bind call, which takes only the
				// holder.
				sponsoredNoteHolder.noteModel = noteModel;
				SponsoredNoteHolder.bindSponsoredNoteHolder(sponsoredNoteHolder);
			}
			else
				super.bindFeedItem(holder, position);

		}
	}

	@Override
	protected boolean shouldShowLoadingBar()
	{
		boolean shouldShowBar;
		// Shows the bar while the zine has finds and some, but not all, are loaded. With numFinds
		// 10 and six notes, the size is 7 and 11 differs, so the bar shows; with ten notes the
		// size is 11 and the bar hides. An empty list defers to the superclass.
		if(!getModels().isEmpty())
		{
			ZineModel zineModel = (ZineModel)getModels().get(0);
			// the header occupies one model slot ahead of the notes
			shouldShowBar = zineModel.numFinds > 0 && getModels().size() > 1 && zineModel.numFinds + 1 != getModels().size();
		}
		else
			shouldShowBar = super.shouldShowLoadingBar();
		return shouldShowBar;
	}
}
