/*
 * Abstract base for poll detail items: the constructor finds the shared user, description,
 * question, date and tag views once. bindUserSection and bindTagSection are protected static
 * helpers that subclasses call with a holder and a PollModel to fill those views. Taps on the user
 * row go to the PollHolderListener given to the constructor, and bindTagSection also hands that
 * listener to the tag picker.
 */
package talmefen.shoptap.talmefen.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.TagPickerLayoutAdapter;
import talmefen.shoptap.talmefen.databases.TagsDB;
import talmefen.shoptap.talmefen.interfaces.PollHolderListener;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.transforms.CircleTransform;
import talmefen.shoptap.talmefen.views.TagPickerLayout;

public abstract class PollDetailHolder extends StandardHolder {

    protected static final long TIME_TO_ANIMATE_OVER = 400;
    /**
     * Public, so other code can replace it. The user-row handler reads this field when tapped, but
     * bindTagSection passes its value to the tag picker at bind time.
     */
    public PollHolderListener mPollHolderListener;
    protected ImageView mProfileImageView;
    protected TextView mUsernameTextView;
    protected View mPollUserSection;
    private TextView mQuestionTextView;
    private TextView mCreatedAtTextView;
    protected TextView mPollDescriptionTextView;

    protected TagPickerLayout mTagPickerLayout;
    protected View mTagLayout;


    public PollDetailHolder(View itemView, PollHolderListener pollHolderListener) {
        super(itemView);

        mUsernameTextView = (TextView) itemView.findViewById(R.id.poll_username_tv);
        mPollDescriptionTextView = (TextView) itemView.findViewById(R.id.poll_description_tv);

        mProfileImageView = (ImageView) itemView.findViewById(R.id.poll_user_profile_iv);
        mPollUserSection = itemView.findViewById(R.id.poll_user_layout);
        mTagPickerLayout = (TagPickerLayout) itemView.findViewById(R.id.poll_tpl);
        mTagLayout = itemView.findViewById(R.id.poll_tag_section);

        mPollHolderListener = pollHolderListener;
        mQuestionTextView = (TextView) itemView.findViewById(R.id.poll_detail_header_question_tv);
        mCreatedAtTextView = (TextView) itemView.findViewById(R.id.poll_detail_header_created_at);
    }

    protected static void bindUserSection(final PollDetailHolder pollDetailHolder, final PollModel pollModel) {
        pollDetailHolder.mPollDescriptionTextView.setText(pollModel.description);

        // The description text is set even when it is null or empty; in that case the view is then
        // hidden with GONE so it takes no space.
        if (TextUtils.isEmpty(pollModel.description)) {
            pollDetailHolder.mPollDescriptionTextView.setVisibility(View.GONE);
        } else {
            pollDetailHolder.mPollDescriptionTextView.setVisibility(View.VISIBLE);
        }

        // With no creator, the name and avatar views are left unchanged and are not reloaded.
        if (pollModel.creator != null) {
            pollDetailHolder.mUsernameTextView.setText(pollModel.creator.displayName);

            MainApplication.getPicasso()
                    .load(pollModel.creator.avatarURL)
                    .placeholder(R.drawable.profile_placeholder)
                    .fit()
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(pollDetailHolder.mProfileImageView);
        }

        // Each bind installs a new lambda, which replaces the previous one. The lambda captures
        // this pollModel and checks creator again at tap time, so a tap on a poll without a
        // creator does nothing.
        pollDetailHolder.mPollUserSection.setOnClickListener(v -> {
            if (pollModel.creator != null) {
                pollDetailHolder.mPollHolderListener.onUserClicked(pollModel.creator);
            }
        });

        pollDetailHolder.mQuestionTextView.setText(pollModel.question);
        pollDetailHolder.mCreatedAtTextView.setText(pollModel.createdAt);
    }

    protected static void bindTagSection(PollDetailHolder pollDetailHolder, PollModel pollModel) {
        // pollModel.tags must be non-null here and at the isEmpty check below. The adapter is
        // built from whatever TagsDB.reconcileTagSelections returns for these tags, not from the
        // list itself.
        TagPickerLayoutAdapter tagPickerLayoutAdapter = new TagPickerLayoutAdapter(TagsDB.reconcileTagSelections(pollModel.tags));

        pollDetailHolder.mTagPickerLayout.setAdapter(tagPickerLayoutAdapter);

        // The adapter is set even for an empty tag list; in that case the whole tag section is
        // hidden with GONE.
        if (pollModel.tags.isEmpty()) {
            pollDetailHolder.mTagLayout.setVisibility(View.GONE);
        } else {
            pollDetailHolder.mTagLayout.setVisibility(View.VISIBLE);
        }

        pollDetailHolder.mTagPickerLayout.setTagPickerLayoutListener(pollDetailHolder.mPollHolderListener);
    }
}
