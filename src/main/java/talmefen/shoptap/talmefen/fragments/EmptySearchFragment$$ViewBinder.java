/*
 * Looks up the three views that EmptySearchFragment binds from its inflated layout and stores them
 * in the fragment's fields, then clears those fields on unbind; the fragment triggers bind right
 * after inflating and unbind when its view is destroyed.
 */
package talmefen.shoptap.talmefen.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;

public class EmptySearchFragment$$ViewBinder<T extends EmptySearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from source, so all
    // three ids must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.tvEmptySearchResultsState, "field 'tvEmptySearchResults'");
    target.tvEmptySearchResults = finder.castView(view, R.id.tvEmptySearchResultsState, "field 'tvEmptySearchResults'");
    view = finder.findRequiredView(source, R.id.tvEmptySearchResultsCTA, "field 'tvEmptySearchResultsCTA'");
    target.tvEmptySearchResultsCTA = finder.castView(view, R.id.tvEmptySearchResultsCTA, "field 'tvEmptySearchResultsCTA'");
    view = finder.findRequiredView(source, R.id.empty_search_bottom_view, "field 'emptySearchBottomView'");
    // The bottom view is stored as a plain View, so no cast step is needed.
    target.emptySearchBottomView = view;
  }

  @Override public void unbind(T target) {
    target.tvEmptySearchResults = null;
    target.tvEmptySearchResultsCTA = null;
    target.emptySearchBottomView = null;
  }
}
