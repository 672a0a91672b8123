/*
 * Shows the user's push and email notification choices as a list of on/off switches and saves them
 * to the server from the options menu. onCreate reads the current user from MainApplication and
 * builds one flat list: a header row, then that section's toggle rows, for four sections. The
 * adapter and the API call both use that same list object, so switch taps change the items in
 * place and a save sends the current state. When the save succeeds, each toggle's state is copied
 * back onto the user model, which is stored again before the host activity is told. On failure,
 * the host is told and the save button is restored.
 */
package talmefen.shoptap.talmefen.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.enums.NotificationItemType;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

/**
 * Activities that contain this fragment must implement the
 * {@link SettingsNotificationsFragment.SettingsNotificationsListener} interface
 * to handle interaction events.
 * Use the {@link SettingsNotificationsFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
@FragmentStyle
public class SettingsNotificationsFragment extends StandardFragment {

    /**
     * The host activity, cast in onAttach; both save callbacks report their result through it, so
     * it must be set before a save can finish.
     */
    SettingsNotificationsListener mSettingsNotificationsListener;
    /**
     * Set in onCreateOptionsMenu. A save swaps this item's view for a progress wheel, and only the
     * failure callback sets it back.
     */
    MenuItem mMenuItem;

    /**
     * Taken from MainApplication in onCreate. It supplies the starting switch states and gets the
     * saved states written into it on success.
     */
    CurrentUserModel mCurrentUser;
    /**
     * Row order for display, holding header and toggle items mixed. The adapter and
     * updateUserNotificationPreferences use this same list, not copies, so edits made through the
     * switches are what gets saved.
     */
    List<NotificationToggleListItem> mNotificationToggleListItems;
    private ListView mNotificationsListView;
    private NotificationsBaseAdapter mNotificationsBaseAdapter;

    public SettingsNotificationsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SettingsNotificationsFragment.
     */
    public static SettingsNotificationsFragment newInstance() {
        return new SettingsNotificationsFragment();
    }

    /**
     * If the host cannot be cast, the ClassCastException is thrown again with a message naming the
     * host, so the failure shows up at attach time rather than at the first save.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mSettingsNotificationsListener = (SettingsNotificationsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SettingsNotificationsListener");
        }
    }

    /**
     * Runs once per fragment instance, before onCreateView, so the list and user model exist by
     * the time the adapter is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCurrentUser = MainApplication.getCurrentUser();
        mNotificationToggleListItems = new ArrayList<>();
        // Gather full list of getTitle strings
        String pushNoteAdded = Translations.getStringFromKey("settingsNotificationPushNoteAdded");
        String pushNoteAddedFollow = Translations.getStringFromKey("settingsNotificationPushNoteAddedFollow");
        String pushNotePerfect = Translations.getStringFromKey("settingsNotificationPushNotePerfect");
        String pushNoteFolloweeZine = Translations.getStringFromKey("settingsNotificationPushNoteFolloweeZine");
        String pushNoteFollowsZine = Translations.getStringFromKey("settingsNotificationPushNoteZineFollowed");
        String pushNoteMarketing = Translations.getStringFromKey("settingsNotificationPushNoteMarketing");
        String emailNoteCommented = Translations.getStringFromKey("settingsNotificationEmailNoteCommented");
        String emailFollowedMe = Translations.getStringFromKey("settingsNotificationEmailFollowedMe");
        String emailNoteAddedStarter = Translations.getStringFromKey("settingsNotificationEmailNoteAddedStarter");
        String emailNoteAdded = Translations.getStringFromKey("settingsNotificationEmailNoteAdded");
        String emailPerfect = Translations.getStringFromKey("settingsNotificationEmailPerfectNote");
        String emailRecommended = Translations.getStringFromKey("settingsNotificationEmailRecommendations");
        String emailMarketing = Translations.getStringFromKey("settingsNotificationEmailMarketing");
        String headerEmailNote = Translations.getStringFromKey("settingsNotificationEmailWhenSomeoneHeader");
        String headerPushNote = Translations.getStringFromKey("settingsNotificationPushNotifWhenSomeoneHeader");
        String headerEmailHunt = Translations.getStringFromKey("settingsNotificationEmailWhenHuntHeader");
        String headerPushHunt = Translations.getStringFromKey("settingsNotificationPushNotifWhenHuntHeader");

        // Each section starts with a header row. Each toggle's second argument is the key the save
        // callback switches on, so a new toggle needs a matching case there.
        mNotificationToggleListItems.add(new NotificationToggleHeaderItem(headerPushNote));
        // Add items to the list
        mNotificationToggleListItems.add(new NotificationToggleContentItem(pushNoteAdded, "push_note_added", mCurrentUser.hasNotificationPushNoteAdded));
        mNotificationToggleListItems.add(new NotificationToggleContentItem(pushNoteAddedFollow, "push_note_added_follow", mCurrentUser.hasNotificationPushNoteAddedFollow));
        mNotificationToggleListItems.add(new NotificationToggleContentItem(pushNotePerfect, "push_note_perfect", mCurrentUser.hasNotificationPushNotePerfect));
        mNotificationToggleListItems.add(new NotificationToggleContentItem(pushNoteFolloweeZine, "push_note_followee_zine", mCurrentUser.hasNotificationPushNoteFolloweeZine));
        // The last toggle in each section turns off its bottom separator, so no line is drawn just
        // above the next header or at the end of the list.
        NotificationToggleContentItem notificationItem = new NotificationToggleContentItem(pushNoteFollowsZine, "push_note_zine_followed", mCurrentUser.hasNotificationPushNoteZineFollowed);
        notificationItem.setHasBottomSeparator(false);
        mNotificationToggleListItems.add(notificationItem);

        mNotificationToggleListItems.add(new NotificationToggleHeaderItem(headerPushHunt));
        notificationItem = new NotificationToggleContentItem(pushNoteMarketing, "push_note_marketing", mCurrentUser.hasNotificationPushNoteMarketing);
        notificationItem.setHasBottomSeparator(false);
        mNotificationToggleListItems.add(notificationItem);

        mNotificationToggleListItems.add(new NotificationToggleHeaderItem(headerEmailNote));
        // List order sets screen order, not the order of the string lookups above; here "note
        // added" is shown before "note added starter".
        mNotificationToggleListItems.add(new NotificationToggleContentItem(emailNoteAdded, "email_note_added", mCurrentUser.hasNotificationEmailNoteAdded));
        mNotificationToggleListItems.add(new NotificationToggleContentItem(emailNoteAddedStarter, "email_note_added_starter", mCurrentUser.hasNotificationEmailNoteAddedStarter));
        mNotificationToggleListItems.add(new NotificationToggleContentItem(emailPerfect, "email_perfect_note", mCurrentUser.hasNotificationEmailPerfectNote));
        mNotificationToggleListItems.add(new NotificationToggleContentItem(emailNoteCommented, "email_note_commented", mCurrentUser.hasNotificationEmailNoteCommented));
        notificationItem = new NotificationToggleContentItem(emailFollowedMe, "email_followed_me", mCurrentUser.hasNotificationEmailFollowedMe);
        notificationItem.setHasBottomSeparator(false);
        mNotificationToggleListItems.add(notificationItem);

        mNotificationToggleListItems.add(new NotificationToggleHeaderItem(headerEmailHunt));
        mNotificationToggleListItems.add(new NotificationToggleContentItem(emailRecommended, "email_recommendations", mCurrentUser.hasNotificationEmailRecommendations));
        notificationItem = new NotificationToggleContentItem(emailMarketing, "email_marketing", mCurrentUser.hasNotificationEmailMarketing);
        notificationItem.setHasBottomSeparator(false);
        mNotificationToggleListItems.add(notificationItem);

    }

    /**
     * A new adapter is made each time the view is created, but it wraps the same item list, so
     * switch states changed before the view was recreated are kept.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mNotificationsBaseAdapter = new NotificationsBaseAdapter(getActivity(), mNotificationToggleListItems);
        // attachToRoot is false because the fragment's returned view is added to the container by
        // the framework, not by this call.
        View rootView = inflater.inflate(R.layout.fragment_settings_notifications, container, false);
        mNotificationsListView = (ListView)rootView.findViewById(R.id.notifications_lv);
        mNotificationsListView.setAdapter(mNotificationsBaseAdapter);

        return rootView;
    }

    @Override
    public void setLocalizedStrings() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_settings, menu);
        // The save item is found here so the click handler can show progress on it and the failure
        // callback can restore it.
        mMenuItem = menu.findItem(R.id.settings_action_save);
    }

    /**
     * Returns true for every item, so the fragment marks all menu clicks as handled, not only
     * save.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings_action_save:
                // The menu item may not have been found, so the progress wheel is shown only when
                // it exists; the save request is still sent either way.
                if (mMenuItem != null)
                    mMenuItem.setActionView(R.layout.progress_wheel);
                saveNotificationSettings();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Sends the whole list, header rows included, to the API client. The response handler runs
     * later, using the same list and user model.
     */
    private void saveNotificationSettings() {
        mAPIClient.updateUserNotificationPreferences(mNotificationToggleListItems, new
                APIClientResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // copy the saved toggle states to mCurrentUser
                        for (NotificationToggleListItem item : mNotificationToggleListItems) {
                            // Only ITEM rows carry a key and a state. The cast holds because the
                            // NotificationToggleContentItem constructor is the only place here
                            // that passes ITEM.
                            if (item.getNotificationItemType() == NotificationItemType.ITEM) {
                                NotificationToggleContentItem notificationItem = (NotificationToggleContentItem) item;
                                // Maps each key to its field on the user model. A key with no case
                                // is skipped with no error, leaving that field as it was.
                                switch (notificationItem.pairedJsonKey) {
                                    case "push_note_added":
                                        mCurrentUser.hasNotificationPushNoteAdded = notificationItem.isEnabled;
                                        break;
                                    case "push_note_added_follow":
                                        mCurrentUser.hasNotificationPushNoteAddedFollow = notificationItem.isEnabled;
                                        break;
                                    case "push_note_perfect":
                                        mCurrentUser.hasNotificationPushNotePerfect = notificationItem.isEnabled;
                                        break;
                                    case "push_note_followee_zine":
                                        mCurrentUser.hasNotificationPushNoteFolloweeZine = notificationItem.isEnabled;
                                        break;
                                    case "push_note_zine_followed":
                                        mCurrentUser.hasNotificationPushNoteZineFollowed = notificationItem.isEnabled;
                                        break;
                                    case "push_note_marketing":
                                        mCurrentUser.hasNotificationPushNoteMarketing = notificationItem.isEnabled;
                                        break;
                                    case "email_note_added":
                                        mCurrentUser.hasNotificationEmailNoteAdded = notificationItem.isEnabled;
                                        break;
                                    case "email_note_added_starter":
                                        mCurrentUser.hasNotificationEmailNoteAddedStarter = notificationItem.isEnabled;
                                        break;
                                    case "email_perfect_note":
                                        mCurrentUser.hasNotificationEmailPerfectNote = notificationItem.isEnabled;
                                        break;
                                    case "email_note_commented":
                                        mCurrentUser.hasNotificationEmailNoteCommented = notificationItem.isEnabled;
                                        break;
                                    case "email_followed_me":
                                        mCurrentUser.hasNotificationEmailFollowedMe = notificationItem.isEnabled;
                                        break;
                                    case "email_recommendations":
                                        mCurrentUser.hasNotificationEmailRecommendations = notificationItem.isEnabled;
                                        break;
                                    case "email_marketing":
                                        mCurrentUser.hasNotificationEmailMarketing = notificationItem.isEnabled;
                                        break;
                                }
                            }
                        }
                        // Stores the updated model, so later reads of the current user see the
                        // saved choices before the host is told.
                        MainApplication.setCurrentUser(mCurrentUser);
                        mSettingsNotificationsListener.onNotifSettingsSaved();
                    }

                    @Override
                    public void onFailure(int statusCode, JSONObject response) {
                        // show error
                        mSettingsNotificationsListener.onNotifSettingsSaveFailed();
                        // Clearing the action view brings back the normal save icon in place of
                        // the progress wheel, so the user can try again.
                        mMenuItem.setActionView(null);
                    }
                });
    }

    /**
     * Base row type. The adapter picks a layout from getNotificationItemType and casts to the
     * matching subclass.
     */
    public class NotificationToggleListItem {
        private NotificationItemType notificationItemType;

        public NotificationToggleListItem(NotificationItemType notificationItemType) {
            this.notificationItemType = notificationItemType;
        }

        public NotificationItemType getNotificationItemType() {
            return notificationItemType;
        }
    }

    /**
     * Section title row. It has no switch and no JSON key and is ignored by the save callback.
     */
    public class NotificationToggleHeaderItem extends NotificationToggleListItem {
        private String text;
        public NotificationToggleHeaderItem(String text) {
            super(NotificationItemType.HEADER);
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * A single switch row. isEnabled and pairedJsonKey are package-visible fields: the adapter's
     * click listeners write isEnabled directly and the save callback reads both. A bottom
     * separator is on unless setHasBottomSeparator(false) is called.
     */
    public class NotificationToggleContentItem extends NotificationToggleListItem {
        private String title;
        private boolean hasBottomSeparator;
        /**
         * Starts as the user model's flag and then follows the switch. It is the value sent when
         * saving.
         */
        boolean isEnabled;
        String pairedJsonKey;

        public NotificationToggleContentItem(String title, String pairedJsonKey, boolean isEnabled) {
            super(NotificationItemType.ITEM);
            this.title = title;
            this.isEnabled = isEnabled;
            this.pairedJsonKey = pairedJsonKey;
            this.hasBottomSeparator = true;
        }

        public String getTitle() {
            return title;
        }

        public boolean isEnabled() {
            return isEnabled;
        }

        public String getPairedJsonKey() {
            return pairedJsonKey;
        }

        public void setHasBottomSeparator(boolean hasBottomSeparator) {
            this.hasBottomSeparator = hasBottomSeparator;
        }

        public boolean hasBottomSeparator() {
            return hasBottomSeparator;
        }
    }

    /**
     * Turns the shared item list into rows, using a header layout or a toggle layout for each
     * item.
     */
    class NotificationsBaseAdapter extends BaseAdapter {
        private Context context;
        private List<NotificationToggleListItem> notificationToggleItems;

        public NotificationsBaseAdapter(Context context, List<NotificationToggleListItem> notificationToggleItems) {
            this.context = context;
            this.notificationToggleItems = notificationToggleItems;
        }

        @Override
        public int getCount() {
            return notificationToggleItems.size();
        }

        @Override
        public NotificationToggleListItem getItem(int i) {
            return notificationToggleItems.get(i);
        }

        /**
         * Every row reports id 0; nothing here relies on row ids.
         */
        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * A new row is inflated on every call and the passed-in view is not reused, so each row's
         * switch state and listeners come only from its item.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            NotificationToggleListItem currentItem = notificationToggleItems.get(position);
            View rowView = null;
            LayoutInflater inflater = LayoutInflater.from(context);

            switch (currentItem.getNotificationItemType()) {
                case HEADER:
                    final NotificationToggleHeaderItem headerItem = (NotificationToggleHeaderItem) currentItem;
                    rowView = inflater.inflate(R.layout.list_item_notifications_header, viewGroup, false);
                    TextView headerTextView = (TextView) rowView.findViewById(R.id.notifications_header_tv);
                    headerTextView.setText(headerItem.getText());
                    break;
                case ITEM:
                    final NotificationToggleContentItem contentItem = (NotificationToggleContentItem) currentItem;
                    rowView = inflater.inflate(R.layout.list_item_notifications_toggle, viewGroup, false);
                    final RelativeLayout rl = (RelativeLayout) rowView.findViewById(R.id.notifications_toggle_rl);
                    TextView toggleTitle = (TextView) rowView.findViewById(R.id.notifications_toggle_content_tv);
                    toggleTitle.setText(contentItem.getTitle());
                    final SwitchCompat s = (SwitchCompat) rowView.findViewById(R.id.notifications_toggle_s);
                    // The switch starts from the item's stored state, so it shows the last tapped
                    // value whenever the row is rebuilt.
                    s.setChecked(contentItem.isEnabled());
                    // By the time the click listener runs, SwitchCompat has already flipped
                    // itself, so isChecked() gives the new state to store.
                    s.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            contentItem.isEnabled = s.isChecked();
                        }
                    });
                    // A tap anywhere else on the row flips the switch in code and then copies it.
                    // Example: the item is true, a row tap makes the switch false, and isEnabled
                    // becomes false.
                    rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            s.setChecked(!s.isChecked());
                            contentItem.isEnabled = s.isChecked();
                        }
                    });

                    // Only section-final items turn this off. Because the layout is inflated fresh
                    // each time, the separator only needs hiding, never showing again.
                    if (!contentItem.hasBottomSeparator) {
                        View separator = rowView.findViewById(R.id.notifications_toggle_separator_v);
                        separator.setVisibility(View.GONE);
                    }
                    break;
            }

            // Header and toggle cases each set rowView. Other enum values would leave it null.
            return rowView;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface SettingsNotificationsListener {
        /**
         * Called only after the user model has been updated and stored again in MainApplication.
         */
        void onNotifSettingsSaved();
        /**
         * Called before the save item's progress wheel is removed.
         */
        void onNotifSettingsSaveFailed();
    }
}
