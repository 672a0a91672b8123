/*
 * Binds the profile fragment's recycler view and progress bar by id, failing when either is
 * missing from the layout. unbind clears both fields, so no reference to a destroyed view remains.
 */
package talmefen.shoptap.talmefen.fragments;

import android.view.View;

import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;

public class ProfileFragment$$ViewBinder<T extends ProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.profile_recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.profile_pb, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.profile_pb, "field 'mProgressBar'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mProgressBar = null;
  }
}
