/*
 * Shows a note's upvote count beside a button whose TransitionDrawable switches between two
 * images. setNoteModel fills in the count and brings the drawable in line with the model. A tap on
 * the button or the count flips the model's upvote state, runs the drawable transition, and fades
 * the count out and back in with the new value. Clicks are off during the 750 ms of fading.
 */
package talmefen.shoptap.talmefen.views;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.anim.AnimationEndListener;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;

public class UpvoteView extends LinearLayout implements View.OnClickListener {

	TextView mUpVoteCounter;
	private ImageButton mUpvoteButton;

	/**
	 * The model's state as last shown by the drawable, so setNoteModel runs a transition only when
	 * the state changes.
	 */
	private boolean isUpvoted;
	NoteModel mNoteModel;

	public UpvoteView(Context context) {
		super(context);
		init();
	}

	public UpvoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UpvoteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		inflate(getContext(), R.layout.upvote_view, this);

		mUpvoteButton = (ImageButton) findViewById(R.id.upvote_view_ib);
		mUpVoteCounter = (TextView) findViewById(R.id.upvote_view_tv);

		mUpVoteCounter.setOnClickListener(this);
		mUpvoteButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (mNoteModel != null) {
			// Passes the tap to any listener set on this view itself; the two children use this
			// class as theirs.
			callOnClick();

			TransitionDrawable upvoteTransition = (TransitionDrawable) mUpvoteButton.getDrawable();

			// Reads the state before toggling: an already upvoted note runs the transition
			// backward.
			if (mNoteModel.isUpvoted()) {
				upvoteTransition.reverseTransition(300);
			} else {
				upvoteTransition.startTransition(300);
			}

			toggleUpvoted();

			final Animation upAnimation = new AlphaAnimation(0.0f, 1.0f);
			upAnimation.setDuration(600);

			Animation downAnimation = new AlphaAnimation(1.0f, 0.0f);
			downAnimation.setDuration(150);

			// The new count is written only when the 150 ms fade-out ends, then faded in over 600
			// ms, whose end re-enables clicks.
			downAnimation.setAnimationListener(new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					mUpVoteCounter.setText(mNoteModel.getUpvotesCount() + "" );
					mUpVoteCounter.startAnimation(upAnimation);
				}
			});

			upAnimation.setAnimationListener(new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					setClickable(true);
				}
			});

			setClickable(false);
			mUpVoteCounter.startAnimation(downAnimation);
		}
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);

		mUpvoteButton.setClickable(clickable);
		mUpVoteCounter.setClickable(clickable);
	}

	/**
	 * Expects a non-null model. A change to not upvoted resets the drawable at once, while a
	 * change to upvoted animates over 500 ms.
	 */
	public void setNoteModel(NoteModel noteModel) {
		mNoteModel = noteModel;

		mUpVoteCounter.setText(mNoteModel.getUpvotesCount() + "");

		TransitionDrawable upvoteTransition = (TransitionDrawable) mUpvoteButton.getDrawable();

		if (isUpvoted && !mNoteModel.isUpvoted()) {
			upvoteTransition.resetTransition();
			isUpvoted = false;
		}

		if (!isUpvoted && mNoteModel.isUpvoted()) {
			upvoteTransition.startTransition(500);
			isUpvoted = true;
		}
	}

	private void toggleUpvoted() {
		if (mNoteModel != null) {
			mNoteModel.toggleUpvoted();
			isUpvoted = mNoteModel.isUpvoted();
		}
	}

	public boolean isUpvoted() {
		return isUpvoted;
	}
}
