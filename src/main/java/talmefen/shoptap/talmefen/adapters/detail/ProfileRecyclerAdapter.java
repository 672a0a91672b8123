/*
 * Feeds a RecyclerView for a user profile: row 0 shows the user's stats and each later row shows
 * one tab. The constructor builds the tab list once from the given user. Started, found and
 * favorites tabs are built for every user, and a saves tab is added only for the current user. The
 * row count is the tab count plus the stats row, and tab rows map to the list by subtracting that
 * offset.
 */
package talmefen.shoptap.talmefen.adapters.detail;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.StandardAdapter;
import talmefen.shoptap.talmefen.enums.ServerModelType;
import talmefen.shoptap.talmefen.holders.ProfileStatsHolder;
import talmefen.shoptap.talmefen.holders.ProfileTabHolder;
import talmefen.shoptap.talmefen.holders.StandardHolder;
import talmefen.shoptap.talmefen.interfaces.ProfileListener;
import talmefen.shoptap.talmefen.models.ProfileTab;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;

public class ProfileRecyclerAdapter extends StandardAdapter
{
	private static final int PROFILE_TYPE_STATS = 100;
	private static final int PROFILE_TYPE_TAB = 200;
	private static final int PROFILE_TYPE_BADGES = 300;

	/**
	 * The number of rows taken by the stats header before the first tab.
	 */
	private static final int PROFILE_TABS_OFFSET = 1;

	private UserModel mUserModel;
	private List<ProfileTab> mProfileTabs = new ArrayList<>();
	private ProfileListener mProfileListener;

	public ProfileRecyclerAdapter(UserModel userModel, ProfileListener profileListener)
	{
		super();
		mUserModel = userModel;
		mProfileListener = profileListener;
		// Each tab holds an icon, a translated label, a URL taken from the user model, and the
		// model type it lists.
		mProfileTabs.add(new ProfileTab(R.drawable.ic_started, Translations.getStringFromKey("profileStarted"), mUserModel.getZinesStartedUrl(), ServerModelType.Zine));
		mProfileTabs.add(new ProfileTab(R.drawable.ic_found, Translations.getStringFromKey("profileFound"), mUserModel.getNotesAddedUrl(), ServerModelType.Note));
		mProfileTabs.add(new ProfileTab(R.drawable.ic_favorites, Translations.getStringFromKey("profileFavorites"), mUserModel.getZinesFollowedUrl(), ServerModelType.Zine));

		if(userModel.isCurrentUser())
			mProfileTabs.add(new ProfileTab(R.drawable.ic_saves, Translations.getStringFromKey("profileSaves"), mUserModel.getNotesSavedUrl(), ServerModelType.Note));
	}

	@Override
	public int getItemViewType(int position)
	{
		// Row 0 is the stats header.
		switch(position)
		{
			case 0:
				return PROFILE_TYPE_STATS;
			default: //all are tabs for now
				return PROFILE_TYPE_TAB;
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		StandardHolder holder = null;
		// Other view types leave the holder null. getItemViewType yields only the two types
		// handled here.
		switch(viewType)
		{
			case PROFILE_TYPE_STATS:
				View statsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_profile_stats, parent, false);
				holder = new ProfileStatsHolder(statsView);
				break;
			case PROFILE_TYPE_TAB:
				View tabView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_profile_tab, parent, false);
				holder = new ProfileTabHolder(tabView);
				break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// The last flag is true for the final tab only. With four tabs, row 4 maps to index 3,
		// which equals size minus one.
		if(holder instanceof ProfileStatsHolder)
			ProfileStatsHolder.bindProfileStats((ProfileStatsHolder)holder, mUserModel, mProfileListener);
		else if(holder instanceof ProfileTabHolder)
			ProfileTabHolder.bindProfileTab((ProfileTabHolder)holder, mProfileTabs.get(position - PROFILE_TABS_OFFSET), mProfileListener, position - PROFILE_TABS_OFFSET == mProfileTabs.size() - 1);
	}

	@Override
	public int getItemCount()
	{
		// Gives four rows for another user and five for the current user.
		return mProfileTabs.size() + PROFILE_TABS_OFFSET;
	}
}
