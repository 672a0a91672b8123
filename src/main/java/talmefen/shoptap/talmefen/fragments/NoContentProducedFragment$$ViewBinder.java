/*
 * Binds the empty-feed TextView of NoContentProducedFragment from its layout on bind and clears
 * that field on unbind.
 */
package talmefen.shoptap.talmefen.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;

public class NoContentProducedFragment$$ViewBinder<T extends NoContentProducedFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookup fails with this description if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.empty_feed_textview, "field 'mEmptyFeedTextView'");
    target.mEmptyFeedTextView = finder.castView(view, R.id.empty_feed_textview, "field 'mEmptyFeedTextView'");
  }

  @Override public void unbind(T target) {
    target.mEmptyFeedTextView = null;
  }
}
