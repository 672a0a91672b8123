/*
 * Connects StartPollFragment to its inflated layout. bind looks up each required view from source
 * through the finder, casts it to the type of the matching fragment field and stores it. It also
 * sets click listeners on seven of those views, and each listener forwards the tap to a fragment
 * handler. unbind sets the same fields back to null. The fragment calls ButterKnife.bind on its
 * inflated view in onCreateView and ButterKnife.unbind in onDestroyView, so the fields hold views
 * only between those two calls.
 */
package talmefen.shoptap.talmefen.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import talmefen.shoptap.talmefen.R;

/**
 * Binds the fragment's views and click handlers.
 */
public class StartPollFragment$$ViewBinder<T extends StartPollFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Each findRequiredView call fails when the id is absent from source, and the description
     * string names the field, plus the method if there is one, for that failure message. Each
     * castView call returns the view as the declared type of its field, such as RelativeLayout or
     * TextView.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T fragment, Object source) {
        // Holds the uncast view for each entry that also gets a click listener, because
        // setOnClickListener is called on it after the field is assigned.
        View view;
        view = finder.findRequiredView(source, R.id.rlToggleSingleImagePoll, "field 'rlToggleSingleImagePoll' and method 'onSingleImagePollToggleClicked'");
        fragment.rlToggleSingleImagePoll = finder.castView(view, R.id.rlToggleSingleImagePoll, "field 'rlToggleSingleImagePoll'");
        // DebouncingOnClickListener routes taps to doClick and drops a tap that arrives before the
        // main thread has re-enabled clicks after the previous one, so a fast double tap runs the
        // handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            fragment.onSingleImagePollToggleClicked();
          }
        });
        fragment.ivToggleSingleImagePoll = finder.castView(finder.findRequiredView(source, R.id.ivToggleSingleImagePoll, "field 'ivToggleSingleImagePoll'"), R.id.ivToggleSingleImagePoll, "field 'ivToggleSingleImagePoll'");
        fragment.tvToggleSingleImagePoll = finder.castView(finder.findRequiredView(source, R.id.tvToggleSingleImagePoll, "field 'tvToggleSingleImagePoll'"), R.id.tvToggleSingleImagePoll, "field 'tvToggleSingleImagePoll'");
        view = finder.findRequiredView(source, R.id.rlToggleMultiImagePoll, "field 'rlToggleMultiImagePoll' and method 'onMultiImagePollToggleClicked'");
        fragment.rlToggleMultiImagePoll = finder.castView(view, R.id.rlToggleMultiImagePoll, "field 'rlToggleMultiImagePoll'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            fragment.onMultiImagePollToggleClicked();
          }
        });
        fragment.ivToggleMultiImagePoll = finder.castView(finder.findRequiredView(source, R.id.ivToggleMultiImagePoll, "field 'ivToggleMultiImagePoll'"), R.id.ivToggleMultiImagePoll, "field 'ivToggleMultiImagePoll'");
        fragment.tvToggleMultiImagePoll = finder.castView(finder.findRequiredView(source, R.id.tvToggleMultiImagePoll, "field 'tvToggleMultiImagePoll'"), R.id.tvToggleMultiImagePoll, "field 'tvToggleMultiImagePoll'");
        view = finder.findRequiredView(source, R.id.vPollImageBackground, "field 'vPollImageBackground' and method 'onPollImageBackgroundClicked'");
        // vPollImageBackground is a plain View field, so the found view is stored as is, with no
        // castView call.
        fragment.vPollImageBackground = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            fragment.onPollImageBackgroundClicked();
          }
        });
        fragment.tvMultiImagePollTitle = finder.castView(finder.findRequiredView(source, R.id.tvMultiImagePollTitle, "field 'tvMultiImagePollTitle'"), R.id.tvMultiImagePollTitle, "field 'tvMultiImagePollTitle'");
        view = finder.findRequiredView(source, R.id.ivPoll, "field 'ivPoll' and method 'onPollImageClicked'");
        fragment.ivPoll = finder.castView(view, R.id.ivPoll, "field 'ivPoll'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            fragment.onPollImageClicked();
          }
        });
        // The ids differ from the field names here: iePollDescription is bound to
        // ieDescriptionLabel and iePollTags to ieTagsLabel.
        fragment.iePollDescription = finder.castView(finder.findRequiredView(source, R.id.ieDescriptionLabel, "field 'iePollDescription'"), R.id.ieDescriptionLabel, "field 'iePollDescription'");
        fragment.iePollTags = finder.castView(finder.findRequiredView(source, R.id.ieTagsLabel, "field 'iePollTags'"), R.id.ieTagsLabel, "field 'iePollTags'");
        // The ViewSwitcher whose displayed child the fragment reads as the poll type: 0 for a
        // single image, 1 for multiple images.
        fragment.mPollTypeToggle = finder.castView(finder.findRequiredView(source, R.id.vsPollTypeToggle, "field 'mPollTypeToggle'"), R.id.vsPollTypeToggle, "field 'mPollTypeToggle'");
        // The three slot images ivPoll0 to ivPoll2 each get their own handler, and each handler
        // records its slot index before the image source dialog is requested.
        view = finder.findRequiredView(source, R.id.ivPoll0, "field 'ivPoll0' and method 'onMultiImagePoll0Clicked'");
        fragment.ivPoll0 = finder.castView(view, R.id.ivPoll0, "field 'ivPoll0'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            fragment.onMultiImagePoll0Clicked();
          }
        });
        view = finder.findRequiredView(source, R.id.ivPoll1, "field 'ivPoll1' and method 'onMultiImagePoll1Clicked'");
        fragment.ivPoll1 = finder.castView(view, R.id.ivPoll1, "field 'ivPoll1'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            fragment.onMultiImagePoll1Clicked();
          }
        });
        view = finder.findRequiredView(source, R.id.ivPoll2, "field 'ivPoll2' and method 'onMultiImagePoll2Clicked'");
        fragment.ivPoll2 = finder.castView(view, R.id.ivPoll2, "field 'ivPoll2'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            fragment.onMultiImagePoll2Clicked();
          }
        });
      }

  /**
   * Only the fields are cleared; listeners set in bind are not removed from the views.
   */
  @Override public void unbind(T fragment) {
    fragment.rlToggleSingleImagePoll = null;
    fragment.ivToggleSingleImagePoll = null;
    fragment.tvToggleSingleImagePoll = null;
    fragment.rlToggleMultiImagePoll = null;
    fragment.ivToggleMultiImagePoll = null;
    fragment.tvToggleMultiImagePoll = null;
    fragment.vPollImageBackground = null;
    fragment.tvMultiImagePollTitle = null;
    fragment.ivPoll = null;
    fragment.iePollDescription = null;
    fragment.iePollTags = null;
    fragment.mPollTypeToggle = null;
    fragment.ivPoll0 = null;
    fragment.ivPoll1 = null;
    fragment.ivPoll2 = null;
  }
}
